package app.image.transform;

/**
 * Side-panel placement of the crop screen. When swapped, the accept/cancel panel sits on the
 * right and the ratio panel on the left.
 */
final class PanelSettings {

    /**
     * One instance per process, shared by every crop screen.
     */
    private static final PanelSettings INSTANCE = new PanelSettings();

    /**
     * Volatile so that a value written on one thread is seen by readers on others.
     */
    private volatile boolean swapped;

    private PanelSettings() {
    }

    static PanelSettings getInstance() {
        return INSTANCE;
    }

    boolean isSwapped() {
        return swapped;
    }
}
