/*
 * Returns PATH as "System Environment PATH:" followed by each colon-separated entry after a space.
 */
package com.torsalor.rootchecker.rootchecks;

public final class EnvPathCheck {
    public static String getEnvPath() {
        final String[] paths = System.getenv("PATH").split(":");
        String pathsResult = "System Environment PATH:";
        for (final String path : paths) pathsResult += " " + path;
        return pathsResult;
    }
}
