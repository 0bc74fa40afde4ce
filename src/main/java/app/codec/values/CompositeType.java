/*
 * Describes a named composite type as a read-only header that carries a struct schema, a parent
 * trait and a fixed list of field descriptors, and exposes them through the Header accessors. The
 * schema serves both as the payload and as the only value readValue can return. writeValue,
 * register, writeBytes and toBytes each throw UnsupportedOperationException. getTraits resolves
 * the ancestor path lazily through the registry inherited from AbstractTraitContainer and caches
 * it in a volatile field.
 */
package app.codec.values;

import d.a.source.BaseDescriptor;
import app.wire.type.Descriptor;
import app.wire.type.Header;
import app.wire.type.StructBuilder;
import app.wire.type.StructDescriptor;
import app.wire.type.Trait;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CompositeType extends AbstractTraitContainer implements Header {

    final Trait parent;
    final StructDescriptor valueType;
    final String name;
    final List<Descriptor> fields;

    private volatile List<Trait> ancestorsCache;

    public CompositeType(BaseDescriptor registry, Trait recurseTrait, Trait parentRef, Trait rootRef, int traitId, String name, StructDescriptor valueType, List<Descriptor> fields) {
        super(registry, recurseTrait, Schemas.getKeyEight(), rootRef, traitId);
        this.parent = parentRef;
        this.valueType = valueType;
        this.name = name;
        // Copies the caller's list before wrapping it, so later changes to the argument are not
        // seen and callers of getFields cannot modify it.
        this.fields = Collections.unmodifiableList(new ArrayList<Descriptor>(fields));
    }

    public CompositeType(BaseDescriptor registry, Trait recurseTrait, Trait parentRef, Trait rootRef, int traitId, String name, StructDescriptor valueType, Descriptor... fields) {
        this(registry, recurseTrait, parentRef, rootRef, traitId, name, valueType, Arrays.asList(fields));
    }

    @Override
    public StructDescriptor getSchema() {
        return(valueType);
    }

    @Override
    public <T> T readValue(StructBuilder<T> type) {
        // Succeeds only when the requested value class is StructDescriptor or one of its
        // supertypes, such as Object; a narrower or unrelated class raises ClassCastException.
        if (!(type.getValueClass().isAssignableFrom(StructDescriptor.class)))
            throw new ClassCastException();
        return((T)valueType);
    }

    @Override
    public <T> void writeValue(StructBuilder<T> type, T value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void register(Object valueObj) {
        throw new UnsupportedOperationException();
    }

    public void writeBytes(byte[] valueBytes, int offset, int length) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getFlags() {
        // Reports the number of fields as the flags value.
        return(fields.size());
    }

    @Override
    public int getIndex() {
        return(4);
    }

    @Override
    public Object getPayload() {
        return(valueType);
    }

    @Override
    public Trait getTrait() {
        return(parent);
    }

    // Built once: the root trait followed by the parent's path.
    @Override
    public List<Trait> getTraits() {
        // Reads the volatile cache once; concurrent first calls may each build a list, and
        // whichever list is stored last is returned from then on.
        List<Trait> resp = ancestorsCache;
        if (resp != null)
            return(resp);
        if (parent == null) {
            resp = Collections.singletonList(rootTrait);
        } else {
            // For a parent whose struct path is [P, Q] the result is [root, P, Q]; without a
            // parent it is just [root].
            List<Trait> arr = registry.getRegistry().getStruct(parent).getPath();
            ArrayList<Trait> list = new ArrayList<Trait>(arr.size() + 1);
            list.add(rootTrait);
            list.addAll(arr);
            resp = Collections.unmodifiableList(list);
        }
        ancestorsCache = resp;
        return(ancestorsCache);
    }

    @Override
    public String getTitle() {
        return(name);
    }

    @Override
    public List<Descriptor> getFields() {
        return(fields);
    }

    public byte[] toBytes() {
        throw new UnsupportedOperationException();
    }
}
