/*
 * Folder node holding its sub folders and elements in two lists that start empty.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;

import java.util.ArrayList;
import java.util.List;

public class FolderImpl implements Folder {

    /**
     * Both lists are final and returned directly, so the tree is built by adding to the lists the
     * getters return.
     */
    private final List<Folder> folders = new ArrayList<Folder>();
    private final List<Element> elements = new ArrayList<Element>();

    @Override
    public List<Folder> getFolders() {
        return folders;
    }

    @Override
    public List<Element> getElements() {
        return elements;
    }
}
