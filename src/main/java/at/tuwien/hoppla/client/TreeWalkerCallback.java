package at.tuwien.hoppla.client;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;

/**
 * Told of each element that a {@link TreeWalker} reaches.
 */
public interface TreeWalkerCallback {

    void callback(Folder parent, Element child);
}
