package at.tuwien.ifs.hoppla.preservation;

import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.migration.CollectionExecutor;
import at.tuwien.hoppla.client.api.migration.CollectionProfile;
import at.tuwien.hoppla.client.api.migration.CollectionProfiler;
import at.tuwien.hoppla.client.api.migration.Preservation;
import at.tuwien.hoppla.client.api.migration.ToolManager;
import at.tuwien.hoppla.client.api.migration.UserProfile;
import at.tuwien.hoppla.client.api.migration.WebService;
import at.tuwien.hoppla.client.api.utils.Summary;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the interface that controls preservation over the webservice.
 *
 *  TODO 
 *  - really fancy checks if a migrationRule already exists where it should not be added
 */

public class PreservationImpl implements Preservation {

    private final CollectionExecutor executor;
    private final WebService webService;
    private final ToolManager toolManager;
    
    public PreservationImpl(CollectionProfiler profiler, CollectionExecutor executor, ToolManager toolManager, WebService webService) {
	this.executor = executor;
	this.webService = webService;
	this.toolManager = toolManager;
    }

    @Override
    public Project preserve(Project currentProject, UserProfile userProfile, CollectionProfile profile) throws Exception {
	// The server gets the ids of the locally known tools, so the rules it returns can refer to
	// them.
	SystemProfileImpl systemProfile = new SystemProfileImpl(toolManager.getToolIds());
	//Profile and get new migration rules
	List<PARule> rules = webService.sendCollectionProfile(profile, userProfile, systemProfile);
       	
	//Add new rules to the actual project
	Collection<PARule> currentRules = currentProject.getPaRules();
	// Server rules are merged in by getId. Rules already in the project are kept, and only ids not
	// yet present are added.
	Iterator<PARule> ruleList = rules.iterator();
	while(ruleList.hasNext()) {
	    PARule rule = ruleList.next();
	    boolean newRule = true;
	    Iterator<PARule> curRuleList =  currentRules.iterator();
	    while (curRuleList.hasNext()) {
		PARule curRule = curRuleList.next();
		// The inner loop keeps going after a match; newRule only ever goes from true to false.
		if (curRule.getId() == rule.getId()) {
		    newRule = false;
		}
	    }
	    if (newRule) {
		System.out.println("Add PA-Rule to project "+rule.getName()+ " "+ rule.getId());
		currentRules.add(rule);
	    }
		
	}
	//Update current project
	currentProject.setParules(currentRules);
	//Start preservation for the actual project
	executor.migrate(currentProject, (List<PARule>) currentProject.getPaRules());
	
	
	// The same project object is returned, updated in place with the merged rules and the migrate
	// result.
	return currentProject;
    }

    @Override
    public Summary getSummary() {
	return executor.getSummary();
    }

    
}
