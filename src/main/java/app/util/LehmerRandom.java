/*
 * Produces pseudo-random doubles with a Lehmer generator, multiplier 48271 modulo 2147483647,
 * stepping by Schrage's split where q = m / a and r = m % a.
 */
package app.util;

import java.util.Date;

public class LehmerRandom {

    private static final double MULTIPLIER = 48271;
    private static final double MODULUS = 2147483647;
    private static final double SCHRAGE_Q = 44488;
    private static final double SCHRAGE_R = 3399;
    private static final double INVERSE_MODULUS = 4.656612875245797e-10;

    private double seed;

    public LehmerRandom() {
        @SuppressWarnings("deprecation")
        Date date = new Date();

        seed = (((long) date.getSeconds()) * 16777215) + 2345678901L + (((long) date.getMinutes()) * 65535);
    }

    public LehmerRandom(long seed) {
        this.seed = seed <= 0 ? 1 : seed;
    }

    /**
     * From seed 1: temp = 48271 − 3399·0 = 48271, which becomes the seed and returns about
     * 2.25e-5.
     */
    public double nextDouble() {
        double temp = seed % SCHRAGE_Q;

        temp = MULTIPLIER * temp - SCHRAGE_R * Math.floor(seed / SCHRAGE_Q);

        if (temp <= 0.0)
            temp += MODULUS;

        seed = temp;

        return seed * INVERSE_MODULUS;
    }

    public int nextInt(int range) {
        return (int) Math.floor(range * nextDouble());
    }
}
