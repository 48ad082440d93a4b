package at.tuwien.ifs.hoppla.preservation;

import at.tuwien.hoppla.client.TreeWalker;
import at.tuwien.hoppla.client.TreeWalkerCallback;
import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.migration.CollectionExecutor;
import at.tuwien.hoppla.client.api.migration.Execution;
import at.tuwien.hoppla.client.api.migration.ExecutionCallback;
import at.tuwien.hoppla.client.api.migration.ExecutionInformation;
import at.tuwien.hoppla.client.api.migration.MigrationToolInformation;
import at.tuwien.hoppla.client.api.migration.ToolManager;
import at.tuwien.hoppla.client.api.utils.Summary;
import at.tuwien.hoppla.client.datamodel.AuditRecordImpl;
import at.tuwien.hoppla.client.datamodel.ExecutionInformationImpl;
import at.tuwien.hoppla.client.datamodel.MigrationImpl;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.SummaryImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;
import at.tuwien.hoppla.client.utils.ChecksumAlgorithm;
import at.tuwien.hoppla.client.utils.ChecksumCalculator;
import at.tuwien.hoppla.client.utils.ProgressCounter;
import at.tuwien.hoppla.client.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is probably the most agile part of hoppla. All processing steps
 * are controlled here to perform the preservation plan.
 */

public class CollectionExecutorImpl implements CollectionExecutor, TreeWalkerCallback {
    /**
     * The fields below the final ones are per-run state: the summary accumulates, and the counters
     * are reset after each migrate run.
     */
    private static final Logger LOG = LoggerFactory.getLogger(CollectionExecutorImpl.class);

    private final TreeWalker walker;
    /**
     * The plan for the current run. migrate replaces it before walking the sources, because
     * callback reads it for every element.
     */
    private final List<PARule> migrationRule = new ArrayList<PARule>();
    /**
     * Filled by callback during the walk and run in order by migrate. Nothing in this class
     * empties it between runs.
     */
    private final List<Execution> executions = new ArrayList<Execution>();
    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
    private final File migrationTarget;
    private final ToolManager toolDB;
    private final ExecutionCallback callback;

    private SummaryImpl summary;
    private transient int progress;
    private transient long elmntNr;
    private transient long done;
    private transient ProgressCounter progressCounter;

    /* -------------------------------------------------------------------- */
    /* Initialization */
    /* -------------------------------------------------------------------- */

    public CollectionExecutorImpl(TreeWalker walker, File migrationTarget, ToolManager toolDB, ExecutionCallback callback) {
        this.walker = walker;
        // Registering here means every walk() call reports each element back through
        // callback(parent, child).
        this.walker.addCallback(this);
        this.migrationTarget = migrationTarget;
        this.toolDB = toolDB;
        this.callback = callback;
	summary = new SummaryImpl();
        progressCounter = new ProgressCounter();
    }

    /**
     * Creates and runs the preservation actions on a collection. This part
     * takes quite long and should be executed in a separate Thread.
     * 
     * @param plan
     *            the preservation plan for this collection. The plan can be
     *            modified prior passing it to the executor.
     * @return A project object with all migrations and an audit record for
     *         every element whose migration failed
     * @throws IOException
     *             if the migrationTarget folder can not be created
     */

    @Override
    public Project migrate(Project project, List<PARule> plan) throws IOException {
        // create migrations tmp folder if it does not exist
	if (!this.migrationTarget.exists()) {
	    // mkdirs returns false when the folder could not be created, so we abort before any tool
	    // is started.
	    boolean tmpExists = this.migrationTarget.mkdirs();
	    if (!tmpExists) {
		throw new IOException("Hoppla could not obtain the tmp folder!");
	    }
	}
        // collect all executable actions in executions for later inspection and
        // maybe modification
        migrationRule.clear();
        // This must happen before walking, otherwise callback would check the elements against the
        // previous plan.
        migrationRule.addAll(plan);
        for (Source source : project.getSources()) {
            walker.walk(source.getRoot());
        }
        // ask if execution should really take place
        if (callback.callback(new MigrationExecutionImpl(executions))) {
            // execute all planned actions, maybe modify returned project (e.g.
            // add migration or AuditRecord)
            int i = 0;
            // prepare tools
            HashSet<Long> executedTools = new HashSet<Long>();
            // A set, so that each tool is started and stopped once, even when many executions
            // share it.
            for (Execution exec : executions) {
                executedTools.add(exec.getRule().getMigrationToolId());
                LOG.debug("add rule to executeToools list "+exec.getRule().getMigrationToolId());
            }
            // start tools
            try {
                for (Long id : executedTools) {
                    LOG.debug("start tool"+id);
		    // All tools are started before the first execution. A failure here still reaches the
		    // finally block, which stops the tools.
		    toolDB.loadTool(id).start();
                }
                // Sets the total used for progress and the summary's count of versions to
                // preserve, counting only executable executions.
                countExecutions();
                for (Execution exec : executions) {
                    if (exec.isExecutable()) {
                        LOG.debug("Loading tool: "+exec.getRule().getMigrationToolId());
                        MigrationToolInformation loadTool = toolDB.loadTool(exec.getRule().getMigrationToolId());
                        LOG.debug("Tool "+loadTool.getDescription());
                        String migrationExtension = exec.getRule().getMigrationExtension();
                        String newName = exec.getVersion().getElement().getName() + "." + migrationExtension; 
                        // The running index keeps targets apart when names repeat, e.g. two
                        // "report" elements with extension "pdf" become "0-report.pdf" and
                        // "1-report.pdf".
                        File target = new File(migrationTarget, i + "-" + newName);
                        ExecutionInformation result = loadTool.execute(exec.getVersion().getFileRepresentation(),
                                target, exec.getRule());
                        // memento copy ;-)
                        ExecutionInformation info = ExecutionInformationImpl.copy(result);
                        // The index is only advanced for executions that actually ran a tool.
                        i++;
                        // security check (file exists and is not empty)
                        if (target.exists() && target.length() > 0) {
                            // success :)
                            MigrationImpl migration = new MigrationImpl(exec.getRule(), info, 
                                    exec.getVersion(), 
                                    new Date(target.lastModified()), 
                                    new Date(), target, newName);
                            // The file-based check above decides success, so a non-empty output is
                            // kept even when the tool reported failure.
                            String format = Utilities.identify(target.getPath());
                            migration.getProperties().addFormat(new PropertyImpl("droid", new ValueImpl(format)));
                            migration.getProperties().setSize(migration.getFileRepresentation().length());
                            // calculate checksum of migration
                            calcCheckSum(migration);
                            // Once attached, the migration makes callback skip this rule for this
                            // version on later walks.
                            exec.getVersion().addMigration(migration);
			    // update summary stats
                            summary.incrementPreservedVersionsCount();
                            summary.increaseSize(migration.getFileRepresentation().length());
                            addSizeStatistics(exec.getVersion().getElement());
                            // The tool's own status only chooses the log level here; the migration
                            // is recorded either way.
                            if (info.isSuccessful()) {
                                LOG.info("Hoppla migrated the object [{}] successfully!", exec.getVersion().getElement().getName());
                                LOG.debug("Tool Standard Output: {}", info.getOutput());
                            } else {
                                LOG.warn("Hoppla migrated the object [{}], but the migration tool didn't terminate properly. Please inspect the file manually and check the logs for further information!",
                                        exec.getVersion().getElement().getName());
                                LOG.debug("Tool Error Output: {}", info.getErrorOutput());
                            }
                        } else {
                            // fail :(                
                            LOG.error("Migration for object [{}] failed!", exec.getVersion().getElement().getName());
                            LOG.error("Error Output: {}", info.getErrorOutput());
                            // On failure no migration is attached, so this rule matches the
                            // version again on the next run.
                            AuditRecordImpl audit = new AuditRecordImpl("migration failed",new Date(),"migration", "preservation",info.getErrorOutput());
                            exec.getVersion().getElement().getAuditTrail().add(audit);
                            summary.addFailedMigration(exec);
                        }
                    }
                    // Advanced for every execution, including non-executable ones.
                    done++;
                    progress = progressCounter.getProgress(done, elmntNr);
                    notifyUpdateListeners();
                }
            } finally {
                // Runs even if a tool throws, so started tools are stopped and counters cleared
                // for the next run.
                stopTools(executedTools);
                resetCounter();
            }
        }
        // The plan is stored on the project even when the callback declined execution.
        project.setParules(plan);
        return project;
    }
    
    /**
     * Stores one checksum per algorithm, keyed by the enum name. If one algorithm fails, the error
     * is logged and its key is left out, while the others are still stored.
     */
    private void calcCheckSum(Migration migration) {
	ChecksumCalculator calc = new ChecksumCalculator();
        Map<String, String> sysProps = new HashMap<String, String>();
        for (ChecksumAlgorithm alg : ChecksumAlgorithm.values()) {
	    try {
		sysProps.put(alg.name(), calc.getChecksum(alg, migration.getFileRepresentation()));
	    } catch (Exception e) {
		LOG.error("unable to calculate checksum for migration: "+migration.getFileRepresentation().getName(), e);
	    }
	}
        migration.getProperties().setSystemProperties(sysProps);
    }
    
    private void countExecutions() {
        for (Execution e : executions) {
            if (e.isExecutable()) {
                elmntNr++;
                summary.incrementVersionsToPreserveCount();
            }
        }
    }

    public void addUpdateListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void notifyUpdateListeners() {
        if (!listeners.isEmpty()) {
            ChangeEvent evt = new ChangeEvent(this);
            for (ChangeListener listener : listeners) {
                listener.stateChanged(evt);
            }
        }
    }

    public void removeUpdateListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public int getProgress() {
        return progress;
    }

    public List<Execution> getExecutions() {
        return executions;
    }

    /**
     * Only the counters are cleared. progress keeps its last value, so getProgress still reports
     * the final state after a run.
     */
    private void resetCounter() {
        progressCounter.resetCounter();
        done = 0;
        elmntNr = 0;
    }
    
    /**
     * A smallest size of 0 counts as not set yet. For example, sizes 0 then 5 leave 5 as the
     * smallest.
     */
    private void addSizeStatistics(Element element) {
	long size = Utilities.getElementSize(element);
	if (summary.getLargestElementSize() < size) {
	    summary.setLargestElementSize(size);
	}
	if (summary.getSmallestElementSize() > size || summary.getSmallestElementSize() == 0) {
	    summary.setSmallestElementSize(size);
	}
    }
    
    /**
     * The first exception ends the loop. It is logged at debug level and not rethrown, so it
     * cannot replace an exception from migrate.
     */
    private void stopTools(Set<Long> executedTools) {
        try {
            for (Long id : executedTools) {
                toolDB.loadTool(id).stop();
            }
        } catch (Exception e) {
            LOG.debug("Error stopping tool. Is ignored", e);
        }        
    }

    /* -------------------------------------------------------------------- */
    /* CallBack for TreeWalker */
    /* -------------------------------------------------------------------- */

    public void callback(Folder parent, Element child) {
        // Adds one execution per version and rule when the rule's constraint holds and no existing
        // migration of that version came from the same rule.
        LOG.debug("Processing " + child.getName());
        // Checks every version of the element against every rule and skips
        // rules that were already applied to that version.
        for (Version version : child.getVersions()) {
            for (PARule rule : migrationRule) {
                boolean not_done = true;
                LOG.debug("Checking rule: " + rule.getId());
                for (Migration m : version.getMigrations()) {
                    // Matches by the rule id stored in the migration's service, not by rule object
                    // identity.
                    if (m.getService().getRuleId() == rule.getRuleId()) {
                        LOG.debug("Migration with this rule for this version was already done, skipping...");
                        not_done = false;
                        break;
                    }
                }
                if (not_done && rule.meetsConstraint(version)) {
                    LOG.debug("Add execution for rule: " + rule.getId());
                    // prepareTool is called for every matching pair, not once per tool.
                    executions.add(new ExecutionImpl(rule, version, toolDB.prepareTool(rule.getMigrationToolId())));
                }
            }
        }
    }

    /* Getters and Setters */
    @Override
    public Summary getSummary() {
        return this.summary;
    }

}
