/*
 * Keeps schema spans and record codecs in memory for one genome. Each locus gets a
 * MemoryChromosome view holding spans keyed by root trait. StructBuilder records are grouped by
 * value-type trait and looked up locally first, falling back to the shared SourceRegistry. The
 * mutators addRecord, getOrCreateSource and addSpan check the volatile locked flag first, so all
 * population must finish before seal(); after that they throw ReadOnlyException. The constructor
 * creates a shutdown hook that empties both maps on release.
 */
package d.a.source.memory;

import d.a.exceptions.DuplicateRecordException;
import d.a.exceptions.InvalidTraitException;
import d.a.exceptions.ReadOnlyException;
import d.a.source.BaseDescriptor;
import d.a.source.LocusNotFoundException;
import d.a.source.LocusSource;
import d.a.source.SourceRegistry;
import app.wire.type.Descriptor;
import app.wire.type.Grid;
import app.wire.type.Header;
import app.wire.type.Locus;
import app.wire.type.SchemaRef;
import app.wire.type.StructBuilder;
import app.wire.type.StructDescriptor;
import app.wire.type.Terminal;
import app.wire.type.Trait;
import app.wire.type.TraitContainer;
import app.wire.type.ValueAccess;
import app.codec.values.LocusKey;
import app.util.ResourceUtils;
import app.util.ShutdownHook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MemorySource implements BaseDescriptor {

    /**
     * Records per value-type trait, in insertion order; the first entry is what findRecordAt
     * returns. Get-then-put sequences lock the map itself, because the synchronized wrapper guards
     * only single calls.
     */
    private final Map<Trait, List<StructBuilder<?>>> recordsByLocus = Collections.synchronizedMap(new HashMap<Trait, List<StructBuilder<?>>>());
    /**
     * One MemoryChromosome per locus; whether a key is present is exactly what getState reports as
     * STATE_FULL or STATE_NONE.
     */
    private final Map<Locus, MemoryChromosome> sourcesByLocus = Collections.synchronizedMap(new HashMap<Locus, MemoryChromosome>());

    private final SourceRegistry registry;
    private final ResourceUtils genome;
    /**
     * Volatile, so a seal() on one thread is seen by ensureUnlocked on others without locking.
     */
    private volatile boolean locked;

    /**
     * A null registry is rejected because record and struct lookups fall back to it. A null genome
     * is replaced by a fresh random identifier, so the instance still has a key for the registry's
     * genome map.
     */
    public MemorySource(SourceRegistry registry, ResourceUtils genome) {
        if (registry == null) throw new IllegalArgumentException();

        if (genome == null) genome = ResourceUtils.randomUuid();

        this.registry = registry;
        this.genome = genome;

        // On release the hook empties each record list and then both maps; the locked flag is left
        // as it was.
        new ShutdownHook() {
            @Override
            protected void release() {
                Iterator<Map.Entry<Trait, List<StructBuilder<?>>>> i = recordsByLocus.entrySet().iterator();
                while (i.hasNext()) {
                    List<StructBuilder<?>> values = i.next().getValue();
                    values.clear();
                }
                recordsByLocus.clear();
                sourcesByLocus.clear();
            }
        };
    }

    /**
     * Called first by every mutator, so a sealed source throws before touching any map.
     */
    private void ensureUnlocked() {
        if (locked) throw new ReadOnlyException("LocusSource is locked");
    }

    /**
     * Only looks up. An unknown locus throws LocusNotFoundException with no message, rather than
     * returning null or creating a view as getOrCreateSource does.
     */
    @Override
    public MemoryChromosome getSource(Locus locus) {
        MemoryChromosome source = sourcesByLocus.get(locus);
        if (source == null) {
            throw new LocusNotFoundException();
        }
        return source;
    }

    /**
     * Returns the first record added under this trait, so for records [A, B] under T it returns A.
     * With none it defers to registry.getSerializer, which in MemorySourceRegistry also returns
     * null when it has nothing.
     */
    public StructBuilder<?> findRecordAt(Trait serializer) {
        synchronized (recordsByLocus) {
            List<StructBuilder<?>> items = recordsByLocus.get(serializer);
            if (items != null && !items.isEmpty()) {
                return items.get(0);
            }
        }
        return registry.getSerializer(serializer);
    }

    /**
     * Returns the first local record, in insertion order, whose value class is assignable to type.
     * Asking for Object therefore returns the first record of any class, and the unchecked cast
     * holds because of that check. With no local match it asks registry.readAs.
     */
    public <T> StructBuilder<T> findRecordOfType(Trait serializer, Class<T> type) {
        synchronized (recordsByLocus) {
            List<StructBuilder<?>> items = recordsByLocus.get(serializer);
            if (items != null && !items.isEmpty()) {
                for (StructBuilder<?> item : items) {
                    if (type.isAssignableFrom(item.getValueClass())) {
                        return (StructBuilder<T>) item;
                    }
                }
            }
        }
        return registry.readAs(serializer, type);
    }

    @Override
    public void load() {}

    /**
     * A null record or a null value type throws IllegalArgumentException. Get, create and add run
     * under one lock, so two threads cannot install separate lists for one trait. A record already
     * present by equals is not added again.
     */
    public void addRecord(StructBuilder<?> record) {
        this.ensureUnlocked();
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
    public void setReadOnly(boolean flag) {}

    public Terminal getStruct(Trait spanId) {
        return registry.getStruct(spanId);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean hasLocus(Locus locus) {
        return false;
    }

    @Override
    public int getState(Locus chromosome) {
        // Returns only FULL or NONE, never PARTIAL or EXCLUSIVE, so a source rating the same locus
        // EXCLUSIVE takes precedence in MemorySourceRegistry.
        return sourcesByLocus.containsKey(chromosome)
                ? BaseDescriptor.STATE_FULL
                : BaseDescriptor.STATE_NONE;
    }

    @Override
    public void flush() {}

    @Override
    public LocusSource createSource(Locus chromosome) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public boolean containsLocus(Locus chromosome) {
        return false;
    }

    @Override
    public ResourceUtils getGenome() {
        return genome;
    }

    public boolean isChromosomeValid(Locus chromosome) {
        return chromosome != null;
    }

    /**
     * Check and insert run under the map lock, so concurrent callers for one locus share a single
     * MemoryChromosome. Because ensureUnlocked runs before the lookup, even fetching an existing
     * view fails once the source is sealed; getSource still works then.
     */
    public MemoryChromosome getOrCreateSource(Locus locus) {
        this.ensureUnlocked();
        if (locus == null) throw new IllegalArgumentException();
        synchronized (sourcesByLocus) {
            MemoryChromosome source = sourcesByLocus.get(locus);
            if (source != null) {
                return source;
            }
            source = new MemoryChromosome(locus);
            sourcesByLocus.put(locus, source);
            return source;
        }
    }

    @Override
    public void close() {}

    public final boolean isSealed() {
        return locked;
    }

    /**
     * One-way: no method in this class clears the flag, so from here on addRecord, addSpan and
     * getOrCreateSource all throw.
     */
    public final void seal() {
        locked = true;
    }

    @Override
    public SourceRegistry getRegistry() {
        return registry;
    }


    /**
     * A non-static inner class, so each view shares the outer source's lock flag, record tables
     * and registry. Spans are keyed by their root trait, and addSpan only stores spans whose root
     * has this view's locus as locator.
     */
    public class MemoryChromosome implements LocusSource {

        final Map<Trait, TraitContainer> spans = Collections.synchronizedMap(new HashMap<Trait, TraitContainer>());
        final Locus chromosome;
        final Trait rootLocus;

        public MemoryChromosome(Locus chromosome) {
            this.chromosome = chromosome;
            this.rootLocus = new LocusKey(chromosome, 0L);
        }

        private void checkNotNull(Object o) {
            if (o == null) throw new IllegalArgumentException();
        }

        /**
         * Used by getters that must reject both null and foreign-locus traits before reading
         * spans; the foreign case carries the message "Wrong locus".
         */
        private void checkLocus(Trait id) {
            if (id == null) throw new IllegalArgumentException();
            if (!chromosome.equals(id.getLocator())) throw new IllegalArgumentException("Wrong locus");
        }

        @Override
        public ValueAccess getEntryAt(Trait spanId) {
            // Casts the stored span, so a span that is not a ValueAccess throws
            // ClassCastException; missing or foreign ids already fail inside getSpanAt.
            return (ValueAccess) getSpanAt(spanId);
        }

        @Override
        public Locus getIdFactory() {
            return this.chromosome;
        }

        @Override
        public Grid queryRange(Trait end, Trait streamingContext, int limit, Trait... filterIds) {
            return null;
        }

        @Override
        public Grid queryRangeArrays(Trait end, Trait streamingContext, int limit, Trait[]... filterIds) {
            return null;
        }

        @Override
        public Header queryFeature(Trait feature, Trait descriptions,
                                   StructDescriptor recordFilter, String propertyFilter, int dataDepth,
                                   List<Descriptor> instanceNames) {
            return null;
        }

        @Override
        public Header queryFeatureArray(Trait feature, Trait descriptions,
                                        StructDescriptor recordFilter, String propertyFilter, int dataDepth,
                                        Descriptor... instanceNames) {
            return null;
        }

        @Override
        public <T> StructBuilder<T> readAs(Trait serializer, Class<T> type) {
            return findRecordOfType(serializer, type);
        }

        /**
         * Repeating addSpan with the same object does nothing and returns that object. A different
         * object under an existing root throws DuplicateRecordException, and a root from another
         * locus throws IllegalArgumentException.
         */
        public TraitContainer addSpan(TraitContainer span) {
            MemorySource.this.ensureUnlocked();

            final Trait id = span.getRoot();
            if (!chromosome.equals(id.getLocator())) throw new IllegalArgumentException();

            TraitContainer existing = spans.get(id);
            if (existing == null) {
                spans.put(id, span);
            } else if (span != existing) {
                throw new DuplicateRecordException();
            }

            return span;
        }

        @Override
        public TraitContainer querySpan(Trait descendants, Trait nestedContainers, int limit) {
            return null;
        }

        public TraitContainer querySpanBetween(Trait start, Trait end, Trait containerId) {
            return null;
        }

        @Override
        public Terminal querySequence(Trait spanId, Trait descriptions,
                                      StructDescriptor instanceName, int dataDepth) {
            return null;
        }

        @Override
        public Iterator<Trait> iterateLoci(Trait containerId, boolean b) {
            // With b false only direct children come back. With b true a span is kept when its
            // first trait is the container, or when the registry's struct for that first trait has
            // the container on its path. For example, a span whose first trait is S qualifies if
            // registry.getStruct(S).getPath() contains C, even though S is not C. The registry is
            // queried only when the first trait differs from the container, and the result
            // iterates a snapshot list.
            if (!b) return iterateChildren(containerId);

            ArrayList<Trait> array = new ArrayList<>();
            Collection<TraitContainer> allSpans = spans.values();
            for (TraitContainer spanWithId : allSpans) {
                Trait spanLocus = spanWithId.getFirst();
                if (containerId.equals(spanLocus) || registry.getStruct(spanLocus).getPath().contains(containerId)) {
                    Trait locus = spanWithId.getRoot();
                    array.add(locus);
                }
            }
            return array.iterator();
        }

        @Override
        public Terminal getStruct(Trait spanId) {
            // Traits from another locus go to the registry, which routes them to their owning
            // source. Local ones must be stored here, or InvalidTraitException follows, and must
            // be a Terminal for the cast.
            if (!chromosome.equals(spanId.getLocator())) {
                return registry.getStruct(spanId);
            }
            return (Terminal) getSpanAt(spanId);
        }

        @Override
        public BaseDescriptor getSource() {
            return MemorySource.this;
        }

        @Override
        public Header getVariantAt(Trait description) {
            return (Header) getSpanAt(description);
        }

        @Override
        public StructBuilder<?> getSerializer(Trait serializer) {
            return findRecordAt(serializer);
        }

        @Override
        public Trait getEndLocus(Trait desriptionId) {
            // Returns the span's first trait, the same value iterateChildren matches against
            // containerId.
            checkLocus(desriptionId);
            TraitContainer span = spans.get(desriptionId);
            if (span == null) throw new InvalidTraitException();
            return span.getFirst();
        }

        @Override
        public Grid getRangeAt(Trait rangeId) {
            return (Grid) getSpanAt(rangeId);
        }

        @Override
        public TraitContainer getSpanAt(Trait envelopeId) {
            // Core lookup behind the typed getters, which cast its result. A foreign locus throws
            // IllegalArgumentException and an absent trait throws InvalidTraitException; it never
            // returns null.
            if (!chromosome.equals(envelopeId.getLocator())) {
                throw new IllegalArgumentException();
            }
            TraitContainer span = spans.get(envelopeId);
            if (span == null) {
                throw new InvalidTraitException();
            }
            return span;
        }

        @Override
        public boolean containsLocus(Trait spanId) {
            checkLocus(spanId);
            return spans.containsKey(spanId);
        }

        @Override
        public Locus getLocus() {
            return this.chromosome;
        }

        @Override
        public boolean isSealedAt(Trait spanId) {
            checkLocus(spanId);
            return false;
        }

        @Override
        public Iterator<Trait> iterator() {
            // Iterating a synchronized wrapper needs manual locking, so the keys are copied under
            // that lock. Later addSpan calls cannot disturb the returned snapshot.
            synchronized (spans) {
                return new ArrayList<Trait>(spans.keySet()).iterator();
            }
        }

        @Override
        public SourceRegistry getRegistry() {
            return MemorySource.this.registry;
        }

        @Override
        public List<Trait> getSubLoci(Trait tempId) {
            // Only SchemaRef spans have sub-loci; any other stored span throws
            // IllegalArgumentException and an absent one throws InvalidTraitException.
            checkLocus(tempId);
            TraitContainer spanWithId = spans.get(tempId);
            if (spanWithId == null) throw new InvalidTraitException();
            if (!(spanWithId instanceof SchemaRef)) throw new IllegalArgumentException();
            return ((SchemaRef) spanWithId).getTraits();
        }

        @Override
        public Trait getRootLocus() {
            return this.rootLocus;
        }

        /**
         * A null container gives an empty iterator instead of an exception. Matches are spans
         * whose first trait equals the container, in HashMap order, which is unspecified.
         */
        @Override
        public Iterator<Trait> iterateChildren(Trait containerId) {
            ArrayList<Trait> array = new ArrayList<>();
            if (containerId != null) {
                Collection<TraitContainer> allSpans = spans.values();
                for (TraitContainer spanWithId : allSpans) {
                    Trait spanLocus = spanWithId.getFirst();
                    if (containerId.equals(spanLocus)) {
                        Trait locus = spanWithId.getRoot();
                        array.add(locus);
                    }
                }
            }
            return array.iterator();
        }

        @Override
        public int getDepth() {
            return 2;
        }

        @Override
        public boolean isReadOnly() {
            return false;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

    }

}
