package at.tuwien.hoppla.client.api.migration;

/**
 * What the preservation server is told about this system.
 */
public interface SystemProfile {
}
