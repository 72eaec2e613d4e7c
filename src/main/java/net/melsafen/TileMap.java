/*
 * Cuts one tile-set image into a 16-by-2 grid of SpriteRegion cells, each one layout tile wide and
 * one tile high.
 */
package net.melsafen;

import javax.microedition.lcdui.Image;

import net.melsafen.ertebat.ErtebatMidlet;

public final class TileMap
{
  public SpriteRegion[][] tiles;
  private static final String imageSuffix ;
  static
  {
  // XOR-decodes the obfuscated literal with a five-character key
  char[] chars = "".toCharArray();int length = chars.length;int i = 0;for (; length > i; i++)chars[i] = ((char)(chars[i] ^ " \u0019#C!".charAt(i%5))); imageSuffix  = new String(chars).intern();  }
  
  public TileMap()
  {
    boolean guard = Rect.flag;
    this.tiles = new SpriteRegion[16][2];
    
    // The image path is the midlet's full prefix followed by imageSuffix.
    Image tileSet = ErtebatMidlet.resources.loadImage(new StringBuffer().append(ErtebatMidlet.getFullPrefix()).append(imageSuffix).toString());
    int x = 0;int y = 0;
    
    int i = 0;
    while (i < this.tiles.length)
    {
      SpriteRegion[] row = this.tiles[i];
      
      // x resets for each row while y keeps growing, so tile [i][j] comes from (j*tileWidth,
      // i*tileHeight); with 16-pixel tiles, tiles[3][1] starts at (16, 48).
      x = 0;int j = 0;
      while (j < row.length)
      {
        row[j] = 
          new SpriteRegion(tileSet, x, y, 
          ErtebatMidlet.layout.tileWidth, 
          ErtebatMidlet.layout.tileHeight);
        

        x += ErtebatMidlet.layout.tileWidth;j++;if (guard) break; if (!guard) {
          continue;
        }
      }
      y += ErtebatMidlet.layout.tileHeight;i++;if (guard) { return; }
    }
  }
}
