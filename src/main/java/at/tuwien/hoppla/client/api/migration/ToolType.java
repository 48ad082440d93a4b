package at.tuwien.hoppla.client.api.migration;

/**
 * How a migration tool is run.
 */
public enum ToolType {
    Java, CMDLine
}
