/*
 * Registry of BaseDescriptors and StructBuilder records. Each Trait getter takes the trait's
 * locator, finds the owning descriptor through getOwningSource, fetches that descriptor's
 * LocusSource and calls the matching per-locus getter. Owners are cached per locus in
 * sourcesByChromosome: getOwningSource fills the cache on first lookup, and register may replace a
 * cached owner with a better-rated source. Records are grouped per value-type trait as in
 * MemorySource, but with no sealed check.
 */
package d.a.source.memory;

import d.a.source.BaseDescriptor;
import d.a.source.LocusNotFoundException;
import d.a.source.LocusSource;
import d.a.source.SourceRegistry;
import app.wire.type.Grid;
import app.wire.type.Header;
import app.wire.type.Locus;
import app.wire.type.StructBuilder;
import app.wire.type.Terminal;
import app.wire.type.Trait;
import app.wire.type.TraitContainer;
import app.wire.type.ValueAccess;
import app.util.ResourceUtils;
import app.util.ShutdownHook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySourceRegistry implements SourceRegistry {

    private static void checkNotNull(Object obj) {
        if (obj == null) throw new IllegalArgumentException();
    }

    /**
     * The constructor is private, so this factory is the only way to obtain an instance.
     */
    public static MemorySourceRegistry create() {
        return new MemorySourceRegistry();
    }

    private final Map<Trait, List<StructBuilder<?>>> recordsByLocus = Collections.synchronizedMap(new HashMap<Trait, List<StructBuilder<?>>>());
    private final Set<BaseDescriptor> sources = Collections.synchronizedSet(new HashSet<BaseDescriptor>());
    /**
     * Cache of the chosen owner per locus, written only by getOwningSource and register.
     */
    private final Map<Locus, BaseDescriptor> sourcesByChromosome = Collections.synchronizedMap(new HashMap<Locus, BaseDescriptor>());
    private final Map<ResourceUtils, BaseDescriptor> sourcesByGenome = Collections.synchronizedMap(new HashMap<ResourceUtils, BaseDescriptor>());

    private MemorySourceRegistry() {
        new ShutdownHook() {
            @Override
            protected void release() {
                MemorySourceRegistry.this.recordsByLocus.clear();
                MemorySourceRegistry.this.sources.clear();
                MemorySourceRegistry.this.sourcesByChromosome.clear();
            }
        };
    }

    @Override
    public LocusSource getLocusSource(Locus chromosome) {
        // getOwningSource throws LocusNotFoundException when no source qualifies, so a null owner
        // is never dereferenced here.
        return getOwningSource(chromosome).getSource(chromosome);
    }

    @Override
    public BaseDescriptor getGenomeSource(ResourceUtils genome) {
        checkNotNull(genome);
        // Returns null for an unregistered genome rather than throwing.
        return sourcesByGenome.get(genome);
    }

    @Override
    public ValueAccess getEntry(Trait spanId) {
        // This routing is shared by every Trait getter below: reject null, take the trait's
        // locator, find its owner, then ask that owner's LocusSource. MemoryChromosome getters
        // then throw InvalidTraitException for traits not stored there.
        checkNotNull(spanId);
        Locus chromosome = spanId.getLocator();
        BaseDescriptor source = getOwningSource(chromosome);
        if (source == null) {
            throw new LocusNotFoundException(chromosome);
        }
        return source.getSource(chromosome).getEntryAt(spanId);
    }

    @Override
    public Locus getIdFactory() {
        return null;
    }

    @Override
    public <T> StructBuilder<T> readAs(Trait iD, Class<T> type) {
        // Returns the first record under iD whose value class is assignable to type, or null.
        // Unlike MemorySource.findRecordOfType there is no further fallback, so null here is
        // final.
        if (iD == null || type == null) throw new IllegalArgumentException();

        synchronized (recordsByLocus) {
            List<StructBuilder<?>> items = recordsByLocus.get(iD);
            if (items != null) {
                for (StructBuilder<?> item : items) {
                    if (type.isAssignableFrom(item.getValueClass())) {
                        return (StructBuilder<T>) item;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void register(BaseDescriptor source) {
        checkNotNull(source);
        sources.add(source);
        // An equal genome key replaces the earlier descriptor in this map, though both remain in
        // sources.
        sourcesByGenome.put(source.getGenome(), source);

        // Re-rates every cached locus: an owner below EXCLUSIVE is replaced when the new source
        // rates the locus strictly higher. For example, a cached FULL (2) owner gives way to a new
        // EXCLUSIVE (3) source, while a cached EXCLUSIVE owner is never compared. Loci not yet
        // cached are left for getOwningSource. entry.setValue is allowed while iterating, where
        // put would not be.
        synchronized (sourcesByChromosome) {
            for (Map.Entry<Locus, BaseDescriptor> entry : sourcesByChromosome.entrySet()) {
                Locus chromosome = entry.getKey();
                int thisStatus = entry.getValue().getState(chromosome);

                if (thisStatus < BaseDescriptor.STATE_EXCLUSIVE) {
                    int thatStatus = source.getState(chromosome);
                    if (thatStatus > thisStatus) {
                        entry.setValue(source);
                    }
                }
            }
        }
    }

    @Override
    public void addRecord(StructBuilder<?> record) {
        // Same keying and duplicate skipping as MemorySource.addRecord, but with no sealed check,
        // so records are always accepted.
        checkNotNull(record);
        Trait iD;
        if (record == null
                || (iD = record.getValueType()) == null) {
            throw new IllegalArgumentException();
        }
        synchronized (recordsByLocus) {
            List<StructBuilder<?>> items = recordsByLocus.get(iD);
            if (items == null) {
                items = new ArrayList<StructBuilder<?>>(1);
                recordsByLocus.put(iD, items);
            }
            if (!items.contains(record)) {
                items.add(record);
            }
        }
    }

    @Override
    public BaseDescriptor getOwningSource(Locus chromosome) {
        checkNotNull(chromosome);

        // Fast path: return the cached owner without asking any source for its state.
        BaseDescriptor source = sourcesByChromosome.get(chromosome);
        if (source != null) {
            return source;
        }
        int status = 0;

        // Slow path: iterate over all sources, find best one
        synchronized (sources) {
            // Only FULL or EXCLUSIVE ratings count, so PARTIAL sources are never chosen. An
            // EXCLUSIVE rating stops the scan; among FULL ones the last in unspecified set order
            // wins. For example, with A PARTIAL, B FULL and C EXCLUSIVE, the scan picks C with
            // status 3.
            for (BaseDescriptor next : sources) {

                int nextStatus = next.getState(chromosome);
                if (nextStatus == BaseDescriptor.STATE_EXCLUSIVE || nextStatus == BaseDescriptor.STATE_FULL) {
                    source = next;
                    status = nextStatus;
                    if (nextStatus == BaseDescriptor.STATE_EXCLUSIVE) break;
                }
            }
            if (source != null) {
                // We found one. Cache it for faster future lookups
                synchronized (sourcesByChromosome) {
                    // Rechecks the cache under its own lock. If another thread meanwhile cached an
                    // owner rated at least as high, that owner is returned instead. The lock order
                    // here is sources, then sourcesByChromosome; register takes the two locks one
                    // after the other without nesting them.
                    BaseDescriptor existing = sourcesByChromosome.get(chromosome);
                    if (existing == null || existing.getState(chromosome) < status) {
                        sourcesByChromosome.put(chromosome, source);
                    } else {
                        return existing;
                    }
                }
                return source;
            }
        }

        // No source holds this locus
        throw new LocusNotFoundException(chromosome);
    }

    @Override
    public Terminal getStruct(Trait spanId) {
        checkNotNull(spanId);
        Locus chromosome = spanId.getLocator();
        BaseDescriptor source = getOwningSource(chromosome);
        if (source == null) {
            throw new LocusNotFoundException(chromosome);
        }
        return source.getSource(chromosome).getStruct(spanId);
    }

    @Override
    public Header getVariant(Trait description) {
        checkNotNull(description);
        Locus chromosome = description.getLocator();
        BaseDescriptor source = getOwningSource(chromosome);
        if (source == null) {
            throw new LocusNotFoundException(chromosome);
        }
        return source.getSource(chromosome).getVariantAt(description);
    }

    @Override
    public StructBuilder<?> getSerializer(Trait serializer) {
        checkNotNull(serializer);

        // Returns the first record added under the trait, or null when there is none; this is what
        // MemorySource.findRecordAt falls back to.
        synchronized (recordsByLocus) {
            List<StructBuilder<?>> items = recordsByLocus.get(serializer);
            return (items == null || items.isEmpty()) ? null : items.get(0);
        }
    }

    @Override
    public Trait getEndLocus(Trait desriptionId) {
        checkNotNull(desriptionId);
        Locus chromosome = desriptionId.getLocator();
        BaseDescriptor source = getOwningSource(chromosome);
        if (source == null) {
            throw new LocusNotFoundException(chromosome);
        }
        return source.getSource(chromosome).getEndLocus(desriptionId);
    }

    @Override
    public Grid getRegionRange(Trait rangeId) {
        checkNotNull(rangeId);
        Locus chromosome = rangeId.getLocator();
        BaseDescriptor source = getOwningSource(chromosome);
        if (source == null) {
            throw new LocusNotFoundException(chromosome);
        }
        return source.getSource(chromosome).getRangeAt(rangeId);
    }

    @Override
    public TraitContainer getFeatureSpan(Trait regionId) {
        checkNotNull(regionId);
        Locus chromosome = regionId.getLocator();
        BaseDescriptor source = getOwningSource(chromosome);
        if (source == null) {
            throw new LocusNotFoundException(chromosome);
        }
        return source.getSource(chromosome).getSpanAt(regionId);
    }
}
