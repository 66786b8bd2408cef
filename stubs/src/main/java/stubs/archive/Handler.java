/*
 * Stand-in for the archive server, written for tests of the client library. It is NOT the real
 * archive server.
 *
 * Handler: serves one connection, that is one transaction: reads the order (with its follow-up
 * blocks), works on the Store and writes the reply the client code expects.
 *
 * Block-protocol orders (the library's DocumentServer.ServerConnection):
 *   7/12 server info, 49/98|0|6 search (99/97.. 99/98 follow), 49/9|0 hit list info, 1/5 document
 *   by id or versions, 1/0 part or overlay layers, 2/98|0 put (99/99.. 99/98 follow, each data
 *   block with a 32-byte check block), 2/66 key block, 2/61..62 set descriptors.
 * Orders of ita.order: 20 login, 23 logout, 5/3 check out, 5/4 check in, 7/2 and 7/3 locked
 *   documents, 7/1 history, 8/0 delete, 7/40..45 retention, 1/34|64 document id list (99/99..
 *   99/98 follow), 7/22..27 cache (99/.. 99/98 follow).
 * 0/0 is the client's ping (PingBlock), answered 3C/62 with supplement 0. Any other order is
 * refused with 60/7 (wrong op code).
 */
package stubs.archive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Handler {

    private static final int REPLY = 0x3C;       // 60: reply, its supplement code 0 or the error
    private static final int HEAD = 80;          // document head
    private static final int DATA = 0x63;        // data block op (99)
    private static final int MORE = 0x63;        // zop: more follows
    private static final int LAST = 0x62;        // zop: last block

    private final ArchiveServer server;
    private final Store store;
    private final InputStream in;
    private final OutputStream out;

    Handler(ArchiveServer server, InputStream in, OutputStream out) {
        this.server = server;
        this.store = server.store;
        this.in = in;
        this.out = out;
    }

    void serve() throws IOException {
        Msg m = Msg.read(in);
        if (m == null) {
            return;
        }
        server.log("order " + m.op + "/" + m.zop + " client " + m.client + " order " + m.order);
        try {
            dispatch(m);
        } catch (IOException e) {
            throw e;
        } catch (RuntimeException e) {
            server.log("error: " + e);
            send(Msg.status(m, 63, LAST, 4));
        }
    }

    private void dispatch(Msg m) throws IOException {
        int op = m.op;
        int zop = m.zop;
        if (op == 7 && zop == 12) {
            serverInfo(m);
        } else if (op == 49) {
            m.parseBody();
            if (m.pkey.length() > 0 || m.key("D0144") != null) {
                hitListInfo(m);
            } else {
                search(m);
            }
        } else if (op == 1 && (zop == 34 || zop == 64)) {
            docIdList(m);
        } else if (op == 1 && zop == 5) {
            m.parseBody();
            if (m.pkey.length() == 0) {
                versions(m);
            } else {
                documentById(m);
            }
        } else if (op == 1 && zop == 0) {
            m.parseBody();
            if (m.pkey.length() == 0 && m.key("K$!") != null) {
                overlayLayers(m);
            } else {
                part(m);
            }
        } else if (op == 2 && (zop == 0 || zop == 98)) {
            put(m);
        } else if (op == 2 && zop == 66) {
            keyBlock(m);
        } else if (op == 2 && (zop == 61 || zop == 62)) {
            setDescriptors(m);
        } else if (op == 20) {
            login(m);
        } else if (op == 23) {
            logout(m);
        } else if (op == 5 && zop == 3) {
            checkout(m);
        } else if (op == 5 && zop == 4) {
            checkin(m);
        } else if (op == 7 && (zop == 2 || zop == 3)) {
            lockedDocuments(m);
        } else if (op == 7 && zop == 1) {
            history(m);
        } else if (op == 8) {
            delete(m);
        } else if (op == 7 && zop >= 40 && zop <= 45) {
            retention(m);
        } else if (op == 7 && zop >= 22 && zop <= 27) {
            cache(m);
        } else if (op == 0 && zop == 0) {
            send(Msg.status(m, REPLY, LAST, 0));
        } else {
            send(Msg.status(m, REPLY, LAST, 7));
        }
    }

    // ================================================================ server info

    private void serverInfo(Msg m) throws IOException {
        m.parseBody();
        List<String> vals = new ArrayList<String>();
        for (String k : m.keys) {
            String name = k.trim();
            String v;
            if (name.equals("KITA_SERVER_UID")) {
                v = "ARCHIVE-STAND-IN-0001";
            } else if (name.equals("KITA_SERVER_VERSION")) {
                v = server.major + "." + server.minor + "." + server.patch;
            } else if (name.equals("KITA_SERVER_RELEASE")) {
                v = "stand-in";
            } else if (name.equals("KITA_SERVER_MAJOR")) {
                v = Integer.toString(server.major);
            } else if (name.equals("KITA_SERVER_MINOR")) {
                v = Integer.toString(server.minor);
            } else if (name.equals("KITA_SERVER_PATCH")) {
                v = Integer.toString(server.patch);
            } else if (name.equals("KITA_SERVER_SYS_TIME")) {
                v = Long.toHexString(System.currentTimeMillis() / 1000);
            } else if (name.equals("K0146")) {
                v = server.charset;
            } else if (name.equals("K0154")) {
                v = "Stand-in customer";
            } else if (name.equals("K0155")) {
                v = "ARCHIVE-STAND-IN";
            } else {
                v = "";
            }
            vals.add(v);
        }
        send(Msg.status(m, REPLY, LAST, 0, 0, 0, Msg.today(), vals));
    }

    // ================================================================ searches

    private void search(Msg m) throws IOException {
        byte[] text = gather(m, m.zop == 0, DATA, LAST);
        int key = (m.client << 16) | m.order;
        if (m.zop == 6) {
            synchronized (store) {
                Store.Result r = store.results.get(key);
                if (r == null) {
                    send(Msg.status(m, REPLY, LAST, 29));
                    return;
                }
                send(hitReply(m, r));
            }
            return;
        }
        Select s;
        try {
            s = Select.parse(new String(text, Msg.CS));
        } catch (IllegalArgumentException e) {
            server.log("select: " + e.getMessage());
            send(Msg.status(m, REPLY, LAST, 47));
            return;
        }
        List<String> dbs = dbs(m);
        String[] range = range(m.key("Z"));
        boolean rm = "RMDB".equals(m.key("D0194"));
        synchronized (store) {
            List<Store.Doc> hits = new ArrayList<Store.Doc>();
            for (Store.Doc d : store.docs) {
                if (!d.overlay && d.removed == rm && inDbs(d, dbs) && inRange(d, range) && s.matches(d)) {
                    hits.add(d);
                }
            }
            s.sort(hits);
            Store.Result r = new Store.Result();
            r.hits = hits;
            r.limit = m.limitHits;
            r.fromRMDB = rm;
            r.select = s;
            store.results.put(key, r);
            send(hitReply(m, r));
        }
    }

    /** Next batch of a kept result as a hit list reply. */
    private byte[] hitReply(Msg m, Store.Result r) {
        int from = r.next;
        int to = r.limit > 0 ? Math.min(r.hits.size(), from + r.limit) : r.hits.size();
        r.next = to;
        return hitList(m, r.hits.subList(from, to), r.hits.size(), r.select);
    }

    private byte[] hitList(Msg m, List<Store.Doc> hits, int total) {
        return hitList(m, hits, total, null);
    }

    /**
     * Hit list: start block with the count, one head (or a 'B'..'a' run) per hit, then EOF. With a
     * select, a hit of its fulltext functions carries its score (D0023).
     */
    private byte[] hitList(Msg m, List<Store.Doc> hits, int total, Select s) {
        if (hits.isEmpty()) {
            return Msg.status(m, REPLY, LAST, 0);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        write(b, Msg.status(m, REPLY, MORE, 0, total, 0, Msg.today(), null));
        for (Store.Doc d : hits) {
            Store.Part p0 = d.part(0, 0);
            List<String> keys = hitKeys(d, 0);
            int score = s == null ? 0 : s.relevance(d);
            if (score > 0) {
                keys.add("D0023" + score);
            }
            for (byte[] h : heads(m, 0x00, 0x61, d.partCount(0), d.date, p0 == null ? "      " : p0.docDesc,
                    p0 == null ? null : p0.fde, 0, d.pkey, keys, trailer(d))) {
                write(b, h);
            }
        }
        return b.toByteArray();
    }

    private void documentById(Msg m) throws IOException {
        String db = Store.dbName(m.key("P"));
        boolean rm = "RMDB".equals(m.key("D0194"));
        synchronized (store) {
            Store.Doc d = store.find(db, m.pkey, m.date);
            if (d == null || d.removed != rm) {
                send(Msg.status(m, 67, LAST, 23));
                return;
            }
            List<Store.Doc> l = new ArrayList<Store.Doc>();
            l.add(d);
            send(hitList(m, l, 1));
        }
    }

    private void versions(Msg m) throws IOException {
        String vk = m.key("K$&");
        boolean all = !"HIGH".equals(m.key("A$#"));
        List<String> dbs = dbs(m);
        String[] range = range(m.key("Z"));
        boolean rm = "RMDB".equals(m.key("D0194"));
        synchronized (store) {
            List<Store.Doc> hits = new ArrayList<Store.Doc>();
            for (Store.Doc d : store.docs) {
                if (!d.overlay && d.removed == rm && inDbs(d, dbs) && inRange(d, range) && d.versionKey().equals(vk)) {
                    int i = 0;
                    while (i < hits.size() && hits.get(i).versionNumber() <= d.versionNumber()) {
                        i++;
                    }
                    hits.add(i, d);
                }
            }
            if (!all && hits.size() > 1) {
                Store.Doc high = hits.get(hits.size() - 1);
                hits.clear();
                hits.add(high);
            }
            send(hitList(m, hits, hits.size()));
        }
    }

    private void docIdList(Msg m) throws IOException {
        m.parseBody();
        byte[] param = gather(m, m.zop == 64, DATA, LAST);
        synchronized (store) {
            List<Store.Doc> hits = new ArrayList<Store.Doc>();
            for (String id : lines(param)) {
                Store.Doc d = byDocumentId(id);
                if (d == null || d.removed) {
                    // a missing key fails the whole list; the client then asks id by id
                    send(Msg.status(m, 67, LAST, 23));
                    return;
                }
                if (!hits.contains(d)) {
                    hits.add(d);
                }
            }
            send(hitList(m, hits, hits.size()));
        }
    }

    // ================================================================ parts and overlay layers

    private void part(Msg m) throws IOException {
        String db = Store.dbName(m.key("P"));
        int rep = Math.max(0, Store.repNumber(m.key("D0102")));
        synchronized (store) {
            Store.Doc d = store.find(db, m.pkey, m.date);
            Store.Part p = d == null ? null : d.part(rep, d.pageOf(m.pkey));
            if (p == null) {
                send(Msg.status(m, 67, LAST, 23));
                return;
            }
            int page = d.pageOf(m.pkey);
            send(partReply(m, d, rep, page, p, p.data));
        }
    }

    /** Start block (count 1), the part's head, then the data in blocks, the last one 0x62. */
    private byte[] partReply(Msg m, Store.Doc d, int rep, int page, Store.Part p, byte[] data) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        write(b, Msg.status(m, REPLY, MORE, 0, 1, d.partCount(rep), d.date, null));
        String pagePkey = d.pagePkey(page);
        int anno = layers(d.db, pagePkey, rep).size();
        for (byte[] h : heads(m, MORE, 0x61, d.partCount(rep), d.date, p.docDesc, p.fde, anno, pagePkey,
                hitKeys(d, rep), null)) {
            write(b, h);
        }
        dataBlocks(b, m, data, MORE, LAST);
        return b.toByteArray();
    }

    private void overlayLayers(Msg m) throws IOException {
        String db = Store.dbName(m.key("P"));
        String ref = m.key("K$!");
        String deleted = m.key("A$\"");
        String repNo = m.key("A0102");
        synchronized (store) {
            List<Store.Doc> found = new ArrayList<Store.Doc>();
            for (Store.Doc l : layers(db, ref, repNo == null ? -1 : Store.repNumber(repNo + "000000"))) {
                if (deleted == null || deleted.equals(l.value("A$\""))) {
                    found.add(l);
                }
            }
            if (found.isEmpty()) {
                send(Msg.status(m, REPLY, LAST, 0));
                return;
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            write(b, Msg.status(m, REPLY, MORE, 0, found.size(), 0, m.date, null));
            for (int i = 0; i < found.size(); i++) {
                Store.Doc l = found.get(i);
                Store.Part p = l.part(0, 0);
                byte[] data = p == null ? new byte[0] : p.data;
                // one head per layer, no data in it (the client would read data there as header
                // information), then the layer's data; 0x61 closes a layer, 0x62 the last one
                List<byte[]> hs = heads(m, 0x00, 0x00, 1, l.date, p == null ? "OVL   " : p.docDesc,
                        p == null ? null : p.fde, 0, l.pkey, hitKeys(l, 0), null);
                write(b, hs.get(0));
                dataBlocks(b, m, data, 0x00, i == found.size() - 1 ? LAST : 0x61);
            }
            send(b.toByteArray());
        }
    }

    /**
     * Live overlay layers of a page: overlay documents of the database whose K$! is the page's
     * primary key (and whose A0102 is the representation, when both are given), not marked
     * deleted; of several versions (same K$&) only the highest.
     */
    private List<Store.Doc> layers(String db, String pagePkey, int rep) {
        Map<String, Store.Doc> byVersion = new HashMap<String, Store.Doc>();
        List<Store.Doc> order = new ArrayList<Store.Doc>();
        for (Store.Doc l : store.docs) {
            if (!l.overlay || !l.db.equals(db) || !pagePkey.equals(l.value("K$!"))) {
                continue;
            }
            int lr = Store.repNumber(l.value("A0102"));
            if (rep >= 0 && lr >= 0 && lr != rep) {
                continue;
            }
            Store.Doc old = byVersion.get(l.versionKey());
            if (old == null) {
                byVersion.put(l.versionKey(), l);
                order.add(l);
            } else if (l.versionNumber() > old.versionNumber()) {
                byVersion.put(l.versionKey(), l);
                order.set(order.indexOf(old), l);
            }
        }
        List<Store.Doc> live = new ArrayList<Store.Doc>();
        for (Store.Doc l : order) {
            if (!"J".equals(l.value("A$\""))) {
                live.add(l);
            }
        }
        return live;
    }

    // ================================================================ hit list info

    private void hitListInfo(Msg m) throws IOException {
        byte[] text = gather(m, m.zop == 0, DATA, LAST);
        Select s;
        try {
            s = Select.parse(new String(text, Msg.CS));
        } catch (IllegalArgumentException e) {
            send(Msg.status(m, REPLY, LAST, 47));
            return;
        }
        String db = Store.dbName(m.key("P"));
        synchronized (store) {
            Store.Doc d = store.find(db, m.pkey, m.date);
            if (d == null) {
                send(Msg.status(m, 67, LAST, 23));
                return;
            }
            int rep = 0;
            int page = 0;
            String word = null;
            int at = -1;
            search:
            for (Map.Entry<Integer, Store.Rep> e : d.reps.entrySet()) {
                for (int i = 0; i < e.getValue().parts.size(); i++) {
                    String t = new String(e.getValue().parts.get(i).data, Msg.CS).toLowerCase();
                    for (String w : s.words) {
                        String ww = plain(w).toLowerCase();
                        if (ww.length() > 0 && t.indexOf(ww) >= 0) {
                            rep = e.getKey();
                            page = i;
                            word = ww;
                            at = t.indexOf(ww);
                            break search;
                        }
                    }
                }
            }
            Store.Part p = d.part(rep, page);
            String t = p == null ? "" : new String(p.data, Msg.CS);
            StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><XML><DOC>");
            x.append("<IDENT REP_NBR=\"").append(rep).append("\" PART_NBR=\"").append(page)
                    .append("\" EXT_PRIM=\"").append(esc(d.pagePkey(page))).append("\"/>");
            StringBuilder hl = new StringBuilder();
            StringBuilder hs = new StringBuilder();
            if (word != null) {
                String lt = t.toLowerCase();
                for (int i = lt.indexOf(word); i >= 0; i = lt.indexOf(word, i + word.length())) {
                    String c = esc(t.substring(i, i + word.length()));
                    hl.append("<LOCATION CONTENT=\"").append(c).append("\" OFFSET=\"").append(i)
                            .append("\" LEN=\"").append(word.length()).append("\"/>");
                    hs.append("<LOCATION CONTENT=\"").append(c).append("\" OFFSET=\"").append(i)
                            .append("\" LEN=\"").append(word.length()).append("\" RELEVANCE=\"1.0\"/>");
                }
            }
            x.append("<HIGHLIGHTS>").append(hl).append("</HIGHLIGHTS>");
            x.append("<HOTSPOTS>").append(hs).append("</HOTSPOTS>");
            int from = Math.max(0, at - 100);
            String extract = t.substring(from, Math.min(t.length(), Math.max(at, 0) + 100));
            x.append("<DOCEXTRACT><![CDATA[").append(cdata(extract)).append("]]></DOCEXTRACT>");
            x.append("</DOC></XML>");
            Store.Part shown = new Store.Part();
            shown.docDesc = "ASCII ";
            shown.fde = new byte[0];
            shown.data = x.toString().getBytes(StandardCharsets.UTF_8);
            send(partReply(m, d, rep, page, shown, shown.data));
        }
    }

    // ================================================================ archiving

    private void put(Msg m) throws IOException {
        m.parseBody();
        String db = Store.dbName(m.key("P"));
        String pk = m.key("!");
        char mode = pk != null && pk.length() > 0 ? pk.charAt(0) : '1';
        int[] pl = pageKey(pk);
        if (!m.checkSumOk()) {
            send(Msg.status(m, 58, LAST, 39));
            return;
        }
        if (db == null) {
            send(Msg.status(m, REPLY, LAST, 28));
            return;
        }
        synchronized (store) {
            if (mode != '1' && store.find(db, m.pkey, m.date) == null) {
                send(Msg.status(m, 67, LAST, 23));
                return;
            }
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(m.payload, 0, m.payload.length);
        if (m.zop == 0) {
            send(Msg.status(m, REPLY, MORE, 0));
            while (true) {
                Msg c = Msg.read(in);
                if (c == null) {
                    return;
                }
                if (!c.checkSumOk()) {
                    send(Msg.status(m, 58, LAST, 39));
                    return;
                }
                data.write(c.payload, 0, c.payload.length);
                if (c.op == DATA && c.zop == LAST) {
                    break;
                }
            }
        }
        synchronized (store) {
            String base = Store.base(m.pkey, pl[0], pl[1]);
            Store.Doc d = store.find(db, base, m.date);
            int rep = Store.repNumber(m.key("D0102"));
            if (mode == '1') {
                boolean created = d == null;
                if (created) {
                    d = new Store.Doc();
                    d.db = db;
                    d.pkey = base;
                    d.date = m.date;
                    d.pagePos = pl[0];
                    d.pageLen = pl[1];
                    for (String k : m.keys) {
                        if (Store.isUserPool(Store.keyOf(k))) {
                            d.owner.add(k);
                        }
                    }
                    d.overlay = m.docDesc.equals("OVL   ");
                    store.docs.add(d);
                }
                if (rep < 0) {
                    rep = 0;
                }
                d.touched.clear();
                merge(d, m.keys);
                if (created) {
                    event(m, d, "archived");
                    if (d.versionNumber() > 0) {
                        event(m, d.db, d.versionKey(), d, "new version " + d.versionNumber());
                    }
                }
                Store.Rep old = d.reps.get(rep);
                Store.Rep r = new Store.Rep();
                if (old != null) {
                    r.desc = old.desc;
                    r.type = old.type;
                }
                d.reps.put(rep, r);
                repKeys(d, m.keys);
                addPart(r, m, data.toByteArray());
            } else {
                if (rep < 0) {
                    rep = d.lastRep;
                }
                Store.Rep r = d.reps.get(rep);
                if (r == null) {
                    r = new Store.Rep();
                    d.reps.put(rep, r);
                }
                addPart(r, m, data.toByteArray());
            }
            d.lastRep = rep;
        }
        send(Msg.status(m, REPLY, LAST, 0));
    }

    /** An order without part (index only: blank type, no FDE, no data) adds no part. */
    private static void addPart(Store.Rep r, Msg m, byte[] data) {
        if (m.docDesc.trim().isEmpty() && m.fde.length == 0 && data.length == 0) {
            return;
        }
        Store.Part p = new Store.Part();
        p.docDesc = m.docDesc;
        p.fde = m.fde;
        p.data = data;
        r.parts.add(p);
    }

    private void keyBlock(Msg m) throws IOException {
        m.parseBody();
        String db = Store.dbName(m.key("P"));
        synchronized (store) {
            Store.Doc d = store.find(db, m.pkey, m.date);
            if (d == null) {
                send(Msg.status(m, 67, LAST, 23));
                return;
            }
            merge(d, m.keys);
            repKeys(d, m.keys);
        }
        send(Msg.status(m, REPLY, LAST, 0));
    }

    private void setDescriptors(Msg m) throws IOException {
        m.parseBody();
        String db = Store.dbName(m.key("P"));
        Store.Doc d;
        synchronized (store) {
            d = store.find(db, m.pkey, m.date);
        }
        if (d == null) {
            send(Msg.status(m, 67, LAST, 23));
            return;
        }
        List<String> all = new ArrayList<String>(m.keys);
        if (m.zop == 61) {
            send(Msg.status(m, REPLY, LAST, 0));
            while (true) {
                Msg c = Msg.read(in);
                if (c == null) {
                    return;
                }
                c.parseBody();
                all.addAll(c.keys);
                if (c.zop != 61) {
                    break;
                }
            }
        }
        synchronized (store) {
            List<String> descs = new ArrayList<String>();
            for (String k : all) {
                String key = Store.keyOf(k);
                if (!Store.isContext(key) && !Store.isRepKey(key)) {
                    descs.add(k);
                }
            }
            d.descs = descs;
            event(m, d, "descriptors changed");
            repKeys(d, all);
        }
        send(Msg.status(m, REPLY, LAST, 0));
    }

    /**
     * Takes the document descriptors of a block: the first time a key comes after a first page
     * its old values go, later values of the same key are added.
     */
    private static void merge(Store.Doc d, List<String> keys) {
        for (String k : keys) {
            String key = Store.keyOf(k);
            if (Store.isContext(key) || Store.isRepKey(key)) {
                continue;
            }
            if (!d.touched.contains(key)) {
                for (int i = d.descs.size() - 1; i >= 0; i--) {
                    if (Store.keyOf(d.descs.get(i)).equals(key)) {
                        d.descs.remove(i);
                    }
                }
                d.touched.add(key);
            }
            d.descs.add(k);
        }
    }

    /** D0102 (number + description) and D0104 (number + type) of representations. */
    private static void repKeys(Store.Doc d, List<String> keys) {
        for (String k : keys) {
            String key = Store.keyOf(k);
            String v = Store.valueOf(k);
            int n = Store.repNumber(v);
            if (n < 0 || !(key.equals("D0102") || key.equals("D0104"))) {
                continue;
            }
            Store.Rep r = d.reps.get(n);
            if (r == null) {
                continue;
            }
            if (key.equals("D0102")) {
                r.desc = v.substring(6);
            } else {
                r.type = v.substring(6);
            }
        }
    }

    // ================================================================ login

    private void login(Msg m) throws IOException {
        m.parseBody();
        List<String> keys = new ArrayList<String>(m.keys);
        String block = m.key("D0173");
        if (block != null) {
            byte[] b;
            try {
                b = Users.unwrap(block);
            } catch (IOException e) {
                send(Msg.status(m, 64, LAST, 28));
                return;
            }
            int p = 0;
            while (p < b.length) {
                int l = b[p++] & 0xFF;
                if (p + l > b.length) {
                    break;
                }
                keys.add(new String(b, p, l, Msg.CS));
                p += l;
            }
        }
        String name = null;
        String pw = null;
        String newPw = null;
        String session = null;
        String system = null;
        Map<String, String> methods = new HashMap<String, String>();
        for (String k : keys) {
            String key = Store.keyOf(k);
            String v = Store.valueOf(k);
            if (key.equals(m.zop == 5 ? "D0167" : "D0129")) {
                name = v;
            } else if (key.equals("D0130")) {
                pw = v;
            } else if (key.equals("D0165")) {
                newPw = v;
            } else if (key.equals("D0132")) {
                session = v;
            } else if (key.equals("D0131")) {
                system = v;
            } else if (key.equals("D0166")) {
                String[] f = v.trim().split("\\s+");
                if (f.length == 2) {
                    methods.put(f[0], f[1].toUpperCase());
                }
            }
        }
        if (m.zop != 5 && server.passwordsInSeratio()) {
            // 4.36 to 4.37.0: the password is the one in Seratio's user table (a change goes there)
            String stored;
            try {
                stored = server.seratioPassword(system, name);
            } catch (SQLException e) {
                server.log("seratio database: " + e);
                send(Msg.status(m, 64, LAST, 28));
                return;
            }
            String sent = pw == null ? "" : pw.trim();
            String method = methods.get("0130");
            if (method == null) {
                method = sent.matches("[0-9]+") ? "HASH" : "SHA1";
            }
            if (stored == null) {
                send(Msg.status(m, 64, LAST, 2));
            } else if (!method.equals("HASH")) {
                // Seratio keeps the 16-bit hash only: the client retries with it
                send(Msg.status(m, 64, LAST, 30));
            } else if (!sent.equalsIgnoreCase(stored.trim())) {
                send(Msg.status(m, 64, LAST, 25));
            } else {
                synchronized (store) {
                    newSession(m, name, system);
                }
            }
            return;
        }
        synchronized (store) {
            Users.User u = server.users.get(name);
            if (u == null || (u.system != null && system != null && !u.system.equalsIgnoreCase(system))) {
                send(Msg.status(m, 64, LAST, 2));
                return;
            }
            if (pw == null) {
                send(Msg.status(m, 64, LAST, 11));
                return;
            }
            String method = methods.get("0130");
            boolean ok;
            if (method != null) {
                if (!method.equals("HASH") && !method.equals("SHA1")) {
                    send(Msg.status(m, 64, LAST, 29));
                    return;
                }
                if (!method.equals(u.method)) {
                    send(Msg.status(m, 64, LAST, 30));
                    return;
                }
                ok = Users.matches(u, name, pw, method);
            } else {
                // no method named: the user's recorded one; the other form is a method mismatch
                ok = Users.matches(u, name, pw, u.method);
                String otherMethod = u.method.equals("SHA1") ? "HASH" : "SHA1";
                if (!ok && Users.matches(u, name, pw, otherMethod)) {
                    send(Msg.status(m, 64, LAST, 30));
                    return;
                }
            }
            if (!ok) {
                send(Msg.status(m, 64, LAST, 25));
                return;
            }
            if (m.zop == 5) {
                Store.Session s = null;
                try {
                    s = store.sessions.get(Integer.valueOf(Integer.parseInt(session.trim())));
                } catch (Exception e) {
                    s = null;
                }
                if (s == null || !s.user.equalsIgnoreCase(u.name)) {
                    send(Msg.status(m, 64, LAST, 27));
                    return;
                }
            }
            if (newPw != null) {
                String nm = methods.get("0165");
                if (nm != null && !nm.equals("BLOWFISH")) {
                    send(Msg.status(m, 64, LAST, 29));
                    return;
                }
                String plain;
                try {
                    plain = new String(Users.unwrap(newPw));
                } catch (IOException e) {
                    send(Msg.status(m, 64, LAST, 24));
                    return;
                }
                if (plain.length() == 0) {
                    send(Msg.status(m, 64, LAST, 24));
                    return;
                }
                u.password = plain;
            }
            if (m.zop == 5) {
                send(Msg.status(m, REPLY, LAST, 0));
                return;
            }
            newSession(m, u.name, system);
        }
    }

    /** A new session of the user, answered with its id (D0132). */
    private void newSession(Msg m, String user, String system) throws IOException {
        Store.Session s = new Store.Session();
        s.id = store.nextSession++;
        if (store.nextSession > 65000) {
            store.nextSession = 100;
        }
        s.user = user;
        s.system = system;
        store.sessions.put(Integer.valueOf(s.id), s);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        write(b, Msg.status(m, REPLY, 0, 0, 1, 0, Msg.today(), null));
        List<String> hk = new ArrayList<String>();
        hk.add("D0132" + s.id);
        write(b, Msg.head(m, LAST, 0, Msg.today(), "      ", null, 0, "", hk, null, null));
        send(b.toByteArray());
    }

    private void logout(Msg m) throws IOException {
        synchronized (store) {
            if (store.sessions.remove(Integer.valueOf(m.client)) == null) {
                send(Msg.status(m, 64, LAST, 8));
                return;
            }
        }
        send(Msg.status(m, REPLY, LAST, 0));
    }

    // ================================================================ locks

    private void checkout(Msg m) throws IOException {
        m.parseBody();
        String vk = m.key("D0113");
        String db = Store.dbName(m.key("P"));
        synchronized (store) {
            Store.Lock l = store.findLock(vk, db);
            if (l != null) {
                boolean mine = eq(l.system, m.key("D0005")) && eq(l.user, m.key("D0008"));
                send(Msg.status(m, 77, LAST, mine ? 12 : 11));
                return;
            }
            l = new Store.Lock();
            l.versionKey = vk;
            l.db = db;
            l.system = m.key("D0005");
            l.unit = m.key("D0006");
            l.role = m.key("D0007");
            l.user = m.key("D0008");
            l.path = m.key("D0133");
            l.versionDate = m.key("D0143");
            l.time = System.currentTimeMillis() / 1000;
            l.owner = who(m);
            store.locks.add(l);
            event(m, db, vk, null, "checked out");
        }
        send(Msg.status(m, REPLY, LAST, 0));
    }

    private void checkin(Msg m) throws IOException {
        m.parseBody();
        String vk = m.key("D0113");
        String db = Store.dbName(m.key("P"));
        synchronized (store) {
            Store.Lock l = store.findLock(vk, db);
            if (l == null) {
                send(Msg.status(m, 77, LAST, 10));
                return;
            }
            if (!eq(l.system, m.key("D0005")) || !eq(l.user, m.key("D0008"))) {
                send(Msg.status(m, 77, LAST, 9));
                return;
            }
            store.locks.remove(l);
            event(m, db, vk, null, who(m).equals(l.owner) ? "checked in" : "check-out revoked");
        }
        send(Msg.status(m, REPLY, LAST, 0));
    }

    private void lockedDocuments(Msg m) throws IOException {
        m.parseBody();
        String system = m.key("D0005");
        String user = m.zop == 2 ? m.key("D0008") : null;
        List<String> vks = new ArrayList<String>();
        for (String v : m.keyValues("D0113")) {
            if (!v.equals("*")) {
                vks.add(v);
            }
        }
        List<String> dbs = dbs(m);
        int max = 0;
        if (m.zop == 3) {
            try {
                max = Integer.parseInt(m.key("D0137").trim());
            } catch (Exception e) {
                max = 0;
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        synchronized (store) {
            // 7/3 names the search by the client and order number of its query
            Store.Result r = m.zop == 3 ? store.results.get((m.client << 16) | m.order) : null;
            if (m.zop == 3 && r == null) {
                send(Msg.status(m, REPLY, LAST, 29));
                return;
            }
            List<Store.Lock> found = new ArrayList<Store.Lock>();
            for (Store.Lock l : store.locks) {
                if ((system == null || eq(system, l.system)) && (user == null || eq(user, l.user))
                        && (vks.isEmpty() || vks.contains(l.versionKey)) && (dbs.isEmpty() || dbs.contains(l.db))
                        && (r == null || isHit(r, l))) {
                    if (max <= 0 || found.size() < max) {
                        found.add(l);
                    }
                }
            }
            if (found.isEmpty()) {
                send(Msg.status(m, REPLY, LAST, 0));
                return;
            }
            write(b, Msg.status(m, REPLY, MORE, 0, found.size(), 0, Msg.today(), null));
            for (int i = 0; i < found.size(); i++) {
                Store.Lock l = found.get(i);
                List<String> k = new ArrayList<String>();
                k.add("D0134" + l.time);
                k.add(Store.paddedDb(l.db));
                k.add("D0113" + l.versionKey);
                if (l.path != null) {
                    k.add("D0133" + l.path);
                }
                if (l.system != null) {
                    k.add("D0005" + l.system);
                }
                if (l.unit != null) {
                    k.add("D0006" + l.unit);
                }
                if (l.role != null) {
                    k.add("D0007" + l.role);
                }
                if (l.user != null) {
                    k.add("D0008" + l.user);
                }
                if (l.versionDate != null) {
                    k.add("D0143" + l.versionDate);
                }
                String date = l.versionDate != null ? l.versionDate : Msg.today();
                write(b, Msg.head(m, i == found.size() - 1 ? LAST : 0, 0, date, "      ", null, 0, "", k, null, null));
            }
        }
        send(b.toByteArray());
    }

    /** Is the locked document one of the hits of the search? */
    private static boolean isHit(Store.Result r, Store.Lock l) {
        for (Store.Doc d : r.hits) {
            if (d.db.equals(l.db) && d.versionKey().equals(l.versionKey)) {
                return true;
            }
        }
        return false;
    }

    // ================================================================ delete, retention, cache, history

    private void delete(Msg m) throws IOException {
        m.parseBody();
        String db = Store.dbName(m.key("P"));
        synchronized (store) {
            Store.Doc d = store.find(db, m.pkey, m.date);
            if (d == null) {
                send(Msg.status(m, 67, LAST, 23));
                return;
            }
            store.docs.remove(d);
        }
        send(Msg.status(m, REPLY, LAST, 0));
    }

    /** The document's history as one data block: an XML text of what the orders did to it. */
    private void history(Msg m) throws IOException {
        m.parseBody();
        String db = Store.dbName(m.key("P"));
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><HISTORY>");
        synchronized (store) {
            Store.Doc d = store.find(db, m.pkey, m.date);
            if (d == null) {
                send(Msg.status(m, 67, LAST, 23));
                return;
            }
            for (String e : d.history) {
                x.append(e);
            }
        }
        x.append("</HISTORY>");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        write(b, Msg.status(m, REPLY, 0, 0));
        dataBlocks(b, m, x.toString().getBytes(StandardCharsets.UTF_8), 0x00, LAST, 0x5A);
        send(b.toByteArray());
    }

    /** Who sends an order: the user of its login session, else the user id it names (D0008). */
    private String who(Msg m) {
        Store.Session s = store.sessions.get(Integer.valueOf(m.client));
        String user = s != null ? s.user : m.key("D0008");
        return user == null ? "" : user;
    }

    /** Adds a history entry: the action, who sent the order and when. */
    private void event(Msg m, Store.Doc d, String action) {
        d.history.add("<ENTRY ACTION=\"" + esc(action) + "\" USER=\"" + esc(who(m)) + "\" TIME=\""
                + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + "\"/>");
    }

    /** Adds a history entry to each version of a version key in a database, except one. */
    private void event(Msg m, String db, String versionKey, Store.Doc except, String action) {
        for (Store.Doc d : store.docs) {
            if (d != except && d.db.equals(db) && d.versionKey().equals(versionKey)) {
                event(m, d, action);
            }
        }
    }

    /** 41/40 remove to the RMDB, 43/42 delete from it, 45/44 restore from it. */
    private void retention(Msg m) throws IOException {
        m.parseBody();
        boolean multi = (m.zop % 2) == 0;
        int action = multi ? m.zop + 1 : m.zop;
        byte[] param = gather(m, multi, 7, action);
        synchronized (store) {
            List<Store.Doc> docs = new ArrayList<Store.Doc>();
            for (String id : lines(param)) {
                Store.Doc d = byDocumentId(id);
                boolean wantRemoved = action != 41;
                if (d == null || d.removed != wantRemoved) {
                    send(Msg.status(m, 67, LAST, 23));
                    return;
                }
                docs.add(d);
            }
            for (Store.Doc d : docs) {
                if (action == 41) {
                    d.removed = true;
                    event(m, d, "removed");
                } else if (action == 45) {
                    d.removed = false;
                    event(m, d, "restored");
                } else {
                    store.docs.remove(d);
                }
            }
        }
        send(Msg.status(m, REPLY, LAST, 0));
    }

    private static final Pattern DOCID = Pattern.compile("<DOCID\\s([^>]*)>");
    private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

    /** 22/23 check, 24/25 insert, 26/27 remove. */
    private void cache(Msg m) throws IOException {
        m.parseBody();
        boolean multi = (m.zop % 2) == 1;
        int action = multi ? m.zop - 1 : m.zop;
        byte[] param = gather(m, multi, DATA, LAST);
        String xml = new String(param, StandardCharsets.UTF_8);
        StringBuilder reply = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DOCIDS>");
        synchronized (store) {
            Matcher dm = DOCID.matcher(xml);
            while (dm.find()) {
                Map<String, String> a = new HashMap<String, String>();
                Matcher am = ATTR.matcher(dm.group(1));
                while (am.find()) {
                    a.put(am.group(1), am.group(2));
                }
                String pk = a.get("EXPRIM");
                String date = a.get("DOCDATE");
                String db = a.get("DBNAME");
                Store.Doc d = (pk == null || db == null) ? null : store.find(db, pk, date);
                if (d != null && action == 24) {
                    d.cached = true;
                } else if (d != null && action == 26) {
                    d.cached = false;
                }
                reply.append("<DOCID EXPRIM=\"").append(esc(pk)).append("\" DOCDATE=\"").append(esc(date))
                        .append("\" DBNAME=\"").append(esc(db)).append("\" CACHED=\"")
                        .append(d != null && d.cached ? "YES" : "NO").append("\"/>");
            }
        }
        reply.append("</DOCIDS>");
        if (action != 22) {
            send(Msg.status(m, REPLY, LAST, 0));
            return;
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        write(b, Msg.status(m, REPLY, 0, 0));
        dataBlocks(b, m, reply.toString().getBytes(StandardCharsets.UTF_8), 0x00, LAST, 0x5A);
        send(b.toByteArray());
    }

    // ================================================================ helpers

    /**
     * Payload of the first block and, when more follow, of all follow-up blocks up to the one
     * with lastOp/lastZop.
     */
    private byte[] gather(Msg first, boolean more, int lastOp, int lastZop) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(first.payload, 0, first.payload.length);
        while (more) {
            Msg c = Msg.read(in);
            if (c == null) {
                break;
            }
            b.write(c.payload, 0, c.payload.length);
            if (c.op == lastOp && c.zop == lastZop) {
                break;
            }
        }
        return b.toByteArray();
    }

    /** Head block(s) of a document: one block, or a run 'B', 'B', ..., lastZop when it is long. */
    private static List<byte[]> heads(Msg m, int singleZop, int lastZop, int parts, String date, String docDesc,
            byte[] fde, int anno, String pkey, List<String> keys, byte[] trailer) {
        List<List<String>> chunks = new ArrayList<List<String>>();
        List<String> cur = new ArrayList<String>();
        int fixed = 60 + (fde == null ? 0 : fde.length) + pkey.length() + (trailer == null ? 0 : trailer.length);
        int size = fixed;
        for (String k : keys) {
            int l = Math.min(255, k.length()) + 1;
            if (cur.size() == 255 || (size + l > Msg.MAX_BLOCK && !cur.isEmpty())) {
                chunks.add(cur);
                cur = new ArrayList<String>();
                size = fixed;
            }
            cur.add(k);
            size += l;
        }
        chunks.add(cur);
        List<byte[]> out = new ArrayList<byte[]>();
        for (int i = 0; i < chunks.size(); i++) {
            int zop = chunks.size() == 1 ? singleZop : (i < chunks.size() - 1 ? 'B' : lastZop);
            out.add(Msg.head(m, zop, parts, date, docDesc, fde, anno, pkey, chunks.get(i), i == 0 ? trailer : null, null));
        }
        return out;
    }

    private static void dataBlocks(ByteArrayOutputStream b, Msg m, byte[] data, int midZop, int lastZop) {
        dataBlocks(b, m, data, midZop, lastZop, DATA);
    }

    private static void dataBlocks(ByteArrayOutputStream b, Msg m, byte[] data, int midZop, int lastZop, int op) {
        int chunk = Msg.MAX_BLOCK - 10;
        int off = 0;
        do {
            int len = Math.min(chunk, data.length - off);
            boolean last = off + len >= data.length;
            write(b, Msg.data(m, op, last ? lastZop : midZop, data, off, len));
            off += len;
        } while (off < data.length);
    }

    /**
     * Descriptors sent with a document: database, page key, the archiving user's pool, the stored
     * descriptors, version descriptors made from the document itself when none were stored, and
     * the descriptors of the given representation.
     */
    private static List<String> hitKeys(Store.Doc d, int rep) {
        List<String> k = new ArrayList<String>();
        k.add(Store.paddedDb(d.db));
        k.add("!" + (d.pageKeyValue() == null ? "1000:000" : d.pageKeyValue()));
        k.addAll(d.owner);
        k.addAll(d.descs);
        if (d.value("K$&") == null) {
            k.add("K$&" + d.pkey);
            k.add("A$#00000");
            k.add("A$%" + d.date);
            k.add("A$-" + d.date);
        }
        Store.Rep r = d.reps.get(rep);
        if (r != null && !d.overlay) {
            k.add("D0102" + Store.pad6(rep) + r.desc);
            k.add("D0103" + Store.pad6(0));
            k.add("D0104" + Store.pad6(rep) + r.type);
        }
        return k;
    }

    /**
     * Representation trailer: 00 10, sub-block count, COMP (number, part count, description,
     * type of each representation) and CODF (default representation 0). Only when the
     * representations are numbered 0..n-1, as the client requires.
     */
    private static byte[] trailer(Store.Doc d) {
        if (d.overlay || d.reps.isEmpty() || d.reps.lastKey() != d.reps.size() - 1) {
            return null;
        }
        ByteArrayOutputStream comp = new ByteArrayOutputStream();
        for (Map.Entry<Integer, Store.Rep> e : d.reps.entrySet()) {
            String n = Integer.toString(e.getValue().parts.size());
            while (n.length() < 5) {
                n = "0" + n;
            }
            Msg.writeStr(comp, Store.pad6(e.getKey()) + n);
            byte[] desc = e.getValue().desc.getBytes(Msg.CS);
            byte[] type = e.getValue().type.getBytes(Msg.CS);
            comp.write(Math.min(255, desc.length));
            comp.write(desc, 0, Math.min(255, desc.length));
            comp.write(Math.min(255, type.length));
            comp.write(type, 0, Math.min(255, type.length));
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);
        b.write(0x10);
        Msg.put16(b, 2);
        Msg.put16(b, comp.size());
        Msg.writeStr(b, "COMP");
        Msg.put16(b, d.reps.size());
        byte[] c = comp.toByteArray();
        b.write(c, 0, c.length);
        Msg.put16(b, 6);
        Msg.writeStr(b, "CODF");
        Msg.put16(b, 1);
        Msg.writeStr(b, "000000");
        return b.toByteArray();
    }

    /** Document from an id string: 3-digit length + database, + primary key, + date[, + page key]. */
    private Store.Doc byDocumentId(String id) {
        List<String> parts = new ArrayList<String>();
        int p = 0;
        try {
            while (p + 3 <= id.length()) {
                int l = Integer.parseInt(id.substring(p, p + 3));
                parts.add(id.substring(p + 3, p + 3 + l));
                p += 3 + l;
            }
        } catch (RuntimeException e) {
            return null;
        }
        if (parts.size() < 3) {
            return null;
        }
        String date = parts.get(2);
        if (date.length() > 8) {
            date = date.substring(0, 8);
        }
        return store.find(parts.get(0), parts.get(1), date);
    }

    /** Entries of a parameter block "<count>CRLF<entry>CRLF...". */
    private static List<String> lines(byte[] param) {
        List<String> l = new ArrayList<String>();
        String[] s = new String(param, Msg.CS).split("\r\n");
        for (int i = 1; i < s.length; i++) {
            if (s[i].length() > 0) {
                l.add(s[i]);
            }
        }
        return l;
    }

    private static List<String> dbs(Msg m) {
        List<String> l = new ArrayList<String>();
        for (String v : m.keyValues("P")) {
            l.add(Store.dbName(v));
        }
        return l;
    }

    private static boolean inDbs(Store.Doc d, List<String> dbs) {
        return dbs.isEmpty() || dbs.contains(d.db);
    }

    /** Z<from><to> as two yyyyMMdd strings, or null. */
    private static String[] range(String z) {
        if (z == null || z.length() < 16) {
            return null;
        }
        return new String[] {z.substring(0, 8), z.substring(8, 16)};
    }

    private static boolean inRange(Store.Doc d, String[] r) {
        return r == null || (d.date.compareTo(r[0]) >= 0 && d.date.compareTo(r[1]) <= 0);
    }

    /** "mPPP:LLL" to {PPP, LLL}; {-1, 0} when there is no usable page key. */
    private static int[] pageKey(String v) {
        if (v == null || v.trim().length() != 8) {
            return new int[] {-1, 0};
        }
        try {
            return new int[] {Integer.parseInt(v.substring(1, 4)), Integer.parseInt(v.substring(5, 8))};
        } catch (NumberFormatException e) {
            return new int[] {-1, 0};
        }
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static String plain(String w) {
        return w.replace("*", "").replace("%", "").replace("?", "").replace("_", "").trim();
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '"') {
                sb.append("&quot;");
            } else if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') {
                sb.append(' ');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String cdata(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            sb.append(c < 0x20 && c != '\t' && c != '\n' && c != '\r' ? ' ' : c);
        }
        return sb.toString().replace("]]>", "]] >");
    }

    private static void write(ByteArrayOutputStream b, byte[] bytes) {
        b.write(bytes, 0, bytes.length);
    }

    private void send(byte[] bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }
}
