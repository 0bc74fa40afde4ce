/*
 * Runs the drawing gallery shown in a MultiPaneLayout. Toolbar action ids 10 to 16 arrive in
 * onActionSelected, which switches between the list, grid and detail frames or starts load,
 * export, share, delete and notes-export work on the LocalSketchStore. Selecting a new item clears
 * currentRecord and drawingData and runs a load task in the background; the task posts back to the
 * UI thread, fills both fields through applyLoadedDrawing and then the detail frame is shown.
 * Export, share, open and delete check those fields first, so they do nothing until a load has
 * finished. Slow steps put a StatusMessage in the layout through showStatus, and their completion
 * callbacks remove it with dismissProgress, while the mode field records whether list or grid was
 * shown last so restoreMode can return there.
 */
package app.gallery.thumbs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import app.core.AppActivity;
import app.core.ResultCallback;
import app.ui.widget.StatusMessage;
import app.doodle.editor.DoodleEditor;
import app.sketch.local.Document;
import app.sketch.local.ExportFile;
import app.sketch.local.LocalSketchStore;
import app.sketch.local.NotesExporter;
import digital.homelife.powerdoodle.R;
import app.ui.toolbar.ActionEvent;
import app.ui.toolbar.DrawingHandler;
import app.ui.toolbar.DrawingHost;
import app.ui.dialog2.ChoiceDialog;
import app.ui.toolbar.ExportDialog;
import app.ui.toolbar.LoadCallback;
import app.ui.toolbar.PaneManager;
import app.ui.toolbar.ToolbarState;
import app.ui.dialog.ChoiceDialogFragment;
import app.gallery.thumbs.StatusBar.NavButton;
import app.path.smoothing.BitmapTinter;
import app.scene.DrawingRecord;
import app.util.ByteDecoder;
import app.util.Utf8Codec;

/*!
 * \brief Coordinates drawing-related user interactions with the application.
 */
public class DrawingPresenter implements ActionEvent.ActionListener, DrawingHost
{
    /**
     * MODE_* values go into mode, though only MODE_DRAW and MODE_VIEW are ever assigned in this
     * class; the dp sizes below are turned into pixels in the constructor by multiplying with the
     * view density and rounding.
     */
    static final int
            MODE_NONE = 0,
            MODE_DRAW = 1,
            MODE_VIEW = 2,
            MODE_EXPORT = 3,

            LIST_ITEM_WIDTH = 420,
            ITEM_MARGIN = 10,
            GRID_MARGIN = 10,
            CORNER_RADIUS = 8,
            THUMBNAIL_DP = 160,

            STROKE_DP = 4;

    final AppActivity editorSession;
    final DoodleEditor app;
    final MultiPaneLayout view;
    final ItemList items;
    /**
     * Pixel sizes fixed at construction; itemWidth is cellSize plus innerPadding on each side,
     * e.g. a max width of 300 at density 2 gives innerPadding 20 and itemWidth 340.
     */
    final int cellSize, padding, innerPadding, smallPadding, itemWidth, itemSize, thumbnailSize, strokeWidth;
    final Paint fillPaint, borderPaint, backgroundPaint;

    /**
     * Each icon is tinted twice from the same drawable, dark gray for the normal look and white
     * for the selected one.
     */
    final Bitmap
            shareIcon, shareIconSelected,
            editIcon, editIconSelected,
            saveIcon, saveIconSelected;

    final ThumbAdapter listAdapter;
    final ItemAdapter gridAdapter;

    final GestureDetector gestureDetector;
    private final DrawingHandler frameListener;

    private static final int
            LIGHT_GRAY = 0xfff0f0e8,
            DARK_GRAY = 0xffc0c0c0,
            WHITE = 0xffffffff,
            BORDER_COLOR = 0xff404040;

    /**
     * Reset to 1 each time a drawing is applied; otherwise changed only through setScale.
     */
    private float scale;
    private int mode = MODE_DRAW;

    /**
     * The loaded record and the key it was read with; loads clear both and applyLoadedDrawing sets
     * both, so null means nothing is loaded or a load is still running.
     */
    private DrawingRecord currentRecord;
    private byte[] drawingData;

    /**
     * The NavButton whose touches currently feed gestureDetector; set by startPopupTouch and
     * cleared by onPopupDismissed.
     */
    NavButton activePopup;

    /*!
    * \brief Construct a new {@link DrawingPresenter} instance.
    */
    public DrawingPresenter(AppActivity activity, MultiPaneLayout view)
    {
        editorSession = activity;
        // The cast requires the activity's controller to be a DoodleEditor and throws
        // ClassCastException otherwise.
        app = (DoodleEditor) activity.getAppController();
        this.view = view;
        items = app.getColorPicker();
        // The list gets this presenter as its model before both adapters below are built on it,
        // and the list and grid adapters share that one ItemList.
        items.setModel(this);

        Resources res = view.getResources();
        Context context = view.getContext();
        float density = view.getDensity();

        cellSize = app.getMaxWidth();
        padding = Math.round(ITEM_MARGIN * density);
        innerPadding = Math.round(GRID_MARGIN * density);
        smallPadding = Math.round(CORNER_RADIUS * density);

        itemWidth = cellSize + 2 * innerPadding;
        itemSize = cellSize;
        thumbnailSize = Math.round(THUMBNAIL_DP * density);
        strokeWidth = Math.round(STROKE_DP * density);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(LIGHT_GRAY);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(BORDER_COLOR);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(0xff000000);

        Drawable drawable;

        drawable = res.getDrawable(R.drawable.ic_action_share);
        shareIcon = BitmapTinter.colorizeDrawable(drawable, DARK_GRAY);
        shareIconSelected = BitmapTinter.colorizeDrawable(drawable, WHITE);

        drawable = res.getDrawable(R.drawable.ic_action_edit);
        editIcon = BitmapTinter.colorizeDrawable(drawable, DARK_GRAY);
        editIconSelected = BitmapTinter.colorizeDrawable(drawable, WHITE);

        drawable = res.getDrawable(R.drawable.ic_action_save);
        saveIcon = BitmapTinter.colorizeDrawable(drawable, DARK_GRAY);
        saveIconSelected = BitmapTinter.colorizeDrawable(drawable, WHITE);

        gestureDetector = createGestureDetector(context);

        listAdapter = new ThumbAdapter(this, items);
        gridAdapter = new ItemAdapter(this, items);

        // Listeners are wired before the first state is applied; state 1 falls to the default
        // branch of setToolbarState.
        registerFrameListeners();
        setToolbarState(1);

        // Back handler pushed by enterExportMode; it consumes back only while the active frame id
        // is 3, popping this view's handler and returning to the list or grid.
        frameListener = new DrawingHandler() {
            @Override
            public boolean handleBack() {
                final int activeId = view.getActiveFrameId();

                if (activeId == 3) {
                    final PaneManager dialogMgr = app.getMultiPane();
                    dialogMgr.popBackHandler(view);
                    restoreMode();
                    return true;
                }

                return false;
            }
        };
    }

    /**
     * Shows the list frame and records MODE_DRAW so restoreMode and toggleMode come back to the
     * list.
     */
    private void enterIdleMode()
    {
        view.showListFrame();
        setToolbarState(1);
        mode = MODE_DRAW;
        updateView();
    }

    /**
     * MODE_VIEW leads back to the grid; any other mode value goes to the list.
     */
    private void restoreMode()
    {
        if (mode == MODE_VIEW) {
            enterViewMode();
        }
        else {
            enterIdleMode();
        }
    }

    /**
     * Leaves mode unchanged, so leaving the detail frame can return to whichever of list or grid
     * was shown before.
     */
    private void enterExportMode()
    {
        view.showDetailFrame();
        setToolbarState(3);

        attachListener(frameListener);
    }

    /**
     * Requires currentRecord to be non-null, as its callers check; the file is named from the
     * configured export prefix plus a fresh sketch id and written only when the dialog reports
     * onExport.
     */
    private void exportDrawing()
    {
        // Held in a final local so the dialog callbacks act on this record even if another drawing
        // is loaded before the user confirms.
        final DrawingRecord record = currentRecord;

        final String suffix = Utf8Codec.toText(app.getDocumentStore().newSketchId());
        final String name = editorSession.getAppConfig().getExportPrefix() + suffix;

        final ExportFile item = new ExportFile(record.majorVersion, record.minorVersion);
        item.setFileName(name);
        // This flag is the only difference from the ExportFile set up in shareDrawing, which
        // passes true.
        item.setEnabled(false);

        final ExportDialog sd = new ExportDialog(editorSession, getContext(), view, item,
                new ExportDialog.ExportListener() {
                    @Override
                    public void onShare(ExportDialog dialog) {
                        // Only hides the status message; nothing is written on this path.
                        dismissProgress();
                    }

                    @Override
                    public void onExport(ExportDialog dialog, ExportFile item) {
                        // Shown before the asynchronous export; both result callbacks hide it
                        // again.
                        showStatus("Exporting");

                        final LocalSketchStore cm = app.getDocumentStore();
                        cm.exportSketch(record, item, new ResultCallback<Integer>() {
                            @Override
                            public void onFailure(int status, String message) {
                                Log.e("SkEd", "Error saving file: " + message);
                                showLongToast("Error while saving: " + message);
                                dismissProgress();
                            }

                            @Override
                            public void onSuccess(Integer value) {
                                showToast("Drawing exported");
                                dismissProgress();
                            }
                        });
                    }
                });
        sd.showSaveDialog();
    }

    private void shareDrawing()
    {
        final DrawingRecord record = currentRecord;

        final String suffix = Utf8Codec.toText(app.getDocumentStore().newSketchId());
        final String name = editorSession.getAppConfig().getExportPrefix() + suffix;

        final ExportFile item = new ExportFile(record.majorVersion, record.minorVersion);
        item.setFileName(name);
        item.setEnabled(true);

        final ExportDialog sd = new ExportDialog(editorSession, getContext(), view, item,
                new ExportDialog.ExportListener() {
                    @Override
                    public void onShare(ExportDialog dialog) {
                        dismissProgress();
                    }

                    @Override
                    public void onExport(ExportDialog dialog, ExportFile item) {
                        final LocalSketchStore cm = app.getDocumentStore();

                        // check before proceeding
                        if (!cm.shareSample(item.getTitle())) {
                            final String suffix = item.getTitle();

                            showLongToast("No app available to share " + suffix + " files");
                            dismissProgress();
                        }
                        else {
                            showStatus("Saving shareable file");
                            cm.shareSketch(record, item, new ResultCallback<Integer>() {
                                @Override
                                public void onFailure(int status, String message) {
                                    Log.e("CMGR", "Error saving/sharing file: " + message);
                                    showLongToast("Error while saving/sharing: " + message);
                                    dismissProgress();
                                }

                                @Override
                                public void onSuccess(Integer value) {
                                    // Success hides the status without a toast, unlike
                                    // exportDrawing.
                                    dismissProgress();
                                }
                            });
                        }
                    }
                });

        sd.showSaveDialog();
    }

    private void showSdCardError() {
        final Context context = getContext();
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();

        Toast msg;

        msg = Toast.makeText(context, "External store (SD card) is not writable.", Toast.LENGTH_SHORT);
        msg.setGravity(Gravity.CENTER, 0, Math.round(-(dm.heightPixels / 3)));
        msg.show();
    }

    /**
     * Drives the active popup button: a down highlights it and a single tap runs its action, and
     * both do nothing while activePopup is null.
     */
    private GestureDetector createGestureDetector(Context context){
        return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                setMenuPressed();
                return super.onDown(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                dismissMenu();
                return true;
            }
        });
    }

    private void attachListener(DrawingHandler listener) {
        final PaneManager dialogMgr = app.getMultiPane();
        dialogMgr.pushBackHandler(view, listener);
    }

    /**
     * Called on the UI thread by LoadDrawingTask and LoadItemTask after a successful read; it
     * stores record and key together, resets scale to 1 and opens the detail frame.
     */
    void applyLoadedDrawing(final DrawingRecord item, final byte[] key) {
        currentRecord = item;
        drawingData = key;

        scale = 1f;

        enterExportMode();
    }

    /**
     * Each state enables one set of toolbar action ids and then disables another; state 1 and any
     * value other than 2 or 3, such as a frame id passed by resumeFrames, take the default set.
     */
    private void setToolbarState(int state) {
        final ToolbarState rs = app.getToolbar(1);

        switch (state) {
            case 2:
                rs.setActionsEnabled(true, 16, 10);
                rs.setActionsEnabled(false, 15, 11, 12, 13, 14);
                break;

            case 3:
                rs.setActionsEnabled(true, 15, 11, 12, 13, 14);
                rs.setActionsEnabled(false, 16, 10, 11);
                break;

            default:
                rs.setActionsEnabled(true, 16, 11);
                rs.setActionsEnabled(false, 15, 10, 12, 13, 14);
                break;
        }
    }

    private void showLongToast(String message) {
        final Context context = getContext();
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();

        Toast msg;

        msg = Toast.makeText(context, message, Toast.LENGTH_LONG);
        // Centers the toast and raises it by a third of the screen height, e.g. a 1920 px tall
        // display gives a y offset of -640.
        msg.setGravity(Gravity.CENTER, 0, Math.round(-(dm.heightPixels / 3f)));
        msg.show();
    }

    private void showToast(String message) {
        final Context context = getContext();
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();

        Toast msg;

        msg = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Same placement as showLongToast, only with the short duration.
        msg.setGravity(Gravity.CENTER, 0, Math.round(-(dm.heightPixels / 3f)));
        msg.show();
    }

    private void updateView() {
        view.invalidate();
        view.requestLayout();
    }

    private void setMenuPressed() {
        if (activePopup != null) {
            activePopup.setHighlighted(true);
            activePopup.invalidate();
        }
    }

    private void dismissMenu() {
        if (activePopup != null) {
            activePopup.performAction();
            activePopup.invalidate();
        }
    }

    private Context getContext() {
        return view.getContext();
    }

    /**
     * Both the record and the key must be loaded, because the deletion itself goes by the key.
     */
    private void confirmDelete() {
        if (currentRecord != null && drawingData != null) {
            showDeleteDialog();
        }
    }

    /**
     * While the editor reports mode 1 it switches to pane 0 and asks the user to finish there;
     * otherwise it goes back to list or grid before passing the loaded record to the editor.
     */
    private void openEditor() {
        if (app.getEditView().getEditor().getMode() == 1) {
            final PaneManager dm = app.getMultiPane();
            dm.setActivePane(0);

            showToast("Finish this first");
        }
        else if (currentRecord != null) {
            restoreMode();
            app.getEditView().getEditor().openDrawing(currentRecord);
        }
    }

    private void exportNotes() {
        final AppActivity editorSession = this.editorSession;

        // Without storage access it only requests it and returns without exporting.
        if (!editorSession.hasStorage()) {
            editorSession.requestStorageAccess();
            return;
        }

        showStatus("Exporting notes");

        app.getDocumentStore().exportNotes(new NotesExporter(getContext(), app), new ResultCallback<Integer>() {
            @Override
            public void onFailure(int status, String message) {
                dismissProgress();
                showToast("Error exporting notes - " + message);
            }

            @Override
            public void onSuccess(Integer value) {
                dismissProgress();
                // The success value is the exported count, e.g. 5 shows "5 notes exported".
                showToast(value.toString() + " notes exported");
            }
        });
    }

    private void onExportRequest() {
        if (currentRecord != null) {
            exportDrawing();
        }
    }

    private void onShareRequest() {
        if (currentRecord != null) {
            shareDrawing();
        }
    }

    /**
     * Routes action ids 10 to 16 of toolbar 1 into onActionSelected.
     */
    private void registerFrameListeners() {
        final ToolbarState rs = app.getToolbar(1);

        rs.getAction(15).setListener(this);
        rs.getAction(16).setListener(this);

        rs.getAction(10).setListener(this);
        rs.getAction(11).setListener(this);
        rs.getAction(12).setListener(this);
        rs.getAction(13).setListener(this);
        rs.getAction(14).setListener(this);
    }

    private PaneManager getPaneManager() {
        return app.getMultiPane();
    }

    private DrawingHandler getPaneHost() {
        return view.getSketchBinding();
    }

    private void showDeleteDialog() {
        // Captured when the dialog opens so a later load cannot change which drawing gets deleted.
        final byte[] info = drawingData;

        if (info == null) {
            return;
        }

        final String title = "Delete drawing?";
        final ChoiceDialogFragment d = ChoiceDialogFragment.newInstance(title, "Cancel", "Delete");
        d.setChoiceListener(new ChoiceDialog.ChoiceListener() {

            boolean chosen;

            @Override
            public void onChoice(ChoiceDialog item, int selection) {
                // Negative selections return without dismissing or deleting.
                if (selection < 0) {
                    if (chosen) {
                        return;
                    }
                    return;
                }

                chosen = true;
                d.dismiss();

                // Only selection 1 deletes; other non-negative selections just close the dialog.
                if (selection == 1) {
                    showStatus("Deleting");

                    final LocalSketchStore dm = app.getDocumentStore();
                    dm.deleteSketch(info, new ResultCallback<Object>() {
                        @Override
                        public void onFailure(int status, String message) {
                            // Both outcomes reload the thumbnails and go back to the list or grid,
                            // so the detail frame is left either way.
                            refreshList();
                            dismissProgress();
                            showLongToast("Error deleting drawing: " + message);
                            restoreMode();
                        }

                        @Override
                        public void onSuccess(Object value) {
                            refreshList();
                            dismissProgress();
                            showToast("Drawing deleted");
                            restoreMode();
                        }
                    });
                }
            }
        });

        app.showDialog(d);
    }

    private void enterViewMode() {
        view.showGridFrame();
        setToolbarState(2);
        mode = MODE_VIEW;
        updateView();
    }

    @Override
    public float getScale() {
        return scale;
    }

    Bitmap loadBitmap(String path) {
        return app.getDocumentStore().loadThumbnail(path);
    }

    ThumbItem saveDrawing(String store, byte[] data) {
        return app.getDocumentStore().loadSketchFile(store, data);
    }

    @Override
    public void setScale(float factor)
    {
        this.scale = factor;
    }

    /**
     * Positions outside 0 to count minus 1 are ignored, which covers an empty list.
     */
    void selectListItem(int position) {
        if (position >= 0 && position < items.getCount()) {
            final ThumbItem item = items.getItem(position);

            view.setListSelectedIndex(position);
            loadDrawing(item);
        }
    }

    void attachView(View listView) {
        view.setDialog(listView);
    }

    /**
     * Ids without a case here are ignored.
     */
    @Override
    public void onActionSelected(ActionEvent item) {
        switch (item.getActionId())
        {
            case 10:
                enterIdleMode();
                break;

            case 11:
                enterViewMode();
                break;

            case 12:
                openEditor();
                break;

            case 13:
                onShareRequest();
                break;

            case 14:
                confirmDelete();
                break;

            case 15:
                onExportRequest();
                break;

            case 16:
                exportNotes();
                break;
        }
    }

    /**
     * Compared by identity so a late dismissal of an older popup leaves a newer one in place.
     */
    void onPopupDismissed(NavButton menu) {
        if (menu == activePopup) {
            activePopup = null;
        }
    }

    /**
     * Events from any button other than the one that started the gesture are dropped.
     */
    void onPopupTouch(NavButton menu, MotionEvent event) {
        if (menu == activePopup) {
            gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Unlike openEditor, this loads the editor straight from the item's key, needs no loaded
     * record and does not change frames.
     */
    void openItem(ThumbItem item) {
        if (app.getEditView().getEditor().getMode() == 1) {
            final PaneManager dm = app.getMultiPane();
            dm.setActivePane(0);

            showToast("Finish this first");
        }
        else if (item != null && item.key != null) {
            app.getEditView().getEditor().loadDrawingBytes(item.key);
        }
    }

    void showError(String prefix, String message) {
        showLongToast(prefix + ": " + message);
    }

    @Override
    public Document getSketch()
    {
        return null;
    }

    void selectGridItem(int position) {
        if (position >= 0 && position < items.getCount()) {
            final ThumbItem item = items.getItem(position);

            loadDrawing(item);
            view.setGridSelectedIndex(position);
        }
    }

    /**
     * Must come before onPopupTouch for the same button, since it makes menu the active popup;
     * this first event also goes to the detector.
     */
    void startPopupTouch(NavButton menu, MotionEvent event) {
        activePopup = menu;
        gestureDetector.onTouchEvent(event);
    }

    /**
     * Reselecting the drawing already loaded reshows the detail frame without a read; otherwise
     * LoadDrawingTask reads the key in the background and ends in applyLoadedDrawing or showError.
     */
    void loadDrawing(final ThumbItem item) {

        // validate
        if (item == null || item.key == null) {
            Log.e("CM", "missing item info or local id");
            return;
        }

        if (currentRecord != null)
        {
            // a record is already loaded; if it has the same key, just show it again
            if (ByteDecoder.sameBytes(item.key, drawingData)) {
                enterExportMode();
                return;
            }
        }

        // set to empty
        currentRecord = null;
        drawingData = null;

        // load record
        showStatus("Loading");

        final byte[] key = item.key;

        // Runs off the UI thread; the task posts its result back through runOnUi.
        app.runInBackground(new LoadDrawingTask(this, key));
    }

    /**
     * Puts a StatusMessage into the layout's dialog slot; dismissProgress hides it.
     */
    void showStatus(String text) {
        final Context context = view.getContext();
        attachView(new StatusMessage(context, editorSession, text));
    }

    /**
     * Always reloads via loadItem and opens the export dialog once the record is applied; a failed
     * read only hides the status and shows a toast.
     */
    void previewItem(ThumbItem item) {
        loadItem(item, new LoadCallback() {
            @Override
            public void onLoaded(Object data) {
                exportDrawing();
            }

            @Override
            public void onError(String error) {
                dismissProgress();
                showLongToast("Error loading preview: " + error);
            }
        });
    }

    @Override
    public boolean isReadOnly()
    {
        return false;
    }

    @Override
    public DrawingRecord getDocument()
    {
        return currentRecord;
    }

    void loadForSharing(ThumbItem item) {
        loadItem(item, new LoadCallback(){
            @Override
            public void onLoaded(Object data) {
                // Runs after applyLoadedDrawing, so shareDrawing finds currentRecord set.
                shareDrawing();
            }
            @Override
            public void onError(String error) {
                dismissProgress();
                showLongToast("Error loading preview: " + error);
            }
        });
    }

    /**
     * Picks the same frame as restoreMode: grid for MODE_VIEW, list otherwise.
     */
    void toggleMode() {
        if (mode != MODE_VIEW) {
            enterIdleMode();
        }
        else {
            enterViewMode();
        }
    }

    AppActivity getEditorSession() {
        return editorSession;
    }

    /**
     * Reads the max width on each call, whereas cellSize was fixed at construction.
     */
    int getItemSize() {
        return app.getMaxWidth();
    }

    void dismissProgress() {
        view.hideDialog();
    }

    boolean isEmptyList() {
        return items.getCount() == 0;
    }

    public void refreshList()
    {
        final LocalSketchStore dm = app.getDocumentStore();

        // A failed listing is ignored and the current list stays as it is.
        dm.listThumbnails(new ResultCallback<String[]>() {
            @Override
            public void onFailure(int status, String message)
            {
            }

            @Override
            public void onSuccess(String[] items)
            {
                // Qualified because the callback parameter items shadows the field; both adapters
                // are notified since they show the same ItemList.
                DrawingPresenter.this.items.setFilenames(items);
                listAdapter.notifyDataSetChanged();
                gridAdapter.notifyDataSetChanged();

                view.invalidate();
                view.requestLayout();
            }
        });
    }

    void disableFrames() {
        app.getToolbar(1).setEnabled(false);
    }

    /**
     * The active frame id doubles as the toolbar state, so ids 2 and 3 select their own action
     * sets and any other id the default.
     */
    void resumeFrames() {
        refreshList();

        app.getToolbar(1).setEnabled(true);
        setToolbarState(view.getActiveFrameId());
    }

    /**
     * Unlike loadDrawing it always reloads, even the drawing already shown, and calls callback
     * after applyLoadedDrawing on success; a missing item or key only logs, so callback is never
     * called.
     */
    private void loadItem(ThumbItem item, final LoadCallback callback) {
        // validate
        if (item == null || item.key == null) {
            Log.e("CM", "missing item info or local id");
            return;
        }

        // force a (re)load
        currentRecord = null;
        drawingData = null;

        // load document
        showStatus("Loading");

        final byte[] key = item.key;
        app.runInBackground(new LoadItemTask(this, key, callback));
    }

}
