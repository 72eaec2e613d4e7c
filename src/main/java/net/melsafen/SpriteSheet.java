/*
 * Cuts one sprite-sheet image into a 16-row by 2-column grid of tile regions. The image name is
 * the midlet's resource prefix plus a fixed suffix. Each tile's size comes from the shared
 * layout's tile width and height.
 */
package net.melsafen;

import javax.microedition.lcdui.Image;

import net.melsafen.ertebat.ErtebatMidlet;

public final class SpriteSheet
{
	public ImageRegion tiles[][];

	private static final String imageSuffix;

	static
	{
		char chars[] = "t".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			char c = chars[i];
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
			chars[i] = c;
		}

		imageSuffix = new String(chars).intern();
	}

	public SpriteSheet()
	{
		boolean armed = Rect.armed;
		// For every region of the full grid to lie inside it, the image must be at least 2 tile
		// widths wide and 16 tile heights tall.
		tiles = new ImageRegion[16][2];
		Image spriteSheetImage = ErtebatMidlet.resources.getImage(
				ErtebatMidlet.getResourcePrefixWithSuffix() + imageSuffix);

		// srcX restarts at zero on each row, so tile [y][x] starts at (x * tileWidth, y *
		// tileHeight); e.g. with 16x16 tiles, [3][1] starts at (16, 48).
		int srcY = 0;

		for (int y = 0; y < tiles.length; y++)
		{
			ImageRegion row[] = tiles[y];
			int srcX = 0;

			for (int x = 0; x < row.length; x++)
			{

				row[x] = new ImageRegion(spriteSheetImage, srcX, srcY, ErtebatMidlet.layout.tileWidth, ErtebatMidlet.layout.tileHeight);
				srcX += ErtebatMidlet.layout.tileWidth;
				if (armed)
					break;
			}

			srcY += ErtebatMidlet.layout.tileHeight;
			if (armed)
				return;
		}

	}
}
