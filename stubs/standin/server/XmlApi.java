/*
 * Stand-in for the Zenveria API servers: the XML API 3.4 actions the app posts (form parameters in, a
 * <response status="ok|fail"> document out, written without white space between elements, as the app's
 * parsers read it). Answers come from the DataSet and the State; callers hold the State lock.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class XmlApi {

    static final int ERR_TOKEN = 20;
    static final int ERR_CREDENTIALS = 301;
    static final int ERR_PIN = 302;
    static final int ERR_CODE = 303;
    static final int ERR_SESSION = 306;
    static final int ERR_NO_BINDING = 310;
    static final int ERR_SMS_CODE = 330;
    static final int ERR_PARAMETER = 400;
    static final int ERR_NOT_FOUND = 404;

    private static final String CONTENT_REVISION = "1";
    private static final Set<String> ACTIONS = new HashSet<>(Arrays.asList(
            "Authentication.GetToken", "Authentication.SendLoginEmail", "Service.GetStatus",
            "ContentSources.GetContentSources", "ContentSources.AddContentSource",
            "ContentSources.GetAssociationCode", "ContentSources.PollAssociationCode", "ContentSources.BindUser",
            "ContentSources.AuthenticateUserForSource", "ContentSources.SetUserAuthenticationForSource",
            "ContentSources.ExtendAuthenticationSession", "ContentSources.GetBoundUsers",
            "ContentSources.UnbindUser", "ContentSources.AuthenticateDeviceForSource",
            "ContentSources.GetCredentials", "Content.GetItem", "Content.Updates", "Content.GetContentDownloadInfo",
            "Content.GetContentStreamingInfo", "Content.Summary", "Content.LastViewed", "Content.RecentlyCreated",
            "Search.Query", "Episodes.GetEpisodeInfo", "Episodes.RemoveFavoriteEpisode", "Subscriptions.Subscribe",
            "Subscriptions.Unsubscribe", "Notifications.AddNotification", "Notifications.GetNotifications",
            "Notifications.RemoveNotification", "Experience.PostAction", "Events.PostEvent", "Email.SendEmail",
            "Collections.GetCollections", "Collections.GetCollectionsSharedWithCurrentUser",
            "Collections.GetCollection", "Collections.AddCollection", "Collections.UpdateCollection",
            "Collections.DeleteCollection", "Collections.AddContent", "Collections.RemoveContent",
            "Collections.SortCollection", "Collections.RemoveSharedCollection", "Collections.GetShares",
            "Collections.SearchUsersForShare", "Collections.SearchGroupsForShare", "Collections.AddShare",
            "Collections.UpdateShare", "Collections.RemoveShare", "KeyValues.GetAll", "KeyValues.Get",
            "KeyValues.Find", "KeyValues.Set", "KeyValues.Delete", "Notes.GetNotes", "Notes.AddNote",
            "Notes.EditNote", "Notes.DeleteNote", "Notes.Updates", "MFA.SetupSMS", "MFA.SendSMS", "MFA.VerifySMS"));

    private final DataSet data;
    private final State state;
    private String token, deviceId, base; // of the request being answered

    XmlApi(DataSet data, State state) {
        this.data = data;
        this.state = state;
    }

    /** The answer to an action, or null if the action is not one of the API's. */
    String handle(String fullAction, Map<String, String> p, String base) {
        String action = fullAction.startsWith("Zenveria.") ? fullAction.substring("Zenveria.".length()) : fullAction;
        if (!ACTIONS.contains(action)) return null;
        state.record(fullAction, p);
        this.token = p.get("token");
        this.base = base;
        switch (action) {
            case "Authentication.GetToken":
                return getToken(p);
            case "Service.GetStatus":
                return ok("");
            case "ContentSources.ExtendAuthenticationSession":
                return extendSession(p);
            default:
                break;
        }
        String deviceId = state.deviceOf(p.get("token"));
        if (deviceId == null) return fail(ERR_TOKEN, "Invalid token");
        this.deviceId = deviceId;
        State.Device device = state.device(deviceId);
        String account = value(p, "user_context");
        switch (action) {
            case "Authentication.SendLoginEmail":
                return required(p, "email") ? ok("") : missing("email");
            case "ContentSources.GetContentSources":
                return ok(contentSources(device, base));
            case "ContentSources.AddContentSource": {
                String code = value(p, "code").trim().toUpperCase(Locale.US);
                if (!data.companyCode.equalsIgnoreCase(code) && !data.codeVariants.containsKey(code)) {
                    return fail(ERR_CODE, "Unknown company code");
                }
                device.sources.add(data.sourceSlug);
                device.setup = data.codeVariants.getOrDefault(code, new java.util.HashMap<>());
                return ok(contentSources(device, base));
            }
            case "ContentSources.GetAssociationCode": {
                String code = String.format("%06d", Math.floorMod(state.newId().hashCode(), 1000000));
                state.associationCodes.put(code, "Pending");
                state.associationDevices.put(code, deviceId);
                return ok(el("code", "value", code));
            }
            case "ContentSources.PollAssociationCode":
                return ok(el("associationCode", "status",
                        state.associationCodes.getOrDefault(value(p, "associationCode"), "Expired")));
            case "ContentSources.BindUser":
                return bindUser(deviceId, device, p);
            case "ContentSources.AuthenticateUserForSource":
                return authenticateUser(deviceId, device, p);
            case "ContentSources.SetUserAuthenticationForSource":
                return setPin(deviceId, device, account, p);
            case "ContentSources.GetBoundUsers": {
                StringBuilder sb = new StringBuilder(open("contentSource", "slug", data.sourceSlug));
                for (String bound : device.bound) sb.append(userEl(data.users.get(bound), deviceId, device));
                return ok(sb.append("</contentSource>").toString());
            }
            case "ContentSources.UnbindUser":
                device.bound.remove(value(p, "accountName"));
                state.refreshTokens.values().removeIf(v -> v[0].equals(deviceId) && v[1].equals(value(p, "accountName")));
                return ok("");
            case "ContentSources.AuthenticateDeviceForSource": {
                DataSet.User u = data.users.get(value(p, "username"));
                return u != null && u.password.equals(value(p, "password"))
                        ? ok("") : fail(ERR_CREDENTIALS, "Invalid account name or password");
            }
            case "ContentSources.GetCredentials":
                if (!device.bound.contains(account)) return fail(ERR_NO_BINDING, "No user binding");
                return ok(el("credentials", "accessToken", "cred-" + account + "-" + state.newId(),
                        "environmentId", "standin"));
            case "Content.GetItem": {
                if (unbound(device, account)) return fail(ERR_NO_BINDING, "No user binding");
                DataSet.Item it = data.items.get(value(p, "slug"));
                if (it == null) return fail(ERR_NOT_FOUND, "No item " + value(p, "slug"));
                StringBuilder sb = new StringBuilder();
                item(sb, it, base, true);
                return ok(sb.toString());
            }
            case "Content.GetContentDownloadInfo":
            case "Content.GetContentStreamingInfo":
                return contentInfo(device, account, p, base);
            case "Content.Updates": {
                StringBuilder sb = new StringBuilder(open("updates", "revisionId", CONTENT_REVISION));
                if (!CONTENT_REVISION.equals(value(p, "revisionId"))) {
                    for (DataSet.Item it : data.items.values()) {
                        if (it.isChannel()) sb.append(el("channel", "slug", it.slug));
                    }
                }
                return ok(sb.append("</updates>").toString());
            }
            case "Content.Summary": {
                int channels = 0, files = 0;
                for (DataSet.Item it : data.items.values()) {
                    if (it == data.root) continue;
                    if (it.isChannel()) channels++; else files++;
                }
                return ok(el("summary", "channelCount", channels, "fileCount", files));
            }
            case "Content.LastViewed": {
                List<DataSet.Item> list = new ArrayList<>();
                for (String slug : state.lastViewed.getOrDefault(account, new ArrayList<>())) list.add(data.items.get(slug));
                return ok(itemList("content", list, base));
            }
            case "Content.RecentlyCreated": {
                List<DataSet.Item> list = new ArrayList<>();
                for (DataSet.Item it : data.items.values()) if (!it.isChannel()) list.add(it);
                list.sort(Comparator.comparing((DataSet.Item it) -> it.created).reversed());
                return ok(itemList("content", list, base));
            }
            case "Search.Query": {
                List<DataSet.Item> found = search(value(p, "term"), "true".equals(p.get("includeChannels")));
                int offset = Math.min(found.size(), Math.max(0, number(p.get("offset"), 0)));
                int limit = number(p.get("limit"), 100);
                return ok(itemList("searchResults", found.subList(offset, Math.min(found.size(), offset + limit)), base));
            }
            case "Episodes.GetEpisodeInfo": {
                if (unbound(device, account)) return fail(ERR_NO_BINDING, "No user binding");
                DataSet.Item it = data.items.get(value(p, "episodeSlug"));
                if (it == null || it.isChannel()) return fail(ERR_NOT_FOUND, "No item " + value(p, "episodeSlug"));
                StringBuilder sb = new StringBuilder("<episodeResponse status=\"ok\">");
                item(sb, it, base, false);
                return ok(sb.append("</episodeResponse>").toString());
            }
            case "Episodes.RemoveFavoriteEpisode":
                return ok("");
            case "Subscriptions.Subscribe":
                if (!required(p, "slug")) return missing("slug");
                state.subscriptions.computeIfAbsent(account, k -> new LinkedHashSet<>()).add(value(p, "slug"));
                return ok("");
            case "Subscriptions.Unsubscribe":
                state.subscriptions.getOrDefault(account, new HashSet<>()).remove(value(p, "slug"));
                return ok("");
            case "Notifications.AddNotification":
                return addNotification(account, p);
            case "Notifications.GetNotifications": {
                StringBuilder sb = new StringBuilder("<notifications>");
                for (State.Notification n : state.notifications.values()) {
                    if (n.account.equals(account) && (!required(p, "channel_slug") || n.channelSlug.equals(p.get("channel_slug")))) {
                        sb.append(el("notification", "slug", n.slug, "channelSlug", n.channelSlug, "type", n.type));
                    }
                }
                return ok(sb.append("</notifications>").toString());
            }
            case "Notifications.RemoveNotification":
                return state.notifications.remove(value(p, "slug")) != null ? ok("") : fail(ERR_NOT_FOUND, "No notification");
            case "Experience.PostAction": {
                DataSet.Item it = data.items.get(value(p, "slug"));
                if (it != null && !it.isChannel()) {
                    List<String> viewed = state.lastViewed.computeIfAbsent(account, k -> new ArrayList<>());
                    viewed.remove(it.slug);
                    viewed.add(0, it.slug);
                }
                return ok("");
            }
            case "Events.PostEvent":
                return required(p, "key") ? ok("") : missing("key");
            case "Email.SendEmail":
                return required(p, "to") ? ok("") : missing("to");
            case "KeyValues.GetAll":
                return ok(keyValues(state.keyValuesOf(account), ""));
            case "KeyValues.Get": {
                String value = state.keyValuesOf(account).get(value(p, "key"));
                if (value == null) return fail(ERR_NOT_FOUND, "No key " + value(p, "key"));
                return ok("<keyValues>" + el("keyValue", "key", value(p, "key"), "value", value) + "</keyValues>");
            }
            case "KeyValues.Find":
                return ok(keyValues(state.keyValuesOf(account), value(p, "keyPrefix")));
            case "KeyValues.Set":
                if (!required(p, "key")) return missing("key");
                state.keyValuesOf(account).put(value(p, "key"), value(p, "value"));
                return ok("<keyValues>" + el("keyValue", "key", value(p, "key"), "value", value(p, "value")) + "</keyValues>");
            case "KeyValues.Delete":
                return state.keyValuesOf(account).remove(value(p, "key")) != null ? ok("") : fail(ERR_NOT_FOUND, "No key " + value(p, "key"));
            case "MFA.SetupSMS":
                if (!required(p, "phoneNumber")) return missing("phoneNumber");
                state.phones.put(account, value(p, "phoneNumber"));
                return ok(newSms(account));
            case "MFA.SendSMS":
                if (!state.phones.containsKey(account)) return fail(ERR_PARAMETER, "No phone number set up");
                return ok(newSms(account));
            case "MFA.VerifySMS":
                if (!account.equals(state.smsIds.get(value(p, "smsId"))) || !data.smsCode.equals(value(p, "code"))) {
                    return fail(ERR_SMS_CODE, "Invalid SMS code");
                }
                state.smsIds.remove(value(p, "smsId"));
                state.sessions.add(token + " " + account);
                return ok("");
            default:
                break;
        }
        if (action.startsWith("Collections.")) return collections(action, account, p, base);
        if (action.startsWith("Notes.")) return notes(action, account, p);
        return null;
    }

    // ---- authentication

    private String getToken(Map<String, String> p) {
        if (!required(p, "thirdPartyUserId")) return missing("thirdPartyUserId");
        String token = state.newToken(value(p, "thirdPartyUserId"));
        return ok("<token id=\"" + esc(state.newId()) + "\">" + esc(token) + "</token>");
    }

    private String bindUser(String deviceId, State.Device device, Map<String, String> p) {
        if (!data.sourceSlug.equals(p.get("source"))) return fail(ERR_NOT_FOUND, "Unknown content source");
        DataSet.User u = data.users.get(value(p, "accountName"));
        if (u == null || !u.password.equals(value(p, "password"))) {
            return fail(ERR_CREDENTIALS, "Invalid account name or password");
        }
        String pin = value(p, "pin");
        if (!pin.isEmpty()) {
            String set = state.pins.get(u.accountName);
            if (set != null && !set.equals(pin)) return fail(ERR_PIN, "Invalid PIN");
            state.pins.put(u.accountName, pin);
        }
        device.bound.add(u.accountName);
        state.sessions.add(token + " " + u.accountName);
        return ok(userEl(u, deviceId, device));
    }

    /**
     * The web pages of the sign-in by association code (/link: code) and by URL (/signin?device=ID): a user's
     * account name and password posted there bind the user to the device; the sign-in page then hands the app
     * the bound user (a redirect to mfly://control/getboundusers?target=ACCOUNT). Returns {status, location or html}.
     */
    String[] webSignIn(String path, Map<String, String> p) {
        DataSet.User u = data.users.get(value(p, "accountName"));
        String device = path.equals("/link") ? state.associationDevices.get(value(p, "code")) : p.get("device");
        boolean form = !p.containsKey("accountName");
        if (form || device == null || u == null || !u.password.equals(value(p, "password"))) {
            return new String[]{"200", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign in</title></head>"
                    + "<body><form method=\"post\">" + (form ? "" : "<p>Invalid sign-in</p>")
                    + (path.equals("/link") ? "<input name=\"code\">" : "")
                    + "<input name=\"accountName\"><input name=\"password\" type=\"password\">"
                    + "<button>Sign in</button></form></body></html>"};
        }
        state.device(device).bound.add(u.accountName);
        if (path.equals("/link")) {
            state.associationCodes.put(value(p, "code"), "Linked");
            return new String[]{"200", "<!DOCTYPE html><html><body><p>Linked</p></body></html>"};
        }
        return new String[]{"302", "mfly://control/getboundusers?target=" + u.accountName};
    }

    private String authenticateUser(String deviceId, State.Device device, Map<String, String> p) {
        DataSet.User u = data.users.get(value(p, "accountName"));
        if (u == null) return fail(ERR_CREDENTIALS, "Invalid account name or password");
        if (!device.bound.contains(u.accountName)) return fail(ERR_NO_BINDING, "No user binding");
        if (p.containsKey("pin")) {
            if (!value(p, "pin").equals(state.pins.get(u.accountName))) return fail(ERR_PIN, "Invalid PIN");
        } else if (!u.password.equals(value(p, "password"))) {
            return fail(ERR_CREDENTIALS, "Invalid account name or password");
        }
        state.sessions.add(token + " " + u.accountName);
        return ok(userEl(u, deviceId, device));
    }

    private String setPin(String deviceId, State.Device device, String account, Map<String, String> p) {
        DataSet.User u = data.users.get(account);
        if (u == null || !device.bound.contains(account)) return fail(ERR_NO_BINDING, "No user binding");
        if (!required(p, "pin")) return missing("pin");
        state.pins.put(account, value(p, "pin"));
        state.sessions.add(token + " " + account);
        return ok(userEl(u, deviceId, device));
    }

    private String extendSession(Map<String, String> p) {
        String[] owner = state.refreshTokens.get(value(p, "refreshToken"));
        if (owner == null || !owner[1].equals(value(p, "user_context"))) {
            return fail(ERR_SESSION, "Authentication session expired");
        }
        return ok(userEl(data.users.get(owner[1]), owner[0], state.device(owner[0])));
    }

    private String userEl(DataSet.User u, String deviceId, State.Device device) {
        String refreshToken = null;
        for (Map.Entry<String, String[]> e : state.refreshTokens.entrySet()) {
            if (e.getValue()[0].equals(deviceId) && e.getValue()[1].equals(u.accountName)) refreshToken = e.getKey();
        }
        if (refreshToken == null) {
            refreshToken = "rt-" + state.newId();
            state.refreshTokens.put(refreshToken, new String[]{deviceId, u.accountName});
        }
        boolean hasPin = state.pins.containsKey(u.accountName);
        boolean pinModel = hasPin || "true".equals(device.setup.get("pinRequired"));
        boolean mfa = "SMS".equals(device.setup.get("mfa"));
        boolean isDefault = !device.bound.isEmpty() && device.bound.iterator().next().equals(u.accountName);
        return open("user", "accountName", u.accountName, "displayName", u.displayName, "emailAddress", u.email,
                "id", u.id, "slug", u.id, "default", isDefault,
                "authenticated", state.sessions.contains(token + " " + u.accountName),
                "requiresAuthentication", pinModel || mfa,
                "authenticationModel", mfa ? "MFA" : pinModel ? "pin" : "UsernamePassword", "refreshToken", refreshToken,
                "offlineExpirationDuration", device.setup.getOrDefault("offlineExpirationDuration", "10080"),
                "pinSet", hasPin, "role", "user")
                + "<additionalFields><department>Field</department></additionalFields>"
                + "<availableMFATypes><type>SMS</type></availableMFATypes>" + servicesEl(u) + "</user>";
    }

    /** The external service the user can link, active once linked on its page (/service). */
    private String servicesEl(DataSet.User u) {
        if (u.service == null) return "";
        String page = base + "/service?accountName=" + u.accountName + "&service=" + u.service.replace(' ', '+');
        return "<services>" + open("service", "name", u.service, "imageUrl", fileUrl(base, "thumb.png"),
                "status", state.linkedServices.contains(u.accountName + " " + u.service) ? "active" : "inactive")
                + el("activationMethod", "type", "url", "activationUrl", page + "&link=true",
                "deactivationUrl", page + "&link=false") + "</service></services>";
    }

    /** The page of an external service where a user links it to the account, or unlinks it. */
    String[] webService(Map<String, String> p) {
        String linked = value(p, "accountName") + " " + value(p, "service");
        if ("true".equals(value(p, "link"))) state.linkedServices.add(linked);
        else state.linkedServices.remove(linked);
        return new String[]{"200", "<!DOCTYPE html><html><body><p>" + esc(value(p, "service"))
                + ("true".equals(value(p, "link")) ? " linked" : " unlinked") + "</p></body></html>"};
    }

    private boolean unbound(State.Device device, String account) {
        return data.users.containsKey(account) && !device.bound.contains(account);
    }

    /** Colours as the app reads them: "red green blue alpha" (0 to 1), "#RRGGBB" for the top bar's text only. */
    private String contentSources(State.Device device, String base) {
        if (!device.sources.contains(data.sourceSlug)) return "<contentSources></contentSources>";
        StringBuilder bindings = new StringBuilder();
        for (String type : device.setup.getOrDefault("binding", data.binding).split(",")) {
            bindings.append(el("bindingMethod", "type", type, "url", "Url".equals(type)
                    ? base + "/signin?device=" + deviceId : "AssociationCode".equals(type) ? base + "/link" : null));
        }
        String termsOfUse = device.setup.get("termsOfUseUrl");
        return "<contentSources>"
                + open("contentSource", "slug", data.sourceSlug, "name", data.sourceTitle, "title", data.sourceTitle,
                "description", data.sourceDescription, "provider", data.sourceProvider,
                "mcode", device.setup.getOrDefault("code", data.companyCode),
                "code", data.companyCode, "imageUrl", fileUrl(base, data.sourceImage),
                "requiresAuthentication", true, "allowsUnboundUsers", "true".equals(device.setup.get("allowsUnboundUsers")), "supportsUserBindings", true,
                "usernameRequired", true, "passwordRequired", true, "passwordEncryptionRequired", false,
                "isSearchable", true, "requiresSSL", false, "supportsRatings", false, "supportsFavorites", true,
                "supportsSubscriptions", true, "supportsExperiences", true, "contentCachingAllowed", true,
                "supportsCollections", true, "supportsSharedCollections", true,
                "supportsSharedCollectionsPublic", true, "supportsSharedCollectionsPassword", true,
                "supportsSharedCollectionsPermissions", true, "supportsNotes", true,
                "manageAccountUrl", base + "/files/weblink.html", "registerAccountUrl", base + "/files/weblink.html",
                "contactSupport", "support@standin.example", "disableScreenshots", false,
                "allowEmailLinksToCollectionItems", true, "supportsLayoutDesigner", true, "locked", false)
                + bindings
                + el("defaultDeviceSettings", "showSyncStatus", "on", "androidTabletDefaultView", "grid",
                "androidPhoneDefaultView", "list", "autoDownloadOverCellularMaxSizeMB", 50)
                + el("newBanners", "show", true, "activeForDays", 7, "textColor", "1 1 1 1",
                "backgroundColor", "0.16 0.44 0.59 1", "text", "New")
                + el("secondScreen", "defaultContentUrl", fileUrl(base, "interactive.zip"))
                + el("dynamicDeviceSettings", "topBannerFontColor", "#FFFFFF",
                "loginText", "Sign in to " + data.sourceTitle, "promptForCustomSource", device.setup.getOrDefault("promptForCustomSource", "no"),
                "addContentSourceMethodAtRoot", "no", "showRichAnnotations", "yes",
                "termsOfUseUrl", termsOfUse == null ? null : fileUrl(base, termsOfUse),
                "androidNotifyUpgradeIfVersionLessThan", device.setup.get("androidNotifyUpgradeIfVersionLessThan"))
                + (device.setup.get("watermark") == null ? "" : el("overlayWatermark", "watermarkText",
                device.setup.get("watermark"), "align", "center", "textColor", "1 0 0 0.75", "document", true, "video", true))
                + el("AndroidTopBar", "textColor", "#FFFFFF")
                + el("androidTopBanner", "channelTitle", "yes")
                + el("statusLabel", "name", "New", "labelColor", "0.16 0.44 0.59 1")
                + el("images", "baseUrl", base + "/images/")
                + el("notification", "type", "email")
                + el("autoDownloadSettings", "images", true, "media", false, "documents", false)
                + "<features>DisableDRM</features></contentSource></contentSources>";
    }

    // ---- content

    private String contentInfo(State.Device device, String account, Map<String, String> p, String base) {
        if ("SSI".equals(p.get("identityMode"))) {
            if (!state.accessTokens.containsKey(account)) return fail(ERR_NO_BINDING, "No user binding");
        } else if (unbound(device, account)) {
            return fail(ERR_NO_BINDING, "No user binding");
        }
        DataSet.Item it = data.items.get(value(p, "slug"));
        if (it == null || it.isChannel()) return fail(ERR_NOT_FOUND, "No item " + value(p, "slug"));
        StringBuilder sb = new StringBuilder();
        item(sb, it, base, false);
        return ok(sb.toString());
    }

    List<DataSet.Item> search(String term, boolean includeChannels) {
        List<DataSet.Item> found = new ArrayList<>();
        List<String> words = new ArrayList<>();
        for (String w : term.toLowerCase(Locale.US).split("[,\\s]+")) if (!w.isEmpty()) words.add(w);
        for (DataSet.Item it : data.items.values()) {
            if (it == data.root || (it.isChannel() && !includeChannels) || words.isEmpty()) continue;
            String text = String.join(" ", it.kind, it.title, it.description, it.keywords,
                    String.valueOf(it.docType), String.valueOf(it.mediaType)).toLowerCase(Locale.US);
            boolean all = true;
            for (String w : words) {
                // filters come as key:value pairs; the value is looked for
                String v = w.contains(":") ? w.substring(w.indexOf(':') + 1) : w;
                if (!text.contains(v)) all = false;
            }
            if (all) found.add(it);
        }
        return found;
    }

    private String itemList(String tag, List<DataSet.Item> list, String base) {
        StringBuilder sb = new StringBuilder("<" + tag + ">");
        for (DataSet.Item it : list) item(sb, it, base, false);
        return sb.append("</").append(tag).append('>').toString();
    }

    /** A channel, document or episode element; a channel holds its children only when withChildren. */
    void item(StringBuilder sb, DataSet.Item it, String base, boolean withChildren) {
        List<Object> a = new ArrayList<>(Arrays.asList("slug", it.slug, "title", it.title, "name", it.title,
                "description", it.description, "keywords", it.keywords, "imageUrl", imageUrl(it, base),
                "created", it.created, "modified", it.created, "versionHash", "v1-" + it.slug));
        if (it.isChannel()) {
            a.addAll(Arrays.asList("channelCount", it.count("channel"), "episodeCount", it.count("episode"),
                    "documentCount", it.count("document"), "viewHint", "channel", "listViewHint", "list",
                    "canAddFiles", it.canAddFiles, "canAddFolders", false,
                    "isSearchFolder", it.searchFolderTerm != null ? true : null, "searchFolderTerm", it.searchFolderTerm));
        } else {
            a.addAll(Arrays.asList("url", itemUrl(it, base), "published", it.created, "mimeType", mimeType(it),
                    "filename", it.file, "fileSize", it.file == null ? null : data.fileSize(it.file),
                    "canShare", true, "canAccessAssetOffline", true, "canDownloadAsset", it.file != null,
                    "canBeUsedForAssembly", false, "canCopy", false, "canDelete", false, "favoriteType", "None",
                    "assetState", "ready", "shareLinkUrl", base + "/share/item-" + it.slug));
            if ("document".equals(it.kind)) {
                a.addAll(Arrays.asList("docType", it.docType, "pages", it.pages, "loadUrlInApps", it.link != null));
            } else {
                a.addAll(Arrays.asList("mediaType", it.mediaType, "deliveryModel", "ondemand", "duration", it.duration,
                        "storyboardUrl", it.storyboard == null ? null : fileUrl(base, it.storyboard)));
            }
        }
        sb.append(open(it.kind, a.toArray()));
        sb.append("<metadata>").append(textEl("title", it.title)).append(textEl("description", it.description))
                .append(textEl("keywords", it.keywords)).append("</metadata>");
        List<DataSet.Item> ancestors = it.ancestors();
        if (!ancestors.isEmpty()) {
            sb.append("<hierarchy>");
            for (DataSet.Item p : ancestors) sb.append(el("item", "slug", p.slug, "name", p.title, "autoStart", false));
            sb.append("</hierarchy>");
        }
        if ("document".equals(it.kind) && it.file != null) {
            sb.append(el("format", "docType", it.docType, "url", fileUrl(base, it.file)));
        } else if ("episode".equals(it.kind)) {
            boolean video = "Video".equals(it.mediaType);
            sb.append(el("media", "url", fileUrl(base, it.file), "bitRate", it.bitRate, "containerType", "MP4",
                    "contentType", video ? "video/mp4" : "audio/mp4", "audioCodec", "aac",
                    "videoCodec", video ? "h264" : null, "width", video ? it.width : "0",
                    "height", video ? it.height : "0", "frameRate", video ? it.frameRate : "0",
                    "fileSize", data.fileSize(it.file), "duration", it.duration, "mediaHash", "h-" + it.slug));
        }
        for (String slug : it.supportingItems) {
            DataSet.Item s = data.items.get(slug);
            sb.append(el("supportingItem", "slug", s.slug, "itemType", s.kind, "title", s.title,
                    "url", itemUrl(s, base), "imageUrl", imageUrl(s, base)));
        }
        if (it.isChannel() && withChildren) {
            for (DataSet.Item c : it.children) item(sb, c, base, false);
        }
        sb.append("</").append(it.kind).append('>');
    }

    static String fileUrl(String base, String file) {
        return file == null ? null : base + "/files/" + file;
    }

    static String itemUrl(DataSet.Item it, String base) {
        return fileUrl(base, it.link != null ? it.link : it.file);
    }

    static String imageUrl(DataSet.Item it, String base) {
        if (it.image != null) return fileUrl(base, it.image);
        return fileUrl(base, "image".equals(it.docType) ? it.file : "thumb.png");
    }

    static String mimeType(DataSet.Item it) {
        String type = StandinServer.contentType(it.link != null ? it.link : it.file);
        return type.contains(";") ? type.substring(0, type.indexOf(';')) : type;
    }

    // ---- collections and shares

    private String collections(String action, String account, Map<String, String> p, String base) {
        State.Collection c = state.collections.get(value(p, p.containsKey("collectionSlug") ? "collectionSlug" : "slug"));
        boolean own = c != null && c.owner.equals(account);
        switch (action) {
            case "Collections.GetCollections": {
                StringBuilder sb = new StringBuilder("<collections>");
                for (State.Collection col : state.collections.values()) {
                    if (col.owner.equals(account)) sb.append(collectionEl(col, null, true));
                }
                return ok(sb.append("</collections>").toString());
            }
            case "Collections.GetCollectionsSharedWithCurrentUser": {
                StringBuilder sb = new StringBuilder("<collections>");
                for (State.Collection col : state.collections.values()) {
                    if (sharedWith(col, account)) sb.append(collectionEl(col, displayName(col.owner), true));
                }
                return ok(sb.append("</collections>").toString());
            }
            case "Collections.GetCollection": {
                if (c == null || !(own || sharedWith(c, account))) return fail(ERR_NOT_FOUND, "No collection");
                StringBuilder sb = new StringBuilder(collectionEl(c, own ? null : displayName(c.owner), false));
                for (String slug : c.items) {
                    DataSet.Item it = data.items.get(slug);
                    sb.append(el(it != null && "episode".equals(it.kind) ? "episode" : "document", "slug", slug));
                }
                return ok(sb.append("</collection>").toString());
            }
            case "Collections.AddCollection": {
                if (!required(p, "name")) return missing("name");
                State.Collection col = new State.Collection();
                col.slug = "col-" + state.newId();
                col.name = value(p, "name");
                col.owner = account;
                col.created = State.now();
                col.modified = col.created;
                state.collections.put(col.slug, col);
                return ok(collectionEl(col, null, true));
            }
            case "Collections.RemoveSharedCollection":
                if (c == null || !sharedWith(c, account)) return fail(ERR_NOT_FOUND, "No collection");
                c.removedBy.add(account);
                return ok("");
            case "Collections.SearchUsersForShare": {
                StringBuilder sb = new StringBuilder("<users>");
                String term = value(p, "term").toLowerCase(Locale.US);
                for (DataSet.User u : data.users.values()) {
                    String text = (u.accountName + " " + u.displayName + " " + u.email).toLowerCase(Locale.US);
                    if (!u.accountName.equals(account) && text.contains(term)) {
                        sb.append(el("user", "id", u.id, "accountName", u.accountName, "emailAddress", u.email,
                                "displayName", u.displayName));
                    }
                }
                return ok(sb.append("</users>").toString());
            }
            case "Collections.SearchGroupsForShare": {
                StringBuilder sb = new StringBuilder("<groups>");
                for (DataSet.Group g : data.groups.values()) {
                    if (g.name.toLowerCase(Locale.US).contains(value(p, "term").toLowerCase(Locale.US))) {
                        sb.append(el("group", "id", g.id, "name", g.name));
                    }
                }
                return ok(sb.append("</groups>").toString());
            }
            default:
                break;
        }
        if (!own) return fail(ERR_NOT_FOUND, "No collection");
        switch (action) {
            case "Collections.UpdateCollection":
                if (!required(p, "name")) return missing("name");
                c.name = value(p, "name");
                c.modified = State.now();
                return ok(collectionEl(c, null, true));
            case "Collections.DeleteCollection":
                state.collections.remove(c.slug);
                state.shares.values().removeIf(s -> s.collection.equals(c.slug));
                return ok("");
            case "Collections.AddContent":
                if (!data.items.containsKey(value(p, "contentSlug"))) return fail(ERR_NOT_FOUND, "No item");
                if (!c.items.contains(value(p, "contentSlug"))) c.items.add(value(p, "contentSlug"));
                c.modified = State.now();
                return ok("");
            case "Collections.RemoveContent":
                c.items.remove(value(p, "contentSlug"));
                c.modified = State.now();
                return ok("");
            case "Collections.SortCollection": {
                List<String> order = new ArrayList<>(Arrays.asList(value(p, "contentSlugs").split(",")));
                if (!new HashSet<>(order).equals(new HashSet<>(c.items))) {
                    return fail(ERR_PARAMETER, "contentSlugs must list the items of the collection");
                }
                c.items.clear();
                c.items.addAll(order);
                c.modified = State.now();
                return ok("");
            }
            case "Collections.GetShares": {
                StringBuilder sb = new StringBuilder("<shares>");
                for (State.Share s : state.shares.values()) {
                    if (s.collection.equals(c.slug)) sb.append(shareEl(s, base));
                }
                return ok(sb.append("</shares>").toString());
            }
            case "Collections.AddShare":
            case "Collections.UpdateShare":
                return putShare(action, c, account, p, base);
            case "Collections.RemoveShare": {
                State.Share s = state.shares.get(value(p, "collectionShareSlug"));
                if (s == null || !s.collection.equals(c.slug)) return fail(ERR_NOT_FOUND, "No share");
                state.shares.remove(s.slug);
                state.accessTokens.values().removeIf(v -> v.equals(s.slug));
                return ok("");
            }
            default:
                return null;
        }
    }

    private String putShare(String action, State.Collection c, String account, Map<String, String> p, String base) {
        State.Share s;
        if ("Collections.UpdateShare".equals(action)) {
            s = state.shares.get(value(p, "collectionShareSlug"));
            if (s == null || !s.collection.equals(c.slug)) return fail(ERR_NOT_FOUND, "No share");
        } else {
            s = new State.Share();
        }
        String access = value(p, "access");
        if (!required(p, "name")) return missing("name");
        if (!Arrays.asList("public", "password", "permissions").contains(access)) {
            return fail(ERR_PARAMETER, "access must be public, password or permissions");
        }
        if ("password".equals(access) && !required(p, "password") && s.password == null) return missing("password");
        List<String> userIds = csv(value(p, "userIds")), groupIds = csv(value(p, "groupIds"));
        if ("permissions".equals(access) && userIds.isEmpty() && groupIds.isEmpty()) {
            return fail(ERR_PARAMETER, "A permission share needs users or groups");
        }
        if (s.slug == null) {
            s.slug = "share-" + state.newId();
            s.collection = c.slug;
            s.owner = account;
            state.shares.put(s.slug, s);
        }
        s.name = value(p, "name");
        s.access = access;
        if (required(p, "password")) s.password = value(p, "password");
        s.expiration = p.get("expiration");
        s.message = p.get("message");
        s.userIds = userIds;
        s.groupIds = groupIds;
        c.removedBy.clear();
        return ok(el("share", "slug", s.slug, "url", base + "/share/" + s.slug));
    }

    boolean sharedWith(State.Collection c, String account) {
        DataSet.User u = data.users.get(account);
        if (u == null || c.owner.equals(account) || c.removedBy.contains(account)) return false;
        for (State.Share s : state.shares.values()) {
            if (!s.collection.equals(c.slug) || !"permissions".equals(s.access)) continue;
            if (s.userIds.contains(u.id)) return true;
            for (String g : s.groupIds) {
                DataSet.Group group = data.groups.get(g);
                if (group != null && group.members.contains(account)) return true;
            }
        }
        return false;
    }

    int shareCount(State.Collection c) {
        int n = 0;
        for (State.Share s : state.shares.values()) if (s.collection.equals(c.slug)) n++;
        return n;
    }

    private String collectionEl(State.Collection c, String sharedBy, boolean close) {
        String s = open("collection", "slug", c.slug, "name", c.name, "itemCount", c.items.size(),
                "shareCount", shareCount(c), "created", c.created, "modified", c.modified, "message", c.message,
                "sharedBy", sharedBy, "canShareWithEmail", true, "canShareWithInApp", true);
        return close ? s.substring(0, s.length() - 1) + "/>" : s;
    }

    private String shareEl(State.Share s, String base) {
        StringBuilder sb = new StringBuilder(open("share", "slug", s.slug, "name", s.name, "expiration", s.expiration,
                "message", s.message, "access", s.access, "url", base + "/share/" + s.slug));
        if (!"permissions".equals(s.access)) return sb.append("</share>").toString();
        sb.append("<permissions>");
        for (DataSet.User u : data.users.values()) {
            if (s.userIds.contains(u.id)) {
                sb.append(el("permission", "type", "user", "id", u.id, "name", u.accountName,
                        "accountName", u.accountName, "displayName", u.displayName, "emailAddress", u.email));
            }
        }
        for (String g : s.groupIds) {
            DataSet.Group group = data.groups.get(g);
            if (group != null) {
                sb.append(el("permission", "type", "group", "id", group.id, "name", group.name,
                        "accountName", group.name, "displayName", group.name));
            }
        }
        return sb.append("</permissions></share>").toString();
    }

    private String displayName(String account) {
        DataSet.User u = data.users.get(account);
        return u == null ? account : u.displayName;
    }

    // ---- notifications, key/values, notes, MFA

    private String addNotification(String account, Map<String, String> p) {
        if (!required(p, "channelSlug")) return missing("channelSlug");
        State.Notification found = null;
        for (State.Notification n : state.notifications.values()) {
            if (n.account.equals(account) && n.channelSlug.equals(p.get("channelSlug"))) found = n;
        }
        if (found == null) {
            found = new State.Notification();
            found.slug = "notification-" + state.newId();
            found.account = account;
            found.channelSlug = value(p, "channelSlug");
            found.type = p.getOrDefault("type", "email");
            state.notifications.put(found.slug, found);
        }
        return ok(el("notification", "slug", found.slug, "channelSlug", found.channelSlug, "type", found.type));
    }

    private static String keyValues(Map<String, String> map, String prefix) {
        StringBuilder sb = new StringBuilder("<keyValues>");
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (e.getKey().startsWith(prefix)) sb.append(el("keyValue", "key", e.getKey(), "value", e.getValue()));
        }
        return sb.append("</keyValues>").toString();
    }

    private String notes(String action, String account, Map<String, String> p) {
        switch (action) {
            case "Notes.GetNotes": {
                StringBuilder sb = new StringBuilder("<notes>");
                for (State.Note n : state.notes.values()) {
                    if (n.account.equals(account) && n.itemSlug.equals(p.get("slug")) && !n.deleted) sb.append(noteEl(n));
                }
                return ok(sb.append("</notes>").toString());
            }
            case "Notes.AddNote": {
                if (!data.items.containsKey(value(p, "slug"))) return fail(ERR_NOT_FOUND, "No item");
                if (!required(p, "noteText")) return missing("noteText");
                State.Note n = new State.Note();
                n.slug = "note-" + state.newId();
                n.itemSlug = value(p, "slug");
                n.account = account;
                n.text = value(p, "noteText");
                n.created = State.now();
                n.modified = n.created;
                n.revision = ++state.notesRevision;
                state.notes.put(n.slug, n);
                return ok("<notes>" + noteEl(n) + "</notes>");
            }
            case "Notes.EditNote":
            case "Notes.DeleteNote": {
                State.Note n = state.notes.get(value(p, "slug"));
                if (n == null || !n.account.equals(account) || n.deleted) return fail(ERR_NOT_FOUND, "No note");
                if ("Notes.EditNote".equals(action)) {
                    if (!required(p, "noteText")) return missing("noteText");
                    n.text = value(p, "noteText");
                } else {
                    n.deleted = true;
                }
                n.modified = State.now();
                n.revision = ++state.notesRevision;
                return ok("<notes>" + noteEl(n) + "</notes>");
            }
            case "Notes.Updates": {
                int since = number(p.get("revisionId"), 0);
                StringBuilder sb = new StringBuilder(open("updates", "revisionId", state.notesRevision));
                Set<String> items = new LinkedHashSet<>();
                for (State.Note n : state.notes.values()) {
                    if (n.account.equals(account) && n.revision > since) items.add(n.itemSlug);
                }
                for (String slug : items) sb.append(textEl("slug", slug));
                return ok(sb.append("</updates>").toString());
            }
            default:
                return null;
        }
    }

    private String noteEl(State.Note n) {
        return open("note", "slug", n.slug, "position", 0, "created", n.created, "modified", n.modified,
                "displayName", displayName(n.account), "accountName", n.account, "deleted", n.deleted,
                "isAnnotated", false) + textEl("noteText", n.text) + "</note>";
    }

    private String newSms(String account) {
        String smsId = "sms-" + state.newId();
        state.smsIds.put(smsId, account);
        System.out.println("Stand-in: SMS code for " + account + " is " + data.smsCode);
        return el("sms", "smsId", smsId);
    }

    // ---- XML writing

    static String ok(String inner) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response status=\"ok\">" + inner + "</response>";
    }

    static String fail(int code, String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response status=\"fail\" contentType=\"text/xml\">"
                + el("err", "code", code, "message", message) + "</response>";
    }

    private static String missing(String parameter) {
        return fail(ERR_PARAMETER, "Missing parameter " + parameter);
    }

    /** A start tag with the attributes given as name, value pairs; null values are left out. */
    static String open(String name, Object... attributes) {
        StringBuilder sb = new StringBuilder("<").append(name);
        for (int i = 0; i + 1 < attributes.length; i += 2) {
            if (attributes[i + 1] != null) {
                sb.append(' ').append(attributes[i]).append("=\"").append(esc(String.valueOf(attributes[i + 1]))).append('"');
            }
        }
        return sb.append('>').toString();
    }

    static String el(String name, Object... attributes) {
        String start = open(name, attributes);
        return start.substring(0, start.length() - 1) + "/>";
    }

    static String textEl(String name, String text) {
        return "<" + name + ">" + esc(text == null ? "" : text) + "</" + name + ">";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\r", "&#13;").replace("\n", "&#10;");
    }

    static String value(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static boolean required(Map<String, String> p, String key) {
        return !value(p, key).trim().isEmpty();
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static List<String> csv(String value) {
        List<String> list = new ArrayList<>();
        for (String s : value.split(",")) if (!s.trim().isEmpty()) list.add(s.trim());
        return list;
    }
}
