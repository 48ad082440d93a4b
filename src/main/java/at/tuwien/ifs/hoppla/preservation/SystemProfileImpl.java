/*
 * Tells the server which tool ids are installed. JAXB writes each id as a repeated toolId element.
 */
package at.tuwien.ifs.hoppla.preservation;

import at.tuwien.hoppla.client.api.migration.SystemProfile;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Tells the preservation server which tools are installed here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SystemProfileImpl implements SystemProfile {

    @XmlElement(name = "toolId")
    private List<Long> toolIds;

    /**
     * JAXB needs this constructor to create the object when it reads XML.
     */
    SystemProfileImpl() {
    }

    public SystemProfileImpl(List<Long> toolIds) {
        this.toolIds = toolIds;
    }
}
