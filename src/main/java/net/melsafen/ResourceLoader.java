package net.melsafen;

import java.io.InputStream;

public final class ResourceLoader extends PackedResources
{
	protected final InputStream openFile(String s)
	{
		return getClass().getResourceAsStream(s);
	}

	public ResourceLoader(String s) throws Exception
	{
		super(s);
	}

	public ResourceLoader(String s, boolean flag1) throws Exception
	{
		super(s);
		cacheEnabled = false;
		if(BaseCanvas.enabled)
		{
			PackedResources.loadDepth++;
		}
	}

}
