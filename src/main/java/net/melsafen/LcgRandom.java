/*
 * Pseudo-random integer source driven by a 48-bit linear congruential state. It is seeded from the
 * clock or from a given value, and nextInt reduces each output into a bounded range.
 */
package net.melsafen;

public final class LcgRandom
{
	private long seed;
	private static final String errorMessage;

	static
	{
		char chars[] = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			char c = chars[i];
			switch (i % 5)
			{
			case 0:
				c = (char) (c ^ '2');
				break;

			case 1:
				c = (char) (c ^ '\177');
				break;

			case 2:
				c = (char) (c ^ 6);
				break;

			case 3:
				c = (char) (c ^ '\\');
				break;

			default:
				c = (char) (c ^ 'g');
				break;
			}
			chars[i] = c;
		}

		errorMessage = new String(chars).intern();
	}

	public LcgRandom()
	{
		this(System.currentTimeMillis());
	}

	public LcgRandom(long seed)
	{
		setSeed(seed);
	}

	/**
	 * Only the low 48 bits are kept, so seeds that differ only above bit 47 give the same
	 * sequence.
	 */
	private synchronized void setSeed(long seed)
	{
		// initializes the state to the seedProvided
		this.seed = (seed ^ 0x5DEECE66DL) & 0xFFFFFFFFFFFFL;
	}

	// advances the 48-bit state and returns its upper 31 bits
	private synchronized int next(int bits)
	{
		// Shifting a 48-bit value right by 17 leaves 31 bits, so the result is never negative.
		return (int) ((seed = (seed * 0x5DEECE66DL + 0xBL) & 0xFFFFFFFFFFFFL) >>> 17);
	}

	// returns a value in [0, n)
	public final int nextInt(int n)
	{
		// Zero or negative bounds are rejected before the state advances.
		if (n <= 0)
		{
			throw new IllegalArgumentException(errorMessage);
		}

		// Because next is non-negative, the remainder stays in [0, n); e.g. an output of 1000 with
		// n = 7 gives 6.
		return next(31) % n;
	}

}
