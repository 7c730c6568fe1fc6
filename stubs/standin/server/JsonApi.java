/*
 * Stand-in for the Zenveria API servers: the JSON API 3.7 calls the app makes through Retrofit (a JSON body in,
 * the envelope {"status", "duration", "response"} out; a failure's response is {"code", "message"}, code "20"
 * asking for a new token). Answers come from the DataSet and the State; callers hold the State lock.
 */
package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class JsonApi {

    private static final List<String> ACTIONS = Arrays.asList("Zenveria.Authentication.GetToken",
            "Zenveria.Shares.GetShare", "Zenveria.Shares.AccessToken", "Zenveria.Content.GetItems",
            "Zenveria.Workspaces.GetWorkspaces", "Zenveria.Collections.GetCollection", "Zenveria.Files.Get",
            "Zenveria.Search.Query");

    /** JSON text put into an answer as it is. */
    private static final class Raw {
        final String json;

        Raw(String json) {
            this.json = json;
        }
    }

    private final DataSet data;
    private final State state;
    private final XmlApi xml;

    JsonApi(DataSet data, State state, XmlApi xml) {
        this.data = data;
        this.state = state;
        this.xml = xml;
    }

    /** The answer to a call, or null if the action is not one of the API's. */
    String handle(String action, String token, String authorization, String body, String base) {
        if (!ACTIONS.contains(action)) return null;
        Map<String, String> record = new LinkedHashMap<>();
        record.put("Authorization", authorization);
        record.put("body", body);
        state.record(action, record);
        if ("Zenveria.Authentication.GetToken".equals(action)) {
            String device = field(body, "thirdPartyUserID");
            if (device == null || device.isEmpty()) return fail("400", "Missing thirdPartyUserID");
            return ok(map("id", state.newId(), "value", state.newToken(device)));
        }
        if (state.deviceOf(token) == null) return fail("20", "Invalid token");
        State.Share ssiShare = null;
        if (authorization != null && authorization.startsWith("SSI:")) {
            String slug = state.accessTokens.get(authorization.substring(4));
            ssiShare = share(slug);
            if (ssiShare == null) return fail("1600", "Share is not valid");
        }
        String user = authorization != null && authorization.startsWith("Bearer Device:")
                ? authorization.substring("Bearer Device:".length()) : "";
        switch (action) {
            case "Zenveria.Shares.GetShare": {
                State.Share s = share(field(body, "slug"));
                if (s == null || expired(s)) return fail("1600", "Share is not valid");
                return ok(map("name", s.name, "access", "permissions".equals(s.access) ? "permission" : s.access,
                        "slug", s.slug, "contentSlug", sharedItem(s), "collectionSlug", s.collection,
                        "type", s.collection == null ? "Content" : "Collection",
                        "source", data.sourceSlug, "environmentName", "Stand-in", "companyCode", data.companyCode));
            }
            case "Zenveria.Shares.AccessToken": {
                State.Share s = share(field(body, "slug"));
                if (s == null || expired(s) || "permissions".equals(s.access)) return fail("1600", "Share is not valid");
                if ("password".equals(s.access) && !String.valueOf(s.password).equals(field(body, "password"))) {
                    return fail("1601", "Password incorrect");
                }
                String accessToken = "ssi-" + state.newId();
                state.accessTokens.put(accessToken, s.slug);
                return ok(map("accessToken", accessToken));
            }
            case "Zenveria.Content.GetItems": {
                List<Object> content = new ArrayList<>();
                String slugs = field(body, "slugs");
                State.Collection shared = ssiShare == null ? null : state.collections.get(ssiShare.collection);
                for (String slug : (slugs == null ? "" : slugs).split(",")) {
                    DataSet.Item it = data.items.get(slug.trim());
                    if (it != null && (ssiShare == null || (shared != null && shared.items.contains(it.slug))
                            || it.slug.equals(sharedItem(ssiShare)))) {
                        content.add(item(it, base, true));
                    }
                }
                return ok(map("content", content));
            }
            case "Zenveria.Workspaces.GetWorkspaces":
                try {
                    byte[] bytes = DataSet.readFile("workspaces.json");
                    return ok(new Raw(new String(bytes, StandardCharsets.UTF_8).replace("${BASE}", base)));
                } catch (IOException e) {
                    return fail("500", "Cannot read workspaces.json");
                }
            case "Zenveria.Collections.GetCollection": {
                State.Collection c = state.collections.get(field(body, "slug"));
                boolean allowed = c != null && (ssiShare != null ? c.slug.equals(ssiShare.collection)
                        : c.owner.equals(user) || xml.sharedWith(c, user));
                if (!allowed) return fail("404", "No collection");
                List<Object> content = new ArrayList<>();
                for (String slug : c.items) {
                    DataSet.Item it = data.items.get(slug);
                    if (it != null) content.add(item(it, base, false));
                }
                return ok(map("message", c.message == null ? "" : c.message, "name", c.name,
                        "itemCount", c.items.size(), "shareCount", xml.shareCount(c), "content", content));
            }
            case "Zenveria.Files.Get":
                return file(field(body, "slug"), base);
            case "Zenveria.Search.Query": {
                String term = field(body, "term") != null ? field(body, "term") : field(body, "query");
                int limit = number(field(body, "limit") != null ? field(body, "limit") : field(body, "size"), 1000);
                int offset = field(body, "offset") != null ? number(field(body, "offset"), 0)
                        : number(field(body, "page"), 0) * limit;
                List<DataSet.Item> found = xml.search(term == null ? "" : term, true);
                List<Object> results = new ArrayList<>();
                for (int i = Math.max(0, offset); i < found.size() && results.size() < limit; i++) {
                    results.add(item(found.get(i), base, false));
                }
                return ok(map("totalResults", found.size(), "results", results));
            }
            default:
                return null;
        }
    }

    /** A share by its slug; "item-" + an item's slug is the public share of that item (its shareLinkUrl). */
    private State.Share share(String slug) {
        State.Share s = slug == null ? null : state.shares.get(slug);
        DataSet.Item it = slug != null && slug.startsWith("item-") ? data.items.get(slug.substring(5)) : null;
        if (s != null || it == null || it.isChannel()) return s;
        s = new State.Share();
        s.slug = slug;
        s.name = it.title;
        s.access = "public";
        return s;
    }

    /** The slug of the item a share of one item shares, or null for a share of a collection. */
    private static String sharedItem(State.Share s) {
        return s.collection == null ? s.slug.substring("item-".length()) : null;
    }

    private static boolean expired(State.Share s) {
        try {
            return s.expiration != null && !s.expiration.isEmpty()
                    && Instant.parse(s.expiration).isBefore(Instant.now());
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    private String file(String slug, String base) {
        String name = data.files.get(slug);
        if (name == null && data.items.containsKey(slug)) name = data.items.get(slug).file;
        byte[] bytes;
        try {
            bytes = name == null ? null : DataSet.readFile(name);
        } catch (IOException e) {
            bytes = null;
        }
        if (bytes == null) return fail("404", "No file " + slug);
        String type = StandinServer.contentType(name);
        String mime = type.contains(";") ? type.substring(0, type.indexOf(';')) : type;
        String width = "0", height = "0";
        if (mime.equals("image/png") && bytes.length > 24) {
            width = String.valueOf(((bytes[16] & 0xff) << 24) | ((bytes[17] & 0xff) << 16) | ((bytes[18] & 0xff) << 8) | (bytes[19] & 0xff));
            height = String.valueOf(((bytes[20] & 0xff) << 24) | ((bytes[21] & 0xff) << 16) | ((bytes[22] & 0xff) << 8) | (bytes[23] & 0xff));
        }
        return ok(map("slug", slug, "type", mime.startsWith("image/") ? "image" : "document", "mimeType", mime,
                "filename", name, "assetState", "ready",
                "variants", List.of(map("url", XmlApi.fileUrl(base, name), "mimeType", mime, "type", "original",
                        "mediaHash", "h-" + slug, "height", height, "width", width)),
                "dependencies", List.of()));
    }

    /** An item as the app's GetItemContent reads it; a channel holds its children when withContent. */
    private Map<String, Object> item(DataSet.Item it, String base, boolean withContent) {
        boolean channel = it.isChannel(), episode = "episode".equals(it.kind), video = "Video".equals(it.mediaType);
        String url = channel ? null : XmlApi.itemUrl(it, base);
        String downloadUrl = XmlApi.fileUrl(base, it.file);
        DataSet.Item parent = it.parent;
        List<Object> hierarchy = new ArrayList<>();
        for (DataSet.Item p : it.ancestors()) {
            hierarchy.add(map("autoStart", false, "id", p.slug, "isMirrorItem", false, "launchpadId", "", "name", p.title));
        }
        List<Object> media = new ArrayList<>();
        if (episode) {
            media.add(map("audioCodec", "aac", "bitRate", it.bitRate, "bitRates", List.of(it.bitRate),
                    "containerType", "MP4", "contentType", video ? "video/mp4" : "audio/mp4", "duration", it.duration,
                    "fileSize", String.valueOf(data.fileSize(it.file)), "frameRate", video ? it.frameRate : null,
                    "grouping", "", "height", video ? it.height : null, "mediaHash", "h-" + it.slug,
                    "medium", video ? "video" : "audio", "url", downloadUrl, "videoCodec", video ? "h264" : "",
                    "width", video ? it.width : null, "licenseUrl", null, "mpdLicenseToken", null,
                    "widevineCertUrl", null));
        }
        List<Object> content = null;
        if (channel && withContent) {
            content = new ArrayList<>();
            for (DataSet.Item c : it.children) content.add(item(c, base, false));
        }
        Map<String, Object> m = map("assetState", channel ? null : "ready", "bookmark", "",
                "canAccessAssetOffline", !channel, "canBeUsedForAssembly", false, "canCopy", false,
                "canDelete", false, "canDeleteComments", false, "canDownloadAsset", it.file != null, "canEdit", false,
                "canEditAssets", false, "canEditMetadata", false, "canEditThumbnail", false,
                "canEditWatermarks", false, "canShare", !channel,
                "channel", parent == null ? "" : parent.title, "channelName", parent == null ? "" : parent.title,
                "channelSlug", parent == null ? "" : parent.slug, "chapters", List.of(), "created", it.created,
                "deliveryModel", episode ? "ondemand" : "", "description", it.description,
                "docType", channel ? "" : episode ? it.mediaType : it.docType, "downloadModel", "",
                "downloadUrl", downloadUrl, "duration", it.duration,
                "fileSize", it.file == null ? null : String.valueOf(data.fileSize(it.file)),
                "filename", it.file == null ? "" : it.file, "hasStoryboard", it.storyboard != null,
                "hierarchy", hierarchy, "imageHeight", "96", "imageUrl", XmlApi.imageUrl(it, base),
                "imageVersionHash", "v1", "imageWidth", "96", "importKey", "", "isFavorite", false,
                "isMirrorItem", false, "isNew", "", "isPurchased", "", "isTemplate", false, "launchpadId", "",
                "loadUrlInApps", it.link != null, "media", media,
                "mediaType", channel ? "" : episode ? it.mediaType : it.docType,
                "metadata", map("canDownload", it.file != null, "canShare", !channel, "isPurchased", "", "title", it.title),
                "mimeType", channel ? "" : XmlApi.mimeType(it), "modified", it.created, "orientationHint", "",
                "pages", it.pages == null ? "0" : it.pages, "ppvModel", "", "searchScore", 0, "slug", it.slug,
                "storyboardUrl", it.storyboard == null ? "" : XmlApi.fileUrl(base, it.storyboard),
                "subtitles", List.of(), "supportsAutoDynamicStreamSwitching", false, "thumbnailFilename", "",
                "title", it.title, "type", it.kind, "url", url, "urlOriginal", url == null ? "" : url,
                "versionHash", "v1-" + it.slug, "webSiteUrl", null, "autoStart", false,
                "parentChannelName", parent == null ? null : parent.title,
                "parentChannelSlug", parent == null ? null : parent.slug, "listViewHint", 0,
                "emailNotificationsEnabled", false, "content", content, "isSortable", false,
                "isSortOrderLocked", false, "isSearchFolder", false, "isLesson", false);
        if (channel) {
            m.putAll(map("channelCount", it.count("channel"), "documentCount", it.count("document"),
                    "episodeCount", it.count("episode"), "newCount", 0, "totalEpisodes", it.count("episode"),
                    "viewHint", 0, "viewHintType", "unknown", "canAddFiles", it.canAddFiles, "canAddFolders", false));
        }
        return m;
    }

    // ---- JSON reading and writing

    static String ok(Object response) {
        return "{\"status\":\"ok\",\"duration\":\"0.001\",\"response\":" + write(response) + "}";
    }

    static String fail(String code, String message) {
        return "{\"status\":\"fail\",\"duration\":\"0.001\",\"response\":" + write(map("code", code, "message", message)) + "}";
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static String write(Object o) {
        if (o == null) return "null";
        if (o instanceof Raw) return ((Raw) o).json;
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object e : (List<?>) o) {
                if (sb.length() > 1) sb.append(',');
                sb.append(write(e));
            }
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** A string or number field of a flat JSON object, or null if it is not there (or null). */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name)
                + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?[0-9.eE+]+|true|false))").matcher(json);
        if (!m.find()) return null;
        if (m.group(2) != null) return m.group(2);
        String s = m.group(1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) {
                sb.append(c);
                continue;
            }
            char n = s.charAt(++i);
            switch (n) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                    break;
                default: sb.append(n);
            }
        }
        return sb.toString();
    }

    private static int number(String value, int fallback) {
        try {
            return value == null ? fallback : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
