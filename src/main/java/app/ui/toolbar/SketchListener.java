package app.ui.toolbar;

/**
 * Content of one pane of a {@link PaneManager}: told when its pane is shown and hidden.
 */
public interface SketchListener {
    void onSketchChanged(PaneManager manager);

    void onSketchHidden(PaneManager manager);

    /** 0 editor, 1 gallery, 2 help. **/
    int getMultiPaneViewId();

    default void refreshEditor() {
    }

    /**
     * PaneManager.destroy calls this on every pane, shown or not.
     */
    default void release() {
    }
}
