package at.tuwien.hoppla.client.discovery;

/**
 * Creates the searcher that discovers the migration-tool services of this machine.
 */
public final class SearchFactory {

    private SearchFactory() {
    }

    public static Searcher getSearcher() {
        return new Searcher(SearchFactory.class.getClassLoader());
    }
}
