/*
 * A dialog that hosts a ToolPicker and forwards the selected tool, its listener and the selection
 * check to the picker. On dismissal it resets the picker's moved flag to false, so the next
 * showing starts from that state.
 */
package app.ui.dialog;

import android.content.Context;

import app.core.AppActivity;
import app.ui.toolbar.BaseDialog;
import app.ui.toolbar.ToolChosenListener;
import app.ui.toolbar.ToolPicker;

public class ToolDialog extends BaseDialog {
    private final ToolPicker toolPicker;

    public ToolDialog(Context context, AppActivity activity, String title, int direction) {
        super(context, activity, title, direction);

        ToolPicker picker = new ToolPicker(context, app);
        this.toolPicker = picker;
        setBody(picker);
    }

    public int getSelectedTool() {
        return toolPicker.getSelectedTool();
    }

    public ToolChosenListener getToolChosenListener() {
        return toolPicker.getToolChosenListener();
    }

    public void setSelectedTool(int tool) {
        toolPicker.setSelectedTool(tool);
    }

    public void setToolChosenListener(ToolChosenListener toolChosenListener) {
        toolPicker.setToolChosenListener(toolChosenListener);
    }

    @Override
    protected void onBeforeDismiss() {
        toolPicker.setMoved(false);
    }

    public boolean hasTool() {
        return toolPicker.hasSelection();
    }
}
