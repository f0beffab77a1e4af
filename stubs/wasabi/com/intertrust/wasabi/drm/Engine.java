/*
 * Stand-in for the Marlin DRM engine (com.intertrust.wasabi.drm.Engine), which cannot be had.
 * Written from its one caller, the SDK's MarlinDRM. It holds no keys and decrypts nothing: it
 * keeps the personalisation it is given, the content of the file the personalisation token
 * names, in the runtime's data directory, and reports the device personalised once it has one.
 */
package com.intertrust.wasabi.drm;

import com.intertrust.wasabi.ErrorCodeException;
import com.intertrust.wasabi.Runtime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;

public class Engine {

    private static final String PERSONALIZATION_FILE = "personalization.dat";

    private File mPersonalization;

    public Engine() throws ErrorCodeException {
        String dataPath = Runtime.getDataPath();
        if (dataPath == null) {
            throw new ErrorCodeException("Runtime not initialized");
        }
        mPersonalization = new File(dataPath, PERSONALIZATION_FILE);
    }

    public boolean isPersonalized() throws ErrorCodeException {
        checkNotDestroyed();
        return mPersonalization.isFile();
    }

    /**
     * @param token a personalisation token whose Url element names the personalisation data,
     *              as a file: URL
     */
    public void personalize(String token) throws ErrorCodeException {
        checkNotDestroyed();
        String url = elementText(token, "Url");
        if (url == null || !url.startsWith("file:")) {
            throw new ErrorCodeException("No personalisation data named in the token");
        }
        byte[] data;
        try {
            data = Files.readAllBytes(new File(URI.create(url)).toPath());
        } catch (IOException | IllegalArgumentException e) {
            throw new ErrorCodeException("Cannot read personalisation data " + url + ": " + e.getMessage());
        }
        if (data.length == 0) {
            throw new ErrorCodeException("Empty personalisation data " + url);
        }
        try (FileOutputStream out = new FileOutputStream(mPersonalization)) {
            out.write(data);
        } catch (IOException e) {
            throw new ErrorCodeException("Cannot keep personalisation: " + e.getMessage());
        }
    }

    public void destroy() {
        mPersonalization = null;
    }

    private void checkNotDestroyed() throws ErrorCodeException {
        if (mPersonalization == null) {
            throw new ErrorCodeException("Engine destroyed");
        }
    }

    private static String elementText(String xml, String name) {
        if (xml == null) {
            return null;
        }
        int start = xml.indexOf("<" + name + ">");
        int end = xml.indexOf("</" + name + ">");
        if (start < 0 || end < start) {
            return null;
        }
        return xml.substring(start + name.length() + 2, end).trim();
    }
}
