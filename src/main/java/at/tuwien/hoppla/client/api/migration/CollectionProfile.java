package at.tuwien.hoppla.client.api.migration;

import java.util.List;

/**
 * The profile of a collection: one entry per identified format.
 */
public interface CollectionProfile {

    List<FormatInformation> getFormatInformation();
}
