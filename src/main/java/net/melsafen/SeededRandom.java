package net.melsafen;

public final class SeededRandom
{
  private long seed;
  private static final String boundMessage ;
  static
  {
  // XOR-decodes the obfuscated literal with a five-character key
  char[] chars = "".toCharArray();int length = chars.length;int i = 0;for (; length > i; i++)chars[i] = ((char)(chars[i] ^ "kc1\u0001'".charAt(i%5))); boundMessage  = new String(chars).intern();  }
  
  public SeededRandom() { this(System.currentTimeMillis()); }
  
  public SeededRandom(long seed)
  {
    setSeed(seed);
  }
  
  private synchronized void setSeed(long seed)
  {
    this.seed = ((seed ^ 0x5DEECE66DL) & 0xFFFFFFFFFFFFL);
  }
  
  private synchronized int next(int bits)
  {
    seed = (seed * 25214903917L + 11L & 0xFFFFFFFFFFFFL);
    return (int)(seed >>> 16 + 1);
  }
  
  public final int nextInt(int bound) {
    if (bound <= 0) { throw new IllegalArgumentException(boundMessage);
    }
    
    return (next(31)%bound);
  }
}
