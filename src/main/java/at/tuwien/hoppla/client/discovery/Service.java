package at.tuwien.hoppla.client.discovery;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A discovered service, as its description file gives it.
 */
public class Service {

    private final Properties properties;

    public Service(Properties properties) {
        this.properties = properties;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /**
     * All keys of the description with their values.
     */
    public Map<String, String> getProperties() {
        Map<String, String> result = new HashMap<String, String>();
        for (String key : properties.stringPropertyNames()) {
            result.put(key, properties.getProperty(key));
        }
        return result;
    }
}
