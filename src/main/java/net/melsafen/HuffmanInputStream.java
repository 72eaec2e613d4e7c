/*
 * Decodes a Huffman-coded byte stream. The constructor reads a four-byte length header from
 * source. Each read call then decodes one byte by walking the HuffmanTree from its root, taking
 * source bits most significant first through a one-byte buffer. Decoding relies entirely on the
 * supplied tree. position counts decoded bytes and reading stops at length, so leftover bits in
 * the last source byte are never decoded. readAll decodes the whole payload into an array sized
 * from the header and then closes the stream.
 */
package net.melsafen;

import java.io.IOException;
import java.io.InputStream;

public final class HuffmanInputStream extends InputStream {
    private InputStream source;
    private byte[] buffer;
    /**
     * Index of the next unread bit in buffer[0], counting 7 down to 0; -1 means the next bit needs
     * a fresh byte from source.
     */
    private int bitIndex;
    private HuffmanTree tree;
    private HuffmanNode root;
    /**
     * Number of decoded bytes the header promises; position counts how many have been returned,
     * and reads stop when the two are equal.
     */
    private int length;
    private int position = 0;
    /**
     * Incremented by close only while BaseCanvas.enabled is true; each read method copies it into
     * a local before decoding.
     */
    public static int closeCount;
    /**
     * Message for every IOException that decodeByte throws.
     */
    private static final String errorMessage;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // Undo the XOR mask of the stored text.
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 118;
                    break;
                case 1:
                    mask = 40;
                    break;
                case 2:
                    mask = 109;
                    break;
                case 3:
                    mask = 58;
                    break;
                default:
                    mask = 58;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        errorMessage = new String(chars).intern();
    }

    public HuffmanInputStream(InputStream source, HuffmanTree tree) {
        this.source = source;
        this.tree = tree;
        // Starting at -1 makes the first decodeByte call fetch a new source byte.
        this.bitIndex = -1;
        this.buffer = new byte[1];
        this.root = this.tree.root;
        byte[] header = new byte[4];

        try {
            // The first four bytes hold the decoded length, big-endian.
            source.read(header);
            // Masking with 0xff stops signed bytes from sign-extending into the higher bits; for
            // example, header bytes 00 00 01 02 give 258. If the read throws, the trace is printed
            // and length stays 0, so every read then returns -1.
            this.length = (header[0] & 0xff) << 24 | (header[1] & 0xff) << 16 | (header[2] & 0xff) << 8 | header[3] & 0xff;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final int read() throws IOException {
        if (this.position == this.length) {
            return -1;
        }
        // The mask maps the signed byte into 0..255, so a decoded 0xFF returns 255 rather than -1,
        // which would look like end of stream.
        int value = this.decodeByte() & 0xff;
        this.position++;
        return value;
    }

    public final int read(byte[] bytes) throws IOException {
        int flag = closeCount;
        if (this.position == this.length) {
            return -1;
        }
        int count = 0;
        // With closeCount at zero, fills up to bytes.length entries. It returns a short count only
        // when length is reached partway, and -1 only when nothing remained on entry.
        for (int i = 0; i < bytes.length; i++) {
            if (flag != 0) {
                return this.position;
            }
            if (this.position == this.length) {
                return count;
            }
            bytes[i] = this.decodeByte();
            count++;
            this.position++;
            if (flag != 0) {
                break;
            }
        }
        return count;
    }

    public final boolean markSupported() {
        return false;
    }

    public final int available() throws IOException {
        // Exact, because the header fixes the total decoded size.
        return this.length - this.position;
    }

    public final int read(byte[] bytes, int offset, int count) throws IOException {
        int flag = closeCount;
        if (this.position == this.length) {
            return -1;
        }
        int total = 0;
        // Fills bytes[offset] through bytes[offset + count - 1] under the same end-of-data rules
        // as read(byte[]).
        for (int i = offset; i < offset + count; i++) {
            if (flag != 0) {
                return this.position;
            }
            if (this.position == this.length) {
                return total;
            }
            bytes[i] = this.decodeByte();
            total++;
            this.position++;
            if (flag != 0) {
                break;
            }
        }
        return total;
    }

    // Walks the Huffman tree bit by bit, most significant bit first, until a leaf is reached.
    private byte decodeByte() throws IOException {
        int flag = closeCount;
        HuffmanNode node = this.root;

        while (node != null) {
            int bit;
            // An exhausted source yields bit -1, which matches neither branch below and so reaches
            // the IOException.
            if (this.bitIndex == -1) {
                if (this.source.read(this.buffer) == -1) {
                    bit = -1;
                } else {
                    this.bitIndex = 7;
                    // Post-decrement reads bit 7 and leaves 6. After bit 0 is read the index is
                    // -1, which triggers the next fetch. For example, buffer 0xA0 yields 1, 0, 1,
                    // 0, 0, 0, 0, 0.
                    bit = (this.buffer[0] & 1 << this.bitIndex--) != 0 ? 1 : 0;
                }
            } else {
                bit = (this.buffer[0] & 1 << this.bitIndex--) != 0 ? 1 : 0;
            }

            // A 0 bit moves to the left child and a 1 bit to the right child.
            step: {
                if (bit == 0) {
                    node = node.left;
                    if (flag == 0) {
                        break step;
                    }
                }
                if (bit == 1) {
                    node = node.right;
                    if (flag == 0) {
                        break step;
                    }
                }
                throw new IOException(errorMessage);
            }

            // A node with no children is a leaf and holds the decoded byte.
            if (node.left == null && node.right == null) {
                return node.value;
            }
        }

        // Reached when root is null, which is the case after close.
        throw new IOException(errorMessage);
    }

    public final void close() throws IOException {
        int flag = closeCount;
        // Drops every reference; any later decode finds root null and throws IOException.
        this.source.close();
        this.source = null;
        this.buffer = null;
        this.tree = null;
        this.root = null;
        if (BaseCanvas.enabled) {
            flag++;
            closeCount = flag;
        }
    }

    public final byte[] readAll() throws IOException {
        int flag = closeCount;
        // Sized from the header, because read never returns more than length bytes in total.
        byte[] result = new byte[this.length];
        byte[] chunk = new byte[1024];
        int offset = 0;
        int read;

        // Stops when read returns -1, which happens once position reaches length.
        while (-1 != (read = this.read(chunk))) {
            System.arraycopy(chunk, 0, result, offset, read);
            offset += read;
            if (flag != 0) {
                return result;
            }
            if (flag != 0) {
                BaseCanvas.enabled = !BaseCanvas.enabled;
                break;
            }
        }

        // Also closes source, so this stream cannot be read again.
        this.close();
        return result;
    }
}
