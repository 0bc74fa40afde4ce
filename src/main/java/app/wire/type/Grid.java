/*
 * Declares a TraitContainer organised as indexed rows, where each Row is an editable sequence of
 * Trait values with insert, append, prepend, set, remove, range and lookup operations.
 */
package app.wire.type;

import java.util.Iterator;

/**
 * Being Iterable over Row, a Grid can drive a for-each loop over its rows.
 */
public interface Grid extends TraitContainer, Iterable<Grid.Row> {

    Row getRow(int rowIdx);

    int getRowCount();

    @Override
    Iterator<Row> iterator();

    /**
     * Row declares both getColumnCount and getSize, and a no-argument get beside get(int).
     */
    public static interface Row extends Iterable<Trait> {

        int getColumnCount();

        void insertRange(int index, int length);

        void insertAt(int index, Trait type);

        void append(Trait type);

        void removeRange(int index, int length);

        void setAt(int index, Trait type);

        void prepend(Trait type);

        int getSize();

        void addLast(Trait type);

        void clear();

        boolean contains(Trait type);

        Trait get();

        Trait get(int type);

        boolean isEmpty();

        @Override
        Iterator<Trait> iterator();

        Trait remove(int type);
    }
}
