package at.tuwien.hoppla.client.api.datamodel;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * A version of an element, held in a file, with the migrations made from it.
 */
public interface Version {

    Element getElement();

    File getFileRepresentation();

    VersionProperties getProperties();

    Collection<VersionCharacteristic> getCharacteristics();

    List<Migration> getMigrations();

    void addMigration(Migration migration);
}
