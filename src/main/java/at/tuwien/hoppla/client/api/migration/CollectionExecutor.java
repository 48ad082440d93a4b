/*
 * Declares the migration entry point: migrate applies a list of rules to a project and returns a
 * project, and getSummary reports on the runs.
 */
package at.tuwien.hoppla.client.api.migration;

import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.utils.Summary;

import java.io.IOException;
import java.util.List;

/**
 * Migrates a project with a plan.
 */
public interface CollectionExecutor {

    Project migrate(Project project, List<PARule> plan) throws IOException;

    Summary getSummary();
}
