package at.tuwien.hoppla.client.api.migration;

import at.tuwien.hoppla.client.api.datamodel.PARule;

import java.util.List;

/**
 * The migration plan that the preservation server answers with.
 */
public interface MigrationPlan {

    List<PARule> getRules();
}
