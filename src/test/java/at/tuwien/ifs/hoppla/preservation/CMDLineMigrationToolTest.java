/*
 * Runs real commands through CMDLineMigrationTool: a Latin-1 to UTF-8 conversion, a conversion
 * that fails, and a command with large output.
 */
package at.tuwien.ifs.hoppla.preservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.tuwien.hoppla.client.api.migration.ExecutionInformation;
import at.tuwien.hoppla.client.datamodel.PARuleImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CMDLineMigrationToolTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The source holds Latin-1 bytes. The last constructor argument is the exit value that counts
     * as success. The rule's parameters are passed to the command.
     */
    private ExecutionInformation convert(String command, File target) throws Exception {
        File source = temp.newFile("latin1.txt");
        Files.write(source.toPath(), "caf\u00e9".getBytes(StandardCharsets.ISO_8859_1));
        return new CMDLineMigrationTool(temp.getRoot(), command, 0).execute(source, target,
                new PARuleImpl(1, 1, "to UTF-8", 1, "txt", "text/plain", Map.of("first", "-c", "second", "-o")));
    }

    @Test
    public void executeRunsTheCommandWithTheRuleParameters() throws Exception {
        File target = new File(temp.getRoot(), "utf8.txt");
        // The test expects iconv to have written the target, whose UTF-8 text decodes to the
        // original word.
        ExecutionInformation info = convert("iconv -f ISO-8859-1 -t UTF-8", target);
        assertTrue(info.isSuccessful());
        assertEquals("caf\u00e9", Files.readString(target.toPath(), StandardCharsets.UTF_8));
    }

    @Test
    public void anUnexpectedExitValueGivesAnUnsuccessfulRunWithTheErrorOutput() throws Exception {
        // iconv rejects the unknown source encoding and exits with a value other than 0. Its error
        // message starts with its own name.
        ExecutionInformation info = convert("iconv -f NO-SUCH-ENCODING -t UTF-8", new File(temp.getRoot(), "out.txt"));
        assertFalse(info.isSuccessful());
        assertTrue(info.getErrorOutput(), info.getErrorOutput().startsWith("iconv:"));
    }

    /**
     * cat writes 200000 characters, more than a pipe buffer holds. The timeout fails the test if
     * the process blocks on output nobody reads.
     */
    @Test(timeout = 20000)
    public void aLargeStandardOutputIsReadWhileTheToolRuns() throws Exception {
        File source = temp.newFile("large.txt");
        Files.writeString(source.toPath(), "x".repeat(200000));
        ExecutionInformation info = new CMDLineMigrationTool(temp.getRoot(), "cat", 0).execute(source,
                temp.newFile("empty.txt"), new PARuleImpl(1, 1, "cat", 1, "txt", "text/plain", Map.of()));
        assertTrue(info.isSuccessful());
        assertEquals(200000, info.getOutput().length());
    }
}
