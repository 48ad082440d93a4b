/*
 * Declares a tool that migrates a source file into a target file under a rule, with start and stop
 * hooks and a setter for its description.
 */
package at.tuwien.hoppla.client.api.migration;

import at.tuwien.hoppla.client.api.datamodel.PARule;

import java.io.File;

/**
 * A tool that migrates a file.
 */
public interface MigrationTool {

    ExecutionInformation execute(File source, File target, PARule rule);

    void start();

    void stop();

    void setMigrationToolInformation(MigrationToolInformation migrationToolInfo);
}
