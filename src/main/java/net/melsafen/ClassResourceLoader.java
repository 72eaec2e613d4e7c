package net.melsafen;

import java.io.InputStream;

public final class ClassResourceLoader extends PackedResources
{


	public ClassResourceLoader(String s, boolean boolean1) throws Exception {
		super(s);
		cacheEnabled = false;
		if (BaseCanvas.flag) {
			PackedResources.loadDepth++;
		}
	}

	public ClassResourceLoader(String s) throws Exception {
		super(s);
	}

	protected final InputStream openFile(String s) {
		return getClass().getResourceAsStream(s);
	}
}
