/*
 * Builds a description from a discovered service's properties and passes the whole property map on
 * as the parameters.
 */
package at.tuwien.ifs.hoppla.preservation;

import at.tuwien.hoppla.client.api.migration.ToolType;
import at.tuwien.hoppla.client.discovery.Service;

/**
 * The description of a discovered migration-tool service.
 */
public class MigrationToolInformationServiceAdapter extends MigrationToolInformationImpl {

    public MigrationToolInformationServiceAdapter(Service service) {
        // A missing or non-numeric id throws NumberFormatException. The type must exactly name a
        // ToolType constant.
        super(Long.parseLong(service.getProperty("id")), service.getProperty("label"),
                service.getProperty("description"), ToolType.valueOf(service.getProperty("type")),
                service.getProperties());
    }
}
