package at.tuwien.hoppla.client.discovery;

import java.util.ArrayList;

/**
 * The services that a search found.
 */
public class ServiceCollection extends ArrayList<Service> {

    private static final long serialVersionUID = 1L;
}
