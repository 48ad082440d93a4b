package at.tuwien.hoppla.client.api.datamodel;

import java.util.Collection;

/**
 * A preservation project: its sources and the migration rules of its plan.
 */
public interface Project {

    Collection<Source> getSources();

    Collection<PARule> getPaRules();

    void setParules(Collection<PARule> rules);
}
