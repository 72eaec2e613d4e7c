/*
 * Supplies archive files to PackedResources from the class path through getResourceAsStream.
 */
package net.melsafen;

import java.io.InputStream;

public final class ClassResourceLoader extends PackedResources
{


	/**
	 * Turns off the weak cache after the index has loaded, whatever the boolean is.
	 */
	public ClassResourceLoader(String name, boolean uncached) throws Exception {
		super(name);
		cacheEnabled = false;
		if (BaseCanvas.flag) {
			PackedResources.loadDepth++;
		}
	}

	public ClassResourceLoader(String name) throws Exception {
		super(name);
	}

	protected final InputStream openFile(String name) {
		return getClass().getResourceAsStream(name);
	}
}
