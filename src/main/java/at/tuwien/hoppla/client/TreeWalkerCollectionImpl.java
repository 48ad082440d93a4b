package at.tuwien.hoppla.client;

import at.tuwien.hoppla.client.api.datamodel.Folder;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Walks a project as the database strategy reads it: as a collection of folders, level by level,
 * without recursion.
 */
public class TreeWalkerCollectionImpl extends TreeWalkerImpl {

    @Override
    public void walk(Folder root) {
        Deque<Folder> folders = new ArrayDeque<Folder>();
        folders.add(root);
        while (!folders.isEmpty()) {
            Folder folder = folders.poll();
            visit(folder);
            folders.addAll(folder.getFolders());
        }
    }
}
