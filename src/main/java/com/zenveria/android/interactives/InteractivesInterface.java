/*
 * Bridges JavaScript running in an interactive WebView to the app: page script calls put, post,
 * delete or handleAsync with a relative URL, a verb and a JSON body, and gets back a JSON string
 * holding data and status. POST and PUT are routed by URL suffix in processPost to UI, email,
 * sync, download, collection, event and notification actions on the view and the injected
 * managers, while GET and DELETE are forwarded to the view under the interactive-api prefix.
 * handleAsync runs a request off the main thread and delivers its result by evaluating
 * mflyCommands.asyncCallback in the WebView on the main thread. A GET answered with status 102 is
 * parked when its URL ends in gps, and resolveLocationRequests later replays or fails those parked
 * requests.
 */
package com.zenveria.android.interactives;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;

import com.github.ooxi.jdatauri.DataUri;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.exception.NoBindingException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.provider.ZenveriaFileProvider;
import com.zenveria.android.ui.InteractiveController;
import com.zenveria.android.ui.fragment.interactive.InteractiveViewerView;
import com.zenveria.android.utils.MainThreadExecutor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractivesInterface {

    private static final Logger L = Logger.getLogger(InteractivesInterface.class);
    /**
     * Source of every data operation and UI action, and of the WebView that receives async
     * callbacks.
     */
    private InteractiveViewerView interactiveView;
    /**
     * Keyed by request type; in this class only PENDING_GPS is ever used as a key, and each list
     * keeps requests in arrival order.
     */
    private HashMap<String, List<PendingRequest>> pendingRequests = new HashMap<>(); // Request type, pending requests

    private static final String PENDING_GPS = "pending_gps";

    /**
     * The injected fields are filled by the inject call in the constructor, so they are usable
     * only once construction is finished.
     */
    @Inject
    transient IZenveria app;

    @Inject
    transient IDatabaseManager databaseManager;

    @Inject
    transient ChannelsManager channelsManager;

    @Inject
    transient INetworkManager networkManager;

    /**
     * Both arguments are wrapped in single quotes, so the response text must hold no raw
     * apostrophe; webResourceResponseToJson escapes them.
     */
    private static final String JS_CALLBACK = "mflyCommands.asyncCallback('%s', '%s');";
    private static final String POST = "POST";
    private static final String GET = "GET";
    private static final String PUT = "PUT";
    private static final String DELETE = "DELETE";

    private static final String EMAIL_CONTROL = "control/email";
    private static final String SYNC_CONTROL = "sync";
    private static final String SHOW_UI_CONTROL = "show-ui";
    private static final String COLLECTIONS_CONTROL = "collections";
    private static final String DOWNLOADS_CONTROL = "downloads";
    private static final String ACTIONS_CONTROL = "actions";
    private static final String INFO_CONTROL = "info";
    private static final String COMPOSE_EMAIL_CONTROL = "compose-email";
    private static final String EMAIL = "email";
    private static final String EVENTS_CONTROL = "events";
    private static final String NOTIFICATIONS_CONTROL = "notifications";
    private static final String RESPONSE_WAITING = "waiting";
    private static final String OPEN_LINK = "open-link";
    private static final String SYNCED_INFO_CONTROL = "syncedinfo";

    private static final String TO = "to";
    private static final String SUBJECT = "subject";
    private static final String BODY = "body";
    private static final String CC = "cc";
    private static final String BCC = "bcc";
    private static final String ATTACHMENTS = "attachments";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String COLLECTIONS = "collections";
    private static final String ORDER = "order";
    private static final String POSITION = "position";
    private static final String MIME_PLAIN_TEXT = "text/plain";
    private static final String VISIBLE = "visible";
    private static final String CONTROL_BAR = "control-bar";
    private static final String APP_SETTINGS = "app-settings";
    private static final String USER_MANAGEMENT = "user-management";
    private static final String DOWNLOADS = "downloads";
    private static final String IDS = "ids";
    private static final String ITEMS = "items";
    private static final String UI = "ui";
    private static final String DATA = "data";
    private static final String PROPERTIES = "properties";
    private static final String STATUS = "status";
    private static final String DATA_URL = "dataUrl";
    private static final String FILENAME = "filename";
    private static final String LINK = "link";

    /**
     * Prepended to the relative URLs of GET and DELETE so the view sees a full URL; POST and PUT
     * URLs reach processPost without it.
     */
    private static final String INTERACTIVE_API = "https://interactive-api";

    public InteractivesInterface(InteractiveViewerView anInteractiveView) {
        Zenveria.getComponent().inject(this);
        interactiveView = anInteractiveView;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public boolean getDefined() {
        return true;
    }

    @JavascriptInterface
    public String put(final String url, final String body) throws IOException, JSONException {
        L.d("PUT JavascriptInterface: url=%s, body=%s", url, body);

        try {
            return processPost(url, body);
        } catch (UnsupportedEncodingException e) {
            // Should never happen
            L.e(e);
            return "";
        }
    }

    @JavascriptInterface
    public String post(final String url, final String body) throws IOException, JSONException {
        L.d("POST JavascriptInterface: url=%s, body=%s", url, body);

        try {
            return processPost(url, body);
        } catch (UnsupportedEncodingException e) {
            // Should never happen
            L.e(e);
            return "";
        }
    }

    @JavascriptInterface
    public String delete(final String url, final String body) throws IOException {
        L.d("DELETE JavascriptInterface: url=%s, body=%s", url, body);
        // Used when the view returns null, so the caller still gets a data field holding Empty.
        WebResourceResponse response = new WebResourceResponse(MIME_PLAIN_TEXT, "UTF-8", new ByteArrayInputStream("Empty".getBytes(StandardCharsets.UTF_8)));

        String createUrl = InteractivesInterface.INTERACTIVE_API + url;
        WebResourceResponse parsedResponse = interactiveView.processDelete(createUrl, body);
        response = parsedResponse != null ? parsedResponse : response;

        return InteractivesInterface.webResourceResponseToJson(response);
    }

    /**
     * Returns the marker string waiting instead of JSON when the view answers 102, which
     * handleAsync treats as "not ready yet".
     */
    public String get(final String url) throws IOException, JSONException, NoBindingException {
        L.d("GET JavascriptInterface: url=%s", url);

        WebResourceResponse response =
                new WebResourceResponse(MIME_PLAIN_TEXT, "UTF-8", new ByteArrayInputStream("Empty".getBytes(StandardCharsets.UTF_8)));

        try {
            WebResourceResponse webResourceResponse = interactiveView.processGet(InteractivesInterface.INTERACTIVE_API + url, true);
            // 102 Processing: the answer is not ready yet
            if (webResourceResponse != null && webResourceResponse.getStatusCode() == 102) {
                return RESPONSE_WAITING;
            }
            response = webResourceResponse != null ? webResourceResponse : response;
            return InteractivesInterface.webResourceResponseToJson(response);
        } catch (UnsupportedEncodingException e) {
            // Should never happen
            L.e(e);
            return "";
        }
    }

    @JavascriptInterface
    public void handleAsync(final String guid, final String url, final String verb, final String body) throws UnsupportedEncodingException {
        L.d(String.format("Async %s JavascriptInterface: guid=%s, url=%s, body=%s", verb, guid, url, body));
        Zenveria.executeAsync(() -> {
            try {
                String response = "";
                // The verb is matched case-insensitively; an unknown verb leaves response empty,
                // and that empty string is sent to the callback.
                switch (verb.toUpperCase()) {
                    case GET:
                        response = get(url);
                        break;
                    case PUT:
                        response = put(url, body);
                        break;
                    case POST:
                        response = post(url, body);
                        break;
                    case DELETE:
                        response = delete(url, body);
                        break;
                }

                // A waiting GET is only kept if addPendingRequest accepts it, which it does for
                // URLs ending in gps.
                if (response.equals(RESPONSE_WAITING)) {
                    addPendingRequest(new PendingRequest(guid, url, verb, body));
                } else {
                    handleCallback(guid, response);
                }

            } catch (Exception e) {
                L.e(e);
                // Any failure in the handlers still answers the guid, so script waiting on it gets
                // a reply; this response has no data stream, so the converter turns it into an
                // empty JSON object.
                handleCallback(guid, InteractivesInterface.webResourceResponseToJson(
                        new WebResourceResponse(MIME_PLAIN_TEXT, "UTF-8", 500, "Internal Server Error", null, null)));
            }
        });
    }

    public void handleCallback(String guid, String response) {
        // evaluateJavascript has to run on the WebView's thread, hence the post to the main thread
        // executor.
        if (interactiveView.getWebView() != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    interactiveView.getWebView().evaluateJavascript(String.format(JS_CALLBACK, guid, response), null);
                }
            });
        }
    }

    private String processPost(String url, String body) throws IOException, JSONException {
        // Default reply with the localized success text, returned by handlers that produce no
        // response of their own and for unknown URLs.
        WebResourceResponse response =
                new WebResourceResponse(MIME_PLAIN_TEXT, null, new ByteArrayInputStream(interactiveView.getResources().getString(R.string.success).getBytes(StandardCharsets.UTF_8)));

        Uri uri = Uri.parse(url);
        List<String> pathSegments = uri.getPathSegments();

        // Order of the checks matters because suffixes overlap: syncedinfo also ends with info and
        // compose-email also ends with email, so the longer names are tested first, and
        // control/email is caught before the plain email branch.
        if (url.endsWith(SHOW_UI_CONTROL)) {

            showUiOnUiThread(body);
            return webResourceResponseToJson(response);

        } else if (url.endsWith(EMAIL_CONTROL)) {

            email(body);
            return webResourceResponseToJson(response);

        } else if (url.endsWith(SYNC_CONTROL)) {

            sync();
            return webResourceResponseToJson(response);

        } else if (url.endsWith(COLLECTIONS_CONTROL) || pathSegments.contains(COLLECTIONS_CONTROL)) {

            return webResourceResponseToJson(tryToProcessCollectionRequest(uri, body));

        } else if (url.endsWith(DOWNLOADS_CONTROL)) {
            addToDownloader(body);
            return webResourceResponseToJson(response);
        } else if (url.endsWith(ACTIONS_CONTROL)) {
            postActions(body);
            return webResourceResponseToJson(response);
        } else if (url.endsWith(SYNCED_INFO_CONTROL)) {
            return webResourceResponseToJson(postSyncedInfo(url, body));
        } else if (url.endsWith(INFO_CONTROL)) {
            return webResourceResponseToJson(postInfo(url, body));
        } else if (url.endsWith(COMPOSE_EMAIL_CONTROL)) {
            return sendEmail(body, true);
        } else if (url.endsWith(EMAIL)) {
            return sendEmail(body, false);
        } else if (url.contains(EVENTS_CONTROL)) {
            postEvents(body);
            return webResourceResponseToJson(response);
        } else if (url.contains(NOTIFICATIONS_CONTROL)) {
            // The URL itself, not the body, is what is passed on to the view.
            return webResourceResponseToJson(addNotification(url));
        } else if (url.endsWith(OPEN_LINK)) {
            openExternalLink(body);
            return webResourceResponseToJson(response);
        } else {
            L.e("Unknown POST/PUT request");
        }
        return webResourceResponseToJson(response);
    }

    /**
     * Builds {"data": ..., "status": code}; data is parsed as an object, then as an array, and
     * otherwise stored as a plain string. With no data stream neither key is set and the result is
     * {}.
     */
    private static String webResourceResponseToJson(WebResourceResponse response) {
        JSONObject json = new JSONObject();
        try {
            InputStream data = response.getData();
            if (data != null) {
                String dataString = IOUtils.toString(data);

                // escape `'` so the JSON fits into the single-quoted JS callback argument,
                // and add another level of escaping to backslashes and escaped quotes
                dataString = dataString.replace("'", "&apos;")
                        .replace("\\\\\\\"", "\\\\\\\\\\\"")
                        .replace("\\\"", "\\\\\\\"");

                try {
                json.put(DATA, new JSONObject(dataString));
                } catch (JSONException e) {
                    try {
                        json.put(DATA, new JSONArray(dataString));
                    } catch (JSONException e1) {
                        // Exception - put as string
                        json.put(DATA, dataString);
                    }
                }
                json.put(STATUS, response.getStatusCode());
            }
        } catch (JSONException | IOException e) {
            L.e(e);
            return "";
        }
        L.d("json_response " + json.toString());
        return json.toString();
    }

    /**
     * showUi calls into the controller and activity, so it must run on the UI thread; the bridge
     * methods are called on another thread.
     */
    private void showUiOnUiThread(final String json) {
        interactiveView.getController().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showUi(json);
                } catch (JSONException exception) {
                    L.e(exception);
                }
            }
        });
    }

    /**
     * The ui value picks a screen; control-bar also reads visible and returns early, and any other
     * unknown value does nothing.
     */
    private void showUi(String json) throws JSONException {

        InteractiveController controller = interactiveView.getController();

        String ui;
        // getJsonValue throws IllegalStateException when the body is not a JSON object; that case
        // is logged and ignored.
        try {
            ui = getJsonValue(json, UI).getAsString();
        } catch (IllegalStateException e) {
            L.e(e);
            return;
        }

        if (CONTROL_BAR.equals(ui)) {

            JsonElement visible = getJsonValue(json, VISIBLE);
            if (visible.getAsBoolean()) {
                controller.showControlBars();
            } else {
                controller.hideControlBars();
            }
            return;
        }

        if (APP_SETTINGS.equals(ui)) {
            controller.showSettings();
        }
        if (USER_MANAGEMENT.equals(ui)) {
            controller.showUserManagement();
        }
        if (COLLECTIONS.equals(ui)) {
            controller.showCollection();
        }
        if (DOWNLOADS.equals(ui)) {
            controller.openDownloader();
        }
    }

    /**
     * A body without an id does nothing; otherwise the id is tied to the view's context to open
     * email for that item.
     */
    private void email(String json) throws JSONException {
        JsonElement id = getJsonValue(json, ID);
        if (id == null) return;
        interactiveView.getController().email(ItemId.make(id.getAsString(), interactiveView.getContextId()));
    }

    /**
     * to, cc and bcc are trimmed and absent keys become null. Attachments are written to files in
     * both modes, but only compose uses the files; send passes the raw attachments JSON on
     * instead.
     */
    private String sendEmail(String body, boolean isCompose) throws IOException, JSONException {

        JsonElement toEmailJsonElement = getJsonValue(body, TO);
        JsonElement subjectJsonElement = getJsonValue(body, SUBJECT);
        JsonElement messageJsonElement = getJsonValue(body, BODY);
        JsonElement ccJsonElement = getJsonValue(body, CC);
        JsonElement bccJsonElement = getJsonValue(body, BCC);

        String toEmail = toEmailJsonElement == null ? null : toEmailJsonElement.getAsString().trim();
        String subject = subjectJsonElement == null ? null : subjectJsonElement.getAsString();
        String message = messageJsonElement == null ? null : messageJsonElement.getAsString();
        String ccEmail = ccJsonElement == null ? null : ccJsonElement.getAsString().trim();
        String bccEmail = bccJsonElement == null ? null : bccJsonElement.getAsString().trim();

        List<File> attachments = new ArrayList<>();
        JsonElement attachmentsJsonElement = getJsonValue(body, ATTACHMENTS);
        fillAttachments(attachmentsJsonElement, attachments);

        if (isCompose) {
            return composeEmail(interactiveView.getContext(), toEmail, subject, message, ccEmail, bccEmail, attachments);
        } else {
            final String attachmentsJson = attachmentsJsonElement == null ? null : attachmentsJsonElement.toString();
            return sendEmail(toEmail, subject, message, ccEmail, bccEmail, attachmentsJson);
        }
    }

    private String sendEmail(final String toEmail, final String subject, final String message, final String ccEmail, final String bccEmail, final String attachmentsJson) throws UnsupportedEncodingException {
        // A missing or empty recipient, or a null subject or message, gives the 500 error reply
        // without queueing or sending anything.
        if (TextUtils.isEmpty(toEmail) || subject == null || message == null) {
            return errorSendEmailResponse();
        }

        // Offline, the email is stored for later and the reply carries a queue id with status 202.
        if (app.isOffline()) {
            return processSendEmailOffline(toEmail, subject, message, ccEmail, bccEmail, attachmentsJson);
        } else {
            // Online, sending runs on the network executor and success is returned before it
            // finishes; an IOException there is only logged, so script is never told of it.
            Zenveria.getNetworkExecutor().execute(() -> {
                try {
                    networkManager.sendEmail(toEmail, subject, message, ccEmail, bccEmail, attachmentsJson,
                            interactiveView.getContextId().getUserId(), interactiveView.getContextId().getContentSourceSlug());
                } catch (IOException e) {
                    L.e(e);
                }
            });
            return successSendEmailResponse();
        }
    }

    private String successSendEmailResponse() throws UnsupportedEncodingException {
        WebResourceResponse response = new WebResourceResponse(MIME_PLAIN_TEXT, null,
                new ByteArrayInputStream(interactiveView.getContext().getResources().getString(R.string.send_email_success).getBytes(StandardCharsets.UTF_8)));
        // The reason phrase carries a JSON message, while the converter only reports the status
        // code and the body text.
        response.setStatusCodeAndReasonPhrase(200, "{\"message\": \"OK\"}");
        return webResourceResponseToJson(response);
    }

    private String errorSendEmailResponse() throws UnsupportedEncodingException {
        WebResourceResponse response = new WebResourceResponse(MIME_PLAIN_TEXT, null,
                new ByteArrayInputStream(interactiveView.getContext().getResources().getString(R.string.failed_send_email).getBytes(StandardCharsets.UTF_8)));
        response.setStatusCodeAndReasonPhrase(500, "{\"message\": \"Internal Server Error\"}");
        return webResourceResponseToJson(response);
    }

    private String processSendEmailOffline(String toEmail, String subject, String message, String ccEmail, String bccEmail, String attachmentsJson) throws UnsupportedEncodingException {
        // A fresh random UUID identifies the queued email, and it is returned so script can refer
        // to it.
        String emailQueueId = UUID.randomUUID().toString();
        databaseManager.saveEmail(interactiveView.getContextId().getUserId(), interactiveView.getContextId().getContentSourceSlug(),
                emailQueueId, toEmail, subject, message, ccEmail, bccEmail, attachmentsJson);

        WebResourceResponse response = new WebResourceResponse(MIME_PLAIN_TEXT, null,
                new ByteArrayInputStream(("{\"emailQueueId\": \"" + emailQueueId + "\"}").getBytes(StandardCharsets.UTF_8)));
        response.setStatusCodeAndReasonPhrase(202, "{\"emailQueueId\": \"" + emailQueueId + "\"}");
        return webResourceResponseToJson(response);
    }

    private void fillAttachments(JsonElement attachmentsJsonElement, List<File> target) throws IOException {
        // write each data-url attachment to a file in the app's files directory
        if (attachmentsJsonElement == null) return;
        // Each entry must be an object with dataUrl and filename; the data URL is decoded and its
        // bytes written out.
        for (JsonElement attachmentJsonElement : attachmentsJsonElement.getAsJsonArray()) {
            JsonObject attachment = attachmentJsonElement.getAsJsonObject();
            final String dataUrl = attachment.get(DATA_URL).getAsString();
            final String filename = attachment.get(FILENAME).getAsString();
            DataUri dataUri = DataUri.parse(dataUrl, Charset.defaultCharset());
            // getName drops any directory part, so a filename of a/b/report.pdf is written as
            // report.pdf in the files directory, and a repeated name replaces the earlier file.
            File chcShareFile = new File(app.getFilesDir(), new File(filename).getName());
            FileUtils.writeByteArrayToFile(chcShareFile, dataUri.getData());
            target.add(chcShareFile);
        }
    }

    private String composeEmail(Context context, String toEmail, String subject, String message, String ccEmail, String bccEmail, List<File> attachments) throws UnsupportedEncodingException {

        // SEND_MULTIPLE is used so several attachment URIs can go in EXTRA_STREAM.
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType(MIME_PLAIN_TEXT);
        shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{toEmail});
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

        shareIntent.putExtra(Intent.EXTRA_CC, new String[]{ccEmail});
        shareIntent.putExtra(Intent.EXTRA_BCC, new String[]{bccEmail});

        ArrayList<Uri> uris = new ArrayList<>();
        for (File attachment : attachments) {
            uris.add(ZenveriaFileProvider.getUri(context, attachment));
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Lets the chosen mail app read the file provider URIs of the attachments.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The chooser is only started; the success reply does not mean the user sent anything.
        context.startActivity(Intent.createChooser(shareIntent, interactiveView.getContext().getResources().getString(R.string.send_email)));

        WebResourceResponse response = new WebResourceResponse(MIME_PLAIN_TEXT, null,
                new ByteArrayInputStream(interactiveView.getContext().getResources().getString(R.string.success).getBytes(StandardCharsets.UTF_8)));
        return webResourceResponseToJson(response);
    }

    private void sync() {
        // Queues a full sync for the context of this view; the caller gets the generic success
        // reply right away.
        channelsManager.enqueueFullSync(interactiveView.getContextId());
    }

    private void addToDownloader(String json) throws JSONException {
        // ids may be an array or a single primitive; any other shape leaves the list empty and
        // nothing is downloaded.
        JsonElement ids = getJsonValue(json, IDS);
        List<String> list = new ArrayList<>();
        if (ids.isJsonArray()) {
            for (JsonElement element : getJsonValue(json, IDS).getAsJsonArray()) {
                list.add(element.getAsString());
            }
        } else if (ids.isJsonPrimitive()) {
            list.add(ids.getAsString());
        }
        for (String id : list) {
            DownloadService.startForceDownload(interactiveView.getContext(), ItemId.make(id, interactiveView.getContextId()));
        }
    }

    private void postActions(String json) throws UnsupportedEncodingException, JSONException {
        // id and type are required; term defaults to an empty string and page to 0 when absent.
        final String id = getJsonValue(json, ID).getAsString();
        final String type = getJsonValue(json, "type").getAsString();
        final JsonElement term = getJsonValue(json, "term");
        final JsonElement page = getJsonValue(json, "page");

        String termValue = term == null ? "" : term.getAsString();
        int pageValue = page == null ? 0 : page.getAsInt();

        interactiveView.postAction(type, id, termValue, pageValue);
    }

    private void postEvents(String json) throws IOException, JSONException {
        String key = getJsonValue(json, "key").getAsString();
        // properties is read with getAsString, so it must be a JSON primitive such as a string,
        // not a nested object.
        String properties = getJsonValue(json, PROPERTIES).getAsString();
        networkManager.postEvents(key, properties, interactiveView.getContextId().getUserId(), interactiveView.getContextId().getContentSourceSlug());
    }

    private WebResourceResponse postSyncedInfo(String url, String body) throws IOException {
        return interactiveView.handleDataSyncedInfoRequest(getPostInfoUri(url, body));
    }

    private WebResourceResponse postInfo(String url, String body) throws IOException {
        return interactiveView.handleDataInfoRequest(getPostInfoUri(url, body));
    }

    /**
     * Appends the body as an extra path segment and adds method=PUT, so a url ending in info with
     * body abc becomes one ending in info/abc?method=PUT.
     */
    private Uri getPostInfoUri(String url, String body) {
        // Pretend for handleDataInfoRequest that this is a PUT request
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendPath(body);
        builder.appendQueryParameter("method", PUT);
        return builder.build();
    }

    private WebResourceResponse addNotification(String json) throws UnsupportedEncodingException {
        return interactiveView.addNotification(json);
    }

    /**
     * IOException and NumberFormatException become the default Empty reply carrying an error
     * message built from the exception text; a JSONException still propagates to the caller.
     */
    private WebResourceResponse tryToProcessCollectionRequest(Uri uri, String body) throws UnsupportedEncodingException, JSONException {
        WebResourceResponse defaultResponse = new WebResourceResponse(MIME_PLAIN_TEXT, "UTF-8", new ByteArrayInputStream("Empty".getBytes(StandardCharsets.UTF_8)));
        try {
            return processCollectionRequest(uri, body);
        } catch (IOException | NumberFormatException e) {
            L.e(e);
            InteractiveViewerView.setErrorMessage(defaultResponse, "{\"message\": \"" + e.getMessage() + "\"}");
        }
        return defaultResponse;
    }

    /**
     * The last path segment picks the action: collections creates, items adds ids, order moves an
     * item, and any other segment is taken as the name of a collection to rename.
     */
    private WebResourceResponse processCollectionRequest(Uri uri, String body) throws IOException, JSONException {
        String lastSegment = uri.getLastPathSegment();
        List<String> pathSegments = uri.getPathSegments();
        // Index of the segment before the last, e.g. 1 for a path of collections/Sales/items,
        // giving the collection name Sales.
        int lastPlusOne = pathSegments.size() - 2;
        if (COLLECTIONS.equals(lastSegment)) {
            final String name = getJsonValue(body, NAME).getAsString();
            return InteractiveViewerView.createCollection(name);
        } else if (ITEMS.equals(lastSegment)) {
            final String collectionName = pathSegments.get(lastPlusOne);
            JsonArray idArray = getJsonValue(body, IDS).getAsJsonArray();
            final List<String> ids = new ArrayList<>(idArray.size());
            for (JsonElement item : idArray) {
                ids.add(item.getAsString());
            }
            return interactiveView.addItemsToCollection(collectionName, ids);
        } else if (ORDER.equals(lastSegment)) {
            // A missing or non-numeric position makes parseInt throw NumberFormatException, which
            // tryToProcessCollectionRequest turns into an error reply.
            int position = Integer.parseInt(uri.getQueryParameter(POSITION));
            final String collectionName = pathSegments.get(lastPlusOne);
            // The item id is always taken from path segment index 3, whatever the path length.
            final String itemId = pathSegments.get(3);
            return interactiveView.reorderCollection(itemId, collectionName, position);
        } else {
            final String name = getJsonValue(body, NAME).getAsString();
            return interactiveView.renameCollection(lastSegment, name);
        }
    }

    /**
     * Parses the whole body on each call and returns null when the key is absent, so callers that
     * read several keys parse the body once per key.
     */
    private static JsonElement getJsonValue(String body, String key) {
        JsonParser parser = new JsonParser();
        JsonObject element = parser.parse(body).getAsJsonObject();
        return element.has(key) ? element.get(key) : null;
    }

    /**
     * Parses the whole string as a JSON array and throws if it is not one.
     */
    private JsonArray getJsonArray(String json) {
        JsonParser parser = new JsonParser();
        return parser.parse(json).getAsJsonArray();
    }

    private void openExternalLink(String href) {
        // The body must be a JSON object with a link key; its value is passed on as the address to
        // open.
        interactiveView.openExternalLink(getJsonValue(href, LINK).getAsString());
    }

    /**
     * The list is removed before replaying, so a request that is still waiting is re-queued into a
     * fresh list rather than the one being walked.
     */
    public void resolveLocationRequests(boolean isLocationAvailable) {
        List<PendingRequest> pendingLocationRequests = pendingRequests.remove(PENDING_GPS);
        if (pendingLocationRequests != null && !pendingLocationRequests.isEmpty()) {
            for (PendingRequest request : pendingLocationRequests) {
                try {
                    if (isLocationAvailable) {
                        handleAsync(request.guid, request.url, request.verb, request.body);
                    } else {
                        // Provide error response to prevent js from freezing
                        handleCallback(request.guid, InteractivesInterface.webResourceResponseToJson(
                                InteractiveViewerView.respondErrorPage(app.getString(R.string.location_not_available))));
                    }
                } catch (UnsupportedEncodingException e) {
                    L.e(e);
                }
            }
        }
    }

    /**
     * Requests whose URL does not end in gps are not stored.
     */
    private void addPendingRequest(PendingRequest request) {
        if (request.url.endsWith("gps")) {
            List<PendingRequest> requests = pendingRequests.get(PENDING_GPS);
            if (requests != null) {
                requests.add(request);
            } else {
                requests = new ArrayList<>();
                requests.add(request);
                pendingRequests.put(PENDING_GPS, requests);
            }
        }
    }

    /**
     * Holds the original arguments of handleAsync so the request can be replayed unchanged later.
     */
    private class PendingRequest {

        final String guid;
        final String url;
        final String verb;
        final String body;

        PendingRequest(String guid, String url, String verb, String body) {
            this.guid = guid;
            this.url = url;
            this.verb = verb;
            this.body = body;
        }
    }

}
