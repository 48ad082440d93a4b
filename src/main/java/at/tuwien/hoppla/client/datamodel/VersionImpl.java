/*
 * Version of an element backed by a file. The element and file are fixed at construction;
 * properties, characteristics and migrations are per-version objects created empty and changed
 * through what the getters return.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.datamodel.VersionCharacteristic;
import at.tuwien.hoppla.client.api.datamodel.VersionProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VersionImpl implements Version {

    private final Element element;
    private final File file;
    /**
     * Each version gets its own VersionPropertiesImpl, and the field is final, so formats, size
     * and system properties are changed on the returned object, not by replacing it.
     */
    private final VersionProperties properties = new VersionPropertiesImpl();
    private final List<VersionCharacteristic> characteristics = new ArrayList<VersionCharacteristic>();
    /**
     * Holds the migrations made from this version; MigrationImpl itself extends this class and so
     * has its own list for migrations made from it.
     */
    private final List<Migration> migrations = new ArrayList<Migration>();

    public VersionImpl(Element element, File file) {
        this.element = element;
        this.file = file;
    }

    @Override
    public Element getElement() {
        return element;
    }

    @Override
    public File getFileRepresentation() {
        return file;
    }

    @Override
    public VersionProperties getProperties() {
        return properties;
    }

    /**
     * Returns a List where the interface declares Collection; callers add characteristics directly
     * to it.
     */
    @Override
    public List<VersionCharacteristic> getCharacteristics() {
        return characteristics;
    }

    @Override
    public List<Migration> getMigrations() {
        return migrations;
    }

    /**
     * Appends with no duplicate or null check, the same as adding to the list getMigrations
     * returns.
     */
    @Override
    public void addMigration(Migration migration) {
        migrations.add(migration);
    }
}
