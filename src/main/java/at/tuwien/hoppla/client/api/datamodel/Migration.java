package at.tuwien.hoppla.client.api.datamodel;

/**
 * A version made from another version by a migration rule.
 */
public interface Migration extends Version {

    /**
     * The rule that made this migration.
     */
    PARule getService();

    String getMigrationName();
}
