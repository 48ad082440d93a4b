/*
 * JAXB-bound summary of one identified format: the format name and service, a characterisation
 * list, and file count and size kept in a nested GeneralInformationImpl. The count and size
 * getters read through to that nested object.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.migration.CharacterisationInfomation;
import at.tuwien.hoppla.client.api.migration.FormatInformation;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class FormatInformationImpl implements FormatInformation {

    /**
     * Marshals as a nested generalInformation element holding numberOfFiles and size.
     */
    private GeneralInformationImpl generalInformation;

    /**
     * Entries marshal as characterisation elements and unmarshal as
     * CharacterisationInformationImpl.
     */
    @XmlElement(name = "characterisation", type = CharacterisationInformationImpl.class)
    private List<CharacterisationInfomation> characterisationInformation;

    /**
     * With field access and no annotation, these marshal as elements named service and format.
     */
    private String service;
    private String format;

    /**
     * For JAXB; all fields stay null until unmarshalling fills them.
     */
    FormatInformationImpl() {
    }

    public FormatInformationImpl(GeneralInformationImpl generalInformation,
            List<CharacterisationInfomation> characterisationInformation, String service, String format) {
        this.generalInformation = generalInformation;
        this.characterisationInformation = characterisationInformation;
        this.service = service;
        this.format = format;
    }

    @Override
    public String getFormat() {
        return format;
    }

    /**
     * Reads the package-private field directly; if generalInformation is null, as after the no-arg
     * constructor with no such element in the XML, this and getSize throw NullPointerException.
     */
    @Override
    public long getNumberOfFiles() {
        return generalInformation.numberOfFiles;
    }

    @Override
    public long getSize() {
        return generalInformation.size;
    }

    @Override
    public List<CharacterisationInfomation> getCharacterisationInformation() {
        return characterisationInformation;
    }
}
