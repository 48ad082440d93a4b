/*
 * Migrated version: it extends VersionImpl, so it has its own file, properties and migration list,
 * and it adds the rule, the run's outcome, the source version, two dates and a name.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.migration.ExecutionInformation;

import java.io.File;
import java.util.Date;

/**
 * A version made by a rule from another version; it belongs to that version's element.
 */
public class MigrationImpl extends VersionImpl implements Migration {

    private final PARule rule;
    private final ExecutionInformation executionInformation;
    private final Version source;
    private final Date ingestDate;
    private final Date migrationDate;
    private final String name;

    public MigrationImpl(PARule rule, ExecutionInformation executionInformation, Version source, Date ingestDate,
            Date migrationDate, File file, String name) {
        // The element comes from source, so a null source throws NullPointerException here before
        // any field is set. The constructor does not add this migration to source's list; a caller
        // that wants it reachable from the source calls source.addMigration.
        super(source.getElement(), file);
        this.rule = rule;
        this.executionInformation = executionInformation;
        this.source = source;
        this.ingestDate = ingestDate;
        this.migrationDate = migrationDate;
        this.name = name;
    }

    /**
     * Returns the rule passed to the constructor under the interface's getService name.
     */
    @Override
    public PARule getService() {
        return rule;
    }

    @Override
    public String getMigrationName() {
        return name;
    }
}
