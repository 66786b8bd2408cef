/*
 * Stand-in for the archive server, written for tests of the client library. It is NOT the real
 * archive server: it only speaks the wire format the client code writes and reads.
 *
 * Msg: one block on the wire (10-byte signature, then the block) and the builders for replies.
 */
package stubs.archive;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Msg {

    /** Descriptor and select bytes are kept byte for byte; the client's charset decides them. */
    static final Charset CS = StandardCharsets.ISO_8859_1;

    /** Largest block (after the signature) this stand-in sends, like the client's 1920. */
    static final int MAX_BLOCK = 1920;

    byte[] raw;            // the block after the signature
    int blockLength;       // bytes 0-1: length of the block without a trailing check block
    int headerLength;      // bytes 2-3: payload starts at headerLength + 2
    int client;            // bytes 4-5
    int order;             // bytes 6-7
    int op;                // byte 8
    int zop;               // byte 9
    byte[] payload = new byte[0];
    byte[] check = new byte[0];   // 32-byte check block of put data blocks, if any

    // order body (bytes 10 and on), filled by parseBody()
    String date = "";
    String docDesc = "      ";
    byte[] fde = new byte[0];
    int limitTime;
    int limitHits;
    String pkey = "";
    List<String> keys = new ArrayList<String>();

    /** Reads one block; null when the stream ends before the first byte. */
    static Msg read(InputStream in) throws IOException {
        byte[] sig = new byte[10];
        if (!readFully(in, sig, true)) {
            return null;
        }
        if ((sig[0] & 0xFF) != 0x55) {
            throw new IOException("bad signature " + (sig[0] & 0xFF));
        }
        int len = u16(sig, 6);
        byte[] raw = new byte[len];
        readFully(in, raw, false);
        Msg m = new Msg();
        m.raw = raw;
        if (len < 10) {
            throw new IOException("block too short: " + len);
        }
        m.blockLength = u16(raw, 0);
        m.headerLength = u16(raw, 2);
        m.client = u16(raw, 4);
        m.order = u16(raw, 6);
        m.op = raw[8] & 0xFF;
        m.zop = raw[9] & 0xFF;
        int end = (m.blockLength >= 10 && m.blockLength <= len) ? m.blockLength : len;
        int start = m.headerLength + 2;
        if (start < 10) {
            start = 10;
        }
        if (start < end) {
            m.payload = slice(raw, start, end);
        }
        if (end < len) {
            m.check = slice(raw, end, len);
        }
        return m;
    }

    /** Parses the order header body that starts at byte 10 (both client stacks use it). */
    void parseBody() throws IOException {
        try {
            int p = 10;
            p += 4;                                   // mandant
            p += 1;                                   // drive
            p += 2;                                   // cartridge / surface
            date = new String(raw, p, 8, CS);
            p += 8;
            int n = raw[p++] & 0xFF;                  // passcodes
            for (int i = 0; i < n; i++) {
                p += 1 + (raw[p] & 0xFF);
            }
            docDesc = new String(raw, p, 6, CS);
            p += 6;
            int f = u16(raw, p);
            p += 2;
            fde = slice(raw, p, p + f);
            p += f;
            p += 2;                                   // block counter
            limitTime = u16(raw, p);
            p += 2;
            limitHits = u16(raw, p);
            p += 2;
            n = raw[p++] & 0xFF;                      // limits
            for (int i = 0; i < n; i++) {
                p += 1 + (raw[p] & 0xFF);
            }
            int k = raw[p++] & 0xFF;
            pkey = new String(raw, p, k, CS);
            p += k;
            n = raw[p++] & 0xFF;
            for (int i = 0; i < n; i++) {
                int l = raw[p++] & 0xFF;
                keys.add(new String(raw, p, l, CS));
                p += l;
            }
        } catch (IndexOutOfBoundsException e) {
            throw new IOException("order header too short");
        }
    }

    /** First value of the descriptor with this key, or null. */
    String key(String key) {
        for (String d : keys) {
            if (Store.keyOf(d).equals(key)) {
                return Store.valueOf(d);
            }
        }
        return null;
    }

    /** All values of the descriptors with this key. */
    List<String> keyValues(String key) {
        List<String> l = new ArrayList<String>();
        for (String d : keys) {
            if (Store.keyOf(d).equals(key)) {
                l.add(Store.valueOf(d));
            }
        }
        return l;
    }

    /**
     * Checks a put data block against its check block: the XOR checksum at bytes 6-7, started with
     * the data length + 2, over the block from byte 2 on. True when there is no check block.
     */
    boolean checkSumOk() {
        if (check.length < 8) {
            return true;
        }
        int end = (blockLength >= 10 && blockLength <= raw.length) ? blockLength : raw.length;
        int len = end - 2;
        byte c0 = (byte) ((len + 2) & 0xFF);
        byte c1 = (byte) (((len + 2) >> 8) & 0xFF);
        int pos = 2;
        while (pos + 1 < end) {
            c0 ^= raw[pos];
            c1 ^= raw[pos + 1];
            pos += 2;
        }
        if (pos < end) {
            c0 ^= raw[pos];
        }
        return check[6] == c0 && check[7] == c1;
    }

    // ---------------------------------------------------------------- replies

    /** Signature plus block. Bytes 0-1 of the block get its length. */
    static byte[] frame(byte[] block) {
        put16(block, 0, block.length);
        byte[] out = new byte[10 + block.length];
        out[0] = 0x55;
        out[1] = (byte) 0xAA;
        out[2] = (byte) 0xA5;
        out[3] = (byte) 0xA5;
        out[4] = (byte) 0xF0;
        out[5] = (byte) 0xF0;
        put16(out, 6, block.length);
        System.arraycopy(block, 0, out, 10, block.length);
        return out;
    }

    /**
     * Status block: op/zop, part count at 15-16, date at 17-24, supplement code at 25, count at
     * 26-27, then a count byte at 36 and length-prefixed values.
     */
    static byte[] status(Msg req, int op, int zop, int sup, int count, int parts, String date,
            List<String> values) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);
        b.write(0);
        b.write(0);
        b.write(0);
        put16(b, req == null ? 0 : req.client);
        put16(b, req == null ? 0 : req.order);
        b.write(op);
        b.write(zop);
        writeStr(b, "    ");
        b.write(0);
        put16(b, parts);
        writeStr(b, fix(date, 8));
        b.write(sup);
        put16(b, count);
        for (int i = 28; i < 36; i++) {
            b.write(0);
        }
        int n = values == null ? 0 : values.size();
        b.write(n);
        for (int i = 0; i < n; i++) {
            byte[] v = values.get(i).getBytes(CS);
            int l = Math.min(255, v.length);
            b.write(l);
            b.write(v, 0, l);
        }
        byte[] block = b.toByteArray();
        put16(block, 2, block.length - 2);
        return frame(block);
    }

    static byte[] status(Msg req, int op, int zop, int sup) {
        return status(req, op, zop, sup, 0, 0, today(), null);
    }

    /**
     * Document head (op 80): the order header layout with the part count at 15-16, the overlay
     * layer count in the limit-number field (38 + FDE length) and an optional trailer after the
     * keys. headerLength covers all of it, so data, if any, follows at headerLength + 2.
     */
    static byte[] head(Msg req, int zop, int parts, String date, String docDesc, byte[] fde,
            int annoCnt, String pkey, List<String> keys, byte[] trailer, byte[] data) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        put16(b, 0);
        put16(b, 0);
        put16(b, req == null ? 0 : req.client);
        put16(b, req == null ? 0 : req.order);
        b.write(80);
        b.write(zop);
        writeStr(b, "    ");
        b.write(0);
        put16(b, parts);
        writeStr(b, fix(date, 8));
        b.write(0);                                   // passcodes
        writeStr(b, fix(docDesc, 6));
        if (fde == null) {
            fde = new byte[0];
        }
        put16(b, fde.length);
        b.write(fde, 0, fde.length);
        put16(b, 0);                                  // number of data blocks
        put16(b, 0);                                  // limit time
        put16(b, annoCnt);                            // limit number = overlay layers
        b.write(0);                                   // limits
        byte[] pk = (pkey == null ? "" : pkey).getBytes(CS);
        b.write(pk.length);
        b.write(pk, 0, pk.length);
        b.write(keys.size());
        for (String k : keys) {
            byte[] v = k.getBytes(CS);
            int l = Math.min(255, v.length);
            b.write(l);
            b.write(v, 0, l);
        }
        if (trailer != null) {
            b.write(trailer, 0, trailer.length);
        }
        int headerEnd = b.size();
        if (data != null) {
            b.write(data, 0, data.length);
        }
        byte[] block = b.toByteArray();
        put16(block, 2, headerEnd - 2);
        return frame(block);
    }

    /** Data block: 10-byte header (headerLength 8), data from byte 10. */
    static byte[] data(Msg req, int op, int zop, byte[] data, int off, int len) {
        byte[] block = new byte[10 + len];
        put16(block, 2, 8);
        put16(block, 4, req == null ? 0 : req.client);
        put16(block, 6, req == null ? 0 : req.order);
        block[8] = (byte) op;
        block[9] = (byte) zop;
        System.arraycopy(data, off, block, 10, len);
        return frame(block);
    }

    // ---------------------------------------------------------------- helpers

    static boolean readFully(InputStream in, byte[] buf, boolean eofOkAtStart) throws IOException {
        int pos = 0;
        while (pos < buf.length) {
            int n = in.read(buf, pos, buf.length - pos);
            if (n < 0) {
                if (pos == 0 && eofOkAtStart) {
                    return false;
                }
                throw new EOFException("stream ended inside a block");
            }
            pos += n;
        }
        return true;
    }

    static int u16(byte[] b, int p) {
        return (b[p] & 0xFF) | ((b[p + 1] & 0xFF) << 8);
    }

    static void put16(byte[] b, int p, int v) {
        b[p] = (byte) (v & 0xFF);
        b[p + 1] = (byte) ((v >> 8) & 0xFF);
    }

    static void put16(ByteArrayOutputStream b, int v) {
        b.write(v & 0xFF);
        b.write((v >> 8) & 0xFF);
    }

    static void writeStr(ByteArrayOutputStream b, String s) {
        byte[] v = s.getBytes(CS);
        b.write(v, 0, v.length);
    }

    static byte[] slice(byte[] b, int from, int to) {
        byte[] r = new byte[to - from];
        System.arraycopy(b, from, r, 0, r.length);
        return r;
    }

    /** Cut or pad with blanks to len. */
    static String fix(String s, int len) {
        if (s == null) {
            s = "";
        }
        if (s.length() > len) {
            return s.substring(0, len);
        }
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < len) {
            sb.append(' ');
        }
        return sb.toString();
    }

    static String today() {
        return new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
    }
}
