/*
 * Fetches a URL's whole body as one string and always decodes it as UTF-8, whatever charset the
 * server declares.
 */
package com.obroro.update.api.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class JFileUrlReaderUtil {

    /**
     * Reads the page through java.net, so the JVM's proxy settings (http.proxyHost) apply.
     */
    public static String readTextFromUrl(String url) throws IOException {
        // try-with-resources closes the stream even when reading fails. Any IOException from
        // connecting or reading goes to the caller.
        try (InputStream inputStream = new URL(url).openStream()) {
            // The whole body is held in memory before decoding, so no multi-byte character is ever
            // split.
            return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
