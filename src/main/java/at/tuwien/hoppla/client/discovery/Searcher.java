package at.tuwien.hoppla.client.discovery;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Discovers migration-tool services from the description files on the class path: each
 * {@value #DESCRIPTION} is one service (keys id, label, description, type, and the tool's parameters).
 */
public class Searcher {

    public static final String DESCRIPTION = "META-INF/hoppla-tool.properties";

    private final ClassLoader classLoader;

    Searcher(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /**
     * The description files of the services on the class path.
     */
    public List<URL> getServices() throws SearchException {
        try {
            return Collections.list(classLoader.getResources(DESCRIPTION));
        } catch (IOException e) {
            throw new SearchException("Cannot list " + DESCRIPTION, e);
        }
    }

    /**
     * Reads the services that the given description files describe.
     */
    public ServiceCollection search(List<URL> descriptions) throws SearchException {
        ServiceCollection services = new ServiceCollection();
        for (URL description : descriptions) {
            Properties properties = new Properties();
            try (InputStream in = description.openStream()) {
                properties.load(in);
            } catch (IOException e) {
                throw new SearchException("Cannot read " + description, e);
            }
            services.add(new Service(properties));
        }
        return services;
    }
}
