package eu.eldenia.registration;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/**
 * Facebook's Graph server as the sign-in tests' host gives it: {@code /me} answers the signed-in profile; no other
 * https host is reachable from the tests.
 */
final class FacebookGraphHost extends URLStreamHandler {
    static volatile String me;
    private static boolean installed;

    static synchronized void install(String profileJson) {
        me = profileJson;
        if (!installed) {
            URL.setURLStreamHandlerFactory(p -> "https".equals(p) ? new FacebookGraphHost() : null);
            installed = true;
        }
    }

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        if (!"graph.facebook.com".equals(u.getHost())) throw new IOException("no network here: " + u.getHost());
        boolean found = u.getPath().endsWith("/me") && me != null;
        return new HttpURLConnection(u) {
            @Override public void connect() { }
            @Override public void disconnect() { }
            @Override public boolean usingProxy() { return false; }
            @Override public int getResponseCode() { return found ? 200 : 404; }

            @Override
            public InputStream getInputStream() throws IOException {
                if (!found) throw new FileNotFoundException(u.toString());
                return new ByteArrayInputStream(me.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public InputStream getErrorStream() {
                return new ByteArrayInputStream("{\"error\":{\"message\":\"unknown path\",\"code\":803}}".getBytes(StandardCharsets.UTF_8));
            }
        };
    }
}
