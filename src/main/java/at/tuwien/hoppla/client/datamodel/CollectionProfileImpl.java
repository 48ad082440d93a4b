/*
 * JAXB-bound collection profile that holds a list of per-format entries, read and written through
 * the field rather than accessors.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.migration.CollectionProfile;
import at.tuwien.hoppla.client.api.migration.FormatInformation;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class CollectionProfileImpl implements CollectionProfile {

    /**
     * Each entry marshals as a formatInformation element; type tells JAXB to unmarshal it as
     * FormatInformationImpl, as the interface cannot be instantiated.
     */
    @XmlElement(name = "formatInformation", type = FormatInformationImpl.class)
    private List<FormatInformation> formatInformation;

    /**
     * For JAXB only; the list stays null until unmarshalling sets it.
     */
    CollectionProfileImpl() {
    }

    /**
     * The list is stored as passed, not copied.
     */
    public CollectionProfileImpl(List<FormatInformation> formatInformation) {
        this.formatInformation = formatInformation;
    }

    @Override
    public List<FormatInformation> getFormatInformation() {
        return formatInformation;
    }
}
