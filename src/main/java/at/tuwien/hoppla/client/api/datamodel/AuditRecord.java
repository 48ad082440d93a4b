package at.tuwien.hoppla.client.api.datamodel;

/**
 * An entry of an element's audit trail.
 */
public interface AuditRecord {

    String getDescription();

    String getDetails();
}
