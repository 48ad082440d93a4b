package at.tuwien.hoppla.client.utils;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.Version;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.tika.Tika;

public final class Utilities {

    private static final Tika TIKA = new Tika();

    private Utilities() {
    }

    /**
     * Identifies the format of a file, by its name and content.
     * 
     * @return the format's media type, e.g. "text/plain"
     */
    public static String identify(String path) {
        try {
            return TIKA.detect(new File(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The size of all files of an element: its versions and their migrations.
     */
    public static long getElementSize(Element element) {
        long size = 0;
        for (Version version : element.getVersions()) {
            size += getVersionSize(version);
        }
        return size;
    }

    private static long getVersionSize(Version version) {
        long size = version.getFileRepresentation().length();
        for (Migration migration : version.getMigrations()) {
            size += getVersionSize(migration);
        }
        return size;
    }
}
