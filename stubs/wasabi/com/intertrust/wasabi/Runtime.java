/*
 * Stand-in for the Marlin DRM runtime (com.intertrust.wasabi.Runtime), which cannot be had.
 * Written from its one caller, the SDK's MarlinDRM. It does no DRM: initialize only records the
 * runtime's data directory, where the stand-in Engine keeps the device's personalisation.
 */
package com.intertrust.wasabi;

import java.io.File;

public final class Runtime {

    private static String sDataPath;

    private Runtime() {
    }

    /**
     * @param path an existing directory for the runtime's data
     */
    public static synchronized void initialize(String path) throws ErrorCodeException {
        if (path == null || !new File(path).isDirectory()) {
            throw new ErrorCodeException("Runtime data directory not found: " + path);
        }
        sDataPath = path;
    }

    public static synchronized void shutdown() throws ErrorCodeException {
        if (sDataPath == null) {
            throw new ErrorCodeException("Runtime not initialized");
        }
        sDataPath = null;
    }

    /**
     * Not an API of the real runtime: how the stand-in's Engine and PlaylistProxy find the
     * runtime's state.
     *
     * @return the data directory, or null while the runtime is not initialized
     */
    public static synchronized String getDataPath() {
        return sDataPath;
    }
}
