/*
 * Tests GrailsWebServiceClient against one StubServer built from the stubs/data folder. The server
 * and client are started once before all tests and closed after them, so every test method shares
 * the same static client and server. The rule tests each write a single file into a fresh
 * temporary folder, profile it in memory and post that profile. The other tests ask for tool
 * descriptions by id, or download a served file while recording what the DownloadMonitor is told.
 */
package at.tuwien.ifs.hoppla.preservation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.tuwien.hoppla.client.api.administration.PersistentStrategyType;
import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.migration.DownloadMonitor;
import at.tuwien.hoppla.client.api.migration.MigrationToolInformation;
import at.tuwien.hoppla.client.api.migration.ToolType;
import at.tuwien.hoppla.client.datamodel.UserProfileImpl;
import at.tuwien.ifs.hoppla.Hoppla;
import at.tuwien.ifs.hoppla.StubServer;
import at.tuwien.ifs.hoppla.profile.CollectionProfilerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GrailsWebServiceClientTest {

    private static StubServer server;
    private static GrailsWebServiceClient client;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(new File("stubs/data"));
        client = new GrailsWebServiceClient(server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /**
     * Builds a one-file collection in a new temporary folder and profiles it with the memory
     * strategy. It then returns the rules the client gets back for that profile, an empty user
     * profile and a system profile built from the list [1].
     */
    private List<PARule> rulesFor(String fileName, byte[] content) throws Exception {
        File collection = temp.newFolder();
        Files.write(new File(collection, fileName).toPath(), content);
        return client.sendCollectionProfile(
                new CollectionProfilerImpl().profileCollection(Hoppla.createProject(collection),
                        PersistentStrategyType.memory),
                new UserProfileImpl(), new SystemProfileImpl(List.of(1L)));
    }

    @Test
    public void sendCollectionProfileReturnsTheRulesForTheProfiledFormats() throws Exception {
        List<PARule> rules = rulesFor("a.txt", "some text".getBytes());
        assertEquals(1, rules.size());
        assertEquals(1, rules.get(0).getMigrationToolId());
        assertEquals("txt", rules.get(0).getMigrationExtension());
        assertEquals("-o", rules.get(0).getConfiguration().get("second"));

        // A collection holding only c.png must give an empty list, so the answer depends on the
        // formats that were profiled and is not a fixed set of rules.
        assertTrue(rulesFor("c.png", new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 }).isEmpty());
    }

    @Test
    public void getToolReturnsTheDescribedTool() {
        MigrationToolInformation tool = client.getTool(2);
        assertEquals(2, tool.getId());
        assertEquals(ToolType.CMDLine, tool.getType());
        assertEquals("xmllint --format", tool.getParameters().get("command"));
    }

    /**
     * An id for which the server has no description must surface from getTool as a
     * RuntimeException.
     */
    @Test(expected = RuntimeException.class)
    public void getToolFailsForAnUnknownId() {
        client.getTool(99);
    }

    @Test
    public void downloadWritesTheServedBytesAndTellsTheMonitor() throws Exception {
        File target = temp.newFile();
        List<Long> told = new ArrayList<Long>();
        client.download("rules.xml", target, new DownloadMonitor() {
            @Override
            public void start(String source, String destination, long totalSize) {
                told.add(totalSize);
            }

            @Override
            public void progress(long received) {
                told.add(received);
            }

            @Override
            public boolean isCanceled() {
                return false;
            }
        });
        // The first recorded value comes from start, so it must equal the full file length. The
        // last must equal it too, whether it comes from progress after every byte has arrived or
        // from start when progress is never called; a 500-byte file, for example, records [500,
        // ..., 500].
        byte[] served = Files.readAllBytes(new File("stubs/data/rules.xml").toPath());
        assertArrayEquals(served, Files.readAllBytes(target.toPath()));
        assertEquals(served.length, (long) told.get(0));
        assertEquals(served.length, (long) told.get(told.size() - 1));
    }
}
