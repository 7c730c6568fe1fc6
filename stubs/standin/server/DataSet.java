/*
 * Stand-in for the Zenveria API servers: the content data set (data/dataset.xml beside this class) that
 * StandinServer answers from. Read-only once loaded; what the app writes is kept in State.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class DataSet {

    /** A data set user of the content source. */
    static final class User {
        String id, accountName, password, pin, displayName, email;
        String service; // an external service the user can link to the account (on its page, /service)
    }

    /** A group users can share collections with. */
    static final class Group {
        String id, name;
        List<String> members = new ArrayList<>();
    }

    /** A channel, document or episode of the content tree. */
    static final class Item {
        String kind;            // channel, document, episode
        String slug, title, description, keywords, created;
        String docType, mediaType, file, link, image, storyboard;
        String pages, duration, bitRate, width, height, frameRate;
        boolean canAddFiles;    // a channel users may upload files to
        String searchFolderTerm; // a smart channel: the rule that selects its items (the app computes them)
        List<String> supportingItems = new ArrayList<>(); // slugs of the items that go with this one
        Item parent;
        final List<Item> children = new ArrayList<>();

        boolean isChannel() {
            return "channel".equals(kind);
        }

        int count(String childKind) {
            int n = 0;
            for (Item c : children) if (c.kind.equals(childKind)) n++;
            return n;
        }

        /** Ancestors from the root down to the parent. */
        List<Item> ancestors() {
            List<Item> list = new ArrayList<>();
            for (Item p = parent; p != null; p = p.parent) list.add(0, p);
            return list;
        }
    }

    /** A collection or a share of one, as the data set starts them. */
    static final class Collection {
        String slug, name, owner, message;
        List<String> items = new ArrayList<>();
    }

    static final class Share {
        String slug, collection, owner, name, access, password, message;
        List<String> userIds = new ArrayList<>(), groupIds = new ArrayList<>();
    }

    /** Another company code of the content source and what it sets up otherwise (attribute name -> value). */
    final Map<String, Map<String, String>> codeVariants = new LinkedHashMap<>(); // by upper-case code

    String companyCode, smsCode, created;
    String sourceSlug, sourceTitle, sourceDescription, sourceProvider, sourceImage, binding;
    final Map<String, User> users = new LinkedHashMap<>();          // by account name
    final Map<String, Group> groups = new LinkedHashMap<>();        // by id
    final Map<String, Item> items = new LinkedHashMap<>();          // by slug, in tree order
    final Map<String, String> files = new LinkedHashMap<>();        // file slug -> file name
    final List<Collection> collections = new ArrayList<>();
    final List<Share> shares = new ArrayList<>();
    Item root;

    static DataSet load() throws IOException {
        try (InputStream in = StandinServer.class.getResourceAsStream("data/dataset.xml")) {
            if (in == null) {
                throw new IOException("standin/server/data/dataset.xml is not on the classpath");
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Element top = factory.newDocumentBuilder().parse(in).getDocumentElement();
            DataSet data = new DataSet();
            data.read(top);
            return data;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot read the stand-in data set", e);
        }
    }

    /** The bytes of a data file, or null if there is none of that name. */
    static byte[] readFile(String name) throws IOException {
        if (!name.matches("[A-Za-z0-9][A-Za-z0-9._-]*")) return null;
        try (InputStream in = StandinServer.class.getResourceAsStream("data/" + name)) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private final Map<String, Long> sizes = new HashMap<>();

    /** Size in bytes of a data file, or 0 if there is none. */
    synchronized long fileSize(String name) {
        return sizes.computeIfAbsent(name, n -> {
            try {
                byte[] bytes = readFile(n);
                return bytes == null ? 0L : bytes.length;
            } catch (IOException e) {
                return 0L;
            }
        });
    }

    private void read(Element top) {
        companyCode = top.getAttribute("companyCode");
        smsCode = top.getAttribute("smsCode");
        created = top.getAttribute("created");
        for (Element e : children(top)) {
            switch (e.getTagName()) {
                case "contentSource":
                    readSource(e);
                    break;
                case "channel":
                    root = readItem(e, null);
                    break;
                case "file":
                    files.put(e.getAttribute("slug"), e.getAttribute("file"));
                    break;
                case "collection":
                    Collection c = new Collection();
                    c.slug = e.getAttribute("slug");
                    c.name = e.getAttribute("name");
                    c.owner = e.getAttribute("owner");
                    c.message = attr(e, "message");
                    c.items = csv(e.getAttribute("items"));
                    collections.add(c);
                    break;
                case "share":
                    Share s = new Share();
                    s.slug = e.getAttribute("slug");
                    s.collection = e.getAttribute("collection");
                    s.owner = e.getAttribute("owner");
                    s.name = e.getAttribute("name");
                    s.access = e.getAttribute("access");
                    s.password = attr(e, "password");
                    s.message = attr(e, "message");
                    s.userIds = csv(e.getAttribute("userIds"));
                    s.groupIds = csv(e.getAttribute("groupIds"));
                    shares.add(s);
                    break;
                default:
                    break;
            }
        }
    }

    private void readSource(Element e) {
        sourceSlug = e.getAttribute("slug");
        sourceTitle = e.getAttribute("title");
        sourceDescription = e.getAttribute("description");
        sourceProvider = e.getAttribute("provider");
        sourceImage = attr(e, "image");
        binding = e.getAttribute("binding");
        for (Element c : children(e)) {
            if ("user".equals(c.getTagName())) {
                User u = new User();
                u.id = c.getAttribute("id");
                u.accountName = c.getAttribute("accountName");
                u.password = c.getAttribute("password");
                u.pin = attr(c, "pin");
                u.displayName = c.getAttribute("displayName");
                u.email = c.getAttribute("email");
                u.service = attr(c, "service");
                users.put(u.accountName, u);
            } else if ("companyCode".equals(c.getTagName())) {
                Map<String, String> variant = new HashMap<>();
                for (int i = 0; i < c.getAttributes().getLength(); i++) {
                    Node a = c.getAttributes().item(i);
                    variant.put(a.getNodeName(), a.getNodeValue());
                }
                codeVariants.put(c.getAttribute("code").toUpperCase(java.util.Locale.US), variant);
            } else if ("group".equals(c.getTagName())) {
                Group g = new Group();
                g.id = c.getAttribute("id");
                g.name = c.getAttribute("name");
                g.members = csv(c.getAttribute("members"));
                groups.put(g.id, g);
            }
        }
    }

    private Item readItem(Element e, Item parent) {
        Item it = new Item();
        it.kind = e.getTagName();
        it.slug = e.getAttribute("slug");
        it.title = e.getAttribute("title");
        it.description = e.getAttribute("description");
        it.keywords = e.getAttribute("keywords");
        it.created = e.hasAttribute("created") ? e.getAttribute("created") : created;
        it.docType = attr(e, "docType");
        it.mediaType = attr(e, "mediaType");
        it.file = attr(e, "file");
        it.link = attr(e, "link");
        it.image = attr(e, "image");
        it.storyboard = attr(e, "storyboard");
        it.pages = attr(e, "pages");
        it.duration = attr(e, "duration");
        it.bitRate = attr(e, "bitRate");
        it.width = attr(e, "width");
        it.height = attr(e, "height");
        it.frameRate = attr(e, "frameRate");
        it.canAddFiles = "true".equals(attr(e, "canAddFiles"));
        it.searchFolderTerm = attr(e, "searchFolderTerm");
        if (e.hasAttribute("supportingItems")) it.supportingItems = csv(e.getAttribute("supportingItems"));
        it.parent = parent;
        items.put(it.slug, it);
        for (Element c : children(e)) {
            it.children.add(readItem(c, it));
        }
        return it;
    }

    private static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private static List<String> csv(String value) {
        List<String> list = new ArrayList<>();
        if (value != null && !value.isEmpty()) list.addAll(Arrays.asList(value.split(",")));
        return list;
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) list.add((Element) n);
        }
        return list;
    }
}
