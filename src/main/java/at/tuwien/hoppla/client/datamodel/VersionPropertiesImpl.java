/*
 * Version properties: a format list that grows through addFormat, a size and a system properties
 * map, with size 0 and both collections empty at first.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.VersionProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VersionPropertiesImpl implements VersionProperties {

    private final List<Property> formats = new ArrayList<Property>();
    private long size;
    /**
     * setSystemProperties replaces this map with the caller's, kept, not copied; passing null
     * makes the getter return null.
     */
    private Map<String, String> systemProperties = new HashMap<String, String>();

    @Override
    public List<Property> getFormats() {
        return formats;
    }

    /**
     * No duplicate check; every format appended is scanned by PARuleImpl when it matches rules.
     */
    @Override
    public void addFormat(Property format) {
        formats.add(format);
    }

    @Override
    public long getSize() {
        return size;
    }

    /**
     * Any long is accepted, including negatives; nothing here keeps it in line with the file's
     * real length.
     */
    @Override
    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public Map<String, String> getSystemProperties() {
        return systemProperties;
    }

    @Override
    public void setSystemProperties(Map<String, String> systemProperties) {
        this.systemProperties = systemProperties;
    }
}
