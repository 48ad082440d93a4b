package at.tuwien.hoppla.client.api.migration;

import java.util.List;

/**
 * Holds the installed migration tools and installs new ones.
 */
public interface ToolManager {

    MigrationToolInformation loadTool(long id);

    /**
     * Installs the tool if it is not installed yet.
     * 
     * @return whether the tool can be executed
     */
    boolean prepareTool(long toolId);

    List<Long> getToolIds();
}
