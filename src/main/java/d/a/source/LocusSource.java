/*
 * Read view of one locus inside a BaseDescriptor. It offers range, feature, span and sequence
 * queries, typed getters keyed by Trait, and navigation from a root locus through child loci.
 * MemorySourceRegistry resolves a Trait's locator to an owning source, fetches this view with
 * getSource and calls the matching getter. Traits routed through the registry therefore always
 * carry this view's locus.
 */
package d.a.source;

import app.wire.type.Descriptor;
import app.wire.type.Grid;
import app.wire.type.Header;
import app.wire.type.Locus;
import app.wire.type.Registry;
import app.wire.type.StructDescriptor;
import app.wire.type.Terminal;
import app.wire.type.Trait;
import app.wire.type.TraitContainer;
import app.wire.type.ValueAccess;

import java.util.Iterator;
import java.util.List;

public interface LocusSource extends Registry {
    Grid queryRange(Trait end, Trait streamingContext, int limit, Trait... filterIds);
    Grid queryRangeArrays(Trait end, Trait streamingContext, int limit, Trait[]... filterIds);
    Header queryFeature(Trait feature, Trait descriptions, StructDescriptor recordFilter, String propertyFilter, int dataDepth, List<Descriptor> instanceNames);
    Header queryFeatureArray(Trait feature, Trait descriptions, StructDescriptor recordFilter, String propertyFilter, int dataDepth, Descriptor... instanceNames);
    TraitContainer querySpan(Trait descendants, Trait nestedContainers, int limit);
    Terminal querySequence(Trait spanId, Trait descriptions, StructDescriptor instanceName, int dataDepth);
    /**
     * In MemoryChromosome, false yields direct children only, while true also includes spans whose
     * struct path contains the container.
     */
    Iterator<Trait> iterateLoci(Trait containerId, boolean b);

    /* Register getters. */
    ValueAccess getEntryAt(Trait iD);
    @Override
    Terminal getStruct(Trait spanId);
    Header getVariantAt(Trait description);
    TraitContainer getSpanAt(Trait envelopeId);
    Grid getRangeAt(Trait rangeId);
    BaseDescriptor getSource();
    Trait getEndLocus(Trait descriptionId);
    List<Trait> getSubLoci(Trait tempId);
    Trait getRootLocus();
    Locus getLocus();
    SourceRegistry getRegistry();
    Iterator<Trait> iterator();
    Iterator<Trait> iterateChildren(Trait containerId);
    boolean containsLocus(Trait spanId);
    boolean isReadOnly();
    boolean isComplete();
    boolean isSealedAt(Trait spanId);
    int getDepth();
}
