/*
 * Immutable key made of a non-null locus, a position and a fragment, where fragment 0 means no
 * fragment. Equality is checked against any Trait by comparing all three parts. toString prints
 * the locus, then the position and, if set, the fragment in base 36.
 */
package app.codec.values;

import app.wire.type.Locus;
import app.wire.type.Trait;

public final class LocusKey implements Trait {
    final Locus uri;
    final long position;
    final long fragment;

    public LocusKey(final Locus locusUri, final long position) {
        this(locusUri, position, 0L);
    }

    public LocusKey(final Locus locusUri, final long position, final long fragment) {
        if (locusUri == null) throw new IllegalArgumentException("locusUri");
        this.uri = locusUri;
        this.position = position;
        this.fragment = fragment;
    }

    /**
     * Copies locus and position from another trait and takes a new fragment; a template with a
     * null locator is rejected by the delegated constructor.
     */
    public LocusKey(final Trait template, final long fragment) {
        this(template.getLocator(), template.getPosition(), fragment);
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public long getFragment() {
        return fragment;
    }

    @Override
    public boolean hasFragment() {
        return fragment != 0;
    }

    @Override
    public Locus getLocator() {
        return uri;
    }


    @Override
    public boolean equals(final Object that) {
        if (that == this) return true;
        if (that instanceof Trait) {
            Trait v = (Trait) that;
            return position == v.getPosition()
                && valuesEqual(uri, v.getLocator())
                && fragment == v.getFragment();
        }
        return false;
    }


    @Override
    public int hashCode() {
        // Folds the XOR of the locus value, position and fragment into 32 bits by XOR-ing its high
        // and low halves; e.g. locus value 3, position 1 and fragment 0 give x = 2 and a hash of
        // 2.
        long x = (uri.getValue() ^ position ^ fragment);
        int y = (int) (x >>> 32);
        int z = (int) x;
        return (y ^ z);
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(128);
        sb.append(uri);
        sb.append('-');
        // Base 36 keeps the text short: position 35 prints as z and 36 as 10.
        sb.append(Long.toString(position, 36));
        if (fragment != 0) {
            sb.append('-');
            sb.append(Long.toString(fragment, 36));
        }
        return sb.toString();
    }

    private static boolean valuesEqual(final Object value, final Object other) {
        if (value == null) {
            return other == null;
        }
        return (value.equals(other));
    }
}
