/*
 * Builds a shared, sealed MemorySource that holds the built-in schema spans under the default
 * schema locus. It registers the built-in codecs both in that source and in the given registry.
 * Later calls return the cached instance and ignore their registry argument. The shutdown hook
 * clears the cache, so the next call builds anew.
 */
package d.a.source.memory;

import d.a.source.SourceRegistry;
import app.wire.type.Locus;
import app.wire.type.Trait;
import app.codec.values.CompositeType;
import app.codec.values.FieldSpec;
import app.codec.values.NestedItem;
import app.codec.values.Schemas;
import app.codec.values.UnsupportedValue;
import app.util.ShutdownHook;

public class SourceBootstrap {

    /**
     * Volatile, so the sealed source published by one thread is visible to others.
     */
    private static volatile MemorySource instance;
    static {
        new ShutdownHook() {
            @Override
            protected void release() {
                instance = null;
            }
        };
    }

    public static MemorySource create(SourceRegistry registry) {
        MemorySource source = instance;
        if (source != null) return source;

        source = new MemorySource(registry, null);

        // Built-in schema spans, added to a sealed in-memory source.
        Locus chromosome = Schemas.getDefaultUri();
        // Must happen before seal, since getOrCreateSource and addSpan throw ReadOnlyException on
        // a sealed source.
        MemorySource.MemoryChromosome memorySource = source.getOrCreateSource(chromosome);

        Trait schemaFive = Schemas.getKeyFive();

        UnsupportedValue entry = new UnsupportedValue(source, Schemas.getKeyZero());
        // addSpan accepts each item only if its root's locator is this locus; reusing a root with
        // a different object throws DuplicateRecordException.
        memorySource.addSpan(entry);

        // schemaFive is built with null in the third argument, and each later NestedItem and the
        // CompositeType pass schemaFive there.
        memorySource.addSpan(new NestedItem(source, schemaFive,
                null, 1, null, null, 9));
        memorySource.addSpan(new NestedItem(source, Schemas.getKeySix(),
                schemaFive, 2, null, null, 9));
        memorySource.addSpan(new NestedItem(source, Schemas.getKeyFour(),
                schemaFive, 5, null, null, 9));
        memorySource.addSpan(new NestedItem(source, Schemas.getKeyTwo(),
                schemaFive, 1, null, Schemas.getFieldSchema(), 9));
        memorySource.addSpan(new NestedItem(source, Schemas.getKeyThree(),
                schemaFive, 1, null, Schemas.getFieldListSchema(), 9));
        memorySource.addSpan(new NestedItem(source, Schemas.getKeySeven(),
                schemaFive, 3, null, Schemas.getFieldListSchema(), 9));
        memorySource.addSpan(new NestedItem(source, Schemas.getKeyEight(),
                schemaFive, 4, null, Schemas.getFieldListSchema(), 9));
        memorySource.addSpan(new NestedItem(source, Schemas.getKeyTen(),
                schemaFive, 1, null, Schemas.getVariantSchema(), 9));

        memorySource.addSpan(new NestedItem(source, Schemas.getKeyNine(),
                schemaFive, 1, null, Schemas.getNamedValueSchema(), 9));
        memorySource.addSpan(new NestedItem(source, Schemas.getKeyEleven(),
                schemaFive, 1, null, Schemas.getNameValListSchema(), 9));
        memorySource.addSpan(new CompositeType(source, Schemas.getKeyTwelve(),
                schemaFive, null, 9, "same-same", null,
                new FieldSpec("same1", 1),
                new FieldSpec("same2", 1)));

        // Each codec goes into both tables, so lookups succeed locally and through the registry;
        // adding one that is already present is ignored.
        source.addRecord(Schemas.getUriCodec());
        registry.addRecord(Schemas.getUriCodec());

        source.addRecord(Schemas.getFieldCodec());
        registry.addRecord(Schemas.getFieldCodec());

        source.addRecord(Schemas.getFieldListCodec());
        registry.addRecord(Schemas.getFieldListCodec());

        source.addRecord(Schemas.getVariantCodec());
        registry.addRecord(Schemas.getVariantCodec());

        source.addRecord(Schemas.getNamedValueCodec());
        registry.addRecord(Schemas.getNamedValueCodec());

        source.addRecord(Schemas.getNameValMapCodec());
        registry.addRecord(Schemas.getNameValMapCodec());

        // Sealing comes before publishing, so no caller of create sees the instance before it is
        // read-only.
        source.seal();
        instance = source;

        return source;
    }

}
