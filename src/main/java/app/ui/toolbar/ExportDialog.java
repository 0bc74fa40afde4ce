/*
 * Runs the export flow by swapping dialogs and back handlers on the shared ToolController.
 * showSaveDialog must run first: it builds the SaveFileDialog, titled export or share by
 * isExportable, and registers this object as its listener. Tapping the file swaps in a SketchPanel
 * for width and height, and choosing a size or pressing Back there brings the save dialog back.
 * Confirm hides the dialog and hands the drawing to onExport. Cancel, or Back on the save dialog,
 * hides it and calls onShare.
 */
package app.ui.toolbar;

import android.content.Context;
import app.core.AppActivity;
import digital.homelife.powerdoodle.R;
import app.sketch.local.ExportFile;
import app.ui.dialog.SaveFileDialog;
import app.ui.dialog.SketchPanel;
import app.sizing.SketchSizeView;

public class ExportDialog implements SaveFileDialog.SaveListener, SketchSizeView.SizeListener {
    private final ToolController screen;
    private final ExportFile drawing;
    private final ExportListener listener;
    private final Context context;
    private final AppActivity host;
    /**
     * Created by showSaveDialog and null before that, so onReset, onSizeChosen and the back
     * handlers depend on showSaveDialog having run.
     */
    private SaveFileDialog exportDialog;
    private SketchPanel dimsDialog;

    public interface ExportListener {
        public void onShare(ExportDialog dimsDialog);

        public void onExport(ExportDialog dimsDialog, ExportFile drawing);
    }

    public ExportDialog(AppActivity host, Context context, ToolController screen, ExportFile drawing, ExportListener listener) {
        this.host = host;
        this.context = context;
        this.screen = screen;
        this.drawing = drawing;
        this.listener = listener;
    }

    @Override
    public void onReset() {
        // Hides the size panel before putting the save dialog back, then reinstalls the back
        // handler so Back cancels again instead of calling onReset.
        screen.hideDialog();
        screen.setDialog(exportDialog);
        attachSaveBack();
    }

    private void attachSaveBack() {
        screen.attachSketch(new DrawingHandler() {
            @Override
            public boolean handleBack() {
                onCancel(exportDialog);
                return true;
            }
        });
    }

    @Override
    public void onSizeChosen(int width, int height) {
        screen.hideDialog();
        screen.setDialog(exportDialog);
        // The save dialog is reused, so it re-reads its pane state and is redrawn and laid out
        // again before being shown.
        exportDialog.refreshPane();
        exportDialog.invalidate();
        exportDialog.requestLayout();
        attachSaveBack();
    }

    @Override
    public void onFileTapped(SaveFileDialog dialog) {
        String title = context.getResources().getString(R.string.dlg_title_specify_dims);
        dimsDialog = new SketchPanel(context, this.host, title, drawing);
        dimsDialog.setImageSizeListener(this);
        screen.hideDialog();
        screen.setDialog(dimsDialog);
        dimsDialog.invalidate();
        dimsDialog.requestLayout();
        // Back on the size panel returns to the save dialog rather than cancelling the export.
        screen.attachSketch(new DrawingHandler() {
            @Override
            public boolean handleBack() {
                onReset();
                return true;
            }
        });
    }

    public ToolController getScreen() {
        return screen;
    }

    @Override
    public void onCancel(SaveFileDialog dialog) {
        screen.hideDialog();
        listener.onShare(this);
    }

    public ExportListener getListener() {
        return listener;
    }

    @Override
    public void onConfirm(SaveFileDialog dialog) {
        screen.hideDialog();
        listener.onExport(this, drawing);
    }

    public ExportFile getDrawing() {
        return drawing;
    }


    /**
     * True when the drawing reports isEnabled() as false; showSaveDialog uses it to pick the
     * export or share title.
     */
    public boolean isExportable() {
        return !drawing.isEnabled();
    }

    public void showSaveDialog() {
        String rid = context.getResources().getString(isExportable() ? R.string.dlg_title_export_drawing : R.string.dlg_title_share_drawing);
        exportDialog = new SaveFileDialog(context, this.host, rid, drawing, 0);

        exportDialog.setOnSaveListener(this);

        screen.setDialog(exportDialog);
        screen.attachSketch(new DrawingHandler() {
            @Override
            public boolean handleBack() {
                onCancel(exportDialog);
                return true;
            }
        });
    }
}
