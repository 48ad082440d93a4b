package at.tuwien.hoppla.client.api.migration;

import at.tuwien.hoppla.client.api.datamodel.PARule;

import java.io.File;
import java.util.Map;

/**
 * The description of a migration tool, and the tool itself once it is attached.
 */
public interface MigrationToolInformation extends Comparable<MigrationToolInformation> {

    long getId();

    String getLabel();

    String getDescription();

    ToolType getType();

    Map<String, String> getParameters();

    void setTool(MigrationTool tool);

    void start();

    void stop();

    ExecutionInformation execute(File source, File target, PARule rule);
}
