/*
 * Tests ToolManagerImpl in three ways: loading tool descriptions that ToolMarshalling stored in
 * tool folders, installing a Java tool whose description and jar the client fetches from a
 * StubServer, and finding Java tools on the class path through the no-argument constructor. The
 * migrate helper runs a loaded tool through start, execute and stop on a temporary source file and
 * returns the target's text, so each check compares converted content.
 */
package at.tuwien.ifs.hoppla.preservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.migration.MigrationToolInformation;
import at.tuwien.hoppla.client.api.migration.ToolType;
import at.tuwien.hoppla.client.datamodel.PARuleImpl;
import at.tuwien.ifs.hoppla.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolManagerImplTest {

    private static final PARule RULE = new PARuleImpl(1, 1, "convert", 3, "txt", "text/plain", Map.of("second", "-o"));

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private String migrate(MigrationToolInformation tool, String content) throws Exception {
        File source = temp.newFile();
        // The content is written as ISO-8859-1, the charset the iconv tool is told to convert
        // from, and readString decodes the target as UTF-8. For example, é goes in as the single
        // byte 0xE9 and must come back as its two-byte UTF-8 form to read as "café".
        Files.write(source.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
        File target = new File(temp.getRoot(), source.getName() + ".out");
        tool.start();
        tool.execute(source, target, RULE);
        tool.stop();
        return Files.readString(target.toPath());
    }

    @Test
    public void folderScanLoadsStoredToolsAndSkipsFoldersWithoutDescription() throws Exception {
        File tools = temp.newFolder();
        ToolMarshalling marshalling = new ToolMarshalling();
        marshalling.storeTool(new File(tools, "4"),
                new MigrationToolInformationImpl(4, "cp", "copies", ToolType.CMDLine, Map.of("command", "cp")));
        marshalling.storeTool(new File(tools, "3"), new MigrationToolInformationImpl(3, "iconv", "to UTF-8",
                ToolType.CMDLine, Map.of("command", "iconv -f ISO-8859-1 -t UTF-8", "exit_value", "0")));
        new File(tools, "empty").mkdir();
        File more = temp.newFolder();
        marshalling.storeTool(new File(more, "5"),
                new MigrationToolInformationImpl(5, "cp", "copies", ToolType.CMDLine, Map.of("command", "cp")));

        // A null client is enough because these tools are only read from disk. The folder without
        // a stored description is not counted, which leaves ids 3 and 4.
        ToolManagerImpl manager = new ToolManagerImpl(tools.getPath(), null);
        assertEquals(2, manager.getToolIds().size());
        manager.searchFolder(more.getPath());

        // After searchFolder has added tool 5 from the second folder, the list must come out as 3,
        // 4, 5, although tool 4 was stored before tool 3.
        assertEquals(List.of(3L, 4L, 5L), manager.getTools().stream().map(MigrationToolInformation::getId).toList());
        assertTrue(manager.isInstalled(5));
        assertFalse(manager.isInstalled(6));
        assertEquals("caf\u00e9", migrate(manager.loadTool(3), "caf\u00e9"));
    }

    @Test
    public void prepareToolInstallsAJavaToolFromTheServer() throws Exception {
        File data = temp.newFolder();
        File classes = temp.newFolder();
        File source = new File(temp.newFolder("src"), "ReverseTool.java");
        // This is the source of a tool that extends UpperCaseTool but writes its input reversed.
        // It is compiled against the test class path and inherits UpperCaseTool's empty start,
        // stop and setter.
        Files.writeString(source.toPath(), "public class ReverseTool extends "
                + UpperCaseTool.class.getName() + " {\n  public at.tuwien.hoppla.client.api.migration.ExecutionInformation "
                + "execute(java.io.File s, java.io.File t, at.tuwien.hoppla.client.api.datamodel.PARule r) {\n"
                + "    try { java.nio.file.Files.writeString(t.toPath(), new StringBuilder("
                + "java.nio.file.Files.readString(s.toPath())).reverse()); }\n"
                + "    catch (java.io.IOException e) { throw new RuntimeException(e); }\n    return null;\n  }\n}\n");
        // The class is compiled into a separate temporary folder that is not on the class path, so
        // the tool is only reachable through the jar the server hands out. A result of 0 means
        // compilation succeeded.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), "-cp",
                System.getProperty("java.class.path"), source.getPath()));
        new File(data, "files").mkdir();
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(data, "files/reverse.jar")))) {
            jar.putNextEntry(new ZipEntry("ReverseTool.class"));
            jar.write(Files.readAllBytes(new File(classes, "ReverseTool.class").toPath()));
        }
        new File(data, "toolInfo").mkdir();
        // This is the description served for id 9: a Java tool whose class parameter names
        // ReverseTool. Its url is the jar's path relative to the server's data folder, and its
        // filename is the name the jar gets inside the tool folder, 9/reverse.jar.
        Files.writeString(new File(data, "toolInfo/9.xml").toPath(), "<migrationTool><id>9</id><label>reverse</label>"
                + "<type>Java</type><parameters><entry><key>class</key><value>ReverseTool</value></entry>"
                + "<entry><key>url</key><value>files/reverse.jar</value></entry>"
                + "<entry><key>filename</key><value>reverse.jar</value></entry></parameters></migrationTool>");
        File tools = temp.newFolder();

        try (StubServer server = new StubServer(data)) {
            GrailsWebServiceClient client = new GrailsWebServiceClient(server.getUrl());
            ToolManagerImpl manager = new ToolManagerImpl(tools.getPath(), client);
            assertTrue(manager.prepareTool(9));
            assertEquals("cba", migrate(manager.loadTool(9), "abc"));
        }
        // After the server is closed the jar is still in the tool's folder. A fresh manager with
        // no client then loads tool 9 from disk alone, which shows the installation persists.
        assertTrue(new File(tools, "9/reverse.jar").isFile());
        assertEquals("fed", migrate(new ToolManagerImpl(tools.getPath(), null).loadTool(9), "def"));
    }

    @Test
    public void discoveryFindsTheJavaToolsOnTheClassPath() throws Exception {
        ToolManagerImpl manager = new ToolManagerImpl();
        // The no-argument constructor must find exactly one tool, id 7, and loading it upper-cases
        // its input as UpperCaseTool does.
        assertEquals(List.of(7L), manager.getToolIds());
        assertEquals("Upper case", manager.loadTool(7).getLabel());
        assertEquals("ABC", migrate(manager.loadTool(7), "abc"));
    }
}
