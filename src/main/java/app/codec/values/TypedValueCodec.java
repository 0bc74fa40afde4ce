/*
 * Base for codecs that convert values of one class to and from a struct schema, leaving read and
 * write to subclasses. A codec's identity is the pair of value-type trait and value class. The
 * constructor computes the hash once from both, so neither may be null.
 */
package app.codec.values;

import app.wire.type.StructBuilder;
import app.wire.type.StructDescriptor;
import app.wire.type.StructInput;
import app.wire.type.Trait;
import app.wire.type.ValueWriter;

public abstract class TypedValueCodec<T>
implements StructBuilder<T>
{
    private final Trait trait;
    private final StructDescriptor structDefinition;
    private final Class<?> valueClass;
    private final int cachedHash;

    protected TypedValueCodec(Trait trait, StructDescriptor structDefinition, Class<T> valueClass)
    {
        this.trait = trait;
        this.structDefinition = structDefinition;
        this.valueClass = valueClass;
        this.cachedHash = trait.hashCode() ^ valueClass.hashCode();
    }

    @Override
    public StructDescriptor getSchema()
    {
        return structDefinition;
    }

    @Override
    public abstract T read(final StructInput input);

    @Override
    public abstract void write(T value, ValueWriter output);

    @Override
    public Class<?> getValueClass()
    {
        return valueClass;
    }

    @Override
    public Trait getValueType()
    {
        return trait;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (o instanceof StructBuilder<?>)
        {
            final StructBuilder<?> codec = (StructBuilder<?>)o;

            // Comparing hashes first rejects most mismatches cheaply. A codec of another class is
            // equal only if its hashCode returns the same combined value and both the trait and
            // the value class match.
            if (codec.hashCode() == cachedHash &&
                    getValueType().equals(codec.getValueType()) &&
                    valueClass.equals(codec.getValueClass()))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Example: trait hash 6 and class hash 3 give 6 XOR 3, which is 5.
        return cachedHash;
    }

}
