/*
 * JAXB-bound name and value pair; field access marshals both strings as elements.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.Value;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ValueImpl implements Value {

    private String name;
    private String value;

    /**
     * For JAXB; both fields stay null until unmarshalling.
     */
    public ValueImpl() {
    }

    /**
     * Leaves name null; PARuleImpl matching reads only the value.
     */
    public ValueImpl(String value) {
        this.value = value;
    }

    public ValueImpl(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
