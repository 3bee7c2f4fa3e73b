package cn.cynevik.assistant.android.main;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the app's start-up settings from the class-path file {@code wm_config.properties} (when
 * there is one) into system properties, once per process. A property already set (for example on
 * the command line) is kept.
 */
public final class ConfigLoader {

    private static final String RESOURCE = "/wm_config.properties";
    private static final ConfigLoader instance = new ConfigLoader();

    private boolean loaded;

    private ConfigLoader() {
    }

    public static ConfigLoader getInstance() {
        return instance;
    }

    public synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        try (InputStream in = ConfigLoader.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                return;
            }
            Properties properties = new Properties();
            properties.load(in);
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                String key = String.valueOf(entry.getKey());
                if (System.getProperty(key) == null) {
                    System.setProperty(key, String.valueOf(entry.getValue()));
                }
            }
        } catch (IOException e) {
            Logger.info("config not read: " + e.getMessage());
        }
    }
}
