package app.doodle.editor;

/**
 * Names of the stored sketches, as listed by the sketch store when the editor loads.
 */
public final class ThumbList {
    private String[] items = new String[0];

    public synchronized String[] getItems() {
        return items;
    }

    public synchronized void setItems(final String[] items) {
        this.items = items;
    }
}
