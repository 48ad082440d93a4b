package at.tuwien.hoppla.client.api.migration;

/**
 * The services that identify formats; a format property is named after its service.
 */
public enum IdentificationService {
    droid
}
