/*
 * JAXB-bound holder of one characterisation rule's id and its properties. Field access lets JAXB
 * read and write the fields directly, without getters or setters.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.migration.CharacterisationInfomation;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class CharacterisationInformationImpl implements CharacterisationInfomation {

    private long characterisationRuleId;

    /**
     * Marshals each list entry as a repeated property element and unmarshals those elements as
     * PropertyImpl, since JAXB cannot create the Property interface.
     */
    @XmlElement(name = "property", type = PropertyImpl.class)
    private List<Property> properties;

    /**
     * Needed by JAXB to create the object; properties stays null until JAXB fills it.
     */
    CharacterisationInformationImpl() {
    }

    /**
     * The list is kept, not copied, so later changes by the caller show through getProperties.
     */
    public CharacterisationInformationImpl(long characterisationRuleId, List<Property> properties) {
        this.characterisationRuleId = characterisationRuleId;
        this.properties = properties;
    }

    @Override
    public long getCharacterisationRuleId() {
        return characterisationRuleId;
    }

    @Override
    public List<Property> getProperties() {
        return properties;
    }
}
