/*
 * Checks that CollectionProfilerImpl groups a project's versions and their migrations by format,
 * summing file counts and sizes, and keeps only some of the characterisation values attached to
 * versions. The describe helper flattens each FormatInformation into one line keyed by format
 * name. This lets the results of the memory and database strategies be compared as plain maps.
 */
package at.tuwien.ifs.hoppla.profile;

import static org.junit.Assert.assertEquals;

import at.tuwien.hoppla.client.api.administration.PersistentStrategyType;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.migration.CharacterisationInfomation;
import at.tuwien.hoppla.client.api.migration.FormatInformation;
import at.tuwien.hoppla.client.datamodel.MigrationImpl;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;
import at.tuwien.hoppla.client.datamodel.VersionCharacteristicImpl;
import at.tuwien.ifs.hoppla.Hoppla;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CollectionProfilerImplTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Per format: number of files, size, and the characterisation values as "rule:property=name:value". */
    private static Map<String, String> describe(List<FormatInformation> formats) {
        // Entries are keyed by format name, so two FormatInformation entries with the same format
        // would overwrite each other rather than both appear.
        Map<String, String> result = new TreeMap<String, String>();
        for (FormatInformation format : formats) {
            StringBuilder text = new StringBuilder(format.getNumberOfFiles() + " files, " + format.getSize() + " bytes");
            for (CharacterisationInfomation info : format.getCharacterisationInformation()) {
                for (Property property : info.getProperties()) {
                    for (Value value : property.getValues()) {
                        text.append("; " + info.getCharacterisationRuleId() + ":" + property.getName() + "="
                                + value.getName() + ":" + value.getValue());
                    }
                }
            }
            result.put(format.getFormat(), text.toString());
        }
        return result;
    }

    @Test
    public void profileCountsTheFormatsOfVersionsAndMigrationsAndKeepsTheFilteredValues() throws Exception {
        File collection = temp.newFolder();
        Files.writeString(new File(collection, "a.txt").toPath(), "abc");
        new File(collection, "sub").mkdir();
        Files.writeString(new File(collection, "sub/b.txt").toPath(), "defgh");
        Files.writeString(new File(collection, "sub/c.xml").toPath(), "<c/>");
        Project project = Hoppla.createProject(collection);
        Folder root = project.getSources().iterator().next().getRoot();
        Version a = root.getElements().get(0).getVersions().get(0);
        Version b = root.getFolders().get(0).getElements().get(0).getVersions().get(0);
        // The characteristics are recorded under rule ids 4 and 5. Of b's three properties, only
        // mimeType and JPEGMetadata's CompressionType value appear in the expected text, so author
        // and Width must be dropped by the profiler.
        b.getCharacteristics().add(new VersionCharacteristicImpl(4, List.of(
                new PropertyImpl("mimeType", new ValueImpl("mimeType", "text/plain")),
                new PropertyImpl("JPEGMetadata", List.of(new ValueImpl("CompressionType", "none"),
                        new ValueImpl("Width", "10"))),
                new PropertyImpl("author", new ValueImpl("author", "me")))));
        a.getCharacteristics().add(new VersionCharacteristicImpl(5, List.of(
                new PropertyImpl("mimeType", new ValueImpl("mimeType", "text/plain")))));
        // This migration of a.txt gets size 7 and a droid format of application/pdf. It is counted
        // as a file of its own under that format, separate from the version it comes from.
        MigrationImpl migration = new MigrationImpl(null, null, a, null, null, new File(collection, "a.txt"), "a");
        migration.getProperties().setSize(7);
        migration.getProperties().addFormat(new PropertyImpl("droid", new ValueImpl("application/pdf")));
        a.addMigration(migration);

        CollectionProfilerImpl profiler = new CollectionProfilerImpl();
        Map<String, String> memory = describe(profiler.profileCollection(project, PersistentStrategyType.memory)
                .getFormatInformation());

        // Worked totals: text/plain counts a.txt (3 bytes) and sub/b.txt (5 bytes), giving 2 files
        // and 8 bytes. c.xml gives 1 file of 4 bytes under application/xml, and the migration adds
        // 1 file of 7 bytes under application/pdf. Because the whole string is compared, the
        // values must also keep their order: rule 4 before rule 5, and each rule's properties in
        // the order they were added.
        assertEquals(Map.of("text/plain", "2 files, 8 bytes; 4:mimeType=mimeType:text/plain; 4:JPEGMetadata=CompressionType:none"
                        + "; 5:mimeType=mimeType:text/plain",
                "application/xml", "1 files, 4 bytes",
                "application/pdf", "1 files, 7 bytes"),
                memory);
        // The database strategy must produce exactly the same description, so both strategies
        // agree on counts, sizes and the values they keep.
        assertEquals(memory, describe(profiler.profileCollection(project, PersistentStrategyType.database)
                .getFormatInformation()));
    }
}
