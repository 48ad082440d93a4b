package at.tuwien.ifs.hoppla.preservation;

import at.tuwien.hoppla.client.api.migration.MigrationTool;
import at.tuwien.hoppla.client.api.migration.MigrationToolInformation;
import at.tuwien.hoppla.client.api.migration.ToolType;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

import javax.xml.bind.JAXB;

/**
 * Stores a tool's description in its folder, and loads it again with its tool attached.
 */
public class ToolMarshalling {

    /** The description file in a tool's folder. */
    public static final String DESCRIPTION = "tool.xml";

    /** The parameter that names a Java tool's class. */
    public static final String CLASS = "class";

    /**
     * Creates the Java tool that the description names, from the given class loader.
     */
    public MigrationTool getJavaTool(ClassLoader loader, MigrationToolInformation information)
            throws ReflectiveOperationException {
        MigrationTool tool = (MigrationTool) loader.loadClass(information.getParameters().get(CLASS))
                .getDeclaredConstructor().newInstance();
        tool.setMigrationToolInformation(information);
        return tool;
    }

    /**
     * Loads the tool of the folder: a Java tool from its jar (parameter "filename"), or a command
     * line tool that runs in the folder.
     * 
     * @return the description with its tool, or null if the folder holds no description
     */
    public MigrationToolInformation loadTool(File toolFolder) {
        File description = new File(toolFolder, DESCRIPTION);
        if (!description.isFile()) {
            return null;
        }
        MigrationToolInformation information = JAXB.unmarshal(description, MigrationToolInformationImpl.class);
        Map<String, String> parameters = information.getParameters();
        try {
            if (information.getType() == ToolType.Java) {
                URL jar = new File(toolFolder, parameters.get("filename")).toURI().toURL();
                information.setTool(getJavaTool(new URLClassLoader(new URL[] { jar }, getClass().getClassLoader()),
                        information));
            } else {
                information.setTool(new CMDLineMigrationTool(toolFolder, parameters.get("command"),
                        Integer.parseInt(parameters.getOrDefault(CMDLineMigrationTool.EXIT_VALUE, "0"))));
            }
        } catch (ReflectiveOperationException | MalformedURLException e) {
            throw new IllegalStateException("Cannot load the tool in " + toolFolder, e);
        }
        return information;
    }

    public void storeTool(File toolFolder, MigrationToolInformation information) {
        toolFolder.mkdirs();
        JAXB.marshal(information, new File(toolFolder, DESCRIPTION));
    }
}
