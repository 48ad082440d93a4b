/*
 * Tests CollectionExecutorImpl on a one-file project with two stored command-line tools, one that
 * works and one that fails. Each test calls migrate with rules and then checks the migrations
 * recorded on the file's first version, its audit trail, the summary, and what the callback and
 * the update listener received. Repeated runs show which versions a later run picks up.
 */
package at.tuwien.ifs.hoppla.preservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.tuwien.hoppla.client.TreeWalkerImpl;
import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.migration.MigrationExecution;
import at.tuwien.hoppla.client.api.migration.ToolType;
import at.tuwien.hoppla.client.datamodel.PARuleImpl;
import at.tuwien.hoppla.client.utils.ChecksumAlgorithm;
import at.tuwien.ifs.hoppla.Hoppla;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CollectionExecutorImplTest {

    /**
     * The rule that the successful tests apply. Its parameter map supplies -o.
     */
    private static final PARule TO_UTF8 = new PARuleImpl(1, 1, "to UTF-8", 1, "txt", "text/plain",
            Map.of("second", "-o"));

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Filled by the execution callback. The tests read index 0 after one run and index 1 after two
     * runs.
     */
    private final List<MigrationExecution> planned = new ArrayList<MigrationExecution>();
    private CollectionExecutorImpl executor;
    private Project project;
    private Version version;
    private int updates;

    @Before
    public void setUp() throws Exception {
        File tools = temp.newFolder("tools");
        ToolMarshalling marshalling = new ToolMarshalling();
        // Tool 1 converts Latin-1 to UTF-8. Tool 2 names an encoding that iconv rejects, so its
        // runs fail.
        marshalling.storeTool(new File(tools, "1"), new MigrationToolInformationImpl(1, "iconv", "to UTF-8",
                ToolType.CMDLine, Map.of("command", "iconv -f ISO-8859-1 -t UTF-8")));
        marshalling.storeTool(new File(tools, "2"), new MigrationToolInformationImpl(2, "iconv", "broken",
                ToolType.CMDLine, Map.of("command", "iconv -f NO-SUCH-ENCODING -t UTF-8")));
        File collection = temp.newFolder("collection");
        Files.write(new File(collection, "a.txt").toPath(), "caf\u00e9".getBytes(StandardCharsets.ISO_8859_1));
        project = Hoppla.createProject(collection);
        // The first version of the first element under the first source's root, which is a.txt,
        // the only file.
        version = project.getSources().iterator().next().getRoot().getElements().get(0).getVersions().get(0);
        executor = new CollectionExecutorImpl("test", new TreeWalkerImpl(), temp.newFolder("migrations"),
                new ToolManagerImpl(tools.getPath(), null), execution -> planned.add(execution), new Date());
        // Counts update events; the tests expect one after a run that produced one migration.
        executor.addUpdateListener(event -> updates++);
    }

    @Test
    public void migrateRecordsEachGoodOutputAsAMigration() throws Exception {
        executor.migrate(project, List.of(TO_UTF8));

        assertEquals(1, planned.get(0).getExecutions().size());
        assertEquals(1, updates);
        Migration migration = version.getMigrations().get(0);
        assertEquals("caf\u00e9", Files.readString(migration.getFileRepresentation().toPath()));
        assertEquals("text/plain", migration.getProperties().getFormats().iterator().next().getValues().iterator()
                .next().getValue());
        // Size 5 is c, a and f plus the two UTF-8 bytes of é.
        assertEquals(5, migration.getProperties().getSize());
        // One system property for each checksum algorithm, keyed by the algorithm's name.
        assertEquals(ChecksumAlgorithm.values().length, migration.getProperties().getSystemProperties().size());
        assertEquals("07117fe4a1ebd544965dc19573183da2",
                migration.getProperties().getSystemProperties().get(ChecksumAlgorithm.MD5.name()));
        assertEquals(1, migration.getCharacteristics().size());
        assertEquals(1, executor.getSummary().getPreservedVersionsCount());
        assertEquals(1, executor.getSummary().getVersionsToPreserveCount());
        // migrate also stores the applied rules on the project.
        assertEquals(List.of(TO_UTF8), project.getPaRules());
    }

    @Test
    public void aFailingToolGivesAnAuditRecordAndNoMigration() throws Exception {
        // Pre-creates a file with the name the output would get. The failed run must leave this
        // file unchanged.
        File leftover = new File(temp.getRoot(), "migrations/0-a.txt.txt");
        Files.writeString(leftover.toPath(), "from an earlier run");
        executor.migrate(project, List.of(new PARuleImpl(2, 2, "broken", 2, "txt", "text/plain", Map.of("second", "-o"))));

        assertTrue(version.getMigrations().isEmpty());
        // The failure is recorded once on the element, and its details mention iconv.
        assertEquals(1, version.getElement().getAuditTrail().size());
        assertTrue(version.getElement().getAuditTrail().get(0).getDetails().contains("iconv"));
        assertEquals(1, executor.getSummary().getFailedMigrations().size());
        assertEquals(0, executor.getSummary().getPreservedVersionsCount());
        assertEquals("from an earlier run", Files.readString(leftover.toPath()));
    }

    @Test
    public void aLaterRunMigratesNoVersionAgainByTheSameRuleButMigratesItsMigrations() throws Exception {
        executor.migrate(project, List.of(TO_UTF8));
        executor.migrate(project, List.of(TO_UTF8));

        // The second run plans one execution: the migration made by the first run, not the
        // original version again.
        assertEquals(1, planned.get(1).getExecutions().size());
        assertEquals(1, version.getMigrations().size());
        Migration migration = version.getMigrations().get(0);
        assertEquals(1, migration.getMigrations().size());
        // Converting the UTF-8 bytes of é again as if they were Latin-1 gives two characters, Ã
        // and ©.
        assertEquals("caf\u00c3\u00a9", Files.readString(migration.getMigrations().get(0).getFileRepresentation().toPath()));
        assertEquals("caf\u00e9", Files.readString(migration.getFileRepresentation().toPath()));
        // After two runs with one output each, the summary counts two preserved versions.
        assertEquals(2, executor.getSummary().getPreservedVersionsCount());
    }
}
