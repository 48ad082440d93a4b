package at.tuwien.hoppla.client.api.datamodel;

import java.util.Collection;

/**
 * A named property with its values.
 */
public interface Property {

    String getName();

    Collection<Value> getValues();
}
