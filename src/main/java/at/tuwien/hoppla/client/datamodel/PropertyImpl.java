/*
 * JAXB-bound named property holding a collection of values, also settable after construction
 * through setName and setValues.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Value;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class PropertyImpl implements Property {

    private String name;

    /**
     * Values marshal as value elements and unmarshal as ValueImpl; the default list lets the
     * one-value constructor add to it.
     */
    @XmlElement(name = "value", type = ValueImpl.class)
    private Collection<Value> values = new ArrayList<Value>();

    /**
     * Public no-arg constructor used by JAXB; values start as an empty list.
     */
    public PropertyImpl() {
    }

    /**
     * Adds to the default list, so the property holds exactly this one value.
     */
    public PropertyImpl(String name, Value value) {
        this.name = name;
        values.add(value);
    }

    /**
     * Replaces the default list with the caller's collection, kept, not copied; null leaves
     * getValues returning null.
     */
    public PropertyImpl(String name, Collection<Value> values) {
        this.name = name;
        this.values = values;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Collection<Value> getValues() {
        return values;
    }

    /**
     * Same replacement as the constructor: the given collection is stored as is.
     */
    public void setValues(Collection<Value> values) {
        this.values = values;
    }
}
