/*
 * Loads the library version once, when the class is first initialized, and serves it from a
 * constant.
 */
package com.tibco.tea.agent.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The version of this library, as the build wrote it into version.properties.
 */
public final class Version {

    private static final String VERSION;

    static {
        Properties properties = new Properties();
        // The resource name is relative, so it is looked up in this class's own package.
        try (InputStream in = Version.class.getResourceAsStream("version.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // A read failure aborts class initialization, so every later use of Version fails as
            // well.
            throw new IllegalStateException(e);
        }
        // Null when the resource has no version key.
        VERSION = properties.getProperty("version");
    }

    private Version() {
    }

    public static String getVersion() {
        return VERSION;
    }
}
