package net.melsafen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import net.melsafen.ertebat.ErtebatMidlet;
import net.melsafen.ertebat.LayoutConfig;

import org.junit.Test;

/** The joins under every resource read: the archive the generator makes, read back through the joined classes. */
public class ArchiveTest {

	/**
	 * Both archive loaders (002 ResourceLoader, 001 ClassResourceLoader over 001 PackedResources) read the index
	 * through HuffmanDecoder and hand out the same member bytes; the Huffman-coded font metrics decode through
	 * HuffmanTree (001 HuffmanNode) and HuffmanInputStream with the weight table to a JBF 3 header; a name the
	 * index lacks throws IOException, which the start-up size probes rely on.
	 */
	@Test
	public void archiveReadsBackItsMembersThroughTheJoinedClasses() throws Exception {
		// The member names come from the program's own masked arrays, read by reflection, so the
		// test opens exactly what the program opens.
		String archive = masked(ErtebatMidlet.class, "strings")[9];
		PackedResources main = new ResourceLoader(archive), other = new ClassResourceLoader(archive, false);
		String metrics = masked(BitmapFont.class, "strings")[11] + new LayoutConfig().optionFontName
				+ masked(BitmapFont.class, "strings")[0];
		// Both loaders must return byte-for-byte identical data for one member.
		assertArrayEquals(bytes(main.getInputStream(metrics)), bytes(other.openResource(metrics)));

		DataInputStream weights = new DataInputStream(other.open(masked(ErtebatMidlet.class, "strings")[20]));
		// The weight table holds 256 big-endian ints, one per byte value; it is read before the
		// tree is built.
		int[] w = new int[256];
		for (int i = 0; i < w.length; i++)
			w[i] = weights.readInt();
		byte[] jbf = new HuffmanInputStream(main.openStream(metrics), new HuffmanTree(w)).readAll();
		assertEquals("JBF", new String(jbf, 0, 3, "ISO-8859-1"));
		// Bytes 3 and 4 hold the format version, high byte first.
		assertEquals(3, (jbf[3] << 8) | jbf[4]);

		try {
			// No index entry can end in U+FFFF, so this lookup must throw IOException rather than
			// return null.
			main.openResource(metrics + "\uffff");
			fail("a member the index lacks was found");
		} catch (IOException expected) {
		}
	}

	/**
	 * Only static fields can be read this way, since the instance passed is null.
	 */
	static String[] masked(Class owner, String field) throws Exception {
		Field f = owner.getDeclaredField(field);
		f.setAccessible(true);
		return (String[]) f.get(null);
	}

	/**
	 * Reads to end of stream; the caller's stream is left open.
	 */
	static byte[] bytes(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;)
			out.write(b);
		return out.toByteArray();
	}
}
