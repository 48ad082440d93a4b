package at.tuwien.hoppla.client.api.datamodel;

import java.util.List;

/**
 * An element of a collection: its versions and its audit trail.
 */
public interface Element {

    String getName();

    List<Version> getVersions();

    List<AuditRecord> getAuditTrail();
}
