package at.tuwien.hoppla.client.api.datamodel;

import java.util.List;

/**
 * A folder of a source: sub folders and elements.
 */
public interface Folder {

    List<Folder> getFolders();

    List<Element> getElements();
}
