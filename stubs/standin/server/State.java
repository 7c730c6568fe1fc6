/*
 * Stand-in for the Zenveria API servers: what the app writes, kept in memory so that a later read sees it
 * (devices and their tokens, added content sources, user bindings, PINs, collections, shares, notes,
 * key/values, subscriptions, notifications, association codes, SMS checks, and every request received).
 * Callers hold the lock of this object.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class State {

    static final class Device {
        final Set<String> sources = new LinkedHashSet<>();
        final Set<String> bound = new LinkedHashSet<>();     // account names bound on this device
        Map<String, String> setup = new HashMap<>();         // the company code variant it added (DataSet.codeVariants)
    }

    static final class Collection {
        String slug, name, owner, message, created, modified;
        final List<String> items = new ArrayList<>();
        final Set<String> removedBy = new LinkedHashSet<>(); // users who removed it from their shared-in list
    }

    static final class Share {
        String slug, collection, owner, name, access, password, expiration, message;
        List<String> userIds = new ArrayList<>(), groupIds = new ArrayList<>();
    }

    static final class Note {
        String slug, itemSlug, account, text, created, modified;
        boolean deleted;
        int revision;
    }

    static final class Notification {
        String slug, account, channelSlug, type;
    }

    private final SecureRandom random = new SecureRandom();
    private int counter;

    final Map<String, Device> devices = new HashMap<>();
    final Map<String, String[]> refreshTokens = new HashMap<>();        // refresh token -> {device, account}
    final Map<String, String> pins = new HashMap<>();                   // account -> PIN
    final Map<String, Collection> collections = new LinkedHashMap<>();  // by slug
    final Map<String, Share> shares = new LinkedHashMap<>();            // by slug
    final Map<String, String> accessTokens = new HashMap<>();           // share access token -> share slug
    final Map<String, Map<String, String>> keyValues = new HashMap<>(); // account -> key -> value
    final Map<String, Note> notes = new LinkedHashMap<>();              // by slug
    int notesRevision;
    final Map<String, Set<String>> subscriptions = new HashMap<>();     // account -> episode slugs
    final Map<String, Notification> notifications = new LinkedHashMap<>();
    final Map<String, List<String>> lastViewed = new HashMap<>();       // account -> item slugs, latest first
    final Map<String, String> associationCodes = new HashMap<>();       // code -> status
    final Map<String, String> associationDevices = new HashMap<>();    // code -> device that asked for it
    final Map<String, String> phones = new HashMap<>();                 // account -> phone number
    final Map<String, String> smsIds = new HashMap<>();                 // sms id -> account
    final Set<String> sessions = new HashSet<>();                       // "token account": authenticated in that session
    final Set<String> linkedServices = new HashSet<>();                 // "account service": linked on the service's page
    final Map<String, List<Map<String, String>>> requests = new HashMap<>(); // action -> parameters received

    State(DataSet data) {
        for (DataSet.User u : data.users.values()) {
            if (u.pin != null) pins.put(u.accountName, u.pin);
        }
        for (DataSet.Collection c : data.collections) {
            Collection col = new Collection();
            col.slug = c.slug;
            col.name = c.name;
            col.owner = c.owner;
            col.message = c.message;
            col.created = data.created;
            col.modified = data.created;
            col.items.addAll(c.items);
            collections.put(col.slug, col);
        }
        for (DataSet.Share s : data.shares) {
            Share share = new Share();
            share.slug = s.slug;
            share.collection = s.collection;
            share.owner = s.owner;
            share.name = s.name;
            share.access = s.access;
            share.password = s.password;
            share.message = s.message;
            share.userIds = new ArrayList<>(s.userIds);
            share.groupIds = new ArrayList<>(s.groupIds);
            shares.put(share.slug, share);
        }
    }

    /** A new token for the device: it names the device, so it still works after the server restarts. */
    String newToken(String deviceId) {
        device(deviceId);
        StringBuilder hex = new StringBuilder();
        for (byte b : deviceId.getBytes(StandardCharsets.UTF_8)) hex.append(String.format("%02x", b));
        return "tok-" + hex + "-" + newId();
    }

    /** The device a token was made for, or null if the value is no token of this server. */
    String deviceOf(String token) {
        if (token == null || !token.startsWith("tok-") || token.lastIndexOf('-') <= 4) return null;
        String hex = token.substring(4, token.lastIndexOf('-'));
        if (hex.isEmpty() || hex.length() % 2 != 0 || !hex.matches("[0-9a-f]+")) return null;
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    Device device(String deviceId) {
        return devices.computeIfAbsent(deviceId, k -> new Device());
    }

    String newId() {
        return Long.toString(++counter, 36) + Long.toString(random.nextLong() & 0xffffffffL, 36);
    }

    Map<String, String> keyValuesOf(String account) {
        return keyValues.computeIfAbsent(account, k -> new TreeMap<>());
    }

    void record(String action, Map<String, String> params) {
        requests.computeIfAbsent(action, k -> new ArrayList<>()).add(new LinkedHashMap<>(params));
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }
}
