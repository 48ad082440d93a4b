/*
 * Immutable pairing of a characterisation rule id with the properties that rule extracted.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.VersionCharacteristic;

import java.util.Collection;

public class VersionCharacteristicImpl implements VersionCharacteristic {

    private final long characterisationRuleId;
    private final Collection<Property> characteristics;

    /**
     * The collection is kept as given, not copied, so later changes by the caller show through
     * getCharacteristics.
     */
    public VersionCharacteristicImpl(long characterisationRuleId, Collection<Property> characteristics) {
        this.characterisationRuleId = characterisationRuleId;
        this.characteristics = characteristics;
    }

    @Override
    public long getCharacterisationRuleId() {
        return characterisationRuleId;
    }

    @Override
    public Collection<Property> getCharacteristics() {
        return characteristics;
    }
}
