/*
 * Mutable accumulator behind Summary: a run bumps the counters, adds to size, collects failed
 * executions and sets the element size bounds. Every numeric field starts at 0, and nothing here
 * derives one field from another.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.migration.Execution;
import at.tuwien.hoppla.client.api.utils.Summary;

import java.util.ArrayList;
import java.util.List;

public class SummaryImpl implements Summary {

    private long preservedVersionsCount;
    private long versionsToPreserveCount;
    private long size;
    private final List<Execution> failedMigrations = new ArrayList<Execution>();
    /**
     * Both bounds are plain fields set only by their setters; smallestElementSize starts at 0, not
     * at a high value, so it stays 0 unless a caller sets it.
     */
    private long largestElementSize;
    private long smallestElementSize;

    public void incrementPreservedVersionsCount() {
        preservedVersionsCount++;
    }

    public void incrementVersionsToPreserveCount() {
        versionsToPreserveCount++;
    }

    /**
     * No check on added: a negative value lowers the total, and sums past Long.MAX_VALUE wrap, as
     * Java long arithmetic does.
     */
    public void increaseSize(long added) {
        size += added;
    }

    /**
     * Duplicates are kept; the same execution added twice appears twice.
     */
    public void addFailedMigration(Execution execution) {
        failedMigrations.add(execution);
    }

    @Override
    public long getPreservedVersionsCount() {
        return preservedVersionsCount;
    }

    @Override
    public long getVersionsToPreserveCount() {
        return versionsToPreserveCount;
    }

    @Override
    public long getSize() {
        return size;
    }

    /**
     * Returns the live list, so callers see later additions and can change it.
     */
    @Override
    public List<Execution> getFailedMigrations() {
        return failedMigrations;
    }

    @Override
    public long getLargestElementSize() {
        return largestElementSize;
    }

    public void setLargestElementSize(long largestElementSize) {
        this.largestElementSize = largestElementSize;
    }

    @Override
    public long getSmallestElementSize() {
        return smallestElementSize;
    }

    public void setSmallestElementSize(long smallestElementSize) {
        this.smallestElementSize = smallestElementSize;
    }
}
