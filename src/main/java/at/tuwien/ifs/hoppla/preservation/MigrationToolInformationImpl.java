/*
 * Carries a tool's id, label, description, type and parameters, which JAXB reads and writes
 * through the fields under the migrationTool root. The tool that does the work is set later and is
 * not part of the XML. start, stop and execute forward to that tool, so setTool must be called
 * first; otherwise they throw a NullPointerException. Instances are ordered by id only.
 */
package at.tuwien.ifs.hoppla.preservation;

import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.migration.ExecutionInformation;
import at.tuwien.hoppla.client.api.migration.MigrationTool;
import at.tuwien.hoppla.client.api.migration.MigrationToolInformation;
import at.tuwien.hoppla.client.api.migration.ToolType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A tool's description, as the preservation server sends it and as it is stored in the tool's
 * folder. Start, stop and execute run the attached tool.
 */
@XmlRootElement(name = "migrationTool")
@XmlAccessorType(XmlAccessType.FIELD)
public class MigrationToolInformationImpl implements MigrationToolInformation {

    private long id;
    private String label;
    private String description;
    private ToolType type;
    private Map<String, String> parameters = new HashMap<String, String>();

    /**
     * Left out of the XML, so a description that has just been unmarshalled has no tool until
     * setTool is called.
     */
    @XmlTransient
    private MigrationTool tool;

    MigrationToolInformationImpl() {
    }

    /**
     * The given map is kept as the object's own, not copied.
     */
    public MigrationToolInformationImpl(long id, String label, String description, ToolType type,
            Map<String, String> parameters) {
        this.id = id;
        this.label = label;
        this.description = description;
        this.type = type;
        this.parameters = parameters;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public ToolType getType() {
        return type;
    }

    @Override
    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public void setTool(MigrationTool tool) {
        this.tool = tool;
    }

    @Override
    public void start() {
        tool.start();
    }

    @Override
    public void stop() {
        tool.stop();
    }

    @Override
    public ExecutionInformation execute(File source, File target, PARule rule) {
        return tool.execute(source, target, rule);
    }

    @Override
    public int compareTo(MigrationToolInformation other) {
        // Long.compare avoids the overflow that an int cast of a subtraction could give. For
        // example, ids 3 and 7 give a negative result.
        return Long.compare(id, other.getId());
    }
}
