package net.melsafen;

import java.io.InputStream;

public final class ResourceLoader extends ResourceArchive
{
	protected final InputStream openStream(String s)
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
		flag = false;
		if(BaseCanvas.enabled)
		{
			ResourceArchive.counter++;
		}
	}

}
