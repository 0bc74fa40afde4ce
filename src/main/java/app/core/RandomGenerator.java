/*
 * Seeded pseudo-random number generator that keeps a double state and updates it with Schrage's
 * multiply-and-modulo step, plus a shared static pool of 101 PoolEntry slots addressed by index
 * modulo the pool length. Instances seed themselves from the current seconds and minutes unless
 * setSeed is called. The pool is created once in the static initializer and shared by all
 * instances.
 */
package app.core;

import app.proto.PoolEntry;

import java.util.Date;

class RandomGenerator {
	private static final PoolEntry[] pool;
	private static volatile int poolSize;
	private double state;

	// Park-Miller minimal standard generator, using Schrage's method
	private static final double MODULUS = 2147483647.0;
	private static final double MULTIPLIER = 48271.0;
	/**
	 * floor(2147483647 / 48271) = 44488 and 2147483647 % 48271 = 3399, the values used by
	 * Schrage's step.
	 */
	private static final double QUOTIENT = Math.floor(MODULUS / MULTIPLIER);
	private static final double REMAINDER = MODULUS % MULTIPLIER;
	private static final double SCALE = 4.656612875245797e-10;
	
	static {
		final int sz;
		// The pool size is fixed at 101, and every slot gets a fresh PoolEntry, filled from the
		// last index down.
		PoolEntry[] entries = new PoolEntry[sz = 101];
		int i = sz;
		while (--i >= 0) {
			entries[i] = new PoolEntry();
		}
		pool = entries;
		poolSize = sz;
	}
	
	RandomGenerator() {
		final Date date = new Date();
		state = 2345678901l + date.getSeconds() * 16777215 + date.getMinutes() * 65535;
	}
	
	static int getPoolSize() {
		return poolSize;
	}

	/**
	 * Generate the next number in the generator sequence.
	 */
	public double nextDouble() {
		final double state0 = state;
		// Splits the multiply so intermediate values stay small; a non-positive result has MODULUS
		// added back to bring it into range.
		final double state1 = (state0 % QUOTIENT) * MULTIPLIER - Math.floor(state0 / QUOTIENT) * REMAINDER;
		return (state = ((state1 <= 0) ? (state1 + MODULUS) : state1)) * SCALE;
	}
	
	/**
	 * The index wraps modulo the pool length, so 205 addresses slot 3.
	 */
	public void cancelSlot(int index) {
		index %= pool.length;
		pool[index].cancel();
	}
	
	public void setSlot(int index, PoolEntry slot) {
		final PoolEntry[] list = pool;
		list[index %= list.length] = slot;
	}

	/**
	 * Non-positive seeds become 1 so the state stays positive.
	 */
	void setSeed(long seed) {
		state = (seed <= 0 ? 1 : seed);
	}

	/**
	 * Scales nextDouble by n and floors it; for example 0.73 with n = 10 gives 7.
	 */
	public int nextInt(final int n) {
		return (int)Math.floor(nextDouble() * n);
	}

}
