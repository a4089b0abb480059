// Stand-in for the gateway platform (stubs/): its settings, read from stubs/gateway.properties or the
// file named by the system property gateway.settings; a system property of a key's name overrides it.
package kd.ebg.egf.common.framework.conf;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class GatewaySettings {
    private static Properties settings;

    /** The value of key, or "" where it is not set. */
    public static synchronized String get(String key) {
        if (settings == null) {
            settings = load(System.getProperty("gateway.settings", "stubs/gateway.properties"));
        }
        return System.getProperty(key, settings.getProperty(key, ""));
    }

    public static Properties load(String file) {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
            Properties properties = new Properties();
            properties.load(reader);
            return properties;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
