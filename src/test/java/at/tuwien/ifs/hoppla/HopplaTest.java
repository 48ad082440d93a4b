/*
 * Runs the whole client against a stub server, then checks the migrated files, the returned
 * summary and the printed log.
 */
package at.tuwien.ifs.hoppla;

import static org.junit.Assert.assertEquals;

import at.tuwien.hoppla.client.api.utils.Summary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HopplaTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void startMigratesTheCollectionWithTheServersRules() throws Exception {
        File collection = temp.newFolder("collection");
        // The file holds Latin-1 bytes. The expected output below is read back as UTF-8 text.
        Files.write(new File(collection, "a.txt").toPath(), new byte[] { 'c', 'a', 'f', (byte) 0xe9 });
        new File(collection, "sub").mkdir();
        Files.writeString(new File(collection, "sub/b.xml").toPath(), "<b><c>x</c></b>");
        Files.write(new File(collection, "c.png").toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
        File migrations = new File(temp.getRoot(), "migrations");
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        Summary summary;
        // The server is stopped before the assertions run, so they check only the files, the
        // summary and the captured output.
        try (StubServer server = new StubServer(new File("stubs/data"))) {
            summary = Hoppla.run(collection, server.getUrl(), new File(temp.getRoot(), "tools").getPath(), migrations,
                    new PrintStream(out, true));
        }

        // The output names the test expects combine an index, the source name and an extension;
        // here a.txt gives 0-a.txt.txt.
        assertEquals("caf\u00e9", Files.readString(new File(migrations, "0-a.txt.txt").toPath()));
        assertEquals("<?xml version=\"1.0\"?>\n<b>\n  <c>x</c>\n</b>\n",
                Files.readString(new File(migrations, "1-b.xml.xml").toPath()));
        // The png gets no output, so the folder holds only the two files checked above.
        assertEquals(2, migrations.list().length);
        assertEquals(2, summary.getPreservedVersionsCount());
        assertEquals(0, summary.getFailedMigrations().size());
        // Counts occurrences by splitting: two hits give three parts. The whole log is the failure
        // message.
        assertEquals(out.toString(), 2, out.toString().split("Migrated: ").length - 1);
    }
}
