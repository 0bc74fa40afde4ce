/*
 * Base TraitContainer that fixes the registry, root, first and last traits at construction and
 * keeps a lazily created map of named traits. Every trait query here returns an empty set, and
 * matches is unsupported. Named traits are the only content this class changes: setNamedTrait
 * admits a trait only if its locator equals the root trait's and the registry's source for that
 * locator contains it. Both named-trait methods synchronize on the container, while the volatile
 * counters are read without locking.
 */
package app.codec.values;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import d.a.exceptions.InvalidTraitException;
import d.a.source.BaseDescriptor;
import app.wire.type.HasSchema;
import app.wire.type.Locus;
import app.wire.type.Trait;
import app.wire.type.TraitContainer;

/**
 * Abstract implementation of TraitContainer.
 */
public abstract class AbstractTraitContainer
implements TraitContainer
{
    private Set<Trait> traits;
    /**
     * Created on the first non-null setNamedTrait, so lookups and removals must allow for null. A
     * capacity of 2 with load factor 1 keeps it small when there are few names.
     */
    private Map<String,Trait> traitsByName;

    protected final BaseDescriptor registry;
    protected final Trait rootTrait, nextTrait, lastTrait;

    /**
     * Of these counters only depth is assigned here, in the constructor; version, byteCount and
     * limit stay 0 unless a subclass sets them.
     */
    protected volatile int version;

    protected volatile int depth;

    protected volatile long byteCount;

    protected volatile long limit;

    protected AbstractTraitContainer(BaseDescriptor regsitry, Trait rootTrait,
            Trait nextTrait, Trait lastTrait)
    {
        this(regsitry, rootTrait, nextTrait, lastTrait, 0);
    }

    protected AbstractTraitContainer(BaseDescriptor regsitry, Trait rootTrait,
            Trait nextTrait, Trait lastTrait, int depth)
    {
        this.registry = regsitry;
        this.rootTrait = rootTrait;
        this.nextTrait = nextTrait;
        this.lastTrait = lastTrait;
        this.depth = depth;
    }

    protected void checkNotNull(final Object obj)
    {
        if (obj==null)
            throw new IllegalArgumentException();
    }

    /**
     * A null key is rejected even if no trait was ever stored. A name that is not present returns
     * null.
     */
    @Override
    public synchronized Trait getNamedTrait(final String key)
    {
        checkNotNull(key);

        return traitsByName==null ? null : traitsByName.get(key);
    }

    @Override
    public Iterable<Trait> getTraitsFor(final Trait keyTrait)
    {
        return Collections.EMPTY_SET;
    }

    @Override
    public Iterable<Trait> getTraitsFor(final Trait category, final int mask)
    {
        return Collections.EMPTY_SET;
    }

    @Override
    public Iterable<Trait> getTraitsFor(final Trait category, final int mask,
            final boolean chain)
    {
        return Collections.EMPTY_SET;
    }

    @Override
    public Iterable<Trait> getTraitsFor(final Trait category,
            final boolean showNonVolatile)
    {
        return Collections.EMPTY_SET;
    }

    /**
     * A null trait removes the name, and does nothing if the name was never set. A non-null trait
     * needs a non-null root trait to compare locators with. A locator mismatch throws
     * IllegalArgumentException, and a trait missing from the registry's source throws
     * InvalidTraitException; in both cases the map is left unchanged. Storing under an existing
     * key replaces the old trait.
     */
    @Override
    public synchronized void setNamedTrait(String key, Trait trait)
    {
        checkNotNull(key);

        if (trait==null)
        {
            if (traitsByName != null)
            {
                traitsByName.remove(key);
            }
        }
        else
        {
            final Locus locus = trait.getLocator();

            if (!locus.equals(rootTrait.getLocator()))
            {
                throw new IllegalArgumentException("Wrong locus");
            }

            if (!registry.getSource(locus)
                    .containsLocus(trait))
            {

                throw new InvalidTraitException();
            }
            if (traitsByName == null)
            {
                traitsByName = new HashMap<String, Trait>(2, (float) 1);
            }
            this.traitsByName.put(key, trait);
        }
    }

    @Override
    public boolean matches(HasSchema predicate)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterable<Trait> getTraitsUnder(final Trait trait)
    {
        return Collections.EMPTY_SET;
    }

    @Override
    public Iterable<Trait> getTraitsUnder(final Trait category,
            final boolean showNonVolatile)
    {
        return Collections.EMPTY_SET;
    }

    @Override
    public BaseDescriptor getRegistry()
    {
        return registry;
    }

    @Override
    public int getDepth()
    {
        return depth;
    }

    @Override
    public Trait getRoot()
    {
        return rootTrait;
    }

    @Override
    public boolean hasNoLastTrait()
    {
        return (lastTrait == null);
    }

    @Override
    public Iterable<Trait> getAllTraits()
    {
        return Collections.EMPTY_SET;
    }

    @Override
    public long getByteCount()
    {
        return byteCount;
    }

    @Override
    public int getVersion()
    {
        return version;
    }

    /**
     * Returns nextTrait, the third constructor argument, not the root trait.
     */
    @Override
    public Trait getFirst()
    {
        return nextTrait;
    }

    @Override
    public Trait getLastTrait()
    {
        return lastTrait;
    }

    @Override
    public Iterable<Trait> getLocalTraits()
    {
        return Collections.EMPTY_SET;
    }

    @Override
    public long getLimit()
    {
        return limit;
    }

}
