/*
 * Immutable audit trail entry: all five fields are final and set once in the constructor, and the
 * getters return the description and details exactly as given.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.AuditRecord;

import java.util.Date;

public class AuditRecordImpl implements AuditRecord {

    private final String description;
    private final Date date;
    private final String eventType;
    private final String agent;
    private final String details;

    /**
     * No argument is checked or copied; null is kept as null, and the Date object stays shared
     * with the caller, so later changes to it show through this record.
     */
    public AuditRecordImpl(String description, Date date, String eventType, String agent, String details) {
        this.description = description;
        this.date = date;
        this.eventType = eventType;
        this.agent = agent;
        this.details = details;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getDetails() {
        return details;
    }
}
