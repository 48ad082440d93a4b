/*
 * Read-only view of migration run totals: version counts, total size, the failed executions and
 * the largest and smallest element sizes.
 */
package at.tuwien.hoppla.client.api.utils;

import at.tuwien.hoppla.client.api.migration.Execution;

import java.util.List;

/**
 * The summary of the migration runs.
 */
public interface Summary {

    long getPreservedVersionsCount();

    long getVersionsToPreserveCount();

    long getSize();

    List<Execution> getFailedMigrations();

    long getLargestElementSize();

    long getSmallestElementSize();
}
