/*
 * Runs PreservationImpl end to end on a one-file project. A temporary collection holding a.txt
 * becomes a project, is profiled in memory and is preserved. The rules come through
 * GrailsWebServiceClient from a StubServer, tools are installed into a temporary folder, and the
 * executor is given a lambda that answers true for every execution. The project is then preserved
 * a second time to check that a rule coming back with the same id replaces the project's rule
 * instead of being added.
 */
package at.tuwien.ifs.hoppla.preservation;

import static org.junit.Assert.assertEquals;

import at.tuwien.hoppla.client.TreeWalkerImpl;
import at.tuwien.hoppla.client.api.administration.PersistentStrategyType;
import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.datamodel.UserProfileImpl;
import at.tuwien.ifs.hoppla.Hoppla;
import at.tuwien.ifs.hoppla.StubServer;
import at.tuwien.ifs.hoppla.profile.CollectionProfilerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PreservationImplTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void preserveMergesTheServersRulesByIdAndMigratesTheProject() throws Exception {
        File collection = temp.newFolder();
        Files.writeString(new File(collection, "a.txt").toPath(), "abc");
        Project project = Hoppla.createProject(collection);
        // The version is taken before preserving, so this same Version object later shows the
        // migration that preserve attaches to it.
        Version version = project.getSources().iterator().next().getRoot().getElements().get(0).getVersions().get(0);

        try (StubServer server = new StubServer(new File("stubs/data"))) {
            GrailsWebServiceClient client = new GrailsWebServiceClient(server.getUrl());
            ToolManagerImpl tools = new ToolManagerImpl(temp.newFolder().getPath(), client);
            CollectionProfilerImpl profiler = new CollectionProfilerImpl();
            PreservationImpl preservation = new PreservationImpl(profiler, new CollectionExecutorImpl(
                    new TreeWalkerImpl(), temp.newFolder(), tools, execution -> true), tools, client);

            preservation.preserve(project, new UserProfileImpl(),
                    profiler.profileCollection(project, PersistentStrategyType.memory));
            assertEquals(1, project.getPaRules().size());
            PARule rule = project.getPaRules().iterator().next();
            assertEquals(1, preservation.getSummary().getPreservedVersionsCount());
            assertEquals(rule, version.getMigrations().get(0).getService());

            // The second run uses a fresh profile, yet the project still holds exactly one rule,
            // equal to the first one, so a repeated id is merged instead of duplicated.
            preservation.preserve(project, new UserProfileImpl(),
                    profiler.profileCollection(project, PersistentStrategyType.memory));
            assertEquals(1, project.getPaRules().size());
            assertEquals(rule, project.getPaRules().iterator().next());
        }
    }
}
