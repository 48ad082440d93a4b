package at.tuwien.ifs.hoppla.preservation;

import at.tuwien.hoppla.client.api.migration.Execution;
import at.tuwien.hoppla.client.api.migration.MigrationExecution;

import java.util.List;

/**
 * The executions planned for a run, as the {@link at.tuwien.hoppla.client.api.migration.ExecutionCallback} gets them.
 */
public class MigrationExecutionImpl implements MigrationExecution {

    private final List<Execution> executions;

    public MigrationExecutionImpl(List<Execution> executions) {
        this.executions = executions;
    }

    @Override
    public List<Execution> getExecutions() {
        return executions;
    }
}
