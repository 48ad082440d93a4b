package at.tuwien.hoppla.client.datamodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The number and size of the files of one format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class GeneralInformationImpl {

    long numberOfFiles;
    long size;

    GeneralInformationImpl() {
    }

    public GeneralInformationImpl(long numberOfFiles, long size) {
        this.numberOfFiles = numberOfFiles;
        this.size = size;
    }
}
