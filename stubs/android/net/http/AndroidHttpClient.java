/*
 * Stand-in for android.net.http.AndroidHttpClient of Android's org.apache.http.legacy library (not in
 * the android.jar the build compiles against, nor in Robolectric's android-all): the one helper the
 * project calls, over the served Apache httpcore.
 */
package android.net.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public final class AndroidHttpClient {

    private AndroidHttpClient() {
    }

    /** The entity's content, un-gzipped when its Content-Encoding says gzip; null if it has none. */
    public static InputStream getUngzippedContent(final HttpEntity entity) throws IOException {
        final InputStream content = entity.getContent();
        if (content == null) {
            return null;
        }
        final Header encoding = entity.getContentEncoding();
        if (encoding != null && encoding.getValue() != null
                && encoding.getValue().toLowerCase(Locale.ROOT).contains("gzip")) {
            return new GZIPInputStream(content);
        }
        return content;
    }
}
