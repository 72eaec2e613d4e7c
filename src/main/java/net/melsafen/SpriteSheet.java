package net.melsafen;

import javax.microedition.lcdui.Image;

import net.melsafen.ertebat.ErtebatMidlet;

public final class SpriteSheet
{
	public ImageRegion tiles[][];

	private static final String imageSuffix;

	static
	{
		char ae[] = "t".toCharArray();
		for (int i = 0; i < ae.length; i++)
		{
			char c = ae[i];
			switch (i % 5)
			{
			case 0:
				c = (char) (c ^ '\037');
				break;

			case 1:
				c = (char) (c ^ ':');
				break;

			case 2:
				c = (char) (c ^ ';');
				break;

			case 3:
				c = (char) (c ^ '`');
				break;

			default:
				c = (char) (c ^ 'O');
				break;
			}
			ae[i] = c;
		}

		imageSuffix = new String(ae).intern();
	}

	public SpriteSheet()
	{
		boolean armed = Rect.armed;
		tiles = new ImageRegion[16][2];
		Image spriteSheetImage = ErtebatMidlet.resources.getImage(
				ErtebatMidlet.getResourcePrefixWithSuffix() + imageSuffix);

		int j = 0;

		for (int y = 0; y < tiles.length; y++)
		{
			ImageRegion spriteRows[] = tiles[y];
			int i = 0;

			for (int x = 0; x < spriteRows.length; x++)
			{

				spriteRows[x] = new ImageRegion(spriteSheetImage, i, j, ErtebatMidlet.gameConfig.tileWidth, ErtebatMidlet.gameConfig.tileHeight);
				i += ErtebatMidlet.gameConfig.tileWidth;
				if (armed)
					break;
			}

			j += ErtebatMidlet.gameConfig.tileHeight;
			if (armed)
				return;
		}

	}
}
