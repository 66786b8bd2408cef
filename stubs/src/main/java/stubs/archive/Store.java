/*
 * Stand-in for the archive server, written for tests of the client library. It is NOT the real
 * archive server.
 *
 * Store: what the stand-in keeps in memory: documents (descriptors, representations and parts,
 * retention state, cache flag), overlay layers (documents of type OVL), locks, sessions and the
 * results kept for re-queries.
 */
package stubs.archive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Store {

    static final class Part {
        String docDesc;
        byte[] fde;
        byte[] data;
    }

    static final class Rep {
        String desc = "Standard";
        String type = "Standard";
        List<Part> parts = new ArrayList<Part>();
    }

    static final class Doc {
        String db;
        String pkey;             // primary key with the page counter set to 0
        String date;             // yyyyMMdd
        int pagePos = -1;        // page counter position in the primary key (from "!mPPP:LLL")
        int pageLen = 0;
        List<String> descs = new ArrayList<String>();   // "KEYvalue" as received
        List<String> owner = new ArrayList<String>();   // user pool of the archiving user
        TreeMap<Integer, Rep> reps = new TreeMap<Integer, Rep>();
        int lastRep;
        Set<String> touched = new HashSet<String>();
        boolean removed;         // removed to the retention database (RMDB)
        boolean cached;
        boolean overlay;         // an overlay layer (document type OVL)
        List<String> history = new ArrayList<String>();  // <ENTRY .../> elements, oldest first

        List<String> values(String key) {
            List<String> l = new ArrayList<String>();
            for (String d : descs) {
                if (keyOf(d).equals(key)) {
                    l.add(valueOf(d));
                }
            }
            return l;
        }

        String value(String key) {
            List<String> l = values(key);
            return l.isEmpty() ? null : l.get(0);
        }

        /** Values of the user descriptors with this 4-character id; "*" gives all of them. */
        List<String> userValues(String id) {
            List<String> l = new ArrayList<String>();
            for (String d : descs) {
                String k = keyOf(d);
                if (k.length() == 5 && "KAIJ+T".indexOf(k.charAt(0)) >= 0 && k.charAt(1) != '$') {
                    if (id.equals("*") || k.substring(1).equals(id)) {
                        l.add(valueOf(d));
                    }
                }
            }
            return l;
        }

        /** Version key: K$& if stored, else the document's own primary key. */
        String versionKey() {
            String v = value("K$&");
            return v == null ? pkey : v;
        }

        int versionNumber() {
            try {
                return Integer.parseInt(value("A$#").trim());
            } catch (Exception e) {
                return 0;
            }
        }

        String pageKeyValue() {
            if (pagePos < 0) {
                return null;
            }
            return "1" + pad3(pagePos) + ":" + pad3(pageLen);
        }

        /** Primary key of a page: the page number at the page counter position. */
        String pagePkey(int page) {
            if (pagePos < 0 || pageLen == 0 || pkey.length() < pagePos + pageLen) {
                return pkey;
            }
            String n = Integer.toString(page);
            while (n.length() < pageLen) {
                n = "0" + n;
            }
            return pkey.substring(0, pagePos) + n + pkey.substring(pagePos + pageLen);
        }

        /** Page number in a primary key, read at this document's page counter position. */
        int pageOf(String pk) {
            if (pagePos < 0 || pageLen == 0 || pk.length() < pagePos + pageLen) {
                return 0;
            }
            try {
                return Integer.parseInt(pk.substring(pagePos, pagePos + pageLen));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean hasPkey(String pk) {
            return pkey.equals(pk) || pkey.equals(base(pk, pagePos, pageLen));
        }

        int partCount(int rep) {
            Rep r = reps.get(rep);
            return r == null ? 0 : r.parts.size();
        }

        Part part(int rep, int page) {
            Rep r = reps.get(rep);
            if (r == null || page < 0 || page >= r.parts.size()) {
                return null;
            }
            return r.parts.get(page);
        }
    }

    static final class Lock {
        String versionKey;
        String db;
        String system;
        String unit;
        String role;
        String user;
        String owner;            // who checked it out (Handler.who)
        String path;             // D0133 value as sent ("EVW <client info>")
        String versionDate;      // D0143, may be null
        long time;               // seconds since 1970
    }

    static final class Session {
        int id;
        String user;
        String system;
    }

    /** A search result kept for re-queries (zop 6), by client and order number. */
    static final class Result {
        List<Doc> hits;
        int next;
        int limit;
        boolean fromRMDB;
        Select select;           // for the scores of the hits
    }

    final List<Doc> docs = new ArrayList<Doc>();
    final List<Lock> locks = new ArrayList<Lock>();
    final Map<Integer, Session> sessions = new TreeMap<Integer, Session>();
    int nextSession = 100;
    final Map<Integer, Result> results = new LinkedHashMap<Integer, Result>() {
        protected boolean removeEldestEntry(Map.Entry<Integer, Result> e) {
            return size() > 200;
        }
    };

    Doc find(String db, String pk, String date) {
        for (Doc d : docs) {
            if (d.db.equals(db) && (date == null || d.date.equals(date)) && d.hasPkey(pk)) {
                return d;
            }
        }
        return null;
    }

    Lock findLock(String versionKey, String db) {
        for (Lock l : locks) {
            if (l.versionKey.equals(versionKey) && (db == null || l.db.equals(db))) {
                return l;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- descriptor helpers

    /**
     * Key part of a descriptor, as the client splits it: A$x and K$x are 3 characters, M O G ! Z
     * H P one, a leading digit (old disk pool descriptor) 4, everything else 5.
     */
    static String keyOf(String d) {
        if (d.isEmpty()) {
            return "";
        }
        if (d.startsWith("A$") || d.startsWith("K$")) {
            return d.substring(0, Math.min(3, d.length()));
        }
        char c = d.charAt(0);
        if ("MOG!ZHP".indexOf(c) >= 0) {
            return d.substring(0, 1);
        }
        if (Character.isDigit(c)) {
            return d.substring(0, Math.min(4, d.length()));
        }
        return d.substring(0, Math.min(5, d.length()));
    }

    static String valueOf(String d) {
        return d.substring(keyOf(d).length());
    }

    /** Keys of the user pool (system, unit, role, user). */
    static boolean isUserPool(String key) {
        return key.equals("D0005") || key.equals("D0006") || key.equals("D0007") || key.equals("D0008")
                || key.equals("M") || key.equals("G") || key.equals("H") || key.equals("O");
    }

    /** Keys that describe the request, not the document: never stored with a document. */
    static boolean isContext(String key) {
        return key.equals("P") || key.equals("!") || key.equals("Z") || key.equals("D0002")
                || key.equals("D0120") || key.equals("D0146") || key.equals("D0194")
                || key.equals("D0144") || key.equals("D0023") || isUserPool(key);
    }

    static boolean isRepKey(String key) {
        return key.equals("D0102") || key.equals("D0103") || key.equals("D0104");
    }

    /** Database name of a P value: padded names ("NAME" + blanks to 30 + "000") are cut back. */
    static String dbName(String v) {
        if (v == null) {
            return null;
        }
        if (v.length() >= 33 && v.endsWith("000")) {
            v = v.substring(0, v.length() - 3);
        }
        return v.trim();
    }

    static String paddedDb(String db) {
        StringBuilder sb = new StringBuilder(db);
        while (sb.length() < 30) {
            sb.append(' ');
        }
        return "P" + sb + "000";
    }

    /** Primary key with the page counter zeroed. */
    static String base(String pk, int pos, int len) {
        if (pos < 0 || len <= 0 || pk.length() < pos + len) {
            return pk;
        }
        StringBuilder sb = new StringBuilder(pk.substring(0, pos));
        for (int i = 0; i < len; i++) {
            sb.append('0');
        }
        sb.append(pk.substring(pos + len));
        return sb.toString();
    }

    /** Representation number at the start of a D0102/D0104 value, or -1. */
    static int repNumber(String v) {
        if (v == null || v.length() < 6) {
            return -1;
        }
        try {
            return Integer.parseInt(v.substring(0, 6));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String pad3(int v) {
        String s = Integer.toString(v);
        while (s.length() < 3) {
            s = "0" + s;
        }
        return s;
    }

    static String pad6(int v) {
        String s = Integer.toString(v);
        while (s.length() < 6) {
            s = "0" + s;
        }
        return s;
    }
}
