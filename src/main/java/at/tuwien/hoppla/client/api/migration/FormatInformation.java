package at.tuwien.hoppla.client.api.migration;

import java.util.List;

/**
 * What a collection holds of one format.
 */
public interface FormatInformation {

    String getFormat();

    long getNumberOfFiles();

    long getSize();

    List<CharacterisationInfomation> getCharacterisationInformation();
}
