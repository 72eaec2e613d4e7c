package net.melsafen;

import java.io.IOException;
import java.io.InputStream;

public final class HuffmanInputStream1 extends InputStream {

	private InputStream source;

	private byte[] buffer;

	private int bitIndex;

	private HuffmanTree tree;

	private HuffmanNode node;

	private int length;

	private int position = 0;
	
	public static boolean flag;

	private static final String errorMessages = unmask("");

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
			HuffmanTree decodingTable) {
		this.source = inputStream;
		this.tree = decodingTable;
		this.bitIndex = -1;
		this.buffer = new byte[1];
		this.node = this.tree.root;
		try {
			byte[] allSizeBytes = new byte[4];
			inputStream.read(allSizeBytes);
			this.length = ((allSizeBytes[0] & 0xFF) << 24)
					| ((allSizeBytes[1] & 0xFF) << 16)
					| ((allSizeBytes[2] & 0xFF) << 8)
					| ((allSizeBytes[3] & 0xFF));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	public int read() throws IOException {
		if (this.position == this.length) {
			return -1;
		}
		int result = decode() & 0xFF;
		this.position++;
		return result;
	}

	
	public int read(byte[] dest) throws IOException {
		boolean flag = HuffmanInputStream1.flag;
		if (this.position == this.length)
			return -1;
		int k = 0;
		for (int i = 0; i < dest.length; i++) {
			if (flag)
				return this.position;
			if (this.position == this.length)
				break;
			dest[i] = decode();

			k++;
			this.position++;
			if (flag)
				break;
		}

		return k;
	}

	
	public boolean markSupported() {
		return false;
	}

	
	public int available() throws IOException {
		return this.length - this.position;
	}

	
	public int read(byte[] dest, int offset, int len) throws IOException {
		boolean flag = HuffmanInputStream1.flag;
		if (this.position == this.length)
			return -1;
		int k = 0;
        int i=offset;
		for (;i< offset+len; i++) {
			if (flag)
				return this.position;
			if (this.position == this.length)
				break;
			dest[i] = decode();

			k++;
			this.position++;
			if (flag)break;
		}
		return k;
	}

	private byte decode() throws IOException {
		boolean flag = HuffmanInputStream1.flag;
		HuffmanNode localNode = this.node;
		while (localNode != null) {
			int decodeInputBit;
			if (this.bitIndex == -1) {
				int read = this.source.read(this.buffer);
				if (read == -1)
					decodeInputBit = -1;
				else {
					this.bitIndex = 7;
					decodeInputBit = (this.buffer[0] & (1 << this.bitIndex--)) != 0 ? 1
							: 0;
				}
			} else {
				decodeInputBit = (this.buffer[0] & (1 << this.bitIndex--)) != 0 ? 1
						: 0;
			}
			if (decodeInputBit == 0) {
				localNode = localNode.left;
			} else if (decodeInputBit == 1) {
				localNode = localNode.right;
			} else {
				throw new IOException(errorMessages);
			}
			if (flag)
				throw new IOException(errorMessages);
			if ((localNode.left == null) && (localNode.right == null))
				return localNode.value;
		}

		throw new IOException(errorMessages);
	}

	
	public void close() throws IOException {
		boolean flag = HuffmanInputStream1.flag;
		this.source.close();
		this.source = null;
		this.buffer = null;
		this.tree = null;
		this.node = null;
		if (BaseCanvas.flag)
			HuffmanInputStream1.flag = !flag;
	}

	
	public byte[] readAll() throws IOException {
		boolean flag = HuffmanInputStream1.flag;
		byte[] result = new byte[this.length];
		byte[] buff = new byte[1024];
		int offset = 0;
		int read = 0;
		while (-1 != (read = read(buff))) {
			System.arraycopy(buff, 0, result, offset, read);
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
