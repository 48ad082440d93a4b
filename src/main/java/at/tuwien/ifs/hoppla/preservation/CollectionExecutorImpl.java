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
import at.tuwien.hoppla.client.utils.ElementCharacterizationUtils;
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
 * This is an implementation of {@link CollectionExecutor},<br>
 * this implementation executes the conversion of a project. <br>
 * 
 * While walking the project sources, the walker callbacks prepare a list of
 * executions from the migration rules and the existing versions. The list is
 * passed to the {@link ExecutionCallback}; if it agrees, all executable
 * executions are run. The counters are reset after each run.
 * 
 * 
 * @see ExecutionInformation
 * @see TreeWalkerCallback
 */
public class CollectionExecutorImpl implements CollectionExecutor,
        TreeWalkerCallback {

    /** {@link Logger}. */
    private static final Logger LOG = LoggerFactory
            .getLogger(CollectionExecutorImpl.class);

    /** {@link TreeWalkerCallback} instance used for analysis. */
    private final TreeWalker walker;

    /** All {@link PARule}s used for this analysis. */
    private final List<PARule> migrationRule = new ArrayList<PARule>();

    /** A list of {@link Execution}s created while walking the project, emptied when a run begins. */
    private final List<Execution> executions = new ArrayList<Execution>();

    /**
     * A list of listeners, used to refresh the UI.
     * 
     * @see #addUpdateListener(ChangeListener)
     * @see #removeUpdateListener(ChangeListener)
     */
    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

    /** The root migration folder. */
    private final File migrationTarget;

    /** The {@link ToolManager}. */
    private final ToolManager toolDB;

    /**
     * A callback triggered when the list of executions is ready.
     */
    private final ExecutionCallback callback;

    /** {@link SummaryImpl} instance. */
    private SummaryImpl summary;

    /** Current progress state (0-100%). */
    private transient int progress;

    /** The number of elements to convert. */
    private transient long elementsToConvert;

    /**
     * The number of elements converted.
     */
    private transient long done;

    private transient ProgressCounter progressCounter;

    /**
     * Running index of the migration targets. It goes on across runs, so that a later run does not
     * overwrite the targets of an earlier one.
     */
    private int targetIndex;

    private Date ingestDate;

    private ElementCharacterizationUtils elementUtils;

    /**
     * Constructor.
     * 
     * @param walker
     *            the {@link TreeWalkerCallback}
     * @param migrationTarget
     *            the migration target
     * @param toolDB
     *            the {@link ToolManager}
     * @param callback
     *            the {@link ExecutionCallback}
     */
    public CollectionExecutorImpl(final TreeWalker walker,
            final File migrationTarget, final ToolManager toolDB,
            final ExecutionCallback callback) {
        this.walker = walker;
        // Registering here means every walk() call reports each element back through
        // callback(parent, child).
        this.walker.addCallback(this);
        this.migrationTarget = migrationTarget;
        this.toolDB = toolDB;
        this.callback = callback;
        summary = new SummaryImpl();
        progressCounter = new ProgressCounter();
        this.elementUtils = new ElementCharacterizationUtils(null);
    }

    /**
     * Constructor with an extra project name and ingest date.
     */
    public CollectionExecutorImpl(final String projectName,
            final TreeWalker walker, final File migrationTarget,
            final ToolManager toolDB, final ExecutionCallback callback,
            final Date ingestDate) {
        this(walker, migrationTarget, toolDB, callback);
        this.elementUtils.setProjectName(projectName);
        this.ingestDate = ingestDate;
    }

    /**
     * {@inheritDoc}
     * 
     * @throws IOException
     *             if the migration path could not be created.
     */
    @Override
    public Project migrate(final Project project, final List<PARule> plan)
            throws IOException {
        if (!migrationTarget.exists()) {
            // mkdirs returns false when the folder could not be created, so we abort before any tool
            // is started.
            if (!migrationTarget.mkdirs())
                throw new IOException("Hoppla could not obtain the tmp folder!");
        }
        // This must happen before walking, otherwise callback would check the elements against the
        // previous plan.
        migrationRule.clear();
        migrationRule.addAll(plan);
        executions.clear();
        for (final Source source : project.getSources())
            walker.walk(source.getRoot());

        if (callback.callback(new MigrationExecutionImpl(executions))) {

            // get all tools that are used
            // A set, so that each tool is started and stopped once, even when many executions
            // share it.
            HashSet<Long> executedTools = new HashSet<Long>();
            for (final Execution exec : executions) {
                executedTools.add(exec.getRule().getMigrationToolId());
                LOG.debug("add rule to executeToools list "
                        + exec.getRule().getMigrationToolId());
            }

            // start all tools
            try {
                for (Long id : executedTools) {
                    LOG.debug("start tool" + id);
                    // All tools are started before the first execution. A failure here still reaches the
                    // finally block, which stops the tools.
                    toolDB.loadTool(id).start();
                }

                // Sets the total used for progress and the summary's count of versions to
                // preserve, counting only executable executions.
                countExecutions();

                // execute all rules
                for (final Execution exec : executions) {
                    if (exec.isExecutable()) {
                        LOG.debug("Loading tool: "
                                + exec.getRule().getMigrationToolId());
                        final MigrationToolInformation loadTool = toolDB
                                .loadTool(exec.getRule().getMigrationToolId());
                        LOG.debug("Tool " + loadTool.getDescription());

                        // Create possible target
                        final String migrationExtension = exec.getRule()
                                .getMigrationExtension();
                        final String newName = exec.getVersion().getElement()
                                .getName()
                                + "." + migrationExtension;
                        // The running index keeps targets apart when names repeat, e.g. two
                        // "report" elements with extension "pdf" become "0-report.pdf" and
                        // "1-report.pdf", and skips files that earlier runs left in the folder.
                        while (new File(migrationTarget, targetIndex + "-" + newName).exists())
                            targetIndex++;
                        final File target = new File(migrationTarget, targetIndex + "-"
                                + newName);
                        // Run tool
                        ExecutionInformation result = loadTool.execute(exec
                                .getVersion().getFileRepresentation(), target,
                                exec.getRule());
                        // memento copy ;-)
                        final ExecutionInformation info = ExecutionInformationImpl
                                .copy(result);
                        // Besides the skipped names, the index is only advanced for executions that
                        // actually ran a tool.
                        targetIndex++;
                        // Check result
                        if (target.exists() && target.length() > 0) {
                            final MigrationImpl migration = new MigrationImpl(
                                    exec.getRule(), info, exec.getVersion(),
                                    ingestDate, new Date(target.lastModified()),
                                    target, newName);
                            migration.getProperties().setSize(
                                    migration.getFileRepresentation().length());
                            // The file-based check above decides success, so a non-empty output is
                            // kept even when the tool reported failure.
                            String format = Utilities.identify(target.getPath());
                            migration.getProperties().addFormat(new PropertyImpl("droid", new ValueImpl(format)));
                            elementUtils.extractMetaData(migration);

                            calcCheckSum(migration);

                            // Once attached, the migration makes callback skip this rule for this
                            // version on later walks.
                            exec.getVersion().addMigration(migration);
                            summary.incrementPreservedVersionsCount();
                            summary.increaseSize(migration
                                    .getFileRepresentation().length());
                            addSizeStatistics(exec.getVersion().getElement());
                            // The tool's own status only chooses the log level here; the migration
                            // is recorded either way.
                            if (info.isSuccessful()) {
                                LOG.info(
                                        "Hoppla migrated the object [{}] successfully!",
                                        exec.getVersion().getElement()
                                                .getName());
                                LOG.debug("Tool Standard Output: {}",
                                        info.getOutput());
                            } else {
                                LOG.warn(
                                        "Hoppla migrated the object [{}], but the migration tool didn't terminate properly. Please inspect the file manually and check the logs for further information!",
                                        exec.getVersion().getElement().getName());
                                LOG.debug("Tool Error Output: {}",
                                        info.getErrorOutput());
                            }
                        } else {
                            // migration failed, no target
                            LOG.error("Migration for object [{}] failed!", exec
                                    .getVersion().getElement().getName());
                            LOG.error("Error Output: {}", info.getErrorOutput());

                            // On failure no migration is attached, so this rule matches the
                            // version again on the next run.
                            AuditRecordImpl impl = new AuditRecordImpl(
                                    "migration for object ["
                                            + exec.getVersion().getElement()
                                                    .getName() + "] failed",
                                    new Date(), "migration", "preservation",
                                    info.getErrorOutput());
                            exec.getVersion().getElement().getAuditTrail()
                                    .add(impl);

                            summary.addFailedMigration(exec);
                        }
                        // Advanced for executable executions only, like the total.
                        done++;
                    }
                    progress = progressCounter.getProgress(done, elementsToConvert);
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
                sysProps.put(alg.name(),
                        calc.getChecksum(alg, migration.getFileRepresentation()));
            } catch (Exception e) {
                LOG.error(
                        "unable to calculate checksum for migration: "
                                + migration.getFileRepresentation().getName(),
                        e);
            }
        }
        migration.getProperties().setSystemProperties(sysProps);
    }

    /**
     * Count all executable executions.
     */
    private void countExecutions() {
        for (final Execution e : executions)
            if (e.isExecutable()) {
                elementsToConvert++;
                summary.incrementVersionsToPreserveCount();
            }
    }

    /**
     * Adds listener for state changes.
     * 
     * @param listener
     *            the {@link ChangeListener}
     * 
     * @see ChangeListener
     */
    public void addUpdateListener(final ChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Notifies all registered {@link ChangeListener}s.
     * 
     */
    public void notifyUpdateListeners() {
        if (!listeners.isEmpty()) {
            final ChangeEvent evt = new ChangeEvent(this);
            for (final ChangeListener listener : listeners)
                listener.stateChanged(evt);
        }
    }

    /**
     * Removes a {@link ChangeListener} from state change listening.
     * 
     * @param listener
     *            the {@link ChangeListener}
     */
    public void removeUpdateListener(final ChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * {@inheritDoc}
     */
    public int getProgress() {
        return progress;
    }

    /**
     * The list of execution that will be done according to current walker
     * instance.
     * 
     * @return a list of {@link Execution}s
     */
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
        elementsToConvert = 0;
    }

    /**
     * A smallest size of 0 counts as not set yet. For example, sizes 0 then 5 leave 5 as the
     * smallest.
     */
    private void addSizeStatistics(Element element) {
        long size = Utilities.getElementSize(element);
        if (summary.getLargestElementSize() < size)
            summary.setLargestElementSize(size);
        if (summary.getSmallestElementSize() > size
                || summary.getSmallestElementSize() == 0)
            summary.setSmallestElementSize(size);
    }

    /**
     * Stops all tools specified by ids.
     * The first exception ends the loop. It is logged at debug level and not rethrown, so it
     * cannot replace an exception from migrate.
     * 
     * @param executedTools
     *            the tool ids to stop
     */
    private void stopTools(final Set<Long> executedTools) {
        try {
            for (final Long id : executedTools)
                toolDB.loadTool(id).stop();
        } catch (Exception e) {
            LOG.debug("Error stopping tool. Is ignored", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void callback(final Folder parent, final Element child) {
        LOG.debug("Processing " + child.getName());
        // Adds one execution per version and rule when the rule's constraint holds and no existing
        // migration of that version came from the same rule.
        // Matches migration rules
        for (final Version version : child.getVersions())
            for (final PARule rule : migrationRule) {
                boolean not_done = true;
                LOG.debug("Checking rule: " + rule.getId());
                // Check if there is already a migration from this rule
                for (Migration m : version.getMigrations())
                    // Matches by the rule id stored in the migration's service, not by rule object
                    // identity.
                    if (m.getService().getRuleId() == rule.getRuleId()) {
                        LOG.debug("Migration with this rule for this version was already done, skipping...");
                        not_done = false;
                        recursiveRuleMigrationChecking(m);
                        break;
                    }

                // Add execution
                if (not_done && rule.meetsConstraint(version)) {
                    LOG.debug("Add execution for rule: " + rule.getId());
                    // prepareTool is called for every matching pair, not once per tool.
                    executions.add(new ExecutionImpl(rule, version, toolDB
                            .prepareTool(rule.getMigrationToolId())));
                }
            }
    }

    /**
     * Recursive rule applying constraint checking for migrations.
     * 
     * @param m
     *            the {@link Migration}
     */
    private void recursiveRuleMigrationChecking(final Migration m) {
        LOG.debug("Processing migration [{}]", m.getMigrationName());
        for (final PARule rule : migrationRule) {
            LOG.debug("Checking rule: " + rule.getId());
            boolean not_done = true;
            // Check if there is already a sub migration from this rule
            for (final Migration sub : m.getMigrations())
                if (sub.getService().getRuleId() == rule.getRuleId()) {
                    LOG.debug("Migration with this rule for this migration was already done, skipping...");
                    not_done = false;
                    recursiveRuleMigrationChecking(sub);
                    break;
                }
            // Add configurable migration to execution list
            if (not_done && rule.meetsConstraint(m)) {
                LOG.debug("Add execution for rule [{}] and migration [{}] ",
                        rule.getId(), m.getMigrationName());
                executions.add(new ExecutionImpl(rule, m, toolDB
                        .prepareTool(rule.getMigrationToolId())));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Summary getSummary() {
        return summary;
    }

    /**
     * Set ingest date.
     * 
     * @param ingestDate
     *            the date
     */
    public void setIngestDate(final Date ingestDate) {
        this.ingestDate = ingestDate;
    }

}
