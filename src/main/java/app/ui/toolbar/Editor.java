/*
 * Coordinates sketch editing on Android. It owns the drawing tools, a small mode machine and the
 * active pane, and it turns touch callbacks, toolbar actions, undo/redo buttons and menu options
 * into calls on the shared Document, the ChangeNotifier and the canvas host. Touch coordinates are
 * divided by the zoom, rounded to two decimals and, when the grid is visible, snapped; the current
 * tool then turns them into a shape that becomes the Document's active shape. Save, export, share,
 * rename, discard, canvas-size and image-source flows are dialogs placed on the layout, and many
 * of their callbacks return to the save options or the canvas chooser. The per-sketch ColorSet
 * carries the remembered tool in lineCount, the grid settings, and a gap value that
 * loadCurrentSketch reads once to reopen a page after reload.
 */
package app.ui.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.AppActivity;
import app.core.ResultCallback;
import app.doodle.editor.ChangeNotifier;
import app.doodle.editor.DoodleEditor;
import app.draw.element.ArcShape;
import app.draw.element.CircleShape;
import app.draw.element.CurveShape;
import app.draw.element.LineShape;
import app.draw.element.OvalShape;
import app.draw.element.PathResizer;
import app.draw.element.PathShape;
import app.draw.element.RectItem;
import app.draw.element.RoundRectItem;
import app.draw.element.ShapeItem;
import app.draw.element.SkewedRectItem;
import app.draw.element.TextItem;
import app.draw.element.TextShape;
import app.glyph.BlobShape;
import app.glyph.Circle;
import app.glyph.Flower;
import app.glyph.GlyphShape;
import app.cache.wire.KeyedEntry;
import app.net.message.ColorSet;
import digital.homelife.powerdoodle.R;
import app.path.smoothing.BitmapTinter;
import app.scene.Dimension;
import app.scene.DrawingRecord;
import app.scene.Feature;
import app.scene.FilterConfig;
import app.scene.ShapeAttributes;
import app.scene.TileDrawable;
import app.sketch.local.Document;
import app.sketch.local.ExportFile;
import app.sketch.local.LocalSketchStore;
import app.stub.Analytics;
import app.stub.LifecycleCallbacks;
import app.ui.dialog.ChoiceDialogFragment;
import app.ui.dialog.ImageSourcePanel;
import app.ui.dialog.ListDialogView;
import app.ui.dialog2.ChoiceDialog;
import app.ui.widget.StatusMessage;
import app.font.manager.IconGlyphs;
import app.util.Utf8Codec;

/**
 * Handles editing on the sketch.
 */
public class Editor
implements ActionEvent.ActionListener, UndoRedoBar.UndoRedoListener, DrawingHost,
           Document.StateListener {
    

    // Tools used for editing and manipulating
    // drawing annotations.
    public static final int TOOL_0 = 0;
    public static final int TOOL_1 = 1;
    public static final int TOOL_2 = 2;
    public static final int TOOL_3 = 3;
    public static final int TOOL_4 = 4;
    public static final int TOOL_5 = 5;
    public static final int TOOL_6 = 6;
    /**
     * Confirming a shape from a tool of type TOOL_6 or TOOL_7 enters STATE_1 with the selection
     * bar. TOOL_8 is the path-editing type: it keeps its edit open on confirm, and a touch-down
     * with it switches to STATE_4.
     */
    public static final int TOOL_7 = 7;
    public static final int TOOL_8 = 8;
    public static final int TOOL_9 = 9;

    // Static Sketch Sizes

    // 4:3
    private static final int SKETCH_H_A = 768;
    /**
     * 4:3 landscape pair used as createSketch's default size, for choice 3 and any id it does not
     * list.
     */
    private static final int SKETCH_W_A = 1024;

    private static final int SKETCH_W_B = 1024;
    private static final int SKETCH_H_B = 768;
    
    private static final int SKETCH_W_C = 1024;
    private static final int SKETCH_H_C = 1024;
    
    // 16:9
    private static final int SKETCH_H_D = 720;
    /**
     * Size choice 4 in createSketch uses this 1280 by 720 pair.
     */
    private static final int SKETCH_W_D = 1280;
    
    private static final int SKETCH_W_E = 1280;
    private static final int SKETCH_H_E = 720;

    private static final int SKETCH_W_F = 1024;
    
    private static final int SKETCH_W_G = 512;
    
    /**
     * Size choice 6 pairs this width with SKETCH_H_F for 1500 by 500, and choice 7 pairs
     * SKETCH_W_I with SKETCH_H_G for 851 by 315.
     */
    private static final int SKETCH_W_H = 1500;
    
    private static final int SKETCH_H_F = 500;
    private static final int SKETCH_W_I = 851;
    private static final int SKETCH_H_G = 315;
    
    // Shadow keys
    public static final String SHADOW_CENTER_KEY =
                                "ov_shadow_center";
    public static final String SHADOW_SE_KEY =
                                "ov_shadow_se";

    /**
     * The default size for handles.
     */
    public static final int HANDLE_SIZE_DP = 48;

    /**
     * Extra padding around invalidated regions,
     * in display-independent density.
     */
    private static final int TOUCH_SLOP_DP = 60;

    // Modes of operation
    public static final int STATE_0 = 0;
    /**
     * STATE_1 is drag mode with the selection bar, STATE_2 draw, STATE_3 pan, and STATE_4 the mode
     * that startPathEdit enters and clearCropTool leaves; isEditMode covers only STATE_2 and
     * STATE_3.
     */
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;

    /**
     * Re-usable instance to describe dirty regions.
     */
    private static final RectF SCRATCH_RECT = new RectF();

    // Application client
    private final AppActivity host;
    /**
     * Cast of the host's app controller; construction throws ClassCastException when the
     * controller is any other type.
     */
    private final DoodleEditor app;
    private final EditorLayout view;
    private final EditorHost canvasView;
    
    // Mode of operation
    private volatile int mode;
    
    /**
     * Linked to the Document through attach in the constructor; changes made here are announced
     * through notifyChanged with this editor as client and action 0.
     */
    private final ChangeNotifier paintController;
    private final Document document;

    // Screen metrics
    private final int handleSizePx;
    /**
     * A fifth of the handle size: with a density scale of 2 the handle is 96 px and this is
     * round(19.2) = 19.
     */
    private final int halfHandlePx;
    /**
     * Padding added around repaint regions in invalidateRect and invalidateShape; 60 dp becomes
     * 120 px at a density scale of 2.
     */
    private final int touchSlopPx;

    // Tools
    private final PathShape selectTool;
    private final LineShape lineTool;
    private final RoundRectItem roundRectTool;
    private final RectItem rectTool;
    private final CircleShape circleTool;
    private final OvalShape ovalTool;
    private final ArcShape arcTool;
    private final CurveShape curveTool;
    private final ShapeTool textTool;
    private final PathResizer pathResizerTool;
    private final TextShape textShapeTool;
    private final RoundRectItem roundRectA;
    private final RoundRectItem roundRectB;
    private final RoundRectItem roundRectC;
    private final RoundRectItem roundRectD;
    private final SkewedRectItem skewedRectA;
    private final SkewedRectItem skewedRectB;
    private final SkewedRectItem skewedRectC;
    private final ShapeItem blobTool;
    private final ShapeItem flowerTool;
    private final ShapeItem circleGlyphTool;
    private final ShapeItem circleShapeGlyphTool;
    private final ShapeItem glyphTool;

    private final TextItem cropTool;

    // Pane state
    private volatile int activePane = 0;
    /**
     * Canvas scale. Touch coordinates are divided by it and shape bounds are multiplied by it, and
     * loadSketchTools and createSketch reset it to 1. Like mode, activePane and currentTool it is
     * volatile, so a write on one thread is seen by the next read on another.
     */
    private volatile float zoom = 1.0f;

    // Tool state
    private volatile ItemBase currentTool;

    /**
     * Bound to the looper of the thread that constructs the editor; it runs hideRunnable.
     */
    private final Handler handler = new Handler();
    /**
     * Posted 50 ms after a drag starts. It resumes the sketch view and then drops any further
     * queued copies of itself, so several drag starts within the delay resume the view only once.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            getSketchView().onResume();
            handler.removeCallbacks(this);
        }
    };
    
    /**
     * Wires the editor to the app's Document and ChangeNotifier, derives pixel sizes from the
     * display density, builds every tool with this editor as its host and starts with the select
     * tool. It also listens for shape-parameter changes and for the lifecycle's limited state,
     * which drops an unavailable pane.
     */
    public Editor(
                  AppActivity host,
                  EditorLayout view,
                  EditorHost canvasView ) {
        this.host = host;
        this.app = (DoodleEditor) host.getAppController();
        this.view = view;
        this.canvasView = canvasView;
        
        // The history manager is the Document that every method here reads and edits. attach links
        // the notifier to it, and registering as a state listener makes drag starts and ends
        // arrive in onStateChanged.
        this.document = app.getHistoryManager();
        this.paintController = app.getTaskListener();
        this.paintController.attach(document);
        document.addStateListener(this);
        // Density scale taken from the layout's display metrics; for example, a scale of 2 turns
        // the 48 dp handle into 96 px.
        float scale = host.getDensityScale(
            view.getContext().getResources().getDisplayMetrics());
        this.handleSizePx = Math.round(HANDLE_SIZE_DP * scale);
        this.halfHandlePx = Math.round(handleSizePx * 0.2f);
        this.touchSlopPx = Math.round(TOUCH_SLOP_DP * scale);
        
        // Tools
        this.selectTool = new PathShape(this);
        this.lineTool = new LineShape(this);
        // The integer arguments go straight to the tool constructors. switchTool picks these
        // instances by its own ids, and toolFor maps shape kinds back to them.
        this.roundRectTool = new RoundRectItem(this, 2, 4);
        this.rectTool = new RectItem(this);
        this.circleTool = new CircleShape(this);
        this.ovalTool = new OvalShape(this);
        this.arcTool = new ArcShape(this);
        this.curveTool = new CurveShape(this);
        this.textTool = new ShapeTool(this);
        this.pathResizerTool = new PathResizer(this);
        this.textShapeTool = new TextShape(this);

        // Preset variants selected by switchTool ids 9 to 15 in order; ids 16 to 20 select the
        // glyph-backed ShapeItem tools below.
        this.roundRectA = new RoundRectItem(this, 9, 3);
        this.roundRectB = new RoundRectItem(this, 10, 5);
        this.roundRectC = new RoundRectItem(this, 11, 6);
        this.roundRectD = new RoundRectItem(this, 12, 8);
        this.skewedRectA = new SkewedRectItem(this, 13, 5);
        this.skewedRectB = new SkewedRectItem(this, 14, 6);
        this.skewedRectC = new SkewedRectItem(this, 15, 8);

        this.blobTool =
            new ShapeItem(this, 16, new BlobShape());
        this.flowerTool =
            new ShapeItem(this, 17, new Flower());
        this.circleGlyphTool =
            new ShapeItem(this, 18, new Circle());
        this.circleShapeGlyphTool =
            new ShapeItem(this, 19, new app.glyph.CircleShape());
        this.glyphTool =
            new ShapeItem(this, 20, new GlyphShape());

        // Selected by id 21, which also opens the text chooser. isSelectMode reports whether it is
        // current, and it rebuilds kind 12 shapes when their parameters change.
        this.cropTool = new TextItem(this);
        
        // The select tool is the starting tool and the fallback for any id that switchTool does
        // not list.
        this.currentTool = selectTool;
        
        // Editor listener keeps the active shape in sync
        paintController.addListener(new ChangeNotifier.EditorListener() {
            // Runs for every notifier change, but only actions 8, 9 and 13 rebuild the active
            // shape, and only while a shape is being edited.
            @Override
            public void onChange(
                    ChangeNotifier paintController,
                    Object client,
                    int action ) {
                // Only applied to the active shape
                if (document.isShapeEditing()) {
                    switch (action) {
                        case 8:
                        case 9: {
                                TileDrawable item =
                                    document.getActiveShape();
                                // Actions 8 and 9 apply only to kind 12 shapes; any other kind
                                // leaves the active shape as it is.
                                if (item.getKind() != 12) {
                                    return;
                                }
                                // The shape's FilterConfig supplies ratio, weight, bias and gamma.
                                // cropTool returns a rebuilt shape, which replaces the active one
                                // before a full repaint.
                                FilterConfig f =
                                    item.getText();
                                TileDrawable newItem =
                                    cropTool.resize(
                                        item,
                                        f.ratio,
                                        f.weight,
                                        f.bias,
                                        f.gamma);
                                document.setActiveShape(newItem);
                                canvasView.invalidateAll();
                            }
                            break;
                        case 13: {
                                TileDrawable item = 
                                    document.getActiveShape();
                                // Action 13 applies only to kind 14 shapes, which textShapeTool
                                // rebuilds from the Feature's line width, opacity and offsets.
                                if (item.getKind() != 14) {
                                    return;
                                }
                                Feature textShape =
                                    item.getGlyph();
                                TileDrawable newItem = 
                                    textShapeTool.resize(
                                        item,
                                        textShape.lineWidth,
                                        textShape.opacity,
                                        textShape.offsetX,
                                        textShape.offsetY);
                                document.setActiveShape(newItem);
                                canvasView.invalidateAll();
                            }
                            break;
                    }
                }
            }
        });
        
        // Reset the active pane when it is no longer available
        host.getLifecycleCallbacks().
            addRegistrar(new LifecycleCallbacks.Registrar() {
                @Override
                public void onReady(LifecycleCallbacks callbacks) {
                    callbacks.addListener(new LifecycleCallbacks
                        .TitleListener() {
                
                        @Override
                        public void onLimited() {
                            // A pane index that the app no longer allows falls back to 0, the
                            // no-split value that handleTouchDown skips.
                            if (!app.isPaneAvailable(activePane)) {
                                activePane = 0;
                            }
                        }
                        
                        @Override
                        public void onUnlocked() {
                            // Nothing
                        }
                    });
                }
            });
    }
    
    /**
     * Shows the save menu with export, share and notes entries. unlockToolbar re-enables toolbar
     * 0, which saveSketch disables before this menu opens.
     */
    private void showSaveOptions() {
        Resources res =
            app.getActivity().getResources();
        List<ListItem> options =
            new ArrayList<ListItem>();
        options.add(
            createOption(
                res, 
                "Export .jpg or .png image",
                R.drawable.ic_action_save));
        options.add(
            createOption(
                res, 
                "Share via apps or E-mail", 
                R.drawable.ic_action_share));
        options.add(
            createOption(
                res, 
                "Add or edit notes", 
                R.drawable.ic_action_edit));
        ListDialogView saveDialog = 
            new ListDialogView(
                    host, host, 
                    "Save Options", 
                    options, 
                    "Continue", 
                    "Done", 
                    0);
        saveDialog.setChoiceListener(new ChoiceDialog.ChoiceListener() {
            @Override
            public void onChoice(
                    ChoiceDialog item, 
                    int choice ) {
                // Every choice first removes the back handler, hides the dialog and restores the
                // panels, so each branch starts from the plain canvas.
                hideActiveDialog();
                view.hideDialog();
                canvasView.showPanels();
                switch(choice) {
                case -1:
                    // Clearing gap stops loadCurrentSketch from reopening a page later.
                    currentSketchState().gap = 0;
                    unlockToolbar();
                    break;
                case 0:
                    startExport();
                    break;
                case 1:
                    startShare();
                    break;
                case 2:
                    promptRename();
                    break;
                case 99:
                    // The current sketch is flushed and saved before a blank sketch replaces it.
                    currentSketchState().gap = 0;
                    saveThenResetToEmpty();
                    break;
                default:
                }
            }
        });
        canvasView.hidePanels();
        view.setDialog(saveDialog);
        // The back key acts like choice -1, except that the panels stay hidden.
        view.attachSketch(new DrawingHandler() {
            @Override
            public boolean handleBack() {
                hideActiveDialog();
                view.hideDialog();
                currentSketchState().gap = 0;
                unlockToolbar();
                return true;
            }
        });
    }
    
    /**
     * Opens the export dialog for the current sketch. The default file name is the configured
     * prefix followed by the store's current id in upper-case hex, and the size comes from the
     * sketch's width and height. Success and failure both end back on the save options; a failure
     * is first logged and shown in a long toast.
     */
    private void exportDrawing() {
        final DrawingRecord record = 
            document.getSketch();
        final String sketchId = 
                Utf8Codec.encodeHexUpper(
                    app.getDocumentStore().getCurrentId());
        final String defName =
                host.getAppConfig().getExportPrefix() + sketchId;
        final ExportFile defExport = 
                new ExportFile(
                    record.majorVersion, 
                    record.minorVersion);
        defExport.setFileName(defName);
        // Export starts with this flag off, whereas shareDrawing turns it on.
        defExport.setEnabled(false);
        final ExportDialog exportDialog = 
                new ExportDialog(
                        host, 
                        getContext(),
                        view, 
                        defExport,
            new ExportDialog.ExportListener() {
                
                @Override
                public void onShare(ExportDialog dialog) {
                    // Choosing share from inside this dialog returns to the save options; the
                    // share flow is started from there.
                    showSaveOptions();
                }
                
                @Override
                public void onExport(
                        ExportDialog exportDialog, 
                        ExportFile export ) {
                    showStatus(R.string.status_exporting);
                    app.getDocumentStore()
                       .exportSketch(record, 
                            export, 
                            new ResultCallback<Integer>() {
                        
                        @Override
                        public void onSuccess(Integer result) {
                            showInfoToast("Drawing exported");
                            showSaveOptions();
                        }
                        
                        @Override
                        public void onFailure(
                                int status, 
                                String error) {
                            Log.e("SkEd", 
                                "Error exporting file: " +
                                    error);
                            showErrorToast(
                                    "Error while exporting: " +
                                    error);
                            showSaveOptions();
                        }
                    });
                }
        });
        canvasView.hidePanels();
        exportDialog.showSaveDialog();
    }

    private void toggleSettingsPane() {
        canvasView.showViewSettings();
    }
    
    /**
     * Same dialog as exportDrawing, but its export button writes a shareable copy through the
     * store and hands it to other apps.
     */
    private void shareDrawing() {
        final DrawingRecord record = 
            document.getSketch();
        final String sketchId = 
                Utf8Codec.encodeHexUpper(
                    app.getDocumentStore().getCurrentId());
        final String defName =
                host.getAppConfig().getExportPrefix() + sketchId;
        final ExportFile defExport = 
                new ExportFile(
                    record.majorVersion, 
                    record.minorVersion);
        defExport.setFileName(defName);
        defExport.setEnabled(true);
        final ExportDialog exportDialog = 
                new ExportDialog(
                        host, 
                        getContext(),
                        view, 
                        defExport,
            new ExportDialog.ExportListener() {
                
                @Override
                public void onShare(ExportDialog dialog) {
                    showSaveOptions();
                }
                
                @Override
                public void onExport(
                        ExportDialog exportDialog, 
                        ExportFile export ) {
                    LocalSketchStore store =
                        app.getDocumentStore();
                    // The export's title is used as the MIME type. When no app accepts it, an
                    // error toast names the type and the save options return without calling
                    // shareSketch.
                    String mime = export.getTitle();
                    if (!store.shareSample(mime)) {
                        showErrorToast(
                            "No app available to share " +
                            mime +
                            " files");
                        showSaveOptions();
                        return;
                    }
                    showStatus(
                        R.string.status_saving_shareable);
                    // gap 1 makes the next loadCurrentSketch reopen the save options once.
                    currentSketchState().gap = 1;
                    store.shareSketch(record, 
                            export, 
                            new ResultCallback<Integer>() {
                        
                        @Override
                        public void onSuccess(Integer result) {
                            showSaveOptions();
                        }
                        
                        @Override
                        public void onFailure(
                                int status, 
                                String error) {
                            Log.e("SkEd", 
                                "Error saving/sharing file: " +
                                    error);
                            showErrorToast(
                                    "Error while saving/sharing: " +
                                    error);
                            showSaveOptions();
                        }
                    });
                }
        });
        canvasView.hidePanels();
        exportDialog.showSaveDialog();
    }

    private void showThirdPane() {
        canvasView.togglePrimaryPane();
    }
    
    /**
     * Shows the tool chooser with the current tool's type preselected, or -1 when there is no
     * tool.
     */
    private void refreshCurrentTool() {
        canvasView.showToolChooser(currentTool == null
            ? -1
            : currentTool.getShapeType());
    }

    /**
     * Without a loaded sketch only the canvas chooser appears. Otherwise the zoom returns to 1,
     * the canvas binds to this editor and the sketch toolbar actions are wired.
     */
    private void loadSketchTools() {
        if (!document.isSketchLoaded()) {
            showCanvasChooser();
            return;
        }
        setScale(1);
        canvasView.setSketchPaintClient(this);
        canvasView.refreshAll();
        bindToolbarActions(app.getToolbar(0));
        view.hideDialog();
        canvasView.showPanels();
    }
    
    private void attachDocumentObserver() {
        app.getMultiPane().attach(view);
    }

    private void clearSelection() {
        document.commitActiveShape();
    }

    /**
     * A canvas that has no size yet gets one retry after 25 ms, and that retry loads without
     * checking the size again.
     */
    private void waitForLayoutThenLoad() {
        if (canvasView.getWidth() > 0 &&
                canvasView.getHeight() > 0) {
            loadCurrentSketch();
        }
        else {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCurrentSketch();
                }
            }, 25);
        }
    }

    // Returns the state of the loaded sketch, or the
    // default state if there is none
    private ColorSet currentSketchState() {
        // Falls back to the app's default ColorSet when no document is current.
        ColorSet result = app.getCurrentDocument();
        if (result != null) {
            return result;
        }
        return app.createDefaultDocument();
    }

    private Context getContext() {
        return view.getContext();
    }

    /**
     * Disables toolbar 0, ends any drag or path edit and resets the view so the edited shape is
     * committed, then saves. On success the save options open, and their -1 choice or back key
     * re-enables the toolbar. On failure the toolbar is re-enabled here and the status dialog is
     * hidden.
     */
    private void saveSketch() {
        app.getToolbar(0).setEnabled(false);
        hideSketchTool();
        clearCropTool();
        resetView();
        showStatus(R.string.status_saving);
        document.saveSketch(
                new LoadCallback() {
            @Override
            public void onLoaded(Object result) {
                showSaveOptions();
            }

            @Override
            public void onError(String error) {
                Log.e("SkEd", "Oops: " + error);
                app.getToolbar(0).setEnabled(true);
                view.hideDialog();
            }
        });
    }

    /**
     * Tints the resource icon with a fixed colour into a new bitmap and sizes the drawable to that
     * bitmap, so the list item shows the icon at its natural pixel size.
     */
    private ListItem createOption(
            Resources res, 
            String title, 
            int id ) {
        Drawable op =
            res.getDrawable(id);
        Bitmap fixed =
            BitmapTinter.colorizeDrawable(op, 0xffff9931);
        op = new BitmapDrawable(res, fixed);
        op.setBounds(0, 0, fixed.getWidth(), fixed.getHeight());
        ListItem item =
            new ListItem(title, op);
        return item;
    }

    private void setDrawingHandler(DrawingHandler handler) {
        app.getMultiPane().setBackHandler(view, handler);
    }

    /**
     * Actions 0, 5 and 2 send their events to onAction.
     */
    private void bindToolbarActions(
            ToolbarState toolbar ) {
        // Action 0 saves, 5 goes back or discards and 2 enables drawing; resetToEmptySketch
        // disables these again.
        ActionEvent action = toolbar.getAction(0);
        action.setEnabled(true);
        action.setListener(this);
        action = toolbar.getAction(5);
        action.setEnabled(true);
        action.setListener(this);
        action = toolbar.getAction(2);
        action.setEnabled(true);
        action.setListener(this);
    }

    /**
     * Widens the shape's bounds by half its stroke width on each side and tests them against the
     * sketch rectangle from 0,0 to width by height. With a stroke of 10, a shape whose right edge
     * is at -4 still counts as visible, because that edge moves to 1.
     */
    private boolean isVisibleInSketch(
            DrawingRecord record, 
            TileDrawable path ) {
        ShapeAttributes data =
            path.getValue();
        RectF entireSketch = 
            new RectF(
                0, 0, 
                record.majorVersion, 
                record.minorVersion);
        RectF bounds = new RectF();
        EditCodec.getShapeBounds(path, bounds);

        // Allow some tolerance for stroke width
        float lineWidthTolerance = 
            data.getStrokeWidth() / 2.0f;
        bounds.left -= lineWidthTolerance;
        bounds.top -= lineWidthTolerance;
        bounds.right += lineWidthTolerance;
        bounds.bottom += lineWidthTolerance;
        return RectF.
            intersects(bounds, entireSketch);
    }
    
    private void onEmptyAction() {
    }

    /**
     * Divides a view coordinate by the zoom and keeps hundredths: 100 at zoom 3 gives 33.33, and
     * 200 at zoom 3 gives 66.67 because Math.round takes 6666.67 to 6667.
     */
    private final float roundRatio(
            float required, 
            float max ) {
        // Truncate back to 2dp
        return Math.
            round(100 * 
            required / 
            max) / 
            (float) 100;
    }

    /**
     * Long toast centred horizontally and raised by a third of the screen height; on a 1920 px
     * tall screen the y offset is -640.
     */
    private void showErrorToast(String text) {
        Context context = getContext();
        DisplayMetrics metrics = 
            context.getResources().
            getDisplayMetrics();
        Toast toast =
            Toast.makeText(context, 
                text, Toast.LENGTH_LONG);
        toast.setGravity(
                Gravity.CENTER,
                0, 
                Math.round(
                    -(metrics.heightPixels / 
                      3))
                );
        toast.show();
    }

    /**
     * Two nulls are equal, and a null never equals a non-null; otherwise the first object's equals
     * decides.
     */
    private static boolean equalsNullSafe(
            Object o1, 
            Object o2 ) {
        if (o1 == null) {
            return o2 == null;
        }
        return o1.equals(o2);
    }

    /**
     * Only a clean, blank sketch is reset at once; any other sketch, dirty or not, asks for
     * confirmation first.
     */
    private void handleBackOrDiscard() {
        if (!document.isDirty()) {
            if (document.isBlank()) {
                resetToEmptySketch();
            }
            else {
                showDiscardDialog();
            }
        }
        else {
            showDiscardDialog();
        }
    }
    
    /**
     * Short-duration variant of showErrorToast, placed at the same position.
     */
    private void showInfoToast(String text) {
        Context context = getContext();
        DisplayMetrics metrics = 
            context.getResources().
            getDisplayMetrics();
        Toast toast =
            Toast.makeText(context, 
                text, Toast.LENGTH_SHORT);
        toast.setGravity(
                Gravity.CENTER,
                0, 
                Math.round(
                    -(metrics.heightPixels / 
                      3))
                );
        toast.show();
    }

    /**
     * Toolbar action 2 puts the app in full-screen editing; disableDrawing turns it off.
     */
    private void enableDrawing() {
        app.setEditFullscreen(true);
    }

    // Passes control to the notes dialog
    private void promptRename() {
        showRenameDialog();
    }

    private void showErrorResource(int id) {
        showErrorToast(
            host.getResources().
            getString(id));
    }

    private void unlockToolbar() {
        app.getToolbar(0).setEnabled(true);        
    }

    private void showInfoResource(int id) {
        showInfoToast(
            host.getResources().
            getString(id));
    }

    /**
     * Flushes and saves, then re-enables toolbar 0. Success starts an empty sketch, and failure
     * only hides the status dialog.
     */
    private void saveThenResetToEmpty() {
        showStatus(R.string.status_saving);
        document.flushAndSave(
                new LoadCallback() {

            @Override
            public void onLoaded(Object result) {
                app.getToolbar(0).setEnabled(true);
                resetToEmptySketch();
            }

            @Override
            public void onError(String error) {
                app.getToolbar(0).setEnabled(true);
                view.hideDialog();
            }
        });
    }
    
    // Passes control to the export dialog
    private void startExport() {
        exportDrawing();
    }

    // Passes control to the share dialog
    private void startShare() {
        shareDrawing();
    }

    /**
     * When the Document reports that an undo is possible, this calls redoLast, sets the selection
     * to the resulting active shape's bounds if there is one, resumes the sketch view and
     * announces the change.
     */
    private void undoFromMenu() {
        if (document.canUndo()) {
            document.redoLast();
            TileDrawable path = 
                document.getActiveShape();
            if (path != null) {
                canvasView.setSelectionBounds(
                    EditCodec.
                    getShapeBounds(
                        path, 
                        SCRATCH_RECT));
            }
            getSketchView().onResume();
            paintController.notifyChanged(this, 0);
        }
    }
    
    /**
     * Counterpart using redo; here the change is announced before the view resumes.
     */
    private void redoFromMenu() {
        if (document.canRedo()) {
            document.redo();
            TileDrawable path = 
                document.getActiveShape();
            if (path != null) {
                canvasView.setSelectionBounds(
                    EditCodec.
                    getShapeBounds(
                        path, 
                        SCRATCH_RECT));
            }
            paintController.notifyChanged(this, 0);
            getSketchView().onResume();
        }
    }

    // Resets the viewport
    private void resetView() {
        // Ends shape editing by rendering the cache and committing the active shape, then drops to
        // STATE_0 and resets the sub-tools. When the text tool is current, its stroke and path
        // panels are shown again, as switchTool does for id 8.
        if (document.isShapeEditing()) {
            getSketchView().renderCache();
            clearSelection();
            paintController.notifyChanged(this, 0);
        }
        mode = STATE_0;

        canvasView.resetSubTools();
        canvasView.resetSubToolPanel();

        if (currentTool == textTool) {
            canvasView.showStrokePanel();
            canvasView.showPathPanel();
        }
        canvasView.invalidate();
    }

    private void undoAction() {
        undoFromMenu();
    }

    /**
     * Removes this layout's back handler, so the back key no longer reaches the dialog that
     * installed it.
     */
    private void hideActiveDialog() {
        app.
                getMultiPane().
                removeBackHandler(view);
    }

    /**
     * Copies the active shape's bounds into a fresh rectangle for the selection; nothing changes
     * when no shape is active.
     */
    private void updateSelectionRect() {
        TileDrawable shape =
            document.getActiveShape();
        if (shape == null) return;
        // Update Selection Rectangle
        RectF bounds = 
            EditCodec.getShapeBounds(
                shape, 
                new RectF());
        canvasView.setSelectionBounds(bounds);
    }

    /**
     * Second half of loading, run once the canvas has a size. It always enables actions 3 and 4.
     * With a loaded sketch it binds the sketch actions, clears the glyph, restores the remembered
     * tool and reopens the page stored in gap; without one it starts an empty sketch.
     */
    private void loadCurrentSketch() {
        app.unlockOrientation();
        
        ToolbarState toolbar =
            app.getToolbar(0);
        document.addStateListener(this);
        // Actions 4 and 3 send their events to onAction, with or without a sketch
        toolbar.getAction(4).setEnabled(true);
        toolbar.getAction(4).setListener(this);
        toolbar.getAction(3).setEnabled(true);
        toolbar.getAction(3).setListener(this);
        if (document.isSketchLoaded()) {
            // Initialise buttons
            bindToolbarActions(toolbar);

            canvasView.setSketchPaintClient(this);
            canvasView.refreshAll();
            view.hideDialog();
            paintController.setGlyph(null, this);

            resetPaneState();

            // Initialise state
            ColorSet color =
                    currentSketchState();
            // gap is read and then cleared, so the stored page opens only once: 1 is the save
            // menu, 2 to 4 are the primary, secondary and tertiary panes, and any other value
            // opens nothing.
            int showPage = color.gap;
            color.gap = 0;

            switch (showPage) {
                case 1: {
                    showSaveOptions(); 
                    break;
                }
                case 2: {
                    canvasView.showPrimaryPane(4);
                    break;
                }
                case 3: {
                    canvasView.showSecondaryPane(4);
                    break;
                }
                case 4: {
                    canvasView.showTertiaryPane(4);
                    break;
                }
                default: {
                    // Nothing
                }
            }
        }
        else {
            // Create a new starting canvas
            resetToEmptySketch();
        }
        paintController.
            notifyChanged(this, 0);
    }
    
    // Creates a new, blank sketch and initialises
    // the view and GUI panes to the default state
    private void resetToEmptySketch() {
        document.
                resetState();
        ColorSet color =
                currentSketchState();
        // Clearing payload and gap drops the old sketch's stored page. Afterwards tool actions 2,
        // 0, 5 and 1 stay disabled and the canvas chooser opens.
        color.payload = null;
        color.gap = 0;
        paintController.setGlyph(
            null, this);
        mode = STATE_0;
        // The canvas loses its paint client until createSketch or loadSketchTools sets it again.
        canvasView.setSketchPaintClient(null);
        canvasView.resetSubTools();
        canvasView.hideSelectionBar();
        canvasView.resetSubToolPanel();
        canvasView.hidePanels();
        app.
                getToolbar(0).
                setActionsEnabled(false,
                    2, 
                    0, 
                    5, 
                    1);
        showCanvasChooser();
    }

    // Selects the stored tool, falling back to the
    // default tool for some of them
    private void resetPaneState() {
        // lineCount holds the id that switchTool last stored. Ids 6, 7, 8, 21 and 23 to 26 restart
        // as id 0, the select tool: cases 23 to 25 fall through into 26, which sets 0, and the
        // final default does nothing.
        int lineIndex =
                currentSketchState().lineCount;
        if (lineIndex == 6 || lineIndex == 7) {
            lineIndex = 0;
        }
        else 
        if (    lineIndex == 8 || lineIndex == 21) {
            lineIndex = 0;
        }
        else {
            switch (lineIndex) {
                case 23: {
                }
                case 24: {
                }
                case 25: {
                }
                case 26: {
                    lineIndex = 0;
                }
                default: {
                }
            }
        }
        
        // switchTool returns early when the id equals the current tool's type, so restoring the
        // tool already in use changes nothing.
        switchTool(lineIndex);
    }
    
    /**
     * Commits the active shape, clears the text tool's shape when that tool is current, and
     * announces the change.
     */
    private void closeSketchTool() {
        document.commitActiveShape();
        if (currentTool == textTool) {
            textTool.clearShape();
        }
        paintController.notifyChanged(this, 0);
    }
    
    private void showUnselectedPane() {
        canvasView.toggleTertiaryPane();
    }
    
    // Shows the canvas chooser dialog
    private void showCanvasChooser() {
        // Hides the panels and shows the canvas chooser inside a BaseDialog on the layout.
        Context context = view.getContext();
        CanvasChooser chooser = 
                new CanvasChooser(
                    context, 
                    app, 
                    this);
        String title =
            context.getResources().
                getString(
                    R.string.dlg_title_choose_canvas);
        BaseDialog dialog = 
            new BaseDialog(context, host, title, 0);
        dialog.setBody(chooser);
        
        canvasView.hidePanels();
        view.setDialog(dialog);
    }
    
    /**
     * Choice 1 discards the sketch and starts an empty one, whichever way the discard ends; any
     * other non-negative choice dismisses the dialog and restores the panels. A negative choice is
     * ignored after a handled click and before one only restores the panels.
     */
    private void showDiscardDialog() {
        final ChoiceDialogFragment dialog =
                ChoiceDialogFragment.newInstance(
                    "Discard changes?", "Cancel", "Discard");
        dialog.setChoiceListener(new ChoiceDialog.ChoiceListener() {
            
            // Guard against multiple click events
            boolean handled;
            
            @Override
            public void onChoice(ChoiceDialog item, int choice) {
                if (choice < 0) {
                    if (handled) {
                        return;
                    }
                }
                else {
                    handled = true;
                    dialog.dismiss();
                    if (choice == 1) {
                        showStatus(R.string.status_discarding);
                        Log.e("SkEd",
                            "reverting sketch");
                        document.discardSketch(
                                new LoadCallback() {
                            
                            @Override
                            public void onLoaded(
                                    Object result) {
                                resetToEmptySketch();
                            }
                            
                            @Override
                            public void onError(
                                    String error) {
                                resetToEmptySketch();
                            }
                        });
                        return;
                    }
                }
                canvasView.showPanels();
            }
        });
        canvasView.hidePanels();
        app.showDialog(dialog);
    }
    
    /**
     * Edits the sketch's name, which is stored in record.theme; a missing theme opens the panel
     * with an empty name. The back key and cancel both return to the save options.
     */
    private void showRenameDialog() {
        final DrawingRecord record = 
                document.getSketch();
        final KeyedEntry entry = 
                record.theme;
        String name = entry == null ? "" : entry.name;
        TextEditPanel panel = 
                new TextEditPanel(
                    getContext(), 
                    app, 
                    name,
                    new TextEditPanel.TextEditListener() {

            @Override
            public void onCancel() {
                showSaveOptions();
            }

            @Override
            public void onDone(String text) {
                hideActiveDialog();
                boolean changed = false;
                // A missing entry is created only for a non-empty name, while an existing one is
                // replaced whenever the text differs, including a null text. A change marks the
                // sketch dirty and saves it, and either save result returns to the save options.
                if (entry == null) {
                    if (text != null &&
                            text.length() > 0) {
                        record.theme = 
                                new KeyedEntry(
                                        (byte) 1, 
                                        text);
                        changed = true;
                    }
                }
                else if (!equalsNullSafe(text, entry.name)) {
                    entry.name = text;
                    changed = true;
                }
                if (changed) {
                    document.markDirty();
                    showStatus(R.string.status_saving);
                    document.
                        saveSketch(
                            new LoadCallback() {

                        @Override
                        public void onLoaded(Object result) {
                            showSaveOptions();
                        }

                        @Override
                        public void onError(String error) {
                            showSaveOptions();
                        }
                    });
                }
                else {
                    hideActiveDialog();
                    showSaveOptions();
                }
            }
        });
        canvasView.hidePanels();
        view.setDialog(panel);
        view.attachSketch(new DrawingHandler() {
            @Override
            public boolean handleBack() {
                hideActiveDialog();
                showSaveOptions();
                return true;
            }
        });
    }
    
    private void showSecondPane() {
        canvasView.toggleSecondaryPane();
    }
    
    private void showNormalPane() {
        canvasView.showLayersChooser();
    }

    /**
     * True only while cropTool, the tool for id 21, is current.
     */
    public boolean isSelectMode() {
        return currentTool == cropTool;
    }
    
    public boolean isDragMode() {
        return mode == STATE_1;
    }

    public boolean isZoomMode() {
        return mode == STATE_4;
    }

    /**
     * Draw and pan both count as editing; drag (STATE_1) and STATE_4 do not.
     */
    public boolean isEditMode() {
        return mode == STATE_2 ||
               mode == STATE_3;
    }

    public boolean isPanMode() {
        return mode == STATE_3;
    }

    public boolean isDrawMode() {
        return mode == STATE_2;
    }
    
    // LIFECYCLE

    public void onPause() {
        canvasView.onPause();
    }
    
    public void onResume() {
        canvasView.onResume();
    }
    
    public void onStart() {
        canvasView.onStart();
    }
    
    public void onStop() {
        canvasView.onStop();
    }
    
    /**
     * Toggles between draw and pan. From STATE_4 it moves to pan and swaps the stroke and path
     * panels for the brush and tool panels, then falls into the empty default. From STATE_0 or
     * STATE_1 the mode stays the same, but the canvas still repaints.
     */
    void enterEditMode() {
        switch (mode) {
            case STATE_2: {
                mode = STATE_3;
                break;
            }
            case STATE_3: {
                mode = STATE_2;
                break;
            }
            case STATE_4: {
                mode = STATE_3;
                canvasView.hideStrokePanel();
                canvasView.hidePathPanel();
                canvasView.showBrushPanel();
                canvasView.showToolPanel();
            }
            default: {
                // Nothing
            }
        }
        canvasView.invalidate();
        canvasView.refreshAfterChange();
    }
    
    /**
     * Commits the open shape before returning to STATE_0.
     */
    void leaveEditMode() {
        closeSketchTool();
        mode = STATE_0;
    }
    
    SketchView getSketchView() {
        return canvasView.getSketchView();
    }
    
    /**
     * Recovers the last sketch, then loads once the canvas has a size, whether or not recovery
     * succeeded.
     */
    public void loadSketch() {
        showStatus(R.string.status_loading);
        document.recoverSketch(
                new LoadCallback() {

            @Override
            public void onLoaded(Object result) {
                waitForLayoutThenLoad();
            }

            @Override
            public void onError(String error) {
                waitForLayoutThenLoad();
            }

        });
    }

    public void onLayoutReady() {
        waitForLayoutThenLoad();
    }
    
    /**
     * Parsed as (loaded and tool present) ? tool.isActive() : false, so the result is false
     * without a sketch or a tool.
     */
    public boolean hasPendingEdit() {
        return document.isSketchLoaded() && 
            currentTool != null ?
                currentTool.isActive() : 
                false;
    }

    /**
     * Cancels the tool's gesture and the Document's edit before committing whatever shape is still
     * active.
     */
    void cancelCurrentTool() {
        if (currentTool != null) {
            currentTool.cancel();
        }
        document.cancelEdit();
        closeSketchTool();
    }

    /**
     * With a sketch and a tool, the tool's shape becomes active first. A TOOL_8 tool keeps
     * editing, and TOOL_6 and TOOL_7 shapes enter drag mode with the selection bar. Every other
     * case, including no sketch, renders the cache and commits.
     */
    public void handleConfirm() {
        if (document.isSketchLoaded()) {
            if (currentTool != null) {
                document.setActiveShape(
                    currentTool.getShape());
                int state = 
                    currentTool.getShapeType();
                if (state == TOOL_8) {
                    return;
                }
                else if (state == TOOL_7) {
                    mode = STATE_1;
                    canvasView.showSelectionBar();
                    return;
                }
                else if (state == TOOL_6) {
                    mode = STATE_1;
                    canvasView.showSelectionBar();
                    return;
                }
            }
        }
        getSketchView().renderCache();
        clearSelection();
        // The Document holds the committed shape now: the tool lets go of it, so no edit is left
        // pending for a dialog's dismissal to commit again.
        if (currentTool != null) {
            currentTool.cancel();
        }
    }

    /**
     * Ends drag and path editing first. In draw or pan it calls undoFromMenu. Otherwise, with a
     * sketch loaded, it switches to pan with the brush and tool panels before the same call, and
     * the selection then follows the resulting active shape.
     */
    void refreshSketch() {
        hideSketchTool();
        clearCropTool();
        if (isEditMode()) {
            undoFromMenu();
            updateSelectionRect();
        }
        else if (document.isSketchLoaded()) {
            mode = STATE_3;
            canvasView.showBrushPanel();
            canvasView.showToolPanel();
            undoAction();
            updateSelectionRect();
        }
        canvasView.invalidate();
    }
    
    @Override
    public float getScale() {
        return zoom;
    }

    @Override
    public void setScale(float scale) {
        zoom = scale;
    }
    
    /**
     * Turns a touch into model coordinates, lets the current tool start a shape and makes that
     * shape active. A TOOL_8 tool switches the editor to STATE_4 here. Every tool except the
     * select tool snaps to the grid when the grid is visible.
     */
    void handleTouchDown(float x, float y) {
        if (document.isSketchLoaded()) {
            ItemBase fragment =
                    currentTool;
            if (fragment == null) return;
            if (fragment.getShapeType() == TOOL_8) {
                mode = STATE_4;
            }
            
            float zoom = getScale();
            float cdx;
            float cdy;
            if (fragment != selectTool && currentSketchState().visible) {
                // Snap to the grid
                cdx = snapCoordinate(roundRatio(x, zoom));
                cdy = snapCoordinate(roundRatio(y, zoom));
            }
            else {
                cdx = roundRatio(x, zoom);
                cdy = roundRatio(y, zoom);
            }
            
            TileDrawable shape =
                fragment.onTouchDown(cdx, cdy);
            
            // Add the current pane
            int paneIndex = 
                    activePane;
            // With a pane split active, the shape records which part of the sketch it started in.
            // Split 2 divides top (0) from bottom (1). Split 3 numbers the quadrants clockwise
            // from the top-left: 0, 1, 2, 3. Any other split divides left (0) from right (1). On a
            // 1024 by 768 sketch with split 3, a touch at 700, 500 lies right and below centre, so
            // it is part 2.
            if (paneIndex != 0) {
                DrawingRecord record =
                    getDocument();
                Dimension pane;
                switch (paneIndex) {
                    case 2: {
                        if (cdy < record.minorVersion / 2.0f) {
                            pane = new Dimension(paneIndex, 0);
                        }
                        else {
                            pane = new Dimension(paneIndex, 1);
                        }
                        break;
                    }
                    case 3: {
                        if (cdx < record.majorVersion / 2.0f) {
                            if (cdy < record.minorVersion / 2.0f) {
                                pane = new Dimension(paneIndex, 0);
                            }
                            else {
                                pane = new Dimension(paneIndex, 3);
                            }
                        }
                        else {
                            if (cdy < record.minorVersion / 2.0f) {
                                pane = new Dimension(paneIndex, 1);
                            }
                            else {
                                pane = new Dimension(paneIndex, 2);
                            }
                        }
                        break;
                    }
                    default: {
                        if (cdx < record.majorVersion / 2.0f) {
                            pane = new Dimension(paneIndex, 0);
                        }
                        else {
                            pane = new Dimension(paneIndex, 1);
                        }
                        break;
                    }
                }
                shape.setMirror(pane);
            }
            // The notifier takes the new shape's style before the Document makes the shape active.
            paintController.updateStyle(
                shape.getValue());
            document.setActiveShape(shape);
        }
    }
    
    /**
     * Only an active tool receives moves, and the coordinates are scaled and snapped as in
     * handleTouchDown. When the tool reports needsReset after a move, the shape is committed in
     * the middle of the gesture.
     */
    void moveRegion(float x1, float y1, float x2, float y2) {
        if (document.isSketchLoaded()) {
            ItemBase tool = currentTool;
            if (tool != null && tool.isActive()) {
                float zoom = getScale();
                float cdx1;
                float cdy1;
                float cdx2;
                float cdy2;
                if (tool != selectTool && currentSketchState().visible) {
                    // Snap to the grid
                    cdx1 = snapCoordinate(roundRatio(x1, zoom));
                    cdy1 = snapCoordinate(roundRatio(y1, zoom));
                    cdx2 = snapCoordinate(roundRatio(x2, zoom));
                    cdy2 = snapCoordinate(roundRatio(y2, zoom));
                }
                else {
                    cdx1 = roundRatio(x1, zoom);
                    cdy1 = roundRatio(y1, zoom);
                    cdx2 = roundRatio(x2, zoom);
                    cdy2 = roundRatio(y2, zoom);
                }
                TileDrawable shape =
                    tool.onTouchMove(cdx1, cdy1, cdx2, cdy2);
                // A null result from the tool leaves the active shape unchanged.
                if (shape != null) {
                    paintController.updateStyle(
                        shape.getValue());
                    document.setActiveShape(shape);
                    if (tool.needsReset()) {
                        getSketchView().renderCache();
                        clearSelection();
                    }
                }
                
            }
        }      
    }
    
    /**
     * Repaints the view rectangle that covers both model points, padded by touchSlopPx plus at
     * least 1 px of scaled stroke. The left and top edges move out by that padding, and the right
     * and bottom edges by twice it. At scale 2, stroke 3 and a 60 px slop the padding is 66, so
     * points 10,10 and 20,30 repaint from -46,-46 to 172,192.
     */
    void invalidateRect(float x1, float y1, float x2, float y2, float strokeWidth) {
        float scale = getScale();
        float viewHalfStroke = touchSlopPx +
            Math.max(1, strokeWidth * scale);
        float left = Math.min(x1, x2) * scale;
        float top = Math.min(y1, y2) * scale;
        float right = left +
            Math.abs(x2 - x1) * scale; 
        float bottom = top +
            Math.abs(y2 - y1) * scale; 
        View view =
            getSketchView();
        view.invalidate((int)(left - viewHalfStroke),
            (int)(top - viewHalfStroke),
            (int)Math.ceil(right + viewHalfStroke * 2),
            (int)Math.ceil(bottom + viewHalfStroke * 2));
    }

    /**
     * The ids of UndoRedoBar: 0 discards, 1 undoes, 2 redoes, 3 redoes all and 4 accepts (the view
     * is reset, which commits the shape being edited). The repaint and selection update below run
     * for every action, unknown ones included.
     */
    @Override
    public void onButton(int action) {
        switch(action) {
            case 0: {
                cancelCurrentTool();
                break;
            }
            case 1: {
                undoFromMenu();
                break;
            }
            case 2: {
                redoFromMenu();
                break;
            }
            case 3: {
                document.redoAll();
                break;
            }
            case 4: {
                resetView();
                break;
            }
            default: {
                // Nothing
            }
        }
        getSketchView().invalidate();
        updateSelectionRect();
        canvasView.invalidate();
    }
    
    /**
     * 0 saves, 2 enables drawing, 3 and 4 show the gallery and help panes and 5 goes back or
     * discards. 1 and unknown ids do nothing.
     */
    @Override
    public void onActionSelected(ActionEvent event) {
        switch(event.getActionId()) {
            case 0: {
                saveSketch();
                break;
            }
            case 1: {
                onEmptyAction();
                break;
            }
            case 2: {
                enableDrawing();
                break;
            }
            case 3:
            case 4: {
                // Ids 3 and 4 map to panes 1 and 2.
                app.getMultiPane().setActivePane(event.getActionId() - 2);
                break;
            }
            case 5: {
                handleBackOrDiscard();
                break;
            }
            default: {
                // Nothing
            }
        }
    }
    
    /**
     * Applies the padding rule of invalidateRect to the shape's scaled bounds and its own stroke
     * width; the bounds are written into the shared SCRATCH_RECT.
     */
    void invalidateShape(TileDrawable shape) {
        float scale = getScale();
        RectF bounds = EditCodec.
            getShapeBounds(shape, SCRATCH_RECT);
        float left = bounds.left * scale;
        float top = bounds.top * scale;
        float right = bounds.right * scale; 
        float bottom = bounds.bottom * scale;
        ShapeAttributes record =
            shape.getValue();
        float lineWidth = record.getStrokeWidth();
        float halfStroke = touchSlopPx +
            Math.max(1, lineWidth * scale);
        View sketch =
            getSketchView();
        sketch.invalidate((int)(left - halfStroke),
                (int)(top - halfStroke), 
                (int)Math.ceil(right + halfStroke * 2), 
                (int)Math.ceil(bottom + halfStroke * 2));
    }
    
    /**
     * Switches to pane 0 and saves the current sketch before the given record replaces it. If the
     * save fails the record is not set, and loadSketchTools reloads whatever sketch remains. A
     * null record does nothing.
     */
    public void openDrawing(
            final DrawingRecord record ) {
        if (record == null) {
            return;
        }
        app.
                getMultiPane().
                setActivePane(0);
        showStatus(
            R.string.status_saving_curr_dwg);
        canvasView.hidePanels();
        // This runs before the new record is set, so the tool is restored from the current
        // ColorSet.
        resetPaneState();
        document.flushAndSave(
                new LoadCallback() {

            @Override
            public void onLoaded(Object result) {
                document.
                        setSketch(record);
                loadSketchTools();
                showInfoResource(
                        R.string.msg_editable_created);
            }

            @Override
            public void onError(String error) {
                loadSketchTools();
            }
        });
    }

    /**
     * Replaces whatever dialog the layout shows with a status message; the flows remove it through
     * hideDialog or by setting another dialog.
     */
    public void showStatusMessage(
            String message ) {
        view.setDialog(
            new StatusMessage(
                    view.getContext(), 
                    host, 
                    message));
    }

    @Override
    public void onStateChanged(boolean dragging) {
        // A drag start resumes the sketch view 50 ms later through hideRunnable; a drag end
        // resumes it at once and refreshes the canvas.
        if (dragging) {
            handler.postDelayed(hideRunnable, 50);
        }
        else {
            getSketchView().onResume();
            canvasView.refreshAfterChange();
        }
    }

    /**
     * Offers image sources for a new canvas. returnToChooser decides whether cancel, close or back
     * reopens the canvas chooser, and which of two request codes the capture uses. target is
     * written to gap, which loadCurrentSketch reads to open a page next time.
     */
    public void showImageSource(
            final boolean returnToChooser,
            final int target ) {
        Context context = getContext();
        final String title =
                context.getResources().
                        getString(R.string.title_choose_img_src);
        ImageSourcePanel p = 
                new ImageSourcePanel(context, host, title, 1);
        p.setImageSourceListener(new ImageSourceView.ImageSourceListener() {
            @Override
            public void onSourceChosen(int which) {
                hideActiveDialog();
                view.hideDialog();
                canvasView.showPanels();
                switch (which) {
                    case -1: {
                        currentSketchState().gap = 0;
                        if (returnToChooser) {
                            showCanvasChooser();
                        }
                        break;
                    }
                    // Source 2 launches the activity's image capture and source 1 starts the app's
                    // capture; any other value only closes the panel.
                    case 2: {
                        currentSketchState().gap = target;
                        app.
                            getActivity().
                            launchImageCapture(returnToChooser ? 
                                257 : 
                                259, null);
                        break;
                    }
                    case 1: {
                        currentSketchState().gap = target;
                        app.
                            startImageCapture(returnToChooser ? 
                                258 : 
                                260);
                        break;
                    }
                    default: {
                        // Continue
                    }
                }
            }
        });
        
        // Closing the panel has the same effect as cancelling: gap is cleared and, when it came
        // from the size chooser, the chooser reopens.
        p.setCloseListener(new BaseDialog.CloseListener() {
            @Override
            public void onClose(BaseDialog dialog) {
                hideActiveDialog();
                view.hideDialog();
                canvasView.showPanels();
                currentSketchState().gap = 0;
                if (returnToChooser) {
                    showCanvasChooser();
                }
            }
        });
        canvasView.hidePanels();
        view.setDialog(p);
        view.attachSketch(new DrawingHandler() {
            @Override
            public boolean handleBack() {
                hideActiveDialog();
                view.hideDialog();
                canvasView.showPanels();
                currentSketchState().gap = 0;
                if (returnToChooser) {
                    showCanvasChooser();
                }
                return true;
            }
        });
    }

    /**
     * Saves the current sketch, then loads the sketch identified by the given bytes. A failure in
     * either step still calls loadSketchTools, which falls back to the canvas chooser when no
     * sketch is loaded. Null data does nothing.
     */
    public void loadDrawingBytes(
        final byte[] data 
    ) 
    {
        if (data == null) {
            return;
        }
        app.
                getMultiPane().
                setActivePane(0);
        showStatus(
            R.string.status_saving_curr_dwg);
        canvasView.hidePanels();
        document.flushAndSave(
                new LoadCallback() {

            @Override
            public void onLoaded(Object result) {
                showStatus(
                    R.string.status_loading_dwg);
                document.
                        loadSketchById(
                                data,
                                new LoadCallback() {

                    @Override
                    public void onLoaded(Object result) {
                        loadSketchTools();
                        showInfoResource(
                                R.string.msg_editable_created);
                    }

                    @Override
                    public void onError(String error) {
                        loadSketchTools();
                    }
                });
            }

            @Override
            public void onError(String error) {
                loadSketchTools();
            }
        });
    }

    /**
     * Rounds to the nearest multiple of the grid step, with halves going up. With a step of 20, 47
     * gives 40, 53 gives 60 and 50 gives 60. The int cast truncates toward zero, so -13 gives 0.
     * An odd step such as 15 splits at 7, because the shift halves downward.
     */
    public float snapCoordinate(float original) {
        int maxLines = currentSketchState().maxLines;
        int up =
            (int)(original / maxLines) * maxLines;
        if (original - up < maxLines >>> 1) {
            return up;
        }
        return up + maxLines;
    }

    @Override
    public Document getSketch() {
        return document;
    }
    
    // Maps a model shape to the tool that edits it
    ItemBase toolFor(TileDrawable shape) {
        switch (shape.getKind()) {
            case 3: {
                return circleTool;
            }
            case 4: {
                return ovalTool;
            }
            case 7: {
                return lineTool;
            }
            case 8: {
                return pathResizerTool;
            }
            case 9: {
                return selectTool;
            }
            case 10: {
                return rectTool;
            }
            case 11: {
                // Kind 11 is split by the polygon's skewed flag between two fixed preset
                // instances.
                if (shape.getPolygon().skewed) {
                    return skewedRectA;
                }
                return roundRectB;
            }
            case 12: {
                return cropTool;
            }
            case 13: {
                return textTool;
            }
            case 14: {
                return textShapeTool;
            }
            default: {
                // Unlisted kinds log an error and return null.
                Log.e("SkEd", 
                    "no tool mapping for shape type " +
                    shape.getKind());
                return null;
            }
        }
    }
    
    /**
     * Ends a gesture: the tool turns the start and end points into its final shape, which becomes
     * active. Unlike handleTouchDown and moveRegion, this step also snaps for the select tool when
     * the grid is visible, and it does not require the tool to be active.
     */
    void dragShape(float x1, float y1, float x2, float y2) {
        if (document.isSketchLoaded()) {
            ItemBase fragment =
                    currentTool;
            if (fragment != null) {
                float zoom = getScale();
                boolean dagger = 
                    currentSketchState().visible;
                float cdx1;
                float cdy1;
                float cdx2;
                float cdy2;
                cdx1 = roundRatio(x1, zoom);
                if (dagger) {
                    // Snap to the grid
                    cdx1 = snapCoordinate(cdx1);
                    cdy1 = snapCoordinate(roundRatio(y1, zoom));
                    cdx2 = snapCoordinate(roundRatio(x2, zoom));
                    cdy2 = snapCoordinate(roundRatio(y2, zoom));
                }
                else {
                    cdy1 = roundRatio(y1, zoom);
                    cdx2 = roundRatio(x2, zoom);
                    cdy2 = roundRatio(y2, zoom);
                }
                TileDrawable shape =
                    fragment.onTouchUp(
                        cdx1, cdy1, cdx2, cdy2);
                document.setActiveShape(shape);
                canvasView.refreshAfterChange();
            }
        }       
    }
        
    // Creates a new sketch of the chosen size
    void createSketch(int dimension) {
        // Maps a size choice to a width and height; choice 3 and unlisted ids fall to 1024 by 768.
        // Choice 8 asks for an image source instead and creates nothing here. A new sketch gets
        // scale 1, the sketch toolbar actions and the remembered tool, and analytics, when
        // present, records its width and height.
        int sw;
        int sh;
        
        switch (dimension) {
            // Portrait 720 by 1280; choice 1 is portrait 768 by 1024.
            case 0: {
                sw = 720;
                sh = 1280;
                break;
            }
            case 1: {
                sw = 768;
                sh = 1024;
                break;
            }
            case 2: {
                sw = SKETCH_W_C;
                sh = 1024;
                break;
            }
            case 4: {
                sw = SKETCH_W_D;
                sh = SKETCH_H_D;
                break;
            }
            case 5: {
                sw = 1024;
                sh = 512;
                break;
            }
            case 6: {
                sw = SKETCH_W_H;
                sh = SKETCH_H_F;
                break;
            }
            case 7: {
                sw = SKETCH_W_I;
                sh = SKETCH_H_G;
                break;
            }
            case 8: {
                // Chosen by user from an image
                showImageSource(true, 0);
                return;
            }
            default: {
                // 4:3
                sw = SKETCH_W_A;
                sh = SKETCH_H_A;
                break;
            }
        }
        setScale(1);
        document.
                newSketch(sw, sh);
        canvasView.setSketchPaintClient(this);
        canvasView.refreshAll();
        bindToolbarActions(app.getToolbar(0));
        view.hideDialog();
        resetPaneState();
        canvasView.showPanels();

        Analytics analytics = app.getAnalytics();
        if (analytics != null) {
            Map<String, Number> values =
                new HashMap<String, Number>(4);
            values.put("w", sw);
            values.put("h", sh);
            analytics.recordEventMaps("startsk", 
                Collections.emptyMap(),
                values);
        }
    }

    /**
     * Sets the zoom, binds the sketch view to this editor again, then repaints and refreshes the
     * canvas.
     */
    void applyScale(float scale) {
        setScale(scale);
        getSketchView().setClient(this);
        canvasView.invalidate();
        canvasView.refreshAfterChange();
    }

    void onMenuAction(int option) {
        // Ids 1 to 7 open the tool chooser, refresh the sketch, show layers, toggle settings and
        // toggle the primary, secondary and tertiary panes; other ids are ignored.
        switch (option) {
            case 1: {
                refreshCurrentTool();
                break;
            }
            case 2: {
                refreshSketch();
                break;
            }
            case 3: {
                showNormalPane();
                break;
            }
            case 4: {
                // Toggle settings
                toggleSettingsPane();
                break;
            }
            case 5: {
                showThirdPane();
                break;
            }
            case 6: {
                showSecondPane();
                break;
            }
            case 7: {
                showUnselectedPane();
                break;
            }
            default: {
                // Nothing
            }
        }
    }
    
    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public DrawingRecord getDocument() {
        return document.getSketch();
    }

    public void setActivePane(int pane) {
        // An unavailable pane is ignored, and the previous one is kept.
        if (app.isPaneAvailable(pane)) {
            activePane = pane;
        }
    }

    void notifyEditor() {
        paintController.notifyChanged(this, 0);
    }

    public void showStatus(int id) {
        showStatusMessage(
            host.getResources().
            getString(id));
    }

    void switchTool(int selected) {
        if (currentTool != null) {
            // Leaving a TOOL_8 tool finishes the path edit, leaving 26 hides the icon chooser and
            // its mini pane, and leaving 21 hides the text chooser and its mini pane.
            int current = currentTool.getShapeType();
            if (selected == current) return;
            if (current == TOOL_8) {
                // Sync the path editor with the active shape
                getPathEditor().finishEditing();
            }
            else 
            if (current == 26) {
                canvasView.hideMiniPaneLeft();
                canvasView.hideIconChooser();
            }
            else 
            if (current == 21) {
                canvasView.hideMiniPaneRight();
                canvasView.hideTextChooser();
            }
        }
        // Any id except 8 hides the stroke and path panels; ids without a case select the select
        // tool.
        if (selected != TOOL_8) {
            canvasView.hideStrokePanel();
            canvasView.hidePathPanel();
        }
        if (selected != 26) {
            switch (selected) {
                case 1: {
                    currentTool = lineTool;
                    break;
                }
                case 2: {
                    currentTool = roundRectTool;
                    break;
                }
                case 3: {
                    currentTool = rectTool;
                    break;
                }
                case 4: {
                    currentTool = circleTool;
                    break;
                }
                case 5: {
                    currentTool = ovalTool;
                    break;
                }
                case 6: {
                    currentTool = arcTool;
                    break;
                }
                case 7: {
                    currentTool = curveTool;
                    break;
                }
                case 8: {
                    currentTool = textTool;
                    canvasView.showStrokePanel();
                    canvasView.showPathPanel();
                    break;
                }
                case 9: {
                    currentTool = roundRectA;
                    break;
                }
                case 10: {
                    currentTool = roundRectB;
                    break;
                }
                case 11: {
                    currentTool = roundRectC;
                    break;
                }
                case 12: {
                    currentTool = roundRectD;
                    break;
                }
                case 13: {
                    currentTool = skewedRectA;
                    break;
                }
                case 14: {
                    currentTool = skewedRectB;
                    break;
                }
                case 15: {
                    currentTool = skewedRectC;
                    break;
                }
                case 16: {
                    currentTool = blobTool;
                    break;
                }
                case 17: {
                    currentTool = flowerTool;
                    break;
                }
                case 18: {
                    currentTool = circleGlyphTool;
                    break;
                }
                case 19: {
                    currentTool = circleShapeGlyphTool;
                    break;
                }
                case 20: {
                    currentTool = glyphTool;
                    break;
                }
                case 21: {
                    currentTool = cropTool;
                    canvasView.showTextChooser();
                    break;
                }
                default: {
                    currentTool = selectTool;
                }
            }
        }
        else {
            // Id 26 selects the text shape tool and, when no glyph is set, the font registry's
            // fa-flag entry, then shows the icon chooser.
            currentTool = textShapeTool;
            if (paintController.getGlyph() == null) {
                IconGlyphs iconGlyphs =
                    app.getFontManager().getFontRegistry();
                paintController.setGlyph(
                    iconGlyphs.getEntry(
                        iconGlyphs.indexOf("fa-flag")), this);
            }
            canvasView.showIconChooser();
        }
        // Remember the selected tool
        currentSketchState().lineCount =
                selected;

        // The id is stored even when it fell back to the select tool, so resetPaneState later sees
        // the same id.
        view.getFunctionBar().refresh();
        canvasView.updateToolbar(true);
    }
    
    boolean isFixedShapeSelected() {
        // In draw or pan mode, shapes of kinds 12, 13 and 14 count as fixed shapes.
        if (isEditMode()) {
            TileDrawable tile =
                    document.getActiveShape();
            if (tile != null) {
                switch (tile.getKind()) {
                    case 13:
                    case 12:
                    case 14: {
                        return true;
                    }
                    default: {
                        // Nothing
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Drops the selection and keeps the mode.
     */
    void resetSelection() {
        getSketchView().renderCache();
        clearSelection();
    }

    /**
     * A tap in select mode runs the current tool's whole gesture over the tapped area.
     */
    void selectArea(float x1, float y1, float x2, float y2) {
        handleTouchDown(x1, y1);
        dragShape(x1, y1, x2, y2);
    }

    /**
     * Like resetSelection, but it also drops to STATE_0 and resets the sub-tools.
     */
    void clearEditing() {
        getSketchView().renderCache();
        clearSelection();
        mode = STATE_0;
        canvasView.resetSubTools();
        canvasView.resetSubToolPanel();
    }
    
    void invalidateAll() {
        getSketchView().invalidate();
        canvasView.invalidate();
    }
    
    // Converts the selected shape for path editing
    void startPathEdit() {
        if (isEditMode()) {
            TileDrawable shape =
                document.getActiveShape();
            if (shape != null) {
                // Kind 13 shapes are used as they are. Other shapes are copied into a path by
                // their tool, and a tool that cannot make paths shows its hint, if it has one, and
                // leaves the mode unchanged.
                if (shape.getKind() != 13) {
                    ItemBase fragment =
                            toolFor(shape);
                    if (!fragment.isPath()) {
                        if (fragment.hasHint()) {
                            fragment.showHint();
                        }
                        return;
                    }
                    shape = fragment.copyPath(shape);
                }
                canvasView.resetSubTools();
                canvasView.resetSubToolPanel();
                // Path editing runs in STATE_4 with the text tool current, its stroke and path
                // panels shown, and its editable copy as the active shape.
                mode = STATE_4;
                canvasView.showStrokePanel();
                canvasView.showPathPanel();
                currentTool = textTool;
                view.getFunctionBar().refresh();
                canvasView.
                        setSelectedTool(textTool.getShapeType());
                document.
                        setActiveShape(
                                textTool.editShape(shape));
            }
        }
    }

    void hideSketchTool() {
        // Only drag mode is affected: it returns to STATE_0, hides the selection bar and commits
        // the shape.
        if (mode == STATE_1) {
            mode = STATE_0;
            
            canvasView.hideSelectionBar();
            getSketchView().renderCache();
            clearSelection();
        }
    }
    
    void clearCropTool() {
        // Only STATE_4 is affected: the path editor finishes and its panels are hidden.
        if (mode == STATE_4) {
            getPathEditor().finishEditing();
            mode = STATE_0;
            canvasView.hideStrokePanel();
            canvasView.hidePathPanel();
        }
    }
    
    /**
     * Circle, oval and line shapes get their own tool, and kind 13 gets the oval tool. Any other
     * kind, or no active shape, gives the current tool.
     */
    ItemBase getEditingTool() {
        TileDrawable shape =
                document.getActiveShape();
        if (shape != null) {
            switch (shape.getKind()) {
                case 3: {
                    return circleTool;
                }
                case 4: {
                    return ovalTool;
                }
                case 7: {
                    return lineTool;
                }
                case 13: {
                    return ovalTool;
                }
                default: {
                    // Nothing
                }
            }
        }
        return currentTool;
    }
    
    public Activity getActivity() {
        return app.getActivity();
    }

    public DoodleEditor getEditor() {
        return app;
    }

    public int getHandleSize() {
        return handleSizePx;
    }

    public int getHalfHandleSize() {
        return halfHandlePx;
    }

    public ToolbarActions getPathEditor() {
        return canvasView.getPathEditor();
    }
    
    public ShapeTool getShapeTool() {
        return textTool;
    }
    
    /**
     * -1 when no tool is set.
     */
    int getCurrentToolId() {
        return currentTool != null ?
            currentTool.getShapeType() :
            -1;
    }

    /**
     * The grid step that snapCoordinate rounds to.
     */
    public int getGridSize() {
        return currentSketchState().maxLines;
    }

    public int getActivePane() {
        return activePane;
    }

    public int getMode() {
        return mode;
    }
    
    void disableDrawing() {
        app.setEditFullscreen(false);
    }
    
    public void closeDialog() {
        view.hideDialog();
    }
    
    public boolean isTextShapeTool() {
        return currentTool == textShapeTool;
    }
    
    public boolean isGridEnabled() {
        return currentSketchState().visible;
    }
    
}
