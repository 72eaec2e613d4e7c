package net.melsafen;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public abstract class PackedResources
{

    private InputStream stream;
    private String archiveName;
    private HuffmanDecoder decoder;
    private short currentFile;
    private int position;
    private IndexEntry index[];
    private Hashtable cache;
    public boolean cacheEnabled;
    private boolean compressed;

	protected PackedResources(String s) throws Exception {
		int depth = PackedResources.loadDepth;
		stream = null;
		currentFile = -1;
		cacheEnabled = true;
		archiveName = s;
		DataInputStream datainputstream = new DataInputStream(
				openFile(new StringBuffer().append(s).append(strings[2])
						.toString()));
		byte abyte0[] = null;
		abyte0 = new byte[256];
		datainputstream.readFully(abyte0);
		decoder = new HuffmanDecoder(abyte0);
		index = new IndexEntry[datainputstream.readShort()];
		byte abyte1[] = null;
		abyte1 = new byte[datainputstream.readInt()];
		datainputstream.readFully(abyte1);
		decoder.reset();
		decoder.decode(abyte1, abyte1.length);
		DataInputStream datainputstream1 = null;
		datainputstream1 = new DataInputStream(new ByteArrayInputStream(
				decoder.output.toByteArray()));
		decoder.reset();
		int i = 0;
		while (true) {
			if (i < index.length) {
				index[i] = new IndexEntry();
				index[i].name = datainputstream1.readUTF();
				index[i].fileId = datainputstream1.readShort();
				index[i].offset = datainputstream1.readInt();
				index[i].length = datainputstream1.readInt();
				i++;
				if (depth != 0)
					break;
				continue;
			}
			datainputstream1.close();
			// Archives without the trailing flag are treated as compressed.
			compressed = true;
			try {
				compressed = datainputstream.readBoolean();
			} catch (IOException e) {
			}
			break;
		}
		datainputstream.close();
		if (!compressed) {
			byte abyte2[] = null;
			abyte2 = new byte[256];
			for (int k = 0; k < abyte2.length; k++) {
				abyte2[k] = 0;
				if (depth != 0)
					return;
			}

			decoder = new HuffmanDecoder(abyte2);
		}
		cache = new Hashtable();
	}

	protected abstract InputStream openFile(String s);

	public final InputStream openStream(String s) throws IOException {
		return openResource(s);
	}

	public final InputStream getInputStream(String s) throws IOException {
		return openResource(s);
	}

	public final InputStream open(String s) throws IOException {
		return openResource(s);
	}

	public final InputStream openResource(String s) throws IOException {
		byte abyte0[] = null;
		abyte0 = readBytes(s);
		return new ByteArrayInputStream(abyte0);
	}

	// Binary search of the sorted index by name; -1 when not found.
	private short findEntry(String s, int i, int j) {
		int depth = PackedResources.loadDepth;
		short word;
		while (true) {
			word = (short) ((i + j) / 2);
			short k = (short) s.compareTo(index[word].name);
			int l = i;
			int i1 = j;
			while (l >= i1) {
				l = i;
				i1 = word;
				if (depth != 0)
					continue;
				if (l >= i1 && k != 0)
					return -1;
				break;
			}
			if (k < 0) {
				j = word - 1;
				if (depth == 0)
					continue;
			}
			if (k <= 0)
				return word;
			i = word + 1;
			if (depth != 0)
				break;
		}
		return word;
	}

	public final Image loadImage(String s) {
		Image image = null;
		try {
			byte abyte0[] = null;
			abyte0 = readBytes(s);
			image = Image.createImage(abyte0, 0, abyte0.length);
		} catch (IOException ioexception) {
		}
		return image;
	}

	public final Image getImage(String s) {
		return loadImage(s);
	}

	private synchronized byte[] readBytes(String s) throws IOException {
		int depth = PackedResources.loadDepth;
		byte abyte0[] = null;
		if (cacheEnabled) {
			WeakReference weakreference = null;
			weakreference = (WeakReference) cache.get(s);
			if (weakreference != null)
				abyte0 = (byte[]) weakreference.get();
		}
		if (abyte0 != null)
			return abyte0;
		short word;
		word = findEntry(s, 0, index.length - 1);
		if (word == -1)
			throw new IOException(new StringBuffer().append(s)
					.append(strings[1]).toString());
		// Reopen the data file when switching files or seeking backwards.
		if (index[word].fileId != currentFile
				|| index[word].offset < position) {
			if (stream != null) {
				stream.close();
			}
			stream = null;
			System.gc();
			stream = openFile(new StringBuffer().append(archiveName)
					.append(index[word].fileId).append(strings[0]).toString());
			currentFile = index[word].fileId;
			position = 0;
			System.gc();
		}
		long l = index[word].offset - position;
		while (true) {
			if (l != 0L) {
				l -= stream.skip(l);
				if (depth != 0)
					break;
				continue;
			}
			abyte0 = new byte[index[word].length];
			break;
		}
		int i = 0;
		int read;
		while (true) {
			if (i < abyte0.length) {
				read = stream.read(abyte0, i, abyte0.length - i);
				if (depth != 0)
					break;
				if (read < 0)
					throw new EOFException();
				i += read;
				continue;
			}
			position = index[word].offset + index[word].length;
			read = compressed ? 1 : 0;
			break;
		}
		if (read != 0) {
			decoder.reset();
			decoder.decode(abyte0, abyte0.length);
			abyte0 = decoder.output.toByteArray();
			if (decoder.output != null) {
				try {
					decoder.output.close();
				} catch (IOException ioexception) {
					ioexception.printStackTrace();
				}
				decoder.output = null;
			}
		}
		if (cacheEnabled && abyte0.length < 5240) {
			WeakReference weakreference1 = new WeakReference(abyte0);
			cache.put(s, weakreference1);
		}
		return abyte0;
	}

	// Undoes the XOR masking of a string constant.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
			case 0:
				key = 50;
				break;
			case 1:
				key = 39;
				break;
			case 2:
				key = 7;
				break;
			case 3:
				key = 38;
				break;
			default:
				key = 61;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}

	public static int loadDepth = 0;
	private static final String[] strings = { decode(""), decode(""), decode("") };
}
