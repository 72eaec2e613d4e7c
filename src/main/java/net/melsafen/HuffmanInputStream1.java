/*
 * Decodes a Huffman-coded byte stream into plain bytes. The constructor reads a four-byte
 * big-endian count of decoded bytes. Each read then walks the tree from its root, one source bit
 * per edge and most significant bit first, until it reaches a leaf, and stops once that count is
 * reached. Source bytes arrive one at a time through a one-byte buffer and a bit index that
 * persists across calls, so a symbol may span a byte boundary. readAll fills an array sized to the
 * count in 1024-byte chunks and then closes the stream.
 */
package net.melsafen;

import java.io.IOException;
import java.io.InputStream;

public final class HuffmanInputStream1 extends InputStream {

	private InputStream source;

	private byte[] buffer;

	/**
	 * Next bit to take from buffer[0], counting from 7 down to 0; -1 means a fresh source byte
	 * must be read first.
	 */
	private int bitIndex;

	private HuffmanTree tree;

	private HuffmanNode root;

	/**
	 * Decoded byte count taken from the stream header; position counts the bytes handed out so
	 * far.
	 */
	private int length;

	private int position = 0;
	
	public static boolean flag;

	private static final String errorMessage = unmask("");

	// Strings are stored XOR-masked with a five-value key
	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 122;
				break;
			case 1:
				key = 52;
				break;
			case 2:
				key = 68;
				break;
			case 3:
				key = 61;
				break;
			default:
				key = 57;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public HuffmanInputStream1(InputStream inputStream,
			HuffmanTree tree) {
		this.source = inputStream;
		this.tree = tree;
		this.bitIndex = -1;
		this.buffer = new byte[1];
		this.root = this.tree.root;
		try {
			byte[] lengthBytes = new byte[4];
			inputStream.read(lengthBytes);
			// Big-endian: header bytes 0x00 0x00 0x01 0x02 give a length of 258.
			this.length = ((lengthBytes[0] & 0xFF) << 24)
					| ((lengthBytes[1] & 0xFF) << 16)
					| ((lengthBytes[2] & 0xFF) << 8)
					| ((lengthBytes[3] & 0xFF));
		} catch (IOException e) {
			// If the header read throws, length stays 0, so every later read returns -1 at once.
			e.printStackTrace();
		}
	}

	
	public int read() throws IOException {
		if (this.position == this.length) {
			return -1;
		}
		// Masking to 0..255 keeps a decoded 0xFF byte as 255 rather than -1, which callers would
		// take as end of stream.
		int result = decode() & 0xFF;
		this.position++;
		return result;
	}

	
	/**
	 * Returns -1 only when no bytes remain; otherwise decodes up to dest.length bytes and returns
	 * how many, stopping early at the count.
	 */
	public int read(byte[] dest) throws IOException {
		boolean flag = HuffmanInputStream1.flag;
		if (this.position == this.length)
			return -1;
		int count = 0;
		for (int i = 0; i < dest.length; i++) {
			if (flag)
				return this.position;
			if (this.position == this.length)
				break;
			dest[i] = decode();

			count++;
			this.position++;
			if (flag)
				break;
		}

		return count;
	}

	
	public boolean markSupported() {
		return false;
	}

	
	public int available() throws IOException {
		// Counts decoded bytes still to come, not source bytes.
		return this.length - this.position;
	}

	
	/**
	 * Same as read(byte[]), but fills dest from offset for at most len bytes.
	 */
	public int read(byte[] dest, int offset, int len) throws IOException {
		boolean flag = HuffmanInputStream1.flag;
		if (this.position == this.length)
			return -1;
		int count = 0;
        int i=offset;
		for (;i< offset+len; i++) {
			if (flag)
				return this.position;
			if (this.position == this.length)
				break;
			dest[i] = decode();

			count++;
			this.position++;
			if (flag)break;
		}
		return count;
	}

	/**
	 * Bit 0 moves left and bit 1 moves right until a node with no children; e.g. with A on path 0
	 * and B on path 10, source byte 1010 0000 decodes as B, B, A, A, A, A.
	 */
	private byte decode() throws IOException {
		boolean flag = HuffmanInputStream1.flag;
		HuffmanNode current = this.root;
		while (current != null) {
			int bit;
			if (this.bitIndex == -1) {
				// End of the source mid-symbol yields bit -1, which reaches the IOException below.
				int read = this.source.read(this.buffer);
				if (read == -1)
					bit = -1;
				else {
					this.bitIndex = 7;
					// The post-decrement tests bit 7 of the new byte and leaves bitIndex at 6 for
					// the next call.
					bit = (this.buffer[0] & (1 << this.bitIndex--)) != 0 ? 1
							: 0;
				}
			} else {
				bit = (this.buffer[0] & (1 << this.bitIndex--)) != 0 ? 1
						: 0;
			}
			if (bit == 0) {
				current = current.left;
			} else if (bit == 1) {
				current = current.right;
			} else {
				throw new IOException(errorMessage);
			}
			if (flag)
				throw new IOException(errorMessage);
			if ((current.left == null) && (current.right == null))
				return current.value;
		}

		throw new IOException(errorMessage);
	}

	
	public void close() throws IOException {
		boolean flag = HuffmanInputStream1.flag;
		// References are dropped so the tree and buffer can be collected; afterwards root is null,
		// so decoding any remaining byte throws IOException.
		this.source.close();
		this.source = null;
		this.buffer = null;
		this.tree = null;
		this.root = null;
		if (BaseCanvas.flag)
			HuffmanInputStream1.flag = !flag;
	}

	
	public byte[] readAll() throws IOException {
		boolean flag = HuffmanInputStream1.flag;
		// The array holds the whole count and offset starts at 0, so readAll expects to be called
		// before any other read.
		byte[] result = new byte[this.length];
		byte[] chunk = new byte[1024];
		int offset = 0;
		int read = 0;
		// read returns -1 once position reaches length, which ends the loop.
		while (-1 != (read = read(chunk))) {
			System.arraycopy(chunk, 0, result, offset, read);
			offset += read;
			if (flag)
				return result;
			if (flag)
				BaseCanvas.flag = !BaseCanvas.flag;
		}
		close();
		return result;
	}
}
