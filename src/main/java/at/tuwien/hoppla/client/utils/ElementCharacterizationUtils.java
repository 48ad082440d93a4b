/*
 * Builds three name/value properties from a migration's file (its length, its media type as
 * detected by Utilities.identify, and its last-modified time) and appends them as one
 * characteristic tagged with the fixed rule id. The project name only feeds the debug log, so it
 * may be null or changed between calls with setProjectName.
 */
package at.tuwien.hoppla.client.utils;

import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;
import at.tuwien.hoppla.client.datamodel.VersionCharacteristicImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extracts the metadata of a migration's file and keeps it as a characteristic of the migration.
 */
public class ElementCharacterizationUtils {

    /** The characterisation rule id of the characteristics extracted here. */
    public static final long CHARACTERISATION_RULE_ID = 1;

    private static final Logger LOG = LoggerFactory.getLogger(ElementCharacterizationUtils.class);

    private String projectName;

    public ElementCharacterizationUtils(String projectName) {
        this.projectName = projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void extractMetaData(Migration migration) {
        File file = migration.getFileRepresentation();
        LOG.debug("Extracting metadata of {} in project {}", file, projectName);
        List<Property> metadata = new ArrayList<Property>();
        // File.length gives 0 for a missing file, so a missing file yields fileSize "0" rather
        // than an error.
        metadata.add(property("fileSize", Long.toString(file.length())));
        metadata.add(property("mimeType", Utilities.identify(file.getPath())));
        metadata.add(property("lastModified", new Date(file.lastModified()).toString()));
        // Each call appends a new characteristic, so calling this twice on one migration stores
        // the metadata twice.
        migration.getCharacteristics().add(new VersionCharacteristicImpl(CHARACTERISATION_RULE_ID, metadata));
    }

    private static Property property(String name, String value) {
        return new PropertyImpl(name, new ValueImpl(name, value));
    }
}
