/*
 * Performs a blocking GET with 15-second connect and read timeouts, reads the whole response into
 * memory and decodes it as UTF-8, closing the stream and disconnecting whether or not the read
 * succeeds. Because it blocks, it belongs off the main thread, where Android forbids network
 * access.
 */
package data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches documents over HTTP for the app's remote configuration.
 */
public class HttpHandler {

    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Returns the body of a GET on the given url. Throws IOException when the url can't be reached
     * or the server answers with an error status.
     */
    public String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        // HttpURLConnection throws here for status codes of 400 and above, which is how error
        // answers reach the caller as IOException.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
