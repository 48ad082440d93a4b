/*
 * Element with a fixed name and two lists that start empty and are changed only through the lists
 * the getters return.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.AuditRecord;
import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Version;

import java.util.ArrayList;
import java.util.List;

public class ElementImpl implements Element {

    private final String name;
    /**
     * The getters hand out these final lists themselves, so a caller adds versions or audit
     * records by calling add on the returned list; the field can never be replaced.
     */
    private final List<Version> versions = new ArrayList<Version>();
    private final List<AuditRecord> auditTrail = new ArrayList<AuditRecord>();

    public ElementImpl(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<Version> getVersions() {
        return versions;
    }

    @Override
    public List<AuditRecord> getAuditTrail() {
        return auditTrail;
    }
}
