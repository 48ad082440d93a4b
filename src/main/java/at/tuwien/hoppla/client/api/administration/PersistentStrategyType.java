package at.tuwien.hoppla.client.api.administration;

/**
 * How a project is held: walked in memory, or read as a collection from the database.
 */
public enum PersistentStrategyType {
    database, memory
}
