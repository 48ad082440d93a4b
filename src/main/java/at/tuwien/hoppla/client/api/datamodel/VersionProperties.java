package at.tuwien.hoppla.client.api.datamodel;

import java.util.Collection;
import java.util.Map;

/**
 * The identified formats, size and system properties (e.g. checksums) of a version.
 */
public interface VersionProperties {

    Collection<Property> getFormats();

    void addFormat(Property format);

    long getSize();

    void setSize(long size);

    Map<String, String> getSystemProperties();

    void setSystemProperties(Map<String, String> systemProperties);
}
