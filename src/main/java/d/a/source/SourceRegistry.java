/*
 * Central lookup contract: it maps genomes and loci to BaseDescriptor owners and stores
 * StructBuilder records keyed by value-type Trait. It answers Trait getters by routing each
 * trait's locator to its owner's LocusSource. A source must be registered before lookups can find
 * it for its loci.
 */
package d.a.source;

import app.wire.type.Grid;
import app.wire.type.Header;
import app.wire.type.Locus;
import app.wire.type.Registry;
import app.wire.type.StructBuilder;
import app.wire.type.Terminal;
import app.wire.type.Trait;
import app.wire.type.TraitContainer;
import app.wire.type.ValueAccess;
import app.util.ResourceUtils;

public interface SourceRegistry extends Registry {
    LocusSource getLocusSource(Locus startLocus);
    BaseDescriptor getGenomeSource(ResourceUtils genome);
    ValueAccess getEntry(final Trait iD);

    @Override
    <T> StructBuilder<T> readAs(Trait type, Class<T> typeClass);
    void register(BaseDescriptor source);
    void addRecord(StructBuilder<?> codec);

    /**
     * The memory implementation throws LocusNotFoundException instead of returning null when no
     * source qualifies.
     */
    BaseDescriptor getOwningSource(Locus chromosome);

    @Override
    Terminal getStruct(Trait spanId);

    Header getVariant(Trait description);

    @Override
    StructBuilder<?> getSerializer(Trait serializer);

    Trait getEndLocus(Trait desriptionId);

    Grid getRegionRange(Trait rangeId);

    TraitContainer getFeatureSpan(Trait regionId);
}
