/*
 * JAXB-bound migration rule: ids, name, tool id, target extension, configuration and a source
 * format string. meetsConstraint decides whether a version is eligible by matching that string
 * against the version's identified format values.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.api.datamodel.Version;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A migration rule as the preservation server sends it. It applies to the versions of its source
 * format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PARuleImpl implements PARule {

    private long id;
    private long ruleId;
    private String name;
    private long migrationToolId;
    private String migrationExtension;
    /**
     * The constructor never sets this, so it is 0.0 unless JAXB unmarshals a value.
     */
    private double estDurationPerMb;
    private String sourceFormat;
    /**
     * Starts as an empty map for JAXB; the constructor replaces it with the caller's map, which is
     * kept, not copied, and may be null.
     */
    private Map<String, String> configuration = new HashMap<String, String>();

    /**
     * For JAXB; fields stay at their defaults until unmarshalling fills them.
     */
    PARuleImpl() {
    }

    public PARuleImpl(long id, long ruleId, String name, long migrationToolId, String migrationExtension,
            String sourceFormat, Map<String, String> configuration) {
        this.id = id;
        this.ruleId = ruleId;
        this.name = name;
        this.migrationToolId = migrationToolId;
        this.migrationExtension = migrationExtension;
        this.sourceFormat = sourceFormat;
        this.configuration = configuration;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getRuleId() {
        return ruleId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getMigrationToolId() {
        return migrationToolId;
    }

    @Override
    public String getMigrationExtension() {
        return migrationExtension;
    }

    @Override
    public Map<String, String> getConfiguration() {
        return configuration;
    }

    @Override
    public double getEstDurationPerMb() {
        return estDurationPerMb;
    }

    @Override
    public boolean meetsConstraint(Version version) {
        // Property names are not checked, so a value from any identification service counts.
        // Example: formats holding one property with values "a" and "b", and sourceFormat "b": the
        // first value fails, the second matches, and the result is true.
        for (Property format : version.getProperties().getFormats()) {
            for (Value value : format.getValues()) {
                // sourceFormat is the receiver, so a null value never matches, but a null
                // sourceFormat throws NullPointerException once any value exists; with no formats
                // or values the method returns false without touching it.
                if (sourceFormat.equals(value.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }
}
