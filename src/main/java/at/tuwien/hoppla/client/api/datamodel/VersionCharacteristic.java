package at.tuwien.hoppla.client.api.datamodel;

import java.util.Collection;

/**
 * The characteristics of a version that a characterisation rule extracted.
 */
public interface VersionCharacteristic {

    long getCharacterisationRuleId();

    Collection<Property> getCharacteristics();
}
