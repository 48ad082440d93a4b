package at.tuwien.hoppla.client.api.migration;

import java.util.List;

/**
 * The executions planned for a run.
 */
public interface MigrationExecution {

    List<Execution> getExecutions();
}
