/*
 * Terminal node for a nested struct that carries a schema descriptor, an index and a link to its
 * structural parent. The schema is both the payload and the only readable value. Writes, register
 * and byte access throw UnsupportedOperationException. getPath builds the ancestor list lazily: it
 * asks the registry for the parent's struct, puts this item's root trait in front of that struct's
 * path and caches the result.
 */
package app.codec.values;

import app.wire.type.Terminal;
import app.wire.type.StructBuilder;
import app.wire.type.StructDescriptor;
import app.wire.type.Trait;
import d.a.source.BaseDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NestedItem extends AbstractTraitContainer implements Terminal {

    final Trait parent;
    final int index;
    final StructDescriptor schema;
    private volatile List<Trait> cachedAncestors;

    public NestedItem(final BaseDescriptor region,
                      final Trait rootTrait,
                      final Trait parent,
                      final int index,
                      final Trait namingTrait,
                      final StructDescriptor schema) {
        this(region, rootTrait, parent, index, namingTrait, schema, 0);
    }

    public NestedItem(final BaseDescriptor region,
                      final Trait rootTrait,
                      final Trait parent,
                      final int index,
                      final Trait namingTrait,
                      final StructDescriptor schema,
                      final int depth) {
        // The superclass gets the field-list key as its parent trait, while the structural parent
        // passed in is kept separately and returned by getTrait.
        super(region, rootTrait, Schemas.getKeySeven(), namingTrait);
        this.parent = parent;
        this.index = index;
        this.schema = schema;
        this.depth = depth;
    }

    @Override
    public StructDescriptor getSchema() {
        return schema;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T readValue(final StructBuilder<T> codec) {
        // Only codecs whose value class can hold a StructDescriptor are accepted; the stored
        // schema is returned as is, even when it is null.
        if (!codec.getValueClass().isAssignableFrom(StructDescriptor.class)) {
            throw new ClassCastException();
        }
        return (T) this.schema;
    }

    @Override
    public <T> void writeValue(final StructBuilder<T> codec, T value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void register(Object value) {
        throw new UnsupportedOperationException();
    }

    public void setBytes(final byte[] data, final int off, final int len) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getDepth2() {
        return 3;
    }

    @Override
    public Object getPayload() {
        return this.schema;
    }

    @Override
    public Trait getTrait() {
        return parent;
    }

    @Override
    public List<Trait> getPath() {
        // The cache is volatile, so a finished list is seen by other threads; two threads racing
        // on a cold cache may each build the list, and the last write wins.
        List<Trait> result = cachedAncestors;
        if (result != null) return result;
        if (this.parent == null) {
            result = Collections.singletonList(rootTrait);
        } else {
            // Resolves the parent through the registry and recurses, so each level puts its own
            // root trait in front; e.g. a parent path of [A] gives this item [root, A].
            List<Trait> parentAncestors = registry.getRegistry().getStruct(parent).getPath();
            List<Trait> tmp = new ArrayList<Trait>(parentAncestors.size() + 1);
            tmp.add(rootTrait);
            tmp.addAll(parentAncestors);
            result = Collections.unmodifiableList(tmp);
        }
        this.cachedAncestors = result;
        return this.cachedAncestors;
    }

    /**
     * A nested item is a terminal span: no loci sit below it.
     */
    @Override
    public List<Trait> getTraits() {
        return Collections.emptyList();
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    public byte[] getBytes() {
        throw new UnsupportedOperationException();
    }
}
