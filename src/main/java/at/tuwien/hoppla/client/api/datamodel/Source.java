package at.tuwien.hoppla.client.api.datamodel;

/**
 * A source of a project, a tree of folders and elements.
 */
public interface Source {

    Folder getRoot();
}
