package app.wire.type;

/**
 * Object whose contents are read from a {@link StructInput}.
 */
public interface HasSchema {
    StructDescriptor getSchema();

    /**
     * Fills this object in place and returns nothing.
     */
    void readFrom(StructInput input);
}
