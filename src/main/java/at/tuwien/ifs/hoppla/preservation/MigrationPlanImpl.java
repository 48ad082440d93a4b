/*
 * Holds the rules read from the server's migrationPlan root element. Each repeated rule element
 * becomes a PARuleImpl in the list.
 */
package at.tuwien.ifs.hoppla.preservation;

import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.migration.MigrationPlan;
import at.tuwien.hoppla.client.datamodel.PARuleImpl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The migration plan that the preservation server answers "update" with.
 */
@XmlRootElement(name = "migrationPlan")
@XmlAccessorType(XmlAccessType.FIELD)
public class MigrationPlanImpl implements MigrationPlan {

    /**
     * The list starts empty, so a plan that has no rule elements gives an empty list rather than
     * null.
     */
    @XmlElement(name = "rule", type = PARuleImpl.class)
    private List<PARule> rules = new ArrayList<PARule>();

    @Override
    public List<PARule> getRules() {
        return rules;
    }
}
