/*
 * Runs a local HTTP server on a fixed loopback address and a system-chosen port, so a media player
 * can read stored or remote content through per-session URLs. Each create method starts the
 * listener if needed, registers a new session in a shared static map under a generated id, and
 * returns it; the session's URLs carry that id as their first path segment. The listener thread
 * hands each accepted socket to a pooled task that runs the Apache HttpService. The single
 * registered handler finds the session from the path, turns a Range header into an offset and a
 * length, and delegates to that session's handleRequest. The static lock guards the map, the id
 * counter and starting or stopping the listener.
 */
package com.zenveria.android.manager;

import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.TimingLogger;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.HlsParser;
import com.zenveria.android.downloader.HlsParser.Block;
import com.zenveria.android.downloader.HlsParser.BlockProcessor;
import com.zenveria.android.downloader.HlsParser.KeyBlock;
import com.zenveria.android.downloader.HlsParser.MediaBlock;
import com.zenveria.android.downloader.HlsParser.PlaylistBlock;
import com.zenveria.android.enums.ContainerType;
import com.zenveria.android.enums.MediaStoreType;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.store.MediaStore;
import com.zenveria.android.store.MediaStore.MediaStoreItem;
import com.zenveria.android.utils.Hasher;
import com.zenveria.android.utils.MediaUtils;
import com.zenveria.android.utils.Utils;
import com.zenveria.android.utils.io.DirectByteArrayOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpServerConnection;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StreamingHttpServer {

    private static final boolean LOG = false;

    private static final String TAG = StreamingHttpServer.class.getSimpleName();
    private static final Logger L = Logger.getLogger(TAG);

    /**
     * Guards sessionByIdMap, sessionIdCounter and the creation or clearing of
     * requestListenerThread. Because it is static, it is shared by every server instance.
     */
    protected static final Object lock = new Object();
    /**
     * Static, so sessions registered through one server instance are visible to the handler of any
     * other. Entries are added by the create methods and removed by closeSession or shutdown.
     */
    private static final Map<String, StreamingSession> sessionByIdMap = new HashMap<>();
    private static final String ATTRIBUTE_SESSION = "session";
    /**
     * File extension that sends an HLS request down the key path instead of the segment path.
     */
    private static final String KEY = "key";

    /**
     * Numeric prefix of session ids. It is only changed under lock, in generateSessionId.
     */
    private static int sessionIdCounter = 0;
    /**
     * Also written into every session URL, so the listener must bind to this same address for
     * those URLs to reach it.
     */
    protected static final String BINDING_HOST = "127.0.0.143";

    private static InetAddress localServerAddress;

    static {
        // Resolved once, when the class loads. A failure is only logged and leaves the address
        // null.
        try {
            localServerAddress = InetAddress.getByName(BINDING_HOST);
        } catch (UnknownHostException e) {
            L.e(e);
        }
    }

    /**
     * Serves one MediaStoreItem as a single mp4 resource. The local URL is the bare session base
     * URL because the relative path is null.
     */
    public class MediaStreamingSession extends StreamingSession {

        private MediaStoreItem mediaStoreItem;

        public MediaStreamingSession(String id, int localServerPort) {
            super(id, null, localServerPort);
        }

        public void setMediaStoreItem(MediaStoreItem value) {
            mediaStoreItem = value;
        }

        /**
         * Dereferences mediaStoreItem, so setMediaStoreItem must be called before any request
         * reaches this session.
         */
        public long getContentLength() {
            return mediaStoreItem.getContentLength();
        }

        @Override
        public void handleRequest(HttpRequest request, String fileName, long offset, long length, HttpResponse response) throws IOException {
            InputStream inputStream = null;
            // The store item positions the stream at the requested offset, so no bytes are skipped
            // here.
            inputStream = mediaStoreItem.openContentInputStream(offset);

            // Any nonzero range start gives 206; a request without a Range header, or one starting
            // at byte 0, gives 200.
            boolean isPartial = offset > 0;
            response.setStatusCode(isPartial ? HttpStatus.SC_PARTIAL_CONTENT : HttpStatus.SC_OK);

            // The entity runs from the offset to the end of the item, whatever the requested range
            // end. For example, an item of 1000 bytes requested at offset 400 declares 600 bytes.
            // The length argument is not used.
            InputStreamEntity inputStreamEntity = new InputStreamEntity(inputStream, getContentLength() - offset);
            inputStreamEntity.setContentType(getContentType());
            response.setEntity(inputStreamEntity);
        }

        public String getContentType() {
            return "video/mp4";
        }
    }

    /**
     * Forwards every request for this session to one fixed remote URL through the shared OkHttp
     * client and streams the reply back unchanged.
     */
    public class ProxyStreamingSession extends StreamingSession {

        private final String remoteUrl;

        public ProxyStreamingSession(String id, String relUrl, int localServerPort, String remoteUrl) {
            super(id, relUrl, localServerPort);
            this.remoteUrl = remoteUrl;
        }

        @Override
        public void handleRequest(HttpRequest request, String fileName, long offset, long length, HttpResponse response) throws IOException {
            Request.Builder requestBuilder = new Request.Builder().url(remoteUrl);
            for (Header header : request.getAllHeaders()) {
                // The incoming Host header names the local server, so it is dropped; OkHttp adds a
                // Host header for the remote URL itself. All other client headers, Range included,
                // pass through.
                if (!"Host".equalsIgnoreCase(header.getName())) {
                    requestBuilder.addHeader(header.getName(), header.getValue());
                }
            }
            Request okHttpRequest = requestBuilder.build();
            Call call = networkManager.getOkHttpClient().newCall(okHttpRequest);
            // Blocking call on the connection's pool thread. Network failures surface as
            // IOException and end this connection.
            Response okHttpResponse = call.execute();

            // Copies every upstream header, Content-Length included. This is why the
            // ResponseContent interceptor is bypassed for proxy sessions.
            for (int i = 0; i != okHttpResponse.headers().size(); i++) {
                response.addHeader(okHttpResponse.headers().name(i), okHttpResponse.headers().value(i));
            }

            // The upstream body is streamed without buffering. OkHttp reports -1 when the length
            // is unknown, which InputStreamEntity also treats as unknown.
            response.setEntity(new InputStreamEntity(okHttpResponse.body().byteStream(), okHttpResponse.body().contentLength()));
            response.setStatusCode(okHttpResponse.code());
            response.setReasonPhrase(okHttpResponse.message());
        }

    }

    /**
     * Proxies a remote HLS stream. The local URL carries the encoded remote URL as a query
     * parameter, and rewritten playlists point every nested URL back here the same way, so each
     * request says which remote resource it wants.
     */
    public class HlsProxyStreamingSession extends StreamingSession {
        public HlsProxyStreamingSession(String id, int localServerPort, String remoteUrl) {
            super(id, ".m3u8?remoteUrl=" + Utils.urlEncode(remoteUrl), localServerPort);
        }

        @Override
        public void handleRequest(HttpRequest request, String url, long offset, long length, HttpResponse response) throws IOException {
            String remoteUrl;

            TimingLogger timings = new TimingLogger(TAG, "Handling HLS request " + url);
            // The part after the session id, such as ".m3u8?remoteUrl=...", is not a full URI, so
            // a dummy scheme and host are put in front to let Uri decode the query parameter back
            // into the remote URL.
            final Uri uri = Uri.parse("http://fake/" + url);
            remoteUrl = uri.getQueryParameter("remoteUrl");

            HttpGet getRequest = new HttpGet(remoteUrl);
            for (Header header : request.getAllHeaders()) {
                // The Host header is replaced with the remote host instead of being dropped. Other
                // headers, Range included, are copied as they are.
                if ("Host".equalsIgnoreCase(header.getName())) {
                    getRequest.setHeader("Host", Uri.parse(remoteUrl).getHost());
                } else {
                    getRequest.addHeader(header);
                }
            }

            // Uses the Apache client from the network manager, unlike ProxyStreamingSession, which
            // uses OkHttp.
            final HttpResponse incomingResponse = networkManager.getHttpClient().execute(getRequest);
            final StatusLine statusLine = incomingResponse.getStatusLine();
            // The upstream status line is passed through as is, whether or not the body is
            // rewritten.
            response.setStatusLine(statusLine);

            timings.addSplit("making request to remote server");

            final HttpEntity entity = incomingResponse.getEntity();
            final int statusCode = statusLine.getStatusCode();
            // Only a successful reply for a URL that mediaUtils classes as HLS is parsed and
            // rewritten. Segments, keys and error replies take the passthrough branch below.
            if (statusCode == HttpStatus.SC_OK && mediaUtils.isVideoUrlOfType(remoteUrl, ContainerType.HLS)) {
                for (Header header : incomingResponse.getAllHeaders()) {
                    String headerName = header.getName();
                    // The body is decompressed and rewritten below, so the upstream encoding and
                    // length no longer describe it and are dropped.
                    if (!HTTP.CONTENT_ENCODING.equalsIgnoreCase(headerName) && !HTTP.CONTENT_LEN.equalsIgnoreCase(headerName)) {
                        response.addHeader(header);
                    }
                }

                HlsParser hlsParser = new HlsParser();
                // getUngzippedContent unwraps the stream only when the entity declares gzip
                // encoding.
                hlsParser.parse(AndroidHttpClient.getUngzippedContent(entity));

                DirectByteArrayOutputStream output = new DirectByteArrayOutputStream();
                // Every playlist, key and media URL in the parsed blocks is replaced by a local
                // URL built on this session's base URL, so the player's follow-up requests come
                // back to this session.
                HlsParser.write(hlsParser.getBlocks(), output, new HlsPlaylistProcessor(getLocalBaseUrl()));

                timings.addSplit("processing HLS playlist");

                // The rewritten playlist is fully built in memory before anything is sent to the
                // client.
                final ByteArrayInputStream inputStream = output.asInputStream();
                output.size();
                response.setEntity(new InputStreamEntity(inputStream, length) {
                    // The timing splits are recorded after the body has been written, so the log
                    // covers the whole request, including the time spent sending to the client.
                    @Override
                    public void writeTo(OutputStream stream) throws IOException {
                        super.writeTo(stream);
                        timings.addSplit("output written to client");
                        timings.dumpToLog();
                    }
                });
            } else {
                // Passthrough: every upstream header and the original entity are handed on
                // untouched, so the client gets the remote bytes and encoding as they came.
                response.setHeaders(incomingResponse.getAllHeaders());
                response.setEntity(entity);
            }
        }
    }

    /**
     * Serves the files of a stored HLS item: playlists, segments and keys, addressed by file name
     * under the session base URL. Both setters must be called before requests arrive.
     */
    public class HlsStreamingSession extends StreamingSession {
        private MediaStoreItem mediaStoreItem;
        private MediaEntry mediaEntry;


        public HlsStreamingSession(String id, int localServerPort) {
            super(id, ".m3u8", localServerPort);
        }

        public void setMediaStoreItem(MediaStoreItem mediaStoreItem) {
            this.mediaStoreItem = mediaStoreItem;
        }

        public void setMediaEntry(MediaEntry mediaEntry) {
            this.mediaEntry = mediaEntry;
        }

        @Override
        public void handleRequest(HttpRequest request, String fileName, long offset, long length, HttpResponse response) throws IOException {
            InputStream inputStream = null;

            String fileNameWithoutExtension = Utils.getFileNameWithoutExtension(fileName);

            // A name ending in the key extension selects the key path. The lookup uses the name
            // without its extension, so "abc.key" looks up "abc".
            if (!TextUtils.isEmpty(fileName) && KEY.equals(Utils.getFileExtension(fileName))) {
                // first try to get key file from internal storage
                try {
                    MediaStore mediaStore = app.getKeysMediaStore();
                    MediaStoreItem item = mediaStore.getMediaStoreItem(mediaEntry.getItemId(), fileNameWithoutExtension);
                    // A missing item yields a null stream. That null, like a logged IOException,
                    // falls through to the parent item below.
                    inputStream = item != null ? item.openContentInputStream(offset) : null;
                } catch (IOException e) {
                    L.w("key file wasn't found in internal storage", e);
                }
                if (inputStream == null) {
                    // Fallback: the part of the parent item that has the same base name.
                    inputStream = mediaStoreItem.getPartItem(fileNameWithoutExtension).openContentInputStream(offset);
                }
                try {
                    // Key streams are always wrapped by secretManager for this entry's item id,
                    // whichever store they came from. Its checked exception is rethrown as
                    // IOException to fit the handler's signature.
                    inputStream = secretManager.reliableInputStream(inputStream, mediaEntry.getItemId());
                } catch (SecretManager.SecretManagerException e) {
                    throw Utils.newIOException(e);
                }
            } else {
                try {
                    // Segments and playlists are looked up in the plain store first, falling back
                    // to the parent item's parts, the same order the key path uses.
                    MediaStore mediaStore = app.getMediaStore(MediaStoreType.PLAIN_STORE);
                    MediaStoreItem item = mediaStore.getMediaStoreItem(mediaEntry.getItemId(), fileNameWithoutExtension);
                    inputStream = item != null ? item.openContentInputStream(offset) : null;
                } catch (IOException e) {
                    L.w("segment file wasn't found in internal storage", e);
                }
                if (inputStream == null) {
                    inputStream = mediaStoreItem.getPartItem(fileNameWithoutExtension).openContentInputStream(offset);
                }
            }
            boolean isPartial = offset > 0;
            response.setStatusCode(isPartial ? HttpStatus.SC_PARTIAL_CONTENT : HttpStatus.SC_OK);
            // Length -1 sends the body with unknown length. A nonzero offset still gives 206.
            response.setEntity(new InputStreamEntity(inputStream, -1));
        }
    }

    /**
     * Serves a stored DASH item. The entry point is manifest.mpd, which is rewritten before it is
     * sent; every other file name is streamed raw from the store.
     */
    public class MpdStreamingSession extends StreamingSession {
        private MediaStore mediaStore;
        private MediaEntry mediaEntry;


        public MpdStreamingSession(String id, int localServerPort) {
            super(id, "manifest.mpd", localServerPort);
        }

        public void setMediaStore(MediaStore mediaStore) {
            this.mediaStore = mediaStore;
        }

        public void setMediaEntry(MediaEntry mediaEntry) {
            this.mediaEntry = mediaEntry;
        }

        @Override
        public void handleRequest(HttpRequest request, String fileName, long offset, long length, HttpResponse response) throws IOException {
            // Store items are keyed by path with a leading slash, so "manifest.mpd" is looked up
            // as "/manifest.mpd".
            String path = "/" + fileName;
            MediaStoreItem item = mediaStore.getMediaStoreItem(mediaEntry.getItemId(), path);
            InputStream inputStream = item.openContentInputStream(offset);

            if (fileName.equals("manifest.mpd")) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db;
                try {
                    try {
                        // Forbidding DOCTYPE declarations stops the parser from expanding
                        // entities. Parsers that reject the feature still run, without it.
                        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException e) {
                        // the platform parser may not support this feature
                    }
                    db = dbf.newDocumentBuilder();

                    Document doc = db.parse(inputStream);

                    NodeList nodes = doc.getElementsByTagName("Location");

                    // BaseURL rewriting and representation pruning both happen only when the
                    // manifest contains a Location element. Otherwise the document is
                    // re-serialized unchanged.
                    if (nodes.getLength() > 0) {
                        nodes = doc.getElementsByTagName("BaseURL");

                        for (int i = 0; i < nodes.getLength(); i++) {
                            // Each BaseURL now points at this session, so the player's segment
                            // requests resolve against the local server.
                            nodes.item(i).setTextContent(getLocalBaseUrl());
                        }

                        nodes = doc.getElementsByTagName("AdaptationSet");

                        // keep only the highest-bandwidth representation of each adaptation set
                        for (int i = 0; i < nodes.getLength(); i++) {
                            Node node = nodes.item(i);
                            // Only direct children named Representation are counted; nested
                            // elements are left alone.
                            NodeList childNodes = node.getChildNodes();
                            List<Node> representationNodes = new ArrayList<>();
                            for (int i2 = 0; i2 < childNodes.getLength(); i2++) {
                                Node childNode = childNodes.item(i2);
                                if (childNode.getNodeName() != null && childNode.getNodeName().equals("Representation")) {
                                    representationNodes.add(childNode);
                                }
                            }
                            if (representationNodes.size() > 1) {
                                // Sorts by the bandwidth attribute, highest first. Bandwidths
                                // 500000, 2000000 and 1000000 sort as 2000000, 1000000, 500000,
                                // and the loop below removes all but the first.
                                Collections.sort(representationNodes, (node1, node2) -> {
                                    long bandwidth1 = Long.parseLong(node1.getAttributes().getNamedItem("bandwidth").getNodeValue());
                                    long bandwidth2 = Long.parseLong(node2.getAttributes().getNamedItem("bandwidth").getNodeValue());
                                    if (bandwidth1 == bandwidth2) {
                                        return 0;
                                    }
                                    return bandwidth1 < bandwidth2 ? 1 : -1;
                                });
                                for (int i2 = 1; i2 < representationNodes.size(); i2++) {
                                    node.removeChild(representationNodes.get(i2));
                                }
                            }
                        }
                    }

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DOMSource source = new DOMSource(doc);
                    StreamResult result = new StreamResult(byteArrayOutputStream);
                    Transformer transformer = TransformerFactory.newInstance().newTransformer();
                    // Serializing to a byte array gives the exact body length used for the entity.
                    transformer.transform(source, result);

                    byte[] mpdPlaylistContent = byteArrayOutputStream.toByteArray();
                    inputStream = new ByteArrayInputStream(mpdPlaylistContent);

                    boolean isPartial = offset > 0;
                    response.setStatusCode(isPartial ? HttpStatus.SC_PARTIAL_CONTENT : HttpStatus.SC_OK);

                    response.setEntity(new InputStreamEntity(inputStream, mpdPlaylistContent.length));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // A closed range gives its own length; for example, bytes=100-199 gives 100.
                // Otherwise the item's total content length is declared.
                long contentLength = length != -1L ? length : item.getContentLength();
                boolean isPartial = offset > 0;
                response.setStatusCode(isPartial ? HttpStatus.SC_PARTIAL_CONTENT : HttpStatus.SC_OK);
                response.setEntity(new InputStreamEntity(inputStream, contentLength));
            }

        }
    }


    /**
     * Supplies the random part of each session id.
     */
    private static final Random clientIdRandom = new SecureRandom();
    @Inject
    transient IZenveria app;
    @Inject
    transient MediaUtils mediaUtils;
    @Inject
    transient INetworkManager networkManager;
    @Inject
    SecretManager secretManager;
    /**
     * Cached pool: each accepted connection runs on its own pooled thread, and idle threads are
     * reused.
     */
    private final Executor executor = Executors.newCachedThreadPool(Utils.newThreadFactory("StreamingServer-{0}"));
    /**
     * Overwritten on every accept, so it holds only the latest connection, and closeConnection
     * closes only that one.
     */
    private DefaultHttpServerConnection serverConnection;
    /**
     * Volatile so isStarted can read it without taking the lock.
     */
    private volatile RequestListenerThread requestListenerThread;

    private final HttpRequestHandler requestHandler = new HttpRequestHandler() {

        @Override
        public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException,
                IOException {

            // A URI such as "/7:ab/seg/1.ts" splits into "", "7:ab" and "seg/1.ts". The limit of 3
            // keeps any further slashes inside the file name.
            final String[] urlParts = request.getRequestLine().getUri().split("/", 3);
            final String sessionId = urlParts[1];
            StreamingSession session;
            synchronized (lock) {
                session = sessionByIdMap.get(sessionId);
            }

            // An unknown or already closed session id gets a bare 500. No session is stored in the
            // context, so nothing is decremented later.
            if (session == null) {
                response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                return;
            }

            // The matching decrement happens in ConnectionRunnable's finally block, which finds
            // the session through this context attribute.
            session.incrementClientCount();
            context.setAttribute(ATTRIBUTE_SESSION, session);

            long offset = 0;
            long length = -1;

            // "bytes=100-199" gives offset 100 and length 100. "bytes=500-" gives offset 500 with
            // the length left at -1. A header that does not match the pattern, such as a suffix
            // range or a list of ranges, is ignored, and the whole resource is served.
            Header rangeHeader = request.getFirstHeader("Range");
            if (rangeHeader != null) {
                String rangeString = rangeHeader.getValue();
                Matcher matcher = RANGE_PATTERN.matcher(rangeString);
                if (matcher.matches()) {
                    String offsetString = matcher.group(1);
                    String endString = matcher.group(2);
                    offset = Long.valueOf(offsetString);
                    // an open-ended range ("bytes=N-") leaves the length unknown
                    if (!TextUtils.isEmpty(endString)) {
                        long endOffset = Long.valueOf(endString);
                        length = endOffset - offset + 1;
                    }
                }
            }

            String fileName = null;
            // A URI with only a session id, such as "/7:ab/", leaves the file name empty or null,
            // and the session decides what that means.
            if (urlParts.length == 3) {
                fileName = urlParts[2];
            }

            session.handleRequest(request, fileName, offset, length, response);
        }

    };
    /**
     * Must match the whole header value; the match ignores case.
     */
    protected static final Pattern RANGE_PATTERN = Pattern.compile("bytes=(\\d+)-(\\d*)", Pattern.CASE_INSENSITIVE);

    public StreamingHttpServer() {
        // Fills the injected fields from the application component, so the sessions' use of app,
        // mediaUtils, networkManager and secretManager depends on this call.
        Zenveria.getComponent().inject(this);
    }

    /**
     * Safe to call repeatedly. Only the first call, or the first after shutdown, binds a socket.
     * If binding fails, the error is logged and no listener thread is kept.
     */
    public void start() {
        synchronized (lock) {
            if (requestListenerThread == null) {
                try {
                    requestListenerThread = new RequestListenerThread();
                    requestListenerThread.start();
                } catch (IOException e) {
                    L.e("Can't start streaming server", e);
                }
            }
        }
    }

    public void shutdown() {
        synchronized (lock) {
            if (isStarted()) {
                // The interrupt sets the flag that the accept loop checks before its next accept.
                requestListenerThread.interrupt();
                requestListenerThread = null;
            }
            closeConnection();
            // Every registered session is dropped, so its URLs answer 500 from now on, even if the
            // server is started again.
            sessionByIdMap.clear();
        }
    }

    private void closeConnection() {
        if (serverConnection != null && serverConnection.isOpen()) {
            try {
                serverConnection.close();
            } catch (IOException e) {
                L.e("Error closing connection", e);
            }
        }
    }

    public boolean isStarted() {
        return requestListenerThread != null;
    }

    /**
     * Each create method follows the same order: start the listener, then, under the lock, make an
     * id, build the session with the listener's port, and register it.
     */
    public MediaStreamingSession createMediaSession(MediaStoreItem storeItem) throws IOException {
        start();
        synchronized (lock) {
            String id = generateSessionId();
            MediaStreamingSession session = new MediaStreamingSession(id, requestListenerThread.getLocalPort());
            session.setMediaStoreItem(storeItem);

            sessionByIdMap.put(id, session);
            return session;
        }
    }

    public HlsStreamingSession createHlsSession(MediaStore mediaStore, MediaEntry mediaEntry) throws IOException {
        start();
        synchronized (lock) {
            String id = generateSessionId();
            HlsStreamingSession session = new HlsStreamingSession(id, requestListenerThread.getLocalPort());
            // The parent item is fetched once, when the session is created, and reused for every
            // fallback lookup.
            MediaStoreItem parentItem = mediaStore.getMediaStoreItem(mediaEntry.getItemId());

            session.setMediaEntry(mediaEntry);
            session.setMediaStoreItem(parentItem);

            sessionByIdMap.put(id, session);
            return session;
        }
    }

    public MpdStreamingSession createMpdSession(MediaStore mediaStore, MediaEntry mediaEntry) throws IOException {
        start();
        synchronized (lock) {
            String id = generateSessionId();
            MpdStreamingSession session = new MpdStreamingSession(id, requestListenerThread.getLocalPort());
            session.setMediaStore(mediaStore);
            session.setMediaEntry(mediaEntry);

            sessionByIdMap.put(id, session);
            return session;
        }
    }


    public StreamingSession createProxySession(String remoteUrl) throws MalformedURLException {
        start();
        synchronized (lock) {
            String id = generateSessionId();

            ProxyStreamingSession session = new ProxyStreamingSession(id, null, requestListenerThread.getLocalPort(), remoteUrl);

            sessionByIdMap.put(id, session);
            return session;
        }
    }

    public StreamingSession createHlsProxySession(String remoteUrl) throws MalformedURLException {
        start();
        synchronized (lock) {
            String id = generateSessionId();

            HlsProxyStreamingSession session = new HlsProxyStreamingSession(id, requestListenerThread.getLocalPort(), remoteUrl);

            sessionByIdMap.put(id, session);
            return session;
        }
    }


    /**
     * Ids look like "<counter>:<hash>", for example "7:" followed by the hash of a random int.
     * Hasher writes that hash into the builder. The counter makes each id unique within the
     * process.
     */
    protected static String generateSessionId() {
        synchronized (lock) {
            StringBuilder builder = new StringBuilder(30);

            builder.append(++sessionIdCounter).append(':');
            Hasher.getHashFromString(String.valueOf(clientIdRandom.nextInt()), builder);
            return builder.toString();
        }
    }

    /**
     * Only unregisters the id. Requests already past the map lookup keep their reference and
     * finish normally.
     */
    protected void closeSession(StreamingSession session) {
        synchronized (lock) {
            sessionByIdMap.remove(session.id);
        }
    }

    /**
     * Serves exactly one request on one accepted connection, then closes it and releases the
     * session's client count.
     */
    private static class ConnectionRunnable implements Runnable {

        private final HttpServerConnection connection;

        private final HttpService httpService;

        public ConnectionRunnable(HttpService httpService, HttpServerConnection connection) {
            super();
            this.httpService = httpService;
            this.connection = connection;
        }

        @Override
        public void run() {
            // A fresh context for each connection is where the handler leaves the session for the
            // cleanup in the finally block.
            final HttpContext context = new BasicHttpContext();
            try {
                // One call handles a single request and response; the connection is then closed,
                // whatever the keep-alive headers say.
                httpService.handleRequest(connection, context);
            } catch (SocketException e) {
                // client closed the connection
            } catch (SocketTimeoutException e) {
                // idle connection timed out
            } catch (Exception e) {
                L.w(e);
            } finally {
                try {
                    connection.close();
                } catch (IOException e) {
                    L.w(e);
                }
                // Null when the handler never found a session, for example on an unknown id or a
                // failed request parse, so no decrement happens.
                StreamingSession session = (StreamingSession) context.getAttribute(ATTRIBUTE_SESSION);
                if (session != null) session.decrementClientCount();
                L.d(" / Connection closed: %s", session);
            }
        }
    }

    /**
     * Owns the listening socket and the configured HttpService. It accepts connections until it is
     * interrupted or accept fails.
     */
    private class RequestListenerThread extends Thread {

        private final ServerSocket serverSocket;
        private final HttpService httpService;

        public RequestListenerThread() throws IOException {
            // Port 0 lets the system pick a free port, and a backlog of 0 uses the default queue
            // length.
            this.serverSocket = new ServerSocket(0, 0, localServerAddress);
            BasicHttpProcessor httpprocessor = new BasicHttpProcessor();
            httpprocessor.addInterceptor(new ResponseConnControl());
            // Proxy sessions copy upstream headers, and ResponseContent throws a protocol error
            // when Content-Length or Transfer-Encoding is already present. So it runs only for the
            // other session types, and also when no session was found.
            httpprocessor.addInterceptor(new ResponseContent() {
                @Override
                public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
                    final StreamingSession session = (StreamingSession) context.getAttribute(ATTRIBUTE_SESSION);
                    if (!(session instanceof ProxyStreamingSession) && !(session instanceof HlsProxyStreamingSession)) {
                        super.process(response, context);
                    }
                }
            });
            httpprocessor.addInterceptor(new ResponseConnControl());

            this.httpService = new HttpService(httpprocessor, new DefaultConnectionReuseStrategy(),
                    new DefaultHttpResponseFactory());

            HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
            // The "*" pattern sends every path to the one handler, which routes by session id
            // itself.
            registry.register("*", requestHandler);

            this.httpService.setHandlerResolver(registry);
        }

        @Override
        public void run() {
            // Stale checks are off and Nagle is disabled. A 7 second socket timeout makes an idle
            // read throw SocketTimeoutException, which ConnectionRunnable swallows silently.
            HttpParams params = new BasicHttpParams()//
                    .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)//
                    .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true);
            HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);
            HttpConnectionParams.setConnectionTimeout(params, 7000);
            HttpConnectionParams.setSoTimeout(params, 7000);
            params.setLongParameter(ClientPNames.CONN_MANAGER_TIMEOUT, 7000);

            while (!interrupted()) {
                try {
                    Socket socket = this.serverSocket.accept();
                    serverConnection = new DefaultHttpServerConnection();
                    // Binding applies the buffer size and timeouts from params to the accepted
                    // socket.
                    serverConnection.bind(socket, params);

                    Runnable r = new ConnectionRunnable(this.httpService, serverConnection);
                    executor.execute(r);
                } catch (IOException e) {
                    // An interrupted accept ends the loop quietly; any other I/O error is logged
                    // first. In both cases the thread exits and no longer accepts connections.
                    if (!(e instanceof InterruptedIOException)) {
                        L.e("I/O error initialising connection thread", e);
                    }
                    break;
                }
            }
        }

        /**
         * Read by the create methods to build the session URLs, so it reflects the port actually
         * bound.
         */
        public int getLocalPort() {
            return serverSocket.getLocalPort();
        }
    }

    /**
     * Base for all session types. It holds the id, the local URLs built from it and a count of
     * active requests, and close unregisters it from the shared map.
     */
    public abstract class StreamingSession implements Closeable {

        private final String id;
        private final String localUrl;

        private final String localBaseUrl;

        /**
         * Atomic because requests for one session run on different pool threads.
         */
        private final AtomicInteger clientCount = new AtomicInteger();

        public StreamingSession(String id, String relativePath, int localServerPort) {
            super();
            this.id = id;
            if (relativePath == null) {
                relativePath = "";
            }
            this.localBaseUrl = "http://" + BINDING_HOST + ":" + localServerPort + "/" + id + "/";
            this.localUrl = localBaseUrl + relativePath;
        }

        public String getId() {
            return id;
        }

        public String getLocalBaseUrl() {
            return localBaseUrl;
        }

        public String getLocalUrl() {
            return this.localUrl;
        }

        public int getClientCount() {
            return clientCount.get();
        }

        public int incrementClientCount() {
            return clientCount.incrementAndGet();
        }

        public int decrementClientCount() {
            return clientCount.decrementAndGet();
        }

        @Override
        public void close() {
            closeSession(this);
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "[id=" + id + ",clientCount=" + getClientCount() + "]";
        }

        /**
         * Called with the path after the session id as the file name, which is null when the URI
         * has none, and with the Range-derived offset and length. The length is -1 when it is
         * unknown.
         */
        public abstract void handleRequest(HttpRequest request, String fileName, long offset, long length, HttpResponse response) throws IOException;
    }

    /**
     * Rewrites the URLs in parsed HLS blocks to local URLs of the form base URL, optional
     * extension, then "?remoteUrl=" and the encoded original URL.
     */
    private static class HlsPlaylistProcessor implements BlockProcessor {

        private final String localBaseUrl;

        private HlsPlaylistProcessor(String localBaseUrl) {
            this.localBaseUrl = localBaseUrl;
        }

        @Override
        public Block process(Block block) {
            switch (block.getType()) {
                case PLAYLIST: {
                    PlaylistBlock playlistBlock = (PlaylistBlock) block;
                    playlistBlock = playlistBlock.withPlaylistUrl(convertUrl(playlistBlock.getPlaylistUrl()));
                    return playlistBlock;
                }
                case KEY: {
                    KeyBlock keyBlock = (KeyBlock) block;
                    keyBlock = keyBlock.withKeyUrl(convertUrl(keyBlock.getKeyUrl()));
                    return keyBlock;
                }
                case MEDIA: {
                    MediaBlock mediaBlock = (MediaBlock) block;
                    mediaBlock = mediaBlock.withMediaUrl(convertUrl(mediaBlock.getMediaUrl()));
                    return mediaBlock;
                }
            }
            // Block types other than playlist, key and media are returned untouched.
            return block;
        }

        private String convertUrl(String url) {
            String extension = Utils.getFileExtension(url);
            // A non-empty extension gets its dot back. With no extension, nothing is placed
            // between the base URL and the query.
            extension = (TextUtils.isEmpty(extension) ? extension : "." + extension);

            return localBaseUrl + extension + "?remoteUrl=" + Utils.urlEncode(url);
        }
    }

}
