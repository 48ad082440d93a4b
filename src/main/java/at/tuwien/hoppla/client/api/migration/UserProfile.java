package at.tuwien.hoppla.client.api.migration;

/**
 * What the user tells the preservation server about the collection's use.
 */
public interface UserProfile {
}
