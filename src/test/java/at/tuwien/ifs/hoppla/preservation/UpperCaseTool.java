/*
 * MigrationTool used by the tests: execute reads the whole source, upper-cases it with the default
 * locale and reports an ExecutionInformationImpl of 0, two empty strings and true, while start,
 * stop and the setter do nothing. I/O failures are rethrown as UncheckedIOException because
 * execute declares no checked exceptions.
 */
package at.tuwien.ifs.hoppla.preservation;

import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.migration.ExecutionInformation;
import at.tuwien.hoppla.client.api.migration.MigrationTool;
import at.tuwien.hoppla.client.api.migration.MigrationToolInformation;
import at.tuwien.hoppla.client.datamodel.ExecutionInformationImpl;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * A Java migration tool of the tests: writes the source in upper case.
 */
public class UpperCaseTool implements MigrationTool {

    @Override
    public ExecutionInformation execute(File source, File target, PARule rule) {
        try {
            Files.writeString(target.toPath(), Files.readString(source.toPath()).toUpperCase());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new ExecutionInformationImpl(0, "", "", true);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void setMigrationToolInformation(MigrationToolInformation migrationToolInfo) {
    }
}
