package app.wire.type;

/**
 * Serializes a Java class to and from the wire.
 *
 * @param <T> Class to serialize
 */
public interface StructBuilder<T> {
    StructDescriptor getSchema();

    T read(StructInput data);

    void write(T value, ValueWriter out);

    Trait getValueType();

    /**
     * Declared as Class<?>, so the compiler does not tie it to T.
     */
    Class<?> getValueClass();
}
