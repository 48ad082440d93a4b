package at.tuwien.hoppla.client.api.migration;

import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.datamodel.Version;

/**
 * A planned migration of a version by a rule.
 */
public interface Execution {

    PARule getRule();

    Version getVersion();

    boolean isExecutable();
}
