package at.tuwien.hoppla.client;

import at.tuwien.hoppla.client.api.datamodel.Folder;

/**
 * Walks every element under a folder once and hands each one to the callbacks.
 */
public interface TreeWalker {

    void addCallback(TreeWalkerCallback callback);

    void walk(Folder root);
}
