/*
 * Stand-in for the Seratio SQL server, written for tests of the client library. It is NOT the real
 * Seratio server: it only speaks the wire format the client code writes and reads.
 *
 * Reply: the items of one answer and their framing, as de/ralvilor/shared/seratio/util/
 * NewBlockInputStream.java and ServerAnswer.java read them. All numbers are little-endian.
 *
 * Block:  int32 payload length | int32 0x001BD7E8 | int32 last-block flag (1 = last) | int32 block
 *         number (from 1) | payload. The payload of all blocks together is a stream of items
 *         u16 opcode | int32 length | data; an item may span blocks, the last item ends exactly
 *         at the end of the last block, and no block is empty.
 * Items:  0x04 error number (int32), 0x05 error text, 0x0A table row, 0x12 table header,
 *         0x13 row count (int32).
 * 0x0A:   int32 cell count, then per cell: u8 id length | id | int32 value length | value.
 *         A NULL value is an omitted cell.
 * 0x12:   int32 column count, then per column (the layout util.ColumnHeader must read, in the
 *         manner of TableCell): u8 id length | id | int32 type (java.sql.Types) | u8 label length
 *         | label. The id is what the row cells name; the label is the column's name in the SQL.
 */
package stubs.seratio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

final class Reply {

    /** SQL text and values travel byte for byte; the client's character set decides their meaning. */
    static final Charset CHARSET = StandardCharsets.ISO_8859_1;

    /** Largest payload of one block; the client announces 64000 in item 0x0B of each request. */
    static final int BLOCK_SIZE = 64000;

    static final int MAGIC = 0x001BD7E8;

    static final int ERROR_NUMBER = 0x04;
    static final int ERROR_STRING = 0x05;
    static final int TABLE_ROW = 0x0A;
    static final int TABLE_HEADER = 0x12;
    static final int ROW_COUNT = 0x13;

    private final ByteArrayOutputStream items = new ByteArrayOutputStream();

    void error(int number, String text) {
        item(ERROR_NUMBER, int4(number));
        item(ERROR_STRING, text.getBytes(CHARSET));
    }

    void rowCount(int count) {
        item(ROW_COUNT, int4(count));
    }

    void tableHeader(ResultSetMetaData md, String[] ids) throws SQLException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        write(data, int4(ids.length));
        for (int i = 0; i < ids.length; i++) {
            shortString(data, ids[i]);
            write(data, int4(md.getColumnType(i + 1)));
            shortString(data, md.getColumnLabel(i + 1));
        }
        item(TABLE_HEADER, data.toByteArray());
    }

    void tableRow(String[] ids, String[] values) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int cells = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                cells++;
            }
        }
        write(data, int4(cells));
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                shortString(data, ids[i]);
                byte[] value = values[i].getBytes(CHARSET);
                write(data, int4(value.length));
                write(data, value);
            }
        }
        item(TABLE_ROW, data.toByteArray());
    }

    /** Writes the items as blocks of at most BLOCK_SIZE payload bytes. */
    void writeTo(OutputStream out) throws IOException {
        byte[] payload = items.toByteArray();
        int pos = 0;
        int blockNr = 1;
        do {
            int len = Math.min(BLOCK_SIZE, payload.length - pos);
            boolean last = pos + len >= payload.length;
            out.write(int4(len));
            out.write(int4(MAGIC));
            out.write(int4(last ? 1 : 0));
            out.write(int4(blockNr++));
            out.write(payload, pos, len);
            pos += len;
        } while (pos < payload.length);
    }

    private void item(int opcode, byte[] data) {
        items.write(opcode & 0xFF);
        items.write((opcode >> 8) & 0xFF);
        write(items, int4(data.length));
        write(items, data);
    }

    /** u8 length, then the bytes; a text longer than 255 bytes is cut to 255. */
    private static void shortString(ByteArrayOutputStream data, String s) {
        byte[] b = (s == null ? "" : s).getBytes(CHARSET);
        int len = Math.min(b.length, 255);
        data.write(len);
        data.write(b, 0, len);
    }

    private static void write(ByteArrayOutputStream out, byte[] b) {
        out.write(b, 0, b.length);
    }

    static byte[] int4(int i) {
        return new byte[] { (byte) i, (byte) (i >> 8), (byte) (i >> 16), (byte) (i >> 24) };
    }

    static int getInt(byte[] b, int off) {
        return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8) | ((b[off + 2] & 0xFF) << 16)
                | ((b[off + 3] & 0xFF) << 24);
    }
}
