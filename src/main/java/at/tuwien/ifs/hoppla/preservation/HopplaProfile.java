/*
 * Wraps the collection, user and system profiles in one hopplaProfile root element that JAXB
 * writes field by field. Each field has an interface type, so its @XmlElement names the concrete
 * class JAXB maps it as.
 */
package at.tuwien.ifs.hoppla.preservation;

import at.tuwien.hoppla.client.api.migration.CollectionProfile;
import at.tuwien.hoppla.client.api.migration.SystemProfile;
import at.tuwien.hoppla.client.api.migration.UserProfile;
import at.tuwien.hoppla.client.datamodel.CollectionProfileImpl;
import at.tuwien.hoppla.client.datamodel.UserProfileImpl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * What is sent to the preservation server's "update": the collection, user and system profiles.
 */
@XmlRootElement(name = "hopplaProfile")
@XmlAccessorType(XmlAccessType.FIELD)
public class HopplaProfile {

    /**
     * JAXB treats this field as CollectionProfileImpl, because it cannot map an interface; the
     * other two fields work the same way.
     */
    @XmlElement(type = CollectionProfileImpl.class)
    private CollectionProfile collectionProfile;

    @XmlElement(type = UserProfileImpl.class)
    private UserProfile userProfile;

    @XmlElement(type = SystemProfileImpl.class)
    private SystemProfile systemProfile;

    /**
     * JAXB uses this no-argument constructor to create the object when it reads XML.
     */
    HopplaProfile() {
    }

    public HopplaProfile(CollectionProfile collectionProfile, UserProfile userProfile, SystemProfile systemProfile) {
        this.collectionProfile = collectionProfile;
        this.userProfile = userProfile;
        this.systemProfile = systemProfile;
    }
}
