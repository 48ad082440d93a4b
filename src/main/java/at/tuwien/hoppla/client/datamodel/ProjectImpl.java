package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Source;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProjectImpl implements Project {

    private final List<Source> sources = new ArrayList<Source>();
    private List<PARule> paRules = new ArrayList<PARule>();

    @Override
    public List<Source> getSources() {
        return sources;
    }

    @Override
    public List<PARule> getPaRules() {
        return paRules;
    }

    /**
     * Keeps a copy of the given rules, so that the project's own list can be handed back.
     */
    @Override
    public void setParules(Collection<PARule> rules) {
        paRules = new ArrayList<PARule>(rules);
    }
}
