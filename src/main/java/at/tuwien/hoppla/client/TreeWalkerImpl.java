/*
 * Visits a folder tree depth first: walk hands the elements of a folder to the callbacks through
 * visit, then recurses into each sub folder in list order. Callbacks added after walk starts are
 * not reached by elements already visited.
 */
package at.tuwien.hoppla.client;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a project held in memory, depth first.
 */
public class TreeWalkerImpl implements TreeWalker {

    private final List<TreeWalkerCallback> callbacks = new ArrayList<TreeWalkerCallback>();

    @Override
    public void addCallback(TreeWalkerCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void walk(Folder root) {
        // The folder's own elements go out before any sub folder is entered, so a parent's
        // elements always precede its children's.
        visit(root);
        for (Folder folder : root.getFolders()) {
            walk(folder);
        }
    }

    /**
     * Hands each element of the folder to every callback.
     */
    protected void visit(Folder folder) {
        // Elements form the outer loop, so every callback sees one element before the next element
        // is handed out, in the order the callbacks were added.
        for (Element element : folder.getElements()) {
            for (TreeWalkerCallback callback : callbacks) {
                callback.callback(folder, element);
            }
        }
    }
}
