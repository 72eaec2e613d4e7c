/*
 * Packed-resource source that opens named files from the class path with getResourceAsStream; the
 * two-argument constructor also turns off the inherited cache.
 */
package net.melsafen;

import java.io.InputStream;

public final class ResourceLoader extends PackedResources
{
	protected final InputStream openFile(String name)
	{
		return getClass().getResourceAsStream(name);
	}

	public ResourceLoader(String name) throws Exception
	{
		super(name);
	}

	public ResourceLoader(String name, boolean uncached) throws Exception
	{
		super(name);
		cacheEnabled = false;
		if(BaseCanvas.enabled)
		{
			PackedResources.loadDepth++;
		}
	}

}
