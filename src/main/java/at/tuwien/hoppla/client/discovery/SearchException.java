package at.tuwien.hoppla.client.discovery;

/**
 * A migration-tool service could not be discovered.
 */
public class SearchException extends Exception {

    private static final long serialVersionUID = 1L;

    public SearchException(String message, Throwable cause) {
        super(message, cause);
    }
}
