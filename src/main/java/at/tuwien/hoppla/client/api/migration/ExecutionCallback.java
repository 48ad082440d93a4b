package at.tuwien.hoppla.client.api.migration;

/**
 * Asked before the planned executions run.
 */
public interface ExecutionCallback {

    /**
     * @return true if the executions are to run
     */
    boolean callback(MigrationExecution execution);
}
