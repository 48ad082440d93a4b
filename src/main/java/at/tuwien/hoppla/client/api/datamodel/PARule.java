package at.tuwien.hoppla.client.api.datamodel;

import java.util.Map;

/**
 * A migration rule of a preservation plan: which tool migrates which versions, and how.
 */
public interface PARule {

    long getId();

    long getRuleId();

    String getName();

    long getMigrationToolId();

    String getMigrationExtension();

    Map<String, String> getConfiguration();

    double getEstDurationPerMb();

    /**
     * Tells whether this rule applies to the given version (or migration).
     */
    boolean meetsConstraint(Version version);
}
