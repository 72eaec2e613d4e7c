/*
 * Reads named entries from a packed archive whose files a subclass opens through openFile. The
 * constructor reads a header file with a 256-byte key, an entry count and a decoded index of
 * names, data file numbers, offsets and lengths. readBytes finds an entry by binary search,
 * streams it from its data file, decodes it when the archive is marked encoded and may cache it
 * weakly. Every public open and image method goes through readBytes, which is synchronized because
 * the stream, its position and the decoder are shared.
 */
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

    /**
     * Kept open between reads, so entries read in ascending offset order need no reopen.
     */
    private InputStream stream;
    private String archiveName;
    private HuffmanDecoder decoder;
    /**
     * -1 forces the first readBytes call to open a file.
     */
    private short currentFile;
    /**
     * Offset of stream within currentFile, the end of the last entry read.
     */
    private int position;
    private IndexEntry index[];
    private Hashtable cache;
    public boolean cacheEnabled;
    private boolean encoded;

	protected PackedResources(String name) throws Exception {
		int depth = PackedResources.loadDepth;
		stream = null;
		currentFile = -1;
		cacheEnabled = true;
		archiveName = name;
		DataInputStream input = new DataInputStream(
				openFile(new StringBuffer().append(name).append(strings[2])
						.toString()));
		byte key[] = new byte[256];
		input.readFully(key);
		decoder = new HuffmanDecoder(key);
		// findEntry's binary search relies on these names being sorted in String.compareTo order.
		index = new IndexEntry[input.readShort()];
		byte indexBytes[] = new byte[input.readInt()];
		input.readFully(indexBytes);
		decoder.reset();
		decoder.decode(indexBytes, indexBytes.length);
		DataInputStream indexInput = new DataInputStream(new ByteArrayInputStream(
				decoder.output.toByteArray()));
		decoder.reset();
		int i = 0;
		while (true) {
			if (i < index.length) {
				index[i] = new IndexEntry();
				index[i].name = indexInput.readUTF();
				index[i].fileId = indexInput.readShort();
				index[i].offset = indexInput.readInt();
				index[i].length = indexInput.readInt();
				i++;
				if (depth != 0)
					break;
				continue;
			}
			indexInput.close();
			// Archives without the trailing flag are treated as encoded.
			encoded = true;
			try {
				encoded = input.readBoolean();
			} catch (IOException e) {
			}
			break;
		}
		input.close();
		if (!encoded) {
			byte zeroKey[] = new byte[256];
			for (int k = 0; k < zeroKey.length; k++) {
				zeroKey[k] = 0;
				if (depth != 0)
					return;
			}

			decoder = new HuffmanDecoder(zeroKey);
		}
		cache = new Hashtable();
	}

	protected abstract InputStream openFile(String name);

	public final InputStream openStream(String name) throws IOException {
		return openResource(name);
	}

	public final InputStream getInputStream(String name) throws IOException {
		return openResource(name);
	}

	public final InputStream open(String name) throws IOException {
		return openResource(name);
	}

	/**
	 * Reads the whole entry into memory; openStream, getInputStream and open make the same call.
	 */
	public final InputStream openResource(String name) throws IOException {
		return new ByteArrayInputStream(readBytes(name));
	}

	// Binary search of the sorted index by name; -1 when not found.
	private short findEntry(String name, int low, int high) {
		int depth = PackedResources.loadDepth;
		short middle;
		while (true) {
			middle = (short) ((low + high) / 2);
			short comparison = (short) name.compareTo(index[middle].name);
			int lower = low;
			int upper = high;
			while (lower >= upper) {
				lower = low;
				upper = middle;
				if (depth != 0)
					continue;
				if (lower >= upper && comparison != 0)
					return -1;
				break;
			}
			if (comparison < 0) {
				high = middle - 1;
				if (depth == 0)
					continue;
			}
			if (comparison <= 0)
				return middle;
			low = middle + 1;
			if (depth != 0)
				break;
		}
		return middle;
	}

	/**
	 * Gives null, rather than throwing, when the entry is missing or unreadable.
	 */
	public final Image loadImage(String name) {
		Image image = null;
		try {
			byte data[] = readBytes(name);
			image = Image.createImage(data, 0, data.length);
		} catch (IOException e) {
		}
		return image;
	}

	public final Image getImage(String name) {
		return loadImage(name);
	}

	private synchronized byte[] readBytes(String name) throws IOException {
		int depth = PackedResources.loadDepth;
		byte data[] = null;
		// Arrays are held only weakly, so a hit needs the garbage collector not to have cleared
		// them yet.
		if (cacheEnabled) {
			WeakReference reference = (WeakReference) cache.get(name);
			if (reference != null)
				data = (byte[]) reference.get();
		}
		if (data != null)
			return data;
		short entry = findEntry(name, 0, index.length - 1);
		if (entry == -1)
			throw new IOException(new StringBuffer().append(name)
					.append(strings[1]).toString());
		// Reopen the data file when switching files or seeking backwards.
		if (index[entry].fileId != currentFile
				|| index[entry].offset < position) {
			if (stream != null) {
				stream.close();
			}
			stream = null;
			System.gc();
			stream = openFile(new StringBuffer().append(archiveName)
					.append(index[entry].fileId).append(strings[0]).toString());
			currentFile = index[entry].fileId;
			position = 0;
			System.gc();
		}
		// skip may advance less than asked, so it repeats. Reading offsets 0 and 100 of one file
		// in that order needs no reopen; rereading offset 0 afterwards does.
		long skip = index[entry].offset - position;
		while (true) {
			if (skip != 0L) {
				skip -= stream.skip(skip);
				if (depth != 0)
					break;
				continue;
			}
			data = new byte[index[entry].length];
			break;
		}
		int filled = 0;
		int read;
		while (true) {
			if (filled < data.length) {
				read = stream.read(data, filled, data.length - filled);
				if (depth != 0)
					break;
				// A stream that ends before the entry is filled raises EOFException.
				if (read < 0)
					throw new EOFException();
				filled += read;
				continue;
			}
			position = index[entry].offset + index[entry].length;
			read = encoded ? 1 : 0;
			break;
		}
		// Decoded output replaces the raw bytes, and the decoder's output is closed and dropped
		// after each entry.
		if (read != 0) {
			decoder.reset();
			decoder.decode(data, data.length);
			data = decoder.output.toByteArray();
			if (decoder.output != null) {
				try {
					decoder.output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				decoder.output = null;
			}
		}
		// Only entries under 5240 bytes are cached, and only while cacheEnabled is set.
		if (cacheEnabled && data.length < 5240) {
			cache.put(name, new WeakReference(data));
		}
		return data;
	}

	// Undoes the XOR masking of a string constant.
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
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
	/**
	 * Index 2 completes the header file name, 0 follows a data file's number, and 1 ends the
	 * not-found message.
	 */
	private static final String[] strings = { decode(""), decode(""), decode("") };
}
