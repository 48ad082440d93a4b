package at.tuwien.hoppla.client.api.migration;

import at.tuwien.hoppla.client.api.administration.PersistentStrategyType;
import at.tuwien.hoppla.client.api.datamodel.Project;

/**
 * Builds the profile of a project's collection.
 */
public interface CollectionProfiler {

    CollectionProfile profileCollection(Project project, PersistentStrategyType persistentType);
}
