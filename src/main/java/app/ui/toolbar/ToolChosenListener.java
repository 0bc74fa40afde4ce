package app.ui.toolbar;

/**
 * Told the tool id of a tapped grid cell, one of ToolPicker's TOOLS.
 */
public interface ToolChosenListener {
    void onToolChosen(int toolId);
}
