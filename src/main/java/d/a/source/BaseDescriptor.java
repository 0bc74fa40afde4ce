/*
 * Contract for a genome-wide source that rates how fully it holds each locus and hands out
 * LocusSource views. MemorySourceRegistry compares the state constants numerically, from NONE 0 up
 * to EXCLUSIVE 3, to choose owners.
 */
package d.a.source;

import app.wire.type.Locus;
import app.util.ResourceUtils;

public interface BaseDescriptor {
    // states
    int STATE_NONE = 0, STATE_PARTIAL = 1, STATE_FULL = 2, STATE_EXCLUSIVE = 3;

    int getState(Locus chromosome);
    ResourceUtils getGenome();
    LocusSource createSource(Locus chromosome);
    void load();
    void close();
    void setReadOnly(boolean flag);
    void flush();
    boolean hasLocus(Locus locus);
    boolean isEmpty();
    boolean isLocked();
    boolean isValid();
    SourceRegistry getRegistry();

    LocusSource getSource(Locus chromosome);

}
