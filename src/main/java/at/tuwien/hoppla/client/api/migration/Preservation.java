package at.tuwien.hoppla.client.api.migration;

import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.utils.Summary;

/**
 * Preserves a project with the rules of the preservation server.
 */
public interface Preservation {

    Project preserve(Project project, UserProfile userProfile, CollectionProfile profile) throws Exception;

    Summary getSummary();
}
