package at.tuwien.hoppla.client.api.migration;

import at.tuwien.hoppla.client.api.datamodel.Property;

import java.util.List;

/**
 * The characterisation values of one characterisation rule.
 */
public interface CharacterisationInfomation {

    long getCharacterisationRuleId();

    List<Property> getProperties();
}
