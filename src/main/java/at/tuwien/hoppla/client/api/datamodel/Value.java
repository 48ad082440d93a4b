package at.tuwien.hoppla.client.api.datamodel;

/**
 * A value of a property.
 */
public interface Value {

    String getName();

    String getValue();
}
