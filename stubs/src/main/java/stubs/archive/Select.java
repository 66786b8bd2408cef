/*
 * Stand-in for the archive server, written for tests of the client library. It is NOT the real
 * archive server.
 *
 * Select: parses and evaluates the select text the client builds:
 *   select * where <conditions> [ order by 0200:<id> asc|desc [, ...]]
 * Conditions: ( ... ), AND, OR, NOT; attribute 0200:<id> or * compared with = <> != > < >= <=,
 * LIKE and NOT LIKE against 'quoted' literals ('' is a quote); functions CONTAINS(attr,'text'),
 * EXACT(attr,'text'), Asso(...) and Phrase(...) compared with a number or standing alone.
 * LIKE wildcards: * and % any run, ? and _ one character; LIKE ignores case.
 */
package stubs.archive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

final class Select {

    /** One order by entry. */
    static final class Order {
        String attr;         // 4-character id or *; null for a score index
        Object func;         // Asso/Phrase function whose score index is ordered by
        boolean asc;
    }

    private Object where;                          // null: no condition, every document
    final List<Order> orderBy = new ArrayList<Order>();
    final List<String> words = new ArrayList<String>();   // search texts, for hit list info

    // AST nodes
    private static final class Bin {
        String op;           // AND, OR
        Object l, r;
    }

    private static final class Not {
        Object e;
    }

    private static final class Cond {
        Object l;            // operand
        String op;           // = <> > < >= <= LIKE NOTLIKE
        Object r;
    }

    private static final class Attr {
        String id;           // 4-character id or *
    }

    private static final class Func {
        String name;
        List<Object> args = new ArrayList<Object>();
    }

    private final java.util.Map<String, Func> scoreFuncs = new java.util.HashMap<String, Func>();
    private final List<Func> funcs = new ArrayList<Func>();   // fulltext functions, for the score
    private final List<String> toks = new ArrayList<String>();
    private int pos;

    static Select parse(String text) {
        Select s = new Select();
        s.tokenize(text);
        s.parseAll();
        return s;
    }

    boolean matches(Store.Doc d) {
        return where == null || test(where, d);
    }

    /** Score of a hit (D0023): how often the words of the fulltext functions occur; 0 without any. */
    int relevance(Store.Doc d) {
        int n = 0;
        for (Func f : funcs) {
            if (f.args.size() > 1 && f.args.get(0) instanceof Attr && f.args.get(1) instanceof String) {
                List<String> hay = new ArrayList<String>(values(((Attr) f.args.get(0)).id, d));
                hay.addAll(texts(d));
                for (String w : ((String) f.args.get(1)).substring(1).toLowerCase(Locale.ROOT).split("\\s+")) {
                    for (String h : hay) {
                        String t = h.toLowerCase(Locale.ROOT);
                        for (int i = w.isEmpty() ? -1 : t.indexOf(w); i >= 0; i = t.indexOf(w, i + w.length())) {
                            n++;
                        }
                    }
                }
            }
        }
        return n;
    }

    void sort(List<Store.Doc> hits) {
        if (orderBy.isEmpty()) {
            return;
        }
        Collections.sort(hits, new Comparator<Store.Doc>() {
            public int compare(Store.Doc a, Store.Doc b) {
                for (Order o : orderBy) {
                    String x;
                    String y;
                    if (o.attr == null) {
                        x = o.func == null ? "0" : Integer.toString(score((Func) o.func, a));
                        y = o.func == null ? "0" : Integer.toString(score((Func) o.func, b));
                    } else {
                        List<String> va = values(o.attr, a);
                        List<String> vb = values(o.attr, b);
                        x = va.isEmpty() ? "" : va.get(0);
                        y = vb.isEmpty() ? "" : vb.get(0);
                    }
                    int c = cmp(x, y);
                    if (c != 0) {
                        return o.asc ? c : -c;
                    }
                }
                return 0;
            }
        });
    }

    // ---------------------------------------------------------------- tokens

    private void tokenize(String t) {
        int i = 0;
        int n = t.length();
        while (i < n) {
            char c = t.charAt(i);
            if (Character.isWhitespace(c) || c == 0) {
                i++;
            } else if (c == '(' || c == ')' || c == ',') {
                toks.add(String.valueOf(c));
                i++;
            } else if (c == '\'') {
                StringBuilder sb = new StringBuilder("'");
                i++;
                while (true) {
                    if (i >= n) {
                        throw new IllegalArgumentException("unterminated literal");
                    }
                    char d = t.charAt(i);
                    if (d == '\'') {
                        if (i + 1 < n && t.charAt(i + 1) == '\'') {
                            sb.append('\'');
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    sb.append(d);
                    i++;
                }
                toks.add(sb.toString());
            } else if (c == '=' || c == '<' || c == '>' || c == '!') {
                if (i + 1 < n && (t.charAt(i + 1) == '=' || (c == '<' && t.charAt(i + 1) == '>'))) {
                    toks.add(t.substring(i, i + 2));
                    i += 2;
                } else {
                    toks.add(String.valueOf(c));
                    i++;
                }
            } else {
                int j = i;
                while (j < n && !Character.isWhitespace(t.charAt(j)) && "(),'=<>!".indexOf(t.charAt(j)) < 0) {
                    j++;
                }
                toks.add(t.substring(i, j));
                i = j;
            }
        }
    }

    private String peek() {
        return pos < toks.size() ? toks.get(pos) : null;
    }

    private boolean peekIs(String w) {
        String p = peek();
        return p != null && !p.startsWith("'") && p.equalsIgnoreCase(w);
    }

    private String next() {
        if (pos >= toks.size()) {
            throw new IllegalArgumentException("select text ends too early");
        }
        return toks.get(pos++);
    }

    private void expect(String w) {
        String t = next();
        if (!t.equalsIgnoreCase(w)) {
            throw new IllegalArgumentException("expected " + w + " but found " + t);
        }
    }

    // ---------------------------------------------------------------- grammar

    private void parseAll() {
        if (peekIs("select")) {
            next();
            expect("*");
            expect("where");
        }
        if (peek() != null && !peekIs("order")) {
            where = orExpr();
        }
        if (peekIs("order")) {
            next();
            expect("by");
            while (true) {
                Order o = new Order();
                String t = next();
                if (t.matches("[0-9]+")) {
                    o.func = scoreFuncs.get(t);  // ASSA: order by the score with this index
                } else {
                    o.attr = attrId(t);
                }
                o.asc = true;
                if (peekIs("asc")) {
                    next();
                } else if (peekIs("desc")) {
                    next();
                    o.asc = false;
                }
                orderBy.add(o);
                if (",".equals(peek())) {
                    next();
                } else {
                    break;
                }
            }
        }
        if (peek() != null) {
            throw new IllegalArgumentException("unexpected " + peek());
        }
    }

    private Object orExpr() {
        Object l = andExpr();
        while (peekIs("or")) {
            next();
            Bin b = new Bin();
            b.op = "OR";
            b.l = l;
            b.r = andExpr();
            l = b;
        }
        return l;
    }

    private Object andExpr() {
        Object l = notExpr();
        while (peekIs("and")) {
            next();
            Bin b = new Bin();
            b.op = "AND";
            b.l = l;
            b.r = notExpr();
            l = b;
        }
        return l;
    }

    private Object notExpr() {
        if (peekIs("not")) {
            next();
            Not n = new Not();
            n.e = notExpr();
            return n;
        }
        if ("(".equals(peek())) {
            next();
            Object e = orExpr();
            expect(")");
            return e;
        }
        return condition();
    }

    private Object condition() {
        Object l = operand();
        String p = peek();
        String op = null;
        if (p != null && !p.startsWith("'")) {
            if (p.equals("=") || p.equals("<>") || p.equals("!=") || p.equals(">") || p.equals("<")
                    || p.equals(">=") || p.equals("<=")) {
                op = p.equals("!=") ? "<>" : p;
                next();
            } else if (p.equalsIgnoreCase("like")) {
                op = "LIKE";
                next();
            } else if (p.equalsIgnoreCase("not")) {
                next();
                expect("like");
                op = "NOTLIKE";
            }
        }
        if (op == null) {
            if (l instanceof Func) {
                Cond c = new Cond();
                c.l = l;
                c.op = ">";
                c.r = "'0";
                return c;
            }
            throw new IllegalArgumentException("comparison expected after " + p);
        }
        Cond c = new Cond();
        c.l = l;
        c.op = op;
        c.r = operand();
        if (c.r instanceof String && !(c.l instanceof Func)) {
            words.add(((String) c.r).substring(1));
        }
        return c;
    }

    /** Literal ("'text"), Attr or Func. */
    private Object operand() {
        String t = next();
        if (t.startsWith("'")) {
            return t;
        }
        if (t.equals("(") || t.equals(")") || t.equals(",")) {
            throw new IllegalArgumentException("operand expected, found " + t);
        }
        if ("(".equals(peek()) && !t.equals("*") && t.indexOf(':') < 0) {
            next();
            Func f = new Func();
            funcs.add(f);
            f.name = t.toUpperCase(Locale.ROOT);
            if (!f.name.equals("CONTAINS") && !f.name.equals("EXACT") && !f.name.equals("ASSO") && !f.name.equals("PHRASE")) {
                throw new IllegalArgumentException("unknown function " + t);
            }
            if (!")".equals(peek())) {
                while (true) {
                    f.args.add(funcArg());
                    if (",".equals(peek())) {
                        next();
                    } else {
                        break;
                    }
                }
            }
            expect(")");
            if (f.args.size() > 1 && f.args.get(1) instanceof String) {
                words.add(((String) f.args.get(1)).substring(1));
            }
            if (f.args.size() > 6 && f.args.get(6) instanceof String) {
                scoreFuncs.put(((String) f.args.get(6)).substring(1), f);
            }
            return f;
        }
        if (t.equals("*") || t.indexOf(':') > 0) {
            Attr a = new Attr();
            a.id = attrId(t);
            return a;
        }
        // a bare number or word is taken as a literal
        return "'" + t;
    }

    private Object funcArg() {
        if ("(".equals(peek())) {
            next();
            List<Object> l = new ArrayList<Object>();
            while (!")".equals(peek())) {
                l.add(operand());
                if (",".equals(peek())) {
                    next();
                }
            }
            next();
            return l;
        }
        if (peekIs("null")) {
            next();
            return null;
        }
        return operand();
    }

    private static String attrId(String t) {
        if (t.equals("*")) {
            return "*";
        }
        int c = t.indexOf(':');
        if (c < 0) {
            throw new IllegalArgumentException("attribute expected, found " + t);
        }
        return t.substring(c + 1);
    }

    // ---------------------------------------------------------------- evaluation

    private boolean test(Object e, Store.Doc d) {
        if (e instanceof Bin) {
            Bin b = (Bin) e;
            if (b.op.equals("AND")) {
                return test(b.l, d) && test(b.r, d);
            }
            return test(b.l, d) || test(b.r, d);
        }
        if (e instanceof Not) {
            return !test(((Not) e).e, d);
        }
        Cond c = (Cond) e;
        List<String> ls = operandValues(c.l, d);
        List<String> rs = operandValues(c.r, d);
        String op = c.op;
        boolean negate = false;
        if (op.equals("<>")) {
            op = "=";
            negate = true;
        } else if (op.equals("NOTLIKE")) {
            op = "LIKE";
            negate = true;
        }
        boolean any = false;
        for (String a : ls) {
            for (String b : rs) {
                if (compare(a, op, b)) {
                    any = true;
                }
            }
        }
        return negate ? !any : any;
    }

    private static boolean compare(String a, String op, String b) {
        if (op.equals("LIKE")) {
            return like(a, b);
        }
        int c = cmp(a, b);
        if (op.equals("=")) {
            return c == 0;
        }
        if (op.equals(">")) {
            return c > 0;
        }
        if (op.equals("<")) {
            return c < 0;
        }
        if (op.equals(">=")) {
            return c >= 0;
        }
        return c <= 0;
    }

    private List<String> operandValues(Object o, Store.Doc d) {
        List<String> l = new ArrayList<String>();
        if (o instanceof String) {
            l.add(((String) o).substring(1));
        } else if (o instanceof Attr) {
            l.addAll(values(((Attr) o).id, d));
        } else if (o instanceof Func) {
            l.add(Integer.toString(score((Func) o, d)));
        }
        return l;
    }

    private static List<String> values(String id, Store.Doc d) {
        return d.userValues(id);
    }

    /** 1 when the function's text is found in the document, else 0. */
    private int score(Func f, Store.Doc d) {
        if (f.args.isEmpty() || !(f.args.get(0) instanceof Attr)) {
            throw new IllegalArgumentException(f.name + ": attribute expected");
        }
        String id = ((Attr) f.args.get(0)).id;
        String text = f.args.size() > 1 && f.args.get(1) instanceof String ? ((String) f.args.get(1)).substring(1) : "";
        List<String> hay = new ArrayList<String>(values(id, d));
        if (f.name.equals("EXACT")) {
            for (String v : hay) {
                if (v.equalsIgnoreCase(text)) {
                    return 1;
                }
            }
            return 0;
        }
        hay.addAll(texts(d));
        if (f.name.equals("CONTAINS")) {
            return allWords(text, hay) ? 1 : 0;
        }
        if (f.name.equals("ASSO") || f.name.equals("PHRASE")) {
            boolean ok = f.name.equals("PHRASE") ? anyContains(hay, text) : allWords(text, hay);
            if (f.args.size() > 4 && f.args.get(4) instanceof List) {
                for (Object w : (List<?>) f.args.get(4)) {
                    if (w instanceof String && !anyContains(hay, ((String) w).substring(1))) {
                        ok = false;
                    }
                }
            }
            if (f.args.size() > 5 && f.args.get(5) instanceof List) {
                for (Object w : (List<?>) f.args.get(5)) {
                    if (w instanceof String && anyContains(hay, ((String) w).substring(1))) {
                        ok = false;
                    }
                }
            }
            return ok ? 1 : 0;
        }
        throw new IllegalArgumentException("unknown function " + f.name);
    }

    /** Texts of the document's text parts (ASCII, FMTTXT), for the fulltext functions. */
    static List<String> texts(Store.Doc d) {
        List<String> l = new ArrayList<String>();
        for (Store.Rep r : d.reps.values()) {
            for (Store.Part p : r.parts) {
                if (p.docDesc.startsWith("ASCII") || p.docDesc.startsWith("FMTTXT")) {
                    l.add(new String(p.data, Msg.CS));
                }
            }
        }
        return l;
    }

    private static boolean allWords(String text, List<String> hay) {
        String[] ws = text.trim().split("\\s+");
        for (String w : ws) {
            if (w.length() > 0 && !anyContains(hay, w)) {
                return false;
            }
        }
        return true;
    }

    private static boolean anyContains(List<String> hay, String w) {
        Pattern p = Pattern.compile(".*" + wildcards(w) + ".*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        for (String h : hay) {
            if (p.matcher(h).matches()) {
                return true;
            }
        }
        return false;
    }

    static boolean like(String value, String pattern) {
        return Pattern.compile(wildcards(pattern), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }

    private static String wildcards(String p) {
        StringBuilder sb = new StringBuilder();
        StringBuilder lit = new StringBuilder();
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            if (c == '*' || c == '%' || c == '?' || c == '_') {
                if (lit.length() > 0) {
                    sb.append(Pattern.quote(lit.toString()));
                    lit.setLength(0);
                }
                sb.append(c == '*' || c == '%' ? ".*" : ".");
            } else {
                lit.append(c);
            }
        }
        if (lit.length() > 0) {
            sb.append(Pattern.quote(lit.toString()));
        }
        return sb.toString();
    }

    /** Numbers compare as numbers, everything else as text. */
    static int cmp(String a, String b) {
        BigDecimal x = num(a);
        BigDecimal y = num(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return a.compareTo(b);
    }

    private static BigDecimal num(String s) {
        String t = s.trim();
        if (t.isEmpty() || !t.matches("[-+]?[0-9]+(\\.[0-9]+)?")) {
            return null;
        }
        return new BigDecimal(t);
    }
}
