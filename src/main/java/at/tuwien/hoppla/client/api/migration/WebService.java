/*
 * Declares the calls to the preservation server: a collection profile with user and system
 * profiles yields rules, a tool description is fetched by id, and a relative URL downloads into a
 * file.
 */
package at.tuwien.hoppla.client.api.migration;

import at.tuwien.hoppla.client.api.datamodel.PARule;

import java.io.File;
import java.util.List;

/**
 * The preservation web service.
 */
public interface WebService {

    List<PARule> sendCollectionProfile(CollectionProfile collectionProfile, UserProfile userProfile,
            SystemProfile systemProfile);

    MigrationToolInformation getTool(long id);

    void download(String relativeUrl, File destination, DownloadMonitor monitor);
}
