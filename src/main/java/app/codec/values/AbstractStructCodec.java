/*
 * Drives reading and writing of a struct one field at a time. readFrom calls beginRead once, then
 * hands each positive field id from the input to readField until nextField returns zero or less.
 * writeTo does the same with the output's field ids and writeField.
 */
package app.codec.values;

import app.wire.type.HasSchema;
import app.wire.type.Struct;
import app.wire.type.StructDescriptor;
import app.wire.type.StructInput;
import app.wire.type.ValueWriter;

public abstract class AbstractStructCodec
implements HasSchema, Struct
{

    protected AbstractStructCodec()
    {}

    @Override
    public abstract StructDescriptor getSchema();

    protected abstract void beginRead();

    protected static void requireNonNull(final Object o)
    {
        if (o==null)
            throw new IllegalArgumentException("null");
    }

    @Override
    public final void readFrom(final StructInput input)
    {
        beginRead();
        for (int f; (f = input.nextField()) > 0;)
        {
            readField(input, f);
        }
    }

    protected abstract void readField(StructInput input, int field);

    @Override
    public final void writeTo(final ValueWriter output)
    {
        // No reset hook runs before writing; the output alone decides which field ids arrive and
        // in what order.
        for (int f; (f = output.nextField()) > 0;)
        {
            writeField(output, f);
        }
    }


    protected abstract void writeField(ValueWriter output, int field);

}
