/*
 * main checks the collection folder and passes the arguments to run. run wires a web-service
 * client, tool manager, collection executor, profiler and preservation together, then profiles and
 * preserves the project that createProject builds. The executor's callback prints each planned
 * execution and approves every plan. Afterwards a separate tree walker prints each migration now
 * attached to a version, and the summary line is printed and returned. createProject and mirror
 * turn the folder tree into folders and elements recursively, in sorted order.
 */
package at.tuwien.ifs.hoppla;

import at.tuwien.hoppla.client.TreeWalker;
import at.tuwien.hoppla.client.TreeWalkerImpl;
import at.tuwien.hoppla.client.api.administration.PersistentStrategyType;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.migration.CollectionProfile;
import at.tuwien.hoppla.client.api.migration.Execution;
import at.tuwien.hoppla.client.api.utils.Summary;
import at.tuwien.hoppla.client.datamodel.ElementImpl;
import at.tuwien.hoppla.client.datamodel.FolderImpl;
import at.tuwien.hoppla.client.datamodel.ProjectImpl;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.SourceImpl;
import at.tuwien.hoppla.client.datamodel.UserProfileImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;
import at.tuwien.hoppla.client.datamodel.VersionImpl;
import at.tuwien.hoppla.client.utils.Utilities;
import at.tuwien.ifs.hoppla.preservation.CollectionExecutorImpl;
import at.tuwien.ifs.hoppla.preservation.GrailsWebServiceClient;
import at.tuwien.ifs.hoppla.preservation.PreservationImpl;
import at.tuwien.ifs.hoppla.preservation.ToolManagerImpl;
import at.tuwien.ifs.hoppla.profile.CollectionProfilerImpl;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;

/**
 * The program's start: builds a project from a folder of files, profiles it, preserves it against
 * the preservation server and prints what was migrated.
 * 
 * Arguments: the collection folder, the tools folder (default "tools") and the migration folder
 * (default "migrations"). The system property "hoppla.server" gives the server's base URL.
 */
public class Hoppla {

    public static final String DEFAULT_SERVER = "http://localhost:8180/hoppla-server";

    public static void main(String[] args) throws Exception {
        // Without arguments the current directory is the collection, and the tools and migration
        // folders fall back to their defaults relative to the working directory.
        File collection = new File(args.length > 0 ? args[0] : ".");
        if (!collection.isDirectory()) {
            System.err.println("No such folder: " + collection);
            // exit ends the JVM, so run is never reached with a path that is not a directory.
            System.exit(1);
        }
        run(collection, System.getProperty("hoppla.server", DEFAULT_SERVER), args.length > 1 ? args[1] : "tools",
                new File(args.length > 2 ? args[2] : "migrations"), System.out);
    }

    static Summary run(File collection, String server, String toolsFolder, File migrationFolder, PrintStream out)
            throws Exception {
        ProjectImpl project = createProject(collection);
        GrailsWebServiceClient client = new GrailsWebServiceClient(server);
        ToolManagerImpl toolManager = new ToolManagerImpl(toolsFolder, client);
        CollectionExecutorImpl executor = new CollectionExecutorImpl(collection.getName(), new TreeWalkerImpl(),
                migrationFolder, toolManager, migration -> {
                    for (Execution execution : migration.getExecutions()) {
                        out.println("Planned: " + execution.getVersion().getFileRepresentation() + " by "
                                + execution.getRule().getName());
                    }
                    return true;
                }, new Date());
        CollectionProfilerImpl profiler = new CollectionProfilerImpl();
        PreservationImpl preservation = new PreservationImpl(profiler, executor, toolManager, client);

        // Profiling has to happen first, because preserve takes the resulting profile as an
        // argument.
        CollectionProfile profile = profiler.profileCollection(project, PersistentStrategyType.memory);
        preservation.preserve(project, new UserProfileImpl(), profile);

        // A fresh walker is used because the executor registered itself as a callback on its own
        // walker, and walking that one would queue executions again.
        TreeWalker walker = new TreeWalkerImpl();
        walker.addCallback((parent, element) -> {
            for (Version version : element.getVersions()) {
                // Only the first-level migrations of each version are printed; migrations of
                // migrations are not visited here.
                for (Migration migration : version.getMigrations()) {
                    out.println("Migrated: " + version.getFileRepresentation() + " by "
                            + migration.getService().getName() + " to " + migration.getFileRepresentation());
                }
            }
        });
        for (Source source : project.getSources()) {
            walker.walk(source.getRoot());
        }
        Summary summary = preservation.getSummary();
        out.println("Preserved " + summary.getPreservedVersionsCount() + " of "
                + summary.getVersionsToPreserveCount() + " versions to preserve, "
                + summary.getFailedMigrations().size() + " failed, " + summary.getSize() + " bytes migrated");
        return summary;
    }

    /**
     * A project with one source that mirrors the folder: one element per file, with one version
     * that holds the file's size and its "droid" format.
     */
    public static ProjectImpl createProject(File collection) {
        ProjectImpl project = new ProjectImpl();
        project.getSources().add(new SourceImpl(mirror(collection)));
        return project;
    }

    private static Folder mirror(File directory) {
        FolderImpl folder = new FolderImpl();
        // listFiles gives null for an unreadable directory and sort then throws, so such a folder
        // aborts the whole mirror.
        File[] files = directory.listFiles();
        // Sorting keeps the element order the same across runs, whatever order the platform lists
        // files in.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders become nested folders, so the source has the same shape as the
                // directory tree.
                folder.getFolders().add(mirror(file));
            } else {
                ElementImpl element = new ElementImpl(file.getName());
                // Each file becomes one element with exactly one version, named by the file name
                // alone, so same-named files in different folders give elements of the same name.
                VersionImpl version = new VersionImpl(element, file);
                version.getProperties().setSize(file.length());
                version.getProperties().addFormat(
                        new PropertyImpl("droid", new ValueImpl(Utilities.identify(file.getPath()))));
                element.getVersions().add(version);
                folder.getElements().add(element);
            }
        }
        return folder;
    }
}
