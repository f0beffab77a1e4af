/*
 * Stand-in for the Marlin DRM runtime's ErrorCodeException (com.intertrust.wasabi), which
 * cannot be had. Written from its one caller, the SDK's MarlinDRM: a checked exception that
 * every runtime, engine and proxy call below may throw.
 */
package com.intertrust.wasabi;

public class ErrorCodeException extends Exception {

    private static final long serialVersionUID = 1L;

    public ErrorCodeException(String message) {
        super(message);
    }
}
