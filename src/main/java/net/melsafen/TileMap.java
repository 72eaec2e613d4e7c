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
  char[] _tmp = "".toCharArray();int _tmpLen = _tmp.length;int _tmpPos = 0;for (; _tmpLen > _tmpPos; _tmpPos++)_tmp[_tmpPos] = ((char)(_tmp[_tmpPos] ^ " \u0019#C!".charAt(_tmpPos%5))); imageSuffix  = new String(_tmp).intern();  }
  
  public TileMap()
  {
    boolean bool = Rect.flag;
    this.tiles = new SpriteRegion[16][2];
    
    Image tileSet = ErtebatMidlet.resources.loadImage(new StringBuffer().append(ErtebatMidlet.getFullPrefix()).append(imageSuffix).toString());
    int x = 0;int y = 0;
    
    int i = 0;
    while (i < this.tiles.length)
    {
      SpriteRegion[] row = this.tiles[i];
      
      x = 0;int j = 0;
      while (j < row.length)
      {
        row[j] = 
          new SpriteRegion(tileSet, x, y, 
          ErtebatMidlet.currentScreen.tileWidth, 
          ErtebatMidlet.currentScreen.tileHeight);
        

        x += ErtebatMidlet.currentScreen.tileWidth;j++;if (bool) break; if (!bool) {
          continue;
        }
      }
      y += ErtebatMidlet.currentScreen.tileHeight;i++;if (bool) { return; }
    }
  }
}
