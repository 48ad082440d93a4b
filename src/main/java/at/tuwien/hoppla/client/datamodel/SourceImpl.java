/*
 * Source that holds one root folder, fixed at construction and returned as given.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Source;

public class SourceImpl implements Source {

    private final Folder root;

    public SourceImpl(Folder root) {
        this.root = root;
    }

    @Override
    public Folder getRoot() {
        return root;
    }
}
