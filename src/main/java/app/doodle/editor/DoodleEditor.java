/*
 * Controls an Android drawing editor screen: it builds the editor's helper components, prepares
 * the default document style, palette and gradient list, and brings the editor in and out of view
 * across the activity lifecycle. onActivityResult2 stores a picked or captured image result.
 * onResume2 resets the screen state and, on a background thread, loads preferences, the active
 * document and sketch names, and decodes that stored result, then posts showEditor. showEditor
 * shows a crop view while an imported image is pending and the editor frame otherwise; a finished
 * crop goes through importBitmap, which posts showEditor again. Fields written from the background
 * thread are read and written through synchronized accessors, and onStop saves the active pane id
 * and tears the view down.
 */
package app.doodle.editor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActionBar;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import app.net.message.ColorSet;
import app.scene.ColorSpec;
import app.scene.ColorStop;
import app.scene.DrawingRecord;
import app.scene.EditSession;
import app.scene.GradientModel;
import app.scene.GradientStopSet;
import app.scene.Layer;
import app.scene.LayerGroup;
import app.scene.ShadowParams;
import app.core.AppActivity;
import app.core.AppController;
import app.core.MainLayout;
import app.core.AppUtils;
import app.image.filter.BitmapLoader;
import b.a.a.c.cache.storage.FileStorage;
import app.font.manager.FontManager;
import app.permission.PermissionManager;
import app.permission.PermissionRequest;
import app.stub.Analytics;
import app.stub.LifecycleCallbacks;
import app.image.transform.BitmapTransformer;
import digital.homelife.powerdoodle.R;
import app.lifecycle.ActivityCallbacks;
import app.sketch.local.ActivityResult;
import app.sketch.local.Document;
import app.sketch.local.LocalSketchStore;
import app.image.filter.FilterEffects;
import app.ui.toolbar.DrawingHandler;
import app.ui.toolbar.EditorLayout;
import app.ui.toolbar.Editor;
import app.ui.toolbar.EditorFrame;
import app.ui.toolbar.LoadCallback;
import app.ui.toolbar.PaneManager;
import app.ui.toolbar.SketchListener;
import app.ui.toolbar.ToolbarState;
import app.gallery.thumbs.ItemList;
import app.gallery.thumbs.MultiPaneLayout;
import app.ui.dialog.ExitConfirmDialogFragment;
import app.editor.effects.controls.FilterIconCache;
import app.help.HelpView;
import app.ui.love.PremiumPromoView;
import app.ui.love.LoveView;
import app.ui.love.RatePanel;
import app.ui.love.UpgradePromptView;

import com.elrilin.doodly.SettingsActivity;

import app.util.FavoriteColors;
import app.util.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DoodleEditor extends AppController {
    public static final byte BYTE_4 = (byte) 4;
    public static final byte BYTE_5 = (byte) 5;
    public static final int COLOR_BLACK = -16777216;
    public static final int COLOR_GRAY = -7829368;
    public static final int COLOR_DARK_GRAY = -8947849;
    public static final int COLOR_DIM_GRAY = -8947849;
    private static final int COLOR_BLUE = -16776961;
    public static final int COLOR_PEACH = -26319;
    public static final int COLOR_YELLOW = -256;
    private static final int COLOR_GREEN = -16711936;
    private static final int COLOR_WHITE = -1;
    public static final String AZSI_TAG = "azsi";
    public static final String NOTES_TAG = "notes";
    public static final String INST_TAG = "inst";
    public static final String LANY_TAG = "lany";
    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int KIND_ZERO_B = 0;
    public static final int KIND_ONE_B = 1;
    public static final int KIND_TWO_B = 2;
    public static final int IMPORT_REQUEST_257 = 257;
    public static final int IMPORT_REQUEST_258 = 258;
    public static final int IMPORT_REQUEST_259 = 259;
    public static final int IMPORT_REQUEST_260 = 260;
    public static final int PANEL_1 = 0x1;
    public static final int PANEL_2 = 0x2;
    public static final int PANEL_4 = 0x4;
    public static final int PANEL_8 = 0x8;
    public static final int OPTION_2 = 0x2;
    public static final int OPTION_4 = 0x4;
    public static final int OPTION_8 = 0x8;
    public static final int OPTION_16 = 0x10;
    public static final int OPTION_32 = 0x20;
    public static final int OPTION_64 = 0x40;
    public static final int OPTION_128 = 0x80;
    public static final int OPTION_256 = 0x100;
    public static final int OPTION_512 = 0x200;
    public static final int OPTION_1024 = 0x400;
    public static final int OPTION_2048 = 0x800;
    public static final int OPTION_4096 = 0x1000;
    public static final int OPTION_8192 = 0x2000;
    public static final int OPTION_16384 = 0x4000;
    public static final int MIN_TABLET_DP = 440;
    public static final String ACTIVE_TOOL_ID_KEY = "activeToolId";
    public static final String POS_LEFT = "Left";
    public static final String POS_RIGHT = "Right";
    public static final String UI_MODE_AUTO = "Auto";
    public static final String UI_MODE_TABLET = "Tablet";
    public static final String UI_MODE_PHONE = "Phone";
    public static final String DEFAULT_POS_LEFT = "Left";
    public static final String POS_RIGHT_DEFAULT = "Right";
    public static final String TAB_KEY = "tab";
    static final String PREFS_NAME = "main_prefs";
    static final String INSTALL_ID_KEY = "install_id";
    static final String INSTALL_TS_KEY = "install_ts";
    static final String INSTALL_VER_NAME_KEY = "install_ver_name";
    static final String INSTALL_VER_CODE_KEY = "install_ver_code";
    static final String LATEST_TS_KEY = "latest_ts";
    static final String LATEST_VER_NAME_KEY = "latest_ver_name";
    static final String LATEST_VER_CODE_KEY = "latest_ver_code";
    private static final String TAG = "DA";
    /**
     * Stop positions for the shared background gradient. The array must hold as many entries as
     * GRADIENT_COLORS, six each, because LinearGradient pairs colors and positions by index. Most
     * of the change sits in the last eight percent of the run.
     */
    private static final float[] GRADIENT_POSITIONS =
            new float[]{0.0f, 0.92f, 0.96f, 0.98f, 0.99f, 1.0f};
    /**
     * Built-in favorite colors, 28 entries. applyPalette copies them into a new document's
     * favorites, and applyColor treats the first DEFAULT_PALETTE.length slots of any favorites
     * list as this fixed prefix.
     */
    private static final int[] DEFAULT_PALETTE = new int[]{
            -18762, -74, -4784202, -4784129, -4802817, -18689, -1, -65536, -256, -16711936,
            -16711681, -16776961, -65281, -3092272, -65408, -32768, -4129024, -16711744,
            -16744193, -8388353, -8289919, -9699328, -11326976, -16749568, -16749460, -16777108,
            -9699220, -16777216
    };
    private static final int MARGIN_DP = 20;
    private static final int MIN_WIDTH_DP = 280;
    private static final int MAX_WIDTH_DP = 400;
    private static final int TEXT_SIZE_DP = 12;
    /**
     * Thirty minutes in milliseconds (30 * 60 * 1000 = 1,800,000). showEditor reopens the
     * document's saved pane only if that pane was recorded within this window.
     */
    private static final int RECENT_PANE_WINDOW_MS = 30 * 60 * 1000;
    /**
     * Six colors shared by copyPalette, which hands out a clone so callers cannot change this
     * array, and by paletteGradient, which spreads them evenly from 0 to 1.
     */
    private static final int[] PALETTE_COLORS
            = {-65536, -256, -16711936, -16711681, -16776961, -65281};
    /**
     * Effect masks tested bit by bit in isEffectAvailable. The licensing listeners in onResume2
     * install the small mask in limited mode and the large mask once unlocked.
     */
    private static final int MASK_SMALL = 822;
    private static final int MASK_LARGE = 19326;
    private static final int[] GRADIENT_COLORS = new int[]{
            -16250872, -12566464, -9408400, -11513776, -14671840, -15724528
    };
    private static final float STROKE_WIDTH = 3.0f;
    private static final int LARGE_IMAGE_BYTES = 1 << 20;
    /**
     * Each row becomes one gradient with evenly spaced stops (see gradientFromColors). Rows vary
     * from two to six colors. Indexes 0, 1 and 2 back twoStopGradient, 5 and 26 back the default
     * style, and every row is added to a document's gradient list by applyGradients.
     */
    private static final int[][] GRADIENT_PRESETS = new int[][]{
            {-65536, -256},
            {-256, -16711936},
            {-16711936, -16711681},
            {-16711681, -16776961},
            {-16776961, -65281},
            {-65281, -65536},
            {-65536, -11326976},
            {-256, -16749568},
            {-16711936, -16749460},
            {-16711681, -16749568},
            {-16776961, -9699220},
            {-65281, -9699328},
            {-65536, -16711936},
            {-256, -16711681},
            {-16711936, -16776961},
            {-16711681, -65281},
            {-16776961, -65536},
            {-65281, -256},
            {-4391015, -16711936, -4391015},
            {-4796417, -16776961, -4796417},
            {-4790273, -16733185, -4790273},
            {-4784202, -16711936, -4784202},
            {-3146, -11008, -3146},
            {-18762, -65536, -18762},
            {-65536, -256, -16711936, -16711681, -16776961, -65281},
            {-1, -16777216},
            {-16777216, -1, -16777216},
            {-1, -16777216, -1},
            {-16777216, -1, -16777216, -1, -16777216},
            {-1, 0},
            {-16777216, 0},
            {0, -1, 0, -1, 0},
            {0, -1, 0},
            {0, -16777216, 0},
            {0, -1056964609, 0},
            {0, -1073741824, 0},
            {-65536, 16711680},
            {-256, 16776960},
            {-16711936, 65280},
            {-16711681, 65535},
            {-16776961, 255},
            {-65281, 16711935},
            {-16777216, -65536},
            {-16777216, -256},
            {-16777216, -16711936},
            {-16777216, -16711681},
            {-16777216, -16776961},
            {-16777216, -65281},
            {-16777216, -65408},
            {-16777216, -32768},
            {-16777216, -4128832},
            {-16777216, -16711744},
            {-16777216, -16744193},
            {-16777216, -8388353},
            {-65536, -1},
            {-256, -1},
            {-16711936, -1},
            {-16711681, -1},
            {-16776961, -1},
            {-65281, -1},
            {-65408, -1},
            {-32768, -1},
            {-4128832, -1},
            {-16711744, -1},
            {-16744193, -1},
            {-8388353, -1},
            {-65536, -1, -65536},
            {-256, -1, -256},
            {-16711936, -1, -16711936},
            {-16711681, -1, -16711681},
            {-16776961, -1, -16776961},
            {-65281, -1, -65281},
            {-8388608, -1, -8388608},
            {-8355840, -1, -8355840},
            {-16744448, -1, -16744448},
            {-16744320, -1, -16744320},
            {-16777088, -1, -16777088},
            {-8388480, -1, -8388480}
    };
    /**
     * Rows of (position, color) pairs read by gradientFromStopPairs. Each row here starts at
     * position 0 and ends at 10000 with the same color it began with.
     */
    private static final int[][] GRADIENT_STOP_PAIRS = new int[][]{
            {0, -8388608, 4000, -32640, 6000, -16192, 7000, -7968, 8000, -1, 10000, -8388608},
            {0, -8355840, 4000, -128, 6000, -64, 7000, -32, 8000, -1, 10000, -8355840},
            {0, -16744448, 4000, -8323200, 6000, -4128832, 7000, -2031648, 8000, -1, 10000, -16744448},
            {0, -16744320, 4000, -8323073, 6000, -4128769, 7000, -2031617, 8000, -1, 10000, -16744320},
            {0, -16777088, 4000, -8355585, 6000, -4144897, 7000, -2039553, 8000, -1, 10000, -16777088},
            {0, -8388480, 4000, -32513, 6000, -16129, 7000, -7937, 8000, -1, 10000, -8388480},
            {0, -14671840, 4000, -8355712, 6000, -4144960, 7000, -2039584, 8000, -1, 10000, -14671840},
    };
    /**
     * Static, so the value outlives a recreated controller. onResume2 sets it when it finishes the
     * activity, and onStop then skips its teardown.
     */
    private static boolean finishing = false;
    /**
     * Time of the last onStop, static like finishing. onResume2 compares it with the current time
     * to catch a resume that arrives less than a second after a stop.
     */
    private static long lastPauseTime;

    /**
     * Toolbar state per tab id. onResume2 clears it and fills ids 0, 1 and 2, so getToolbar
     * returns null for any other id or before the first resume.
     */
    private final Map<Integer, ToolbarState> toolPanes = new HashMap<>(8);

    private final TopBarHelper topBarHelper;
    private final LocalSketchStore documentStore;
    private final FontManager gridHelper;
    private final FilterIconCache tipsHelper;
    private final Document historyManager;
    private final ToolStates toolStates;
    private MediaScannerConnection scanner;
    private boolean rotationLocked;
    private boolean compactLayout;
    private boolean lockedOrientation;
    private boolean paneShown;
    private boolean modified;
    private boolean gridVisible;
    private boolean snapToGrid;
    private boolean toolbarHidden;
    private boolean editFullscreen;
    private int requestedOrientation;
    /**
     * Bit set tested by isPaneAvailable. It stays 0 until a licensing listener registered in
     * onResume2 reports limited or unlocked mode.
     */
    private int panelFlags;
    private int orientation;
    /**
     * Effect bit set tested by isEffectAvailable; set to MASK_SMALL or MASK_LARGE by the same
     * licensing listeners.
     */
    private int visibilityMask;
    /**
     * Overlay width in pixels, computed in onResume2 from the screen's smallest side and the
     * density.
     */
    private int maxWidth;
    private int maxHeight;
    private String photoPath;
    private String uiMode;
    private String toolbarPos;
    private String colorCtlPos;
    /**
     * Bitmap decoded by importPendingImage on the background thread and shown by showEditor on the
     * UI thread. It is set back to null as soon as the crop view closes in any way, so the next
     * showEditor opens the editor.
     */
    private ImportedImage pendingImage;
    private ChangeNotifier taskListener;
    /**
     * Activity result recorded by onActivityResult2, which Android calls before onResume.
     * importPendingImage clears it before decoding, so a later resume does not import the same
     * image twice.
     */
    private ActivityResult pendingResult;
    private EditorFrame contentView;
    /**
     * Receiver of back presses for whatever screen is up: the crop view's own handler, the pane
     * manager, or null after teardown.
     */
    private DrawingHandler backHandler;
    /** The tab kept under TAB_KEY in the saved state, until showEditor shows it; -1 for none. */
    private int savedTab = -1;
    private ColorSet currentDocument;
    private ItemList colorPicker;
    private FilterTask currentTask;
    private BitmapLoader pendingTool;
    private DialogFragment dialog;
    private final ActivityCallbacks resultRouter;
    private final FilterEffects imageStore;

    /**
     * Components are created and registered in a fixed order, and imageStore is built before
     * tipsHelper because tipsHelper takes it as a constructor argument. The action bar is hidden
     * first, before any component exists.
     */
    public DoodleEditor(final AppActivity activity) {
        super(activity);
        hideActionBar2();
        topBarHelper = new TopBarHelper(this);
        addComponent(topBarHelper);
        toolStates = new ToolStates(this);
        addComponent(toolStates);
        documentStore = new LocalSketchStore(this);
        addComponent(documentStore);
        gridHelper = new FontManager(this);
        addComponent(gridHelper);
        imageStore = new FilterEffects(this);
        addComponent(imageStore);
        tipsHelper = new FilterIconCache(this, imageStore);
        addComponent(tipsHelper);
        resultRouter = new ActivityCallbacks(this);
        addComponent(resultRouter);
        historyManager = new Document(this);
        addComponent(historyManager);
        initState();
    }

    public static int firstPaletteColor() {
        return DEFAULT_PALETTE[0];
    }

    /**
     * Two-stop gradient from the first preset row, with stops at 0 and 1.
     */
    public static GradientStopSet defaultGradient() {
        return gradientFromColors(GRADIENT_PRESETS[0]);
    }

    /**
     * Synchronized because importPendingImage writes this field off the UI thread while showEditor
     * reads it on the UI thread.
     */
    private synchronized ImportedImage getPendingImage() {
        return pendingImage;
    }

    private synchronized int getRequestedOrientation() {
        return requestedOrientation;
    }

    public static final int[] copyPalette() {
        return PALETTE_COLORS.clone();
    }

    public static final GradientStopSet paletteGradient() {
        return gradientFromColors(PALETTE_COLORS);
    }

    /**
     * Hides the action bar and also blanks its title, logo and background. Called from the
     * constructor, onCreate and onResume2, since the activity may bring the bar back; an absent
     * action bar is only logged.
     */
    private void hideActionBar2() {
        Log.i(TAG, "hideActionBar()");
        final ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            Log.i(TAG, "hiding action bar, ?");
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setBackgroundDrawable(
                    new ColorDrawable(COLOR_BLACK)
            );
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setLogo(null);
            actionBar.hide();
        } else {
            Log.i(TAG, "action bar is null");
        }
    }

    /**
     * Runs on the background thread during onResume2. It turns a stored activity result into a
     * pending bitmap and returns without setting one when the result is missing, failed, of an
     * unknown request code, or has no data to decode.
     */
    private void importPendingImage() {
        final ActivityResult result = getPendingResult();
        if (result == null) {
            return;
        }
        Log.i(TAG, "import image non-null");
        // The stored result is dropped before any check, so even a failed or undecodable result is
        // handled only once.
        setActivityResult(null);
        if (result.resultCode != Activity.RESULT_OK) {
            Log.e(TAG, "result error code: " + result.resultCode);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showMessage("System error importing image, code = " + result.resultCode);
                }
            });
            logError("result code " + result.resultCode);
            return;
        }
        final Intent intent = result.data;
        final int requestCode = result.requestCode;
        final ImportedImage importedImage;
        // Codes 257 and 259 bring an image URI in the result intent. Codes 258 and 260 rely on the
        // file path saved by startImageCapture, since the camera writes to that file and the
        // intent carries nothing to read.
        switch (requestCode) {
            case IMPORT_REQUEST_257:
            case IMPORT_REQUEST_259: {
                final Uri imageUri = intent.getData();
                if (imageUri == null) {
                    return;
                }
                // Asks the image store to make room for the largest bitmap the loader may cache
                // before decoding, so the decode itself has memory to work with.
                getImageStore().ensureMemory((long) b.a.a.c.bitmap.BitmapLoader.getMaxCacheBytes());
                final Bitmap bmp = b.a.a.c.bitmap.BitmapLoader.loadBitmap(
                        activity.getContentResolver(), imageUri);
                if (bmp == null) {
                    return;
                }
                importedImage = new ImportedImage(bmp, requestCode);
                break;
            }
            case IMPORT_REQUEST_258:
            case IMPORT_REQUEST_260: {
                final String photoPath = getPhotoPath();
                if (photoPath == null) {
                    return;
                }
                getImageStore().ensureMemory((long) b.a.a.c.bitmap.BitmapLoader.getMaxCacheBytes());
                final Bitmap bmp = b.a.a.c.bitmap.BitmapLoader.decodeSampledFile(photoPath);
                importedImage = new ImportedImage(bmp, requestCode);
                break;
            }
            default:
                return;
        }
        setPendingImage(importedImage);
    }

    /**
     * Reads the default shared preferences. Both position settings default to "Right" and the UI
     * mode to "Auto"; this runs on the background thread in onResume2, so the setters are
     * synchronized.
     */
    private void loadPreferences() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        setToolbarPos(prefs.getString("pref_toolbar_pos", POS_RIGHT_DEFAULT));
        setColorCtlPos(prefs.getString("pref_color_ctl_pos", POS_RIGHT_DEFAULT));
        setUiMode(prefs.getString("pref_ui_mode", "Auto"));
        setRotationLocked(prefs.getBoolean("pref_button_captions", true));
    }

    /**
     * The build strings are concatenated to "" so that a null field becomes the text "null"
     * instead of throwing. All three substring checks must match, and they are made on lowercased
     * copies.
     */
    public static boolean isKindleFire() {
        String brand = "" + Build.MANUFACTURER;
        brand = brand.toLowerCase();
        String product = "" + Build.PRODUCT;
        product = product.toLowerCase();
        return brand.contains("amazon") && product.contains("kindle") && product.contains("fire");
    }

    private void initState() {

    }

    /**
     * Runs on the UI thread, posted from onResume2, importBitmap and the crop callbacks. When an
     * image is pending it shows a crop view and returns; otherwise it builds a fresh editor frame,
     * restores the active tab, loads or lays out the sketch, may show a prompt, and queues the
     * permission requests.
     */
    private void showEditor() {
        final MainLayout layout = activity.getMainLayout();
        if (layout == null) {
            return;
        }
        final Context context = layout.getContext();
        final ImportedImage pendingImage = getPendingImage();
        if (pendingImage != null) {
            final BitmapTransformer view = new BitmapTransformer(context, activity);
            view.setBitmap(pendingImage.bitmap);
            view.setBackgroundColor(-14540254);
            final float density = layout.getDensity();
            // A 48 dp margin in pixels (for example, density 3 gives 144), used as the length of
            // each edge gradient in the crop view.
            final int margin = Math.round(density * 48);
            view.setBorderPaint(
                    getAltGradientPaint(MODE_0, margin)
            );
            view.setShadowPaint(
                    getAltGradientPaint(MODE_1, margin)
            );
            view.setBitmapPaint(
                    getAltGradientPaint(MODE_2, margin)
            );
            view.setScrimPaint(
                    getAltGradientPaint(MODE_3, margin)
            );
            // Both callbacks clear the pending image and back handler and release the view before
            // reopening the editor, so showEditor cannot show the same crop view again. onChanged
            // imports the cropped bitmap, or reopens the editor if cropping gave null.
            view.setListener(new BitmapTransformer.TransformListener() {
                @Override
                public void onChanged(BitmapTransformer preview) {
                    setPendingImage(null);
                    setBackHandler(null);
                    final Bitmap bitmap = preview.getCroppedBitmap();
                    preview.clearBitmaps();
                    layout.setContentView(null);
                    preview.release();
                    if (bitmap == null) {
                        showEditor();
                    } else {
                        importBitmap(bitmap);
                    }
                }

                @Override
                public void onChanging(BitmapTransformer preview) {
                    setPendingImage(null);
                    setBackHandler(null);
                    layout.setContentView(null);
                    preview.release();
                    showEditor();
                }
            });
            // Back while cropping cancels the crop the same way onChanging does and returns true,
            // so onBackPressed does not go on to ask about exiting.
            layout.hideOverlay();
            layout.setContentView(view.getView());
            setBackHandler(new DrawingHandler() {
                @Override
                public boolean handleBack() {
                    setPendingImage(null);
                    setBackHandler(null);
                    layout.setContentView(null);
                    view.release();
                    showEditor();
                    return true;
                }
            });
            return;
        }
        // A new frame is created on each call, and the one stored before it is not reused here;
        // onStop and onResume2 are the places that clear the stored reference.
        final EditorFrame contentView = new EditorFrame(context, activity);
        setContentView(contentView);
        layout.setContentView(contentView);
        final PaneManager paneManager = contentView.getMultiPane();
        // Back presses go to the pane manager while the editor is shown; what no handler takes
        // asks before the app exits (onBackPressed).
        setBackHandler((DrawingHandler) paneManager);
        // Resume last state if updated less than N minutes ago
        final ColorSet doc = getCurrentDocument();
        // Example: with the document's delay at 12:00 and the current time at 12:20, 12:00 is
        // later than 11:50, so the saved pane reopens; at 12:40 it does not.
        if (doc.delay > (System.currentTimeMillis() - RECENT_PANE_WINDOW_MS)) {
            paneManager.setActivePane(doc.activePaneId);
        }
        // A recreated activity shows the tab it saved.
        if (savedTab >= 0) {
            // Applied after the recent-pane check, so a tab saved in the instance state wins over
            // the pane stored in the document.
            paneManager.setActivePane(savedTab);
            savedTab = -1;
        }
        final Editor editView = getEditView().getEditor();
        layout.hideOverlay();
        setPaneShown(true);
        // onResume cleared the document, so the editor recovers the autosave or the active sketch
        if (!historyManager.isSketchOpen()) {
            editView.loadSketch();
        } else {
            editView.onLayoutReady();
        }
        // The rate and upgrade prompts are skipped for a package whose name contains the fixed
        // substring tested by isPackageDoodly. Otherwise the rate prompt shows once it is due, and
        // if it is not due a listener shows the upgrade prompt when licensing reports limited
        // mode.
        if (!isPackageDoodly()) {
            if (topBarHelper.shouldShowRatePrompt()) {
                topBarHelper.markRatePromptShown();
                showImageDialog();
            } else {
                activity.getLifecycleCallbacks().addListener(new LifecycleCallbacks.TitleListener() {
                    @Override
                    public void onLimited() {
                        if (topBarHelper.shouldShowUpgradePrompt()) {
                            topBarHelper.markUpgradePromptShown();
                            showColorDialog();
                        }
                    }

                    @Override
                    public void onUnlocked() {

                    }
                });
            }
        }
        // Queued after the editor is built, so the permission dialogs appear over the editor and
        // not over the crop view, whose branch returns earlier.
        requestPermissions();
    }


    private void enableFullscreen() {
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Linear search that returns the first position whose gradient is the same object or has equal
     * stops by sameGradient, or -1 when none matches.
     */
    public static final int indexOfGradient(
            final List<GradientStopSet> gradients, final GradientStopSet gradient) {
        for (int count = gradients.size(), i = 0; i < count; ++i) {
            final GradientStopSet other = gradients.get(i);
            if ((other == gradient) || sameGradient(other, gradient)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A stroke paint gets the given width with round caps and joins; a fill paint ignores size.
     * Anti-aliasing is set by the constructor flag either way.
     */
    private static Paint createPaint(final int color, final int size, final boolean stroke) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        if (stroke) {
            paint.setStrokeWidth(size);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeMiter(0);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
        return paint;
    }

    /**
     * Fills a document's three color slots: the third with a plain color, the second with a
     * 0.65-scale gradient from preset row 5, and the first with a full-scale gradient from preset
     * row 26. It then sets the three integer colors from the class constants and returns the same
     * object for chaining.
     */
    private ColorSet applyDefaultStyle(final ColorSet d) {
        d.third = new ColorSpec(Integer.valueOf(COLOR_WHITE));
        final GradientModel f0 = new GradientModel();
        f0.tilt = 1.0f;
        f0.offsetZ = 1.0f;
        f0.mode = 0;
        f0.setPoints(gradientFromColors(GRADIENT_PRESETS[5]).getEntries());
        f0.scale = 0.65f;
        d.second = new ColorSpec(f0);
        final GradientModel f1 = new GradientModel();
        f1.tilt = 1.0f;
        f1.offsetZ = 1.0f;
        f1.mode = 0;
        f1.setPoints(gradientFromColors(GRADIENT_PRESETS[26]).getEntries());
        f1.scale = 1.0f;
        d.first = new ColorSpec(f1);
        d.weight = COLOR_WHITE;
        d.count = COLOR_BLUE;
        d.spacing = COLOR_YELLOW;
        return d;
    }

    /**
     * Spreads the colors evenly from 0 to 1. Example: three colors get step 0.5 and stops at 0,
     * 0.5 and 1. The last stop is forced to exactly 1.0, because repeated float addition of the
     * step can land just below it.
     */
    private static GradientStopSet gradientFromColors(final int[] colors) {
        final int count = colors.length;
        if (count > 1) {
            final int last = count - 1;
            final List<ColorStop> stops = new ArrayList<>(count);
            final float dp = 1.0f / (float) last;
            float p = 0.0f;
            for (int i = 0; i <= last; ++i) {
                stops.add(new ColorStop((i == last) ? 1.0f : p, colors[i]));
                p += dp;
            }
            return new GradientStopSet(stops);
        }
        // A single color becomes one stop at 0, and an empty array becomes an empty stop set.
        if (count == 1) {
            return new GradientStopSet(Collections.singletonList(new ColorStop(0.0f, colors[0])));
        }
        return new GradientStopSet();
    }

    /**
     * Saves the bitmap through the image store on a background thread and places it by the
     * document's gap; every path that gets as far as posting to the UI thread shows the
     * editor again.
     */
    private void importBitmap(final Bitmap bitmap) {
        if (activity.isShuttingDown()) {
            return;
        }
        activity.showProgress(R.string.status_working);
        // The shutting-down check is repeated before each step because the activity can begin
        // closing while the bitmap is being saved.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                if (activity.isShuttingDown()) {
                    return;
                }
                // A null document ends the task without posting showEditor, so the progress shown
                // before is left for whatever runs next.
                final ColorSet settings = getCurrentDocument();
                if (settings == null) {
                    return;
                }
                // A failed save returns to the editor with nothing added.
                final Uri uri = imageStore.addBitmap(bitmap);
                if (uri == null) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            showEditor();
                        }
                    });
                    return;
                }
                final int w = bitmap.getWidth();
                final int h = bitmap.getHeight();
                final EditSession session = new EditSession(uri.toString(), w, h);
                final ColorSpec imageColor = new ColorSpec(session);
                if (activity.isShuttingDown()) {
                    return;
                }
                // The document's gap value picks the target. Value 0 makes a new two-layer drawing
                // with the image on the bottom layer and the empty top layer selected. Values 2, 3
                // and 4 put the image into the first, second or third color slot and clear the
                // matching primary, secondary or tertiary value. Any other value places nothing,
                // but the editor is still shown.
                switch (settings.gap) {
                    case 0: {
                        session.level = 60;
                        final LayerGroup group = new LayerGroup(0.0f, 0.0f, (float) w, (float) h);
                        group.emissiveMap = imageColor;
                        final DrawingRecord drawing = new DrawingRecord(w, h);
                        // The drawing's counter is read and then incremented, so the two layers
                        // get consecutive ids from the same DrawingRecord.
                        final Layer layer0 = new Layer(drawing.flags++, (byte) 0);
                        layer0.bounds = group;
                        layer0.title = "Background";
                        drawing.getLayers().add(layer0);
                        final Layer layer1 = new Layer(drawing.flags++, (byte) 0);
                        layer1.bounds = new LayerGroup(0.0f, 0.0f, (float) w, (float) h);
                        drawing.getLayers().add(layer1);
                        final Document history = getHistoryManager();
                        history.setSketch(drawing);
                        history.selectLayer(layer1);
                    }
                    break;
                    case 2:
                        session.level = 60;
                        settings.first = imageColor;
                        settings.primary = null;
                        break;
                    case 3:
                        session.level = 60;
                        settings.second = imageColor;
                        settings.secondary = null;
                        break;
                    case 4:
                        session.level = 60;
                        settings.third = imageColor;
                        settings.tertiary = null;
                        break;
                    default:
                        break;
                }
                if (activity.isShuttingDown()) {
                    return;
                }
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isShuttingDown()) {
                            return;
                        }
                        showEditor();
                    }
                });
            }
        });
    }

    private void watchLayout(final ViewGroup view) {
        final ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final View root = view.getRootView();
                final Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
            }
        });
    }

    /**
     * Together with the other synchronized setters and getters, these keep fields written on the
     * background thread in onResume2 and importBitmap visible to the UI thread.
     */
    private synchronized void setPendingImage(final ImportedImage pendingImage) {
        this.pendingImage = pendingImage;
    }

    private synchronized void setTaskListener(final ChangeNotifier taskListener) {
        this.taskListener = taskListener;
    }

    private synchronized void setActivityResult(final ActivityResult pendingResult) {
        this.pendingResult = pendingResult;
    }

    private synchronized void setBackHandler(final DrawingHandler handler) {
        backHandler = handler;
    }

    private synchronized void setContentView(final EditorFrame view) {
        this.contentView = view;
    }

    public float getScale() {
        return 3;
    }

    public boolean showActivityBar() {
        getContentView().getActivityBar().show();
        return true;
    }

    /**
     * Moves a color to the front of the user part of the favorites list, just after the built-in
     * prefix. The alpha is forced to opaque, so 0x00123456 and 0xFF123456 count as the same color.
     */
    private void applyColor(final ColorSet d, final int color) {
        final FavoriteColors palette = d.extra;
        final int color2 = color | 0xFF000000;
        final int index = palette.indexOf(color2);
        if (index >= 0) {
            // built-in palette entries stay where they are
            if (index < DEFAULT_PALETTE.length) {
                return;
            }
            // Removing before inserting keeps a color that is already in the user part from
            // appearing twice.
            palette.removeAt(index);
        }
        // Insert position DEFAULT_PALETTE.length (28) puts the newest user color first after the
        // built-ins, and listeners are then told with change code 1.
        palette.insert(DEFAULT_PALETTE.length, color2);
        getTaskListener().notifyChanged(this, 1);
    }

    /**
     * Adds the gradient only when no equal one is present, and notifies listeners with change code
     * 2 only in that case.
     */
    private void addGradient(final ColorSet d, final GradientStopSet g) {
        final List<GradientStopSet> gradients = d.getRules();
        final int index = indexOfGradient(gradients, g);
        if (index < 0) {
            gradients.add(g);
            getTaskListener().notifyChanged(this, 2);
        }
    }

    private static void logError(final Object o) {
        Log.e("DoodlyApp", (o == null) ? "" : o.toString());
    }

    private static void logErrorWithCause(final Object message, final Throwable cause) {
        Log.e("DoodlyApp", (message == null) ? "" : message.toString(), cause);
    }

    /**
     * Only the low three bits of mode are used, so the shift stays between 1 and 128. Example:
     * mode 2 tests bit value 4 (PANEL_4), which is set only while unlocked; mode 10 tests the same
     * bit as mode 2.
     */
    public synchronized boolean isPaneAvailable(final int mode) {
        return ((panelFlags & (1 << (mode & 0x7))) != 0);
    }

    /**
     * Tests bit number option of the current mask. Example: option 2 tests the value 4, which
     * MASK_SMALL (822) contains; option 0 tests 1, and 822 is even, so it is off.
     */
    public synchronized boolean isEffectAvailable(final int option) {
        return ((visibilityMask & (1 << option)) != 0);
    }

    /**
     * Forces a collection, then estimates what can still be allocated as max heap minus used
     * memory minus a reserve of 32 MB on heaps above 64 MB, or 10 MB otherwise. Example: a 128 MB
     * max heap with 40 MB in use leaves 128 - 40 - 32 = 56 MB.
     */
    public static boolean hasFreeMemory(final long minSize) {
        final long mb = 1L << 20;
        System.gc();
        final Runtime runtime = Runtime.getRuntime();
        final long max = runtime.maxMemory();
        final long total = runtime.totalMemory();
        final long free = runtime.freeMemory();
        final long used = total - free;
        final long fudge = (max > (64L * mb)) ? (32L * mb) : (10L * mb);
        final long allocatable = max - used - fudge;
        return (allocatable > minSize);
    }

    /**
     * Two gradients are equal when both are the same object, or both are non-null with the same
     * number of stops whose two fields match pairwise in order. A reordered list therefore does
     * not count as equal.
     */
    public static boolean sameGradient(final GradientStopSet a, final GradientStopSet b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        final List<ColorStop> as = a.getEntries();
        final List<ColorStop> bs = b.getEntries();
        final int sc = as.size();
        if (sc != bs.size()) {
            return false;
        }
        for (int i = 0; i < sc; ++i) {
            final ColorStop ac = as.get(i);
            final ColorStop bc = bs.get(i);
            if (ac.index != bc.index || ac.weight != bc.weight) {
                return false;
            }
        }
        return true;
    }

    /**
     * The palette is copied into a fresh array so that later changes to a document's favorites
     * cannot alter DEFAULT_PALETTE.
     */
    private ColorSet applyPalette(final ColorSet d) {
        final int[] colors = new int[DEFAULT_PALETTE.length];
        System.arraycopy(DEFAULT_PALETTE, 0, colors, 0, DEFAULT_PALETTE.length);
        d.extra = FavoriteColors.wrap(colors);
        return d;
    }

    // pairs of (position in 1/10000, color)
    private static GradientStopSet gradientFromStopPairs(final int[] stops) {
        // An unsigned shift halves the length, so an odd trailing value is ignored. Example: the
        // value 4000 becomes position 0.4.
        final int n = stops.length >>> 1;
        if (n > 0) {
            final List<ColorStop> colors = new ArrayList<>(n);
            final int end = n << 1;
            for (int i = 0; i < end; i += 2) {
                colors.add(new ColorStop(stops[i] / 10000.0f, stops[i + 1]));
            }
            return new GradientStopSet(colors);
        }
        // An array with no complete pair still yields a usable one-stop gradient.
        return new GradientStopSet(
                Collections.singletonList(new ColorStop(0.0f, COLOR_BLACK)));
    }

    private static void logWarning(final Object message) {
        Log.w("DoodlyApp", (message == null) ? "" : message.toString());
    }

    private static void logWarningWithCause(final Object message, final Throwable cause) {
        Log.w("DoodlyApp", (message == null) ? "" : message.toString(), cause);
    }

    public static void logMemory(final String message) {
        final Runtime runtime = Runtime.getRuntime();
        final long max = runtime.maxMemory() >>> 10;
        Log.d("DoodlyApp", message +
                " free=" + (runtime.freeMemory() >>> 10) +
                " total=" + (runtime.totalMemory() >>> 10) +
                " max=" + max);
    }

    private synchronized void setColorCtlPos(final String colorCtlPos) {
        this.colorCtlPos = colorCtlPos;
    }

    /**
     * Mode 1 takes preset row 1, mode 2 row 0 and every other mode row 2, and only the first two
     * colors of the row are used, at positions 0 and 1.
     */
    public GradientStopSet twoStopGradient(final int mode) {
        final int[] gradient;
        switch (mode) {
            case 1:
                gradient = GRADIENT_PRESETS[1];
                break;
            case 2:
                gradient = GRADIENT_PRESETS[0];
                break;
            default:
                gradient = GRADIENT_PRESETS[2];
                break;
        }
        return new GradientStopSet(Arrays.asList(new ColorStop[]{
                new ColorStop(0.0f, gradient[0]),
                new ColorStop(1.0f, gradient[1])
        }));
    }

    /**
     * Replaces the document's gradient list with the built-ins, evenly spaced presets first and
     * then the stop-pair rows. onResume2 calls this on the loaded document, so the built-ins come
     * back in every session.
     */
    private ColorSet applyGradients(final ColorSet d) {
        final int[][] presets = GRADIENT_PRESETS;
        final int[][] stopPairs = GRADIENT_STOP_PAIRS;
        final List<GradientStopSet> gradients = new ArrayList<GradientStopSet>(
                presets.length + stopPairs.length);
        for (final int[] p : presets) {
            gradients.add(gradientFromColors(p));
        }
        for (final int[] p : stopPairs) {
            gradients.add(gradientFromStopPairs(p));
        }
        d.setRules(gradients);
        return d;
    }

    /**
     * Each step changes and returns the same document, so the three are chained.
     * createDefaultDocument then adds the size and shadow defaults.
     */
    private ColorSet applyDefaults(final ColorSet d) {
        return applyDefaultStyle(
                applyPalette(
                        applyGradients(d)
                )
        );
    }

    /**
     * While finishing is set the teardown and super.onStop are skipped, but the stop time is still
     * recorded.
     */
    @Override
    public void onStop() {
        setPaneShown(false);
        if (!finishing) {
            setActivityResult(null);
            final BitmapLoader tool = getPendingTool();
            if (tool != null) {
                tool.shutdown();
            }
            final ColorSet doc = getCurrentDocument();
            final PaneManager paneManager = getMultiPane();
            if ((doc != null) && (paneManager != null)) {
                // The active pane id is saved on the document so that the next showEditor can
                // reopen it within RECENT_PANE_WINDOW_MS.
                doc.activePaneId = paneManager.getActivePaneId();
            }
            setBackHandler(null);
            // Pending sketch changes are flushed before the history state is reset and the view
            // destroyed, since the reset discards what the history holds.
            historyManager.flushSave();
            historyManager.resetState();
            final EditorFrame contentView = getContentView();
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
                contentView.destroy();
            }
            final MediaScannerConnection scanner = getScanner();
            if (scanner != null) {
                if (scanner.isConnected()) {
                    scanner.disconnect();
                }
                setScanner(null);
            }
            super.onStop();
        }
        lastPauseTime = System.currentTimeMillis();
    }

    private synchronized void setPhotoPath(final String path) {
        this.photoPath = path;
    }

    /**
     * Sets text size, tool size and a shadow. The shadow gets fresh random UUID bytes, so each
     * default document carries its own value.
     */
    private ColorSet applyDocumentDefaults(final ColorSet d) {
        final DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        activity.getDensityScale(dm);
        d.textSize = TEXT_SIZE_DP;
        final ShadowParams s = new ShadowParams();
        s.red = 5.0f;
        s.green = 5.0f;
        s.size = 0x70000000;
        s.blue = 5.0f;
        s.data = ResourceUtils.randomUuidBytes();
        d.shadow = s;
        d.toolSize = 16;
        return d;
    }

    private synchronized void setUiMode(final String uiMode) {
        this.uiMode = uiMode;
    }

    private synchronized void setPaneShown(final boolean paneShown) {
        this.paneShown = paneShown;
    }

    public EditorLayout getEditView() {
        final PaneManager multiPane = getMultiPane();
        return (multiPane == null) ? null : multiPane.getEditView();
    }

    /**
     * The comparison and update happen under the lock, but the view call is made outside it, so
     * the frame is not called while this object's monitor is held. Passing the current value does
     * nothing.
     */
    public void setEditFullscreen(final boolean fullscreen) {
        final EditorFrame contentView;
        synchronized (this) {
            if (fullscreen == editFullscreen) {
                contentView = null;
            } else {
                editFullscreen = fullscreen;
                contentView = getContentView();
            }
        }
        if (contentView != null) {
            contentView.setEditFullscreen(fullscreen);
        }
    }

    /**
     * Despite its name, this shows the exit confirmation dialog, and its exit choice finishes the
     * activity.
     */
    public void showHelp() {
        final ExitConfirmDialogFragment frag = ExitConfirmDialogFragment.newInstance();
        frag.setEditor(this);
        frag.setListener(new ExitConfirmDialogFragment.ExitCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onExit() {
                activity.finish();
            }
        });
        showDialog(frag);
    }

    /**
     * Returns false when no network is active, and true while a network is connected or still
     * connecting.
     */
    public boolean isNetworkAvailable() {
        final ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null) && info.isConnectedOrConnecting();
    }

    public void closeActivity() {
        activity.closeDialogs();
    }

    public Paint getHighlightPaint(final int size) {
        return createPaint(-256, size, true);
    }

    public Paint getAccentPaint(final int size) {
        return createPaint(-26319, size, true);
    }

    public Paint getPaint(final int size) {
        return createPaint(-7829368, size, true);
    }

    /**
     * Both arguments are ignored, and a new fill paint is returned on every call.
     */
    public Paint getBlackPaint(final int p0, final int p1) {
        return createPaint(-16777216, 0, false);
    }

    /**
     * Failures from the input method service are logged and swallowed, so a keyboard problem never
     * reaches the caller.
     */
    public void showKeyboard(final View view) {
        try {
            final InputMethodManager inputMethodManager = (InputMethodManager)
                    activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(view, 0);
        } catch (final Exception e) {
            logErrorWithCause("error", e);
        }
    }

    /**
     * Back goes to the handler set for the screen; with nothing left to close it asks before the
     * app exits.
     */
    @Override
    public boolean onBackPressed() {
        final DrawingHandler handler = getBackHandler();
        if ((handler == null) || !handler.handleBack()) {
            showHelp();
        }
        return true;
    }

    /**
     * The action bar is hidden both before and after the superclass call. A new filter task is
     * created here, and onPause cancels it.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        hideActionBar2();
        super.onCreate(savedInstanceState);
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setCurrentTask(new FilterTask(activity));
    }

    public void hideKeyboard(final View view) {
        try {
            final InputMethodManager inputMethodManager = (InputMethodManager)
                    activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (final Exception e) {
            logErrorWithCause("error", e);
        }
    }

    /**
     * Cancels the running filter task and clears the reference, so getRenderScriptHolder returns
     * null after a pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        final FilterTask task = getRenderScriptHolder();
        if (task != null) {
            task.cancel();
            setCurrentTask(null);
        }
    }

    /**
     * Saves the active tab under TAB_KEY only when the editor frame exists; onRestoreState reads
     * it back, and showEditor applies it.
     */
    @Override
    public void onSaveInstanceState(final Bundle state) {
        resultRouter.onSaveState(state);
        final PaneManager paneManager = getMultiPane();
        if (paneManager != null) {
            state.putInt(TAB_KEY, paneManager.getActivePaneId());
        }
    }

    public synchronized void setGridVisible(boolean gridVisible) {
        this.gridVisible = gridVisible;
    }

    /**
     * Each of the four prompt methods follows the same pattern: a back handler is pushed for the
     * active pane, and every way out pops it, restores the pane and hides the overlay, so a later
     * back press goes to the pane again.
     */
    public void showColorDialog() {
        if (isPackageDoodly()) {
            return;
        }
        final PaneManager paneManager = getMultiPane();
        final SketchListener activePane = paneManager.getActivePane();
        final MainLayout layout = activity.getMainLayout();
        // Choosing to upgrade records it through topBarHelper and starts the licensing callbacks;
        // later only closes the overlay.
        final UpgradePromptView view = new UpgradePromptView(activity, activity, new UpgradePromptView.UpgradeListener() {
            @Override
            public void onUpgradeClicked() {
                if (activePane != null) {
                    paneManager.popBackHandler(activePane);
                    paneManager.restorePane(activePane);
                }
                layout.hideOverlay();
                topBarHelper.markUpgraded();
                activity.getLifecycleCallbacks().start();
            }

            @Override
            public void onLaterClicked() {
                if (activePane != null) {
                    paneManager.popBackHandler(activePane);
                    paneManager.restorePane(activePane);
                }
                layout.hideOverlay();
            }
        });
        if (activePane != null) {
            paneManager.pushBackHandler(activePane, new DrawingHandler() {
                @Override
                public boolean handleBack() {
                    paneManager.popBackHandler(activePane);
                    paneManager.restorePane(activePane);
                    layout.hideOverlay();
                    return true;
                }
            });
        }
        layout.setOverlayContent((View) view);
    }

    public void showLoveDialog() {
        if (isPackageDoodly()) {
            return;
        }
        final PaneManager paneManager = getMultiPane();
        final SketchListener activePane = paneManager.getActivePane();
        final MainLayout layout = activity.getMainLayout();
        final LoveView view = new LoveView(activity, activity, new LoveView.Listener() {
            @Override
            public void onClose() {
                if (activePane != null) {
                    paneManager.popBackHandler(activePane);
                    paneManager.restorePane(activePane);
                }
                layout.hideOverlay();
            }

            @Override
            public void onAction(final int choice) {
                if (activePane != null) {
                    paneManager.popBackHandler(activePane);
                    paneManager.restorePane(activePane);
                }
                layout.hideOverlay();
                int linkIndex = -1;
                // Choices 1, 2 and 3 open the links at config label index 0, 4 and 3, and choice 1
                // also records a rating. Choice 4 records an upgrade and starts the licensing
                // callbacks without a link; any other value only closes the overlay.
                switch (choice) {
                    case 1:
                        topBarHelper.markRated();
                        linkIndex = 0;
                        break;
                    case 2:
                        linkIndex = 4;
                        break;
                    case 3:
                        linkIndex = 3;
                        break;
                    case 4:
                        topBarHelper.markUpgraded();
                        activity.getLifecycleCallbacks().start();
                        break;
                    default:
                        break;
                }
                // The same URI is parsed twice, once to check that an activity can handle it and
                // once to start it.
                if (linkIndex >= 0) {
                    final String url = activity.getAppConfig().getLabel(linkIndex);
                    // open the link only if some app can handle it
                    if (!AppUtils.isEmpty(url)
                            && new Intent("android.intent.action.VIEW", Uri.parse(url))
                            .resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    }
                }
            }
        });
        if (activePane != null) {
            paneManager.pushBackHandler(activePane, new DrawingHandler() {
                @Override
                public boolean handleBack() {
                    paneManager.popBackHandler(activePane);
                    paneManager.restorePane(activePane);
                    layout.hideOverlay();
                    return true;
                }
            });
        }
        layout.setOverlayContent((View) view);
    }

    /**
     * Same overlay pattern as showColorDialog, using the premium promo view.
     */
    public void showLayerDialog() {
        if (isPackageDoodly()) {
            return;
        }
        final PaneManager paneManager = getMultiPane();
        final SketchListener activePane = paneManager.getActivePane();
        final MainLayout layout = activity.getMainLayout();
        final PremiumPromoView view = new PremiumPromoView(activity, activity,
                new PremiumPromoView.PromoActionListener() {
                    @Override
                    public void onUpgrade() {
                        if (activePane != null) {
                            paneManager.popBackHandler(activePane);
                            paneManager.restorePane(activePane);
                        }
                        layout.hideOverlay();
                        topBarHelper.markUpgraded();
                        activity.getLifecycleCallbacks().start();
                    }

                    @Override
                    public void onLater() {
                        if (activePane != null) {
                            paneManager.popBackHandler(activePane);
                            paneManager.restorePane(activePane);
                        }
                        layout.hideOverlay();
                    }
                });
        if (activePane != null) {
            paneManager.pushBackHandler(activePane, new DrawingHandler() {
                @Override
                public boolean handleBack() {
                    paneManager.popBackHandler(activePane);
                    paneManager.restorePane(activePane);
                    layout.hideOverlay();
                    return true;
                }
            });
        }
        layout.setOverlayContent((View) view);
    }

    /**
     * True when getOrientationMode reports 2, meaning rotation and configured orientation
     * disagree.
     */
    public boolean isTabletPhone() {
        return getOrientationMode() == 2;
    }

    public boolean isPhoneLayout() {
        return getOrientationMode() == 1;
    }

    public boolean isNotCompactLayout() {
        return !isCompactLayout();
    }

    /**
     * Review records the rating and launches the store at index 0; later only closes the overlay.
     * showEditor calls this when the rate prompt is due.
     */
    public void showImageDialog() {
        if (isPackageDoodly()) {
            return;
        }
        final PaneManager paneManager = getMultiPane();
        final SketchListener activePane = paneManager.getActivePane();
        final MainLayout layout = activity.getMainLayout();
        final RatePanel view = new RatePanel(activity, activity, new RatePanel.RatePanelListener() {
            @Override
            public void onReview() {
                if (activePane != null) {
                    paneManager.popBackHandler(activePane);
                    paneManager.restorePane(activePane);
                }
                layout.hideOverlay();
                topBarHelper.markRated();
                activity.launchMarket(0);
            }

            @Override
            public void onLater() {
                if (activePane != null) {
                    paneManager.popBackHandler(activePane);
                    paneManager.restorePane(activePane);
                }
                layout.hideOverlay();
            }
        });
        if (activePane != null) {
            paneManager.pushBackHandler(activePane, new DrawingHandler() {
                @Override
                public boolean handleBack() {
                    paneManager.popBackHandler(activePane);
                    paneManager.restorePane(activePane);
                    layout.hideOverlay();
                    return true;
                }
            });
        }
        layout.setOverlayContent((View) view);
    }

    /**
     * Uses the display context's metrics; a square screen counts as portrait, not landscape.
     */
    public boolean isLandscape() {
        final DisplayMetrics dm = getDisplayMetrics2();
        return dm.widthPixels > dm.heightPixels;
    }

    public ToolbarState getToolbar(final int tabId) {
        return toolPanes.get(tabId);
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        tipsHelper.generateFxIcons();
    }

    /**
     * Resets every per-session field, measures the screen, registers licensing listeners, then
     * loads the document and images off the UI thread and posts showEditor at the end.
     */
    @Override
    public void onResume2() {
        super.onResume2();
        hideActionBar2();
        // Example: a stop recorded at time t and a resume at t + 400 ms gives 400 < 1000, so the
        // activity finishes; a resume at t + 1500 ms goes on.
        final long pauseTs = lastPauseTime;
        final long s = System.currentTimeMillis();
        // resumed right after a pause: finish instead of reloading
        if ((s - pauseTs) < 1000) {
            finishing = true;
            activity.finish();
            return;
        }
        // Cleared so that the next onStop performs its full teardown again.
        finishing = false;
        resetSettingsOpened();
        enableFullscreen();
        // The old frame, handlers, document, listener and tool panes are cleared before loading,
        // so nothing from the previous session can be reached until showEditor builds new ones.
        setContentView(null);
        closeActivity();
        setBackHandler(null);
        setActiveDocument(null);
        setEditFullscreen(false);
        setTaskListener(null);
        toolPanes.clear();
        setPendingTool(null);
        historyManager.resetState();
        historyManager.onResume();
        final DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        Log.d("PoDo", "" + dm);
        final float density = activity.getDensityScale(dm);
        // Smallest side in dp under 440 means a compact layout. Example: 1080 x 1920 at density 3
        // gives 360 dp, which is compact.
        setCompactLayout((Math.min(dm.widthPixels, dm.heightPixels) / density) < MIN_TABLET_DP);
        setOrientation(activity.getResources().getConfiguration().orientation);
        logMemory("PoDo: memory at onResume()");
        final int minDim = Math.min(dm.widthPixels, dm.heightPixels);
        // Twice a 20 dp margin in pixels; at density 3 this is 120, stored as the max height.
        final int margin = Math.round(2.0f * density * MARGIN_DP);
        setMaxHeight(margin);
        final int preferredWidth = Math.round(MIN_WIDTH_DP * density);
        // Width is the 280 dp floor, or the smaller of 400 dp and the screen's smallest side minus
        // the margin, whichever is larger. Example: density 3 and 1080 px give max(840, min(1200,
        // 960)) = 960.
        final int maxWidth = Math.min(Math.round(density * MAX_WIDTH_DP), minDim - margin);
        setMaxWidth(Math.max(preferredWidth, maxWidth));
        setTaskListener(new ChangeNotifier());
        putToolPane(
                0,
                new ToolbarState(this)
        );
        putToolPane(
                1,
                new ToolbarState(this)
        );
        putToolPane(
                2,
                new ToolbarState(this)
        );
        // The same panel flags and masks are set by a listener added now and by one added when the
        // registrar reports ready, so both paths end in the same state.
        activity.getLifecycleCallbacks().addListener(new LifecycleCallbacks.TitleListener() {
            @Override
            public void onLimited() {
                setPanelFlags(PANEL_1 | PANEL_2);
                setVisibilityMask(MASK_SMALL);
            }

            @Override
            public void onUnlocked() {
                setPanelFlags(PANEL_1 | PANEL_2 | PANEL_4 | PANEL_8);
                setVisibilityMask(MASK_LARGE);
            }
        });
        activity.getLifecycleCallbacks().addRegistrar(new LifecycleCallbacks.Registrar() {
            @Override
            public void onReady(final LifecycleCallbacks callbacks) {
                callbacks.addListener(new LifecycleCallbacks.TitleListener() {
                    @Override
                    public void onLimited() {
                        setPanelFlags(PANEL_1 | PANEL_2);
                        setVisibilityMask(MASK_SMALL);
                    }

                    @Override
                    public void onUnlocked() {
                        setPanelFlags(PANEL_1 | PANEL_2 | PANEL_4 | PANEL_8);
                        setVisibilityMask(MASK_LARGE);
                    }
                });
            }
        });
        activity.showProgress(R.string.progress_loading);
        runInBackground(new Runnable() {
            @Override
            public void run() {
                loadPreferences();
                setPendingTool(new BitmapLoader(DoodleEditor.this));
                // The stored settings get the built-in gradient list here and not the full
                // defaults, so their colors and favorites stay as saved.
                setActiveDocument(applyGradients(documentStore.getActiveSettings()));
                imageStore.refreshBuiltins();
                tipsHelper.generateFxIcons();
                final ItemList colorPicker = new ItemList();
                colorPicker.setFilenames(documentStore.listSketchNames());
                setColorPicker(colorPicker);
                // Runs after the stores are loaded so that the decoded image is pending before
                // showEditor is posted.
                importPendingImage();
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        showEditor();
                    }
                });
            }
        });
    }

    /**
     * In "Auto" mode the answer follows the measured screen; otherwise only the exact value
     * "Tablet" gives true, so "Phone", null or any other text gives false.
     */
    public boolean isAutoTablet() {
        final String uiMode = getUiMode();
        return UI_MODE_AUTO.equals(uiMode) ?
                isNotCompactLayout() :
                UI_MODE_TABLET.equals(uiMode);
    }

    public synchronized DrawingHandler getBackHandler() {
        return backHandler;
    }

    public LocalSketchStore getDocumentStore() {
        return documentStore;
    }

    public ActivityCallbacks getResultRouter() {
        return resultRouter;
    }

    public boolean onPrepareOptionsMenu(final Menu menu) {
        return true;
    }

    public AppActivity getActivity() {
        return activity;
    }

    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    public Analytics getAnalytics() {
        return activity.getAnalytics();
    }

    /**
     * Returns 2 when the rotation and the configured orientation disagree, as on a device whose
     * natural orientation is landscape: rotation 0 with a landscape configuration. Every other
     * case, including rotation 0 in portrait, returns 1.
     */
    public int getOrientationMode() {
        final Configuration config = activity.getResources().getConfiguration();
        final Display display = activity.getWindowManager().getDefaultDisplay();
        final int rotation = display.getRotation();
        if (((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180)) &&
                (config.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            return 2;
        }
        if (((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270)) &&
                (config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return 2;
        }
        return 1;
    }

    public boolean isPortrait() {
        final DisplayMetrics dm = getDisplayMetrics2();
        return dm.widthPixels <= dm.heightPixels;
    }

    /**
     * The tab is only stored here and waits until showEditor applies it and resets it to -1.
     */
    public void onRestoreState(final Bundle savedInstanceState) {
        savedTab = savedInstanceState.getInt(TAB_KEY, -1);
    }

    public synchronized int getOrientation() {
        return orientation;
    }

    public synchronized int getVisibilityMask() {
        return visibilityMask;
    }

    public synchronized int getPanelFlags() {
        return panelFlags;
    }

    public synchronized String getUiMode() {
        return uiMode;
    }

    private synchronized void setRotationLocked(final boolean rotationLocked) {
        this.rotationLocked = rotationLocked;
    }

    public synchronized boolean isRotationLocked() {
        return rotationLocked;
    }

    public synchronized MediaScannerConnection getScanner() {
        return scanner;
    }

    public synchronized void setScanner(final MediaScannerConnection scanner) {
        this.scanner = scanner;
    }

    public synchronized void setModified(final boolean modified) {
        this.modified = modified;
    }

    public Document getHistoryManager() {
        return historyManager;
    }

    /**
     * Returns a copy, so callers cannot change the preset rows; an index outside the table throws.
     */
    public int[] getPresetColors(final int index) {
        return GRADIENT_PRESETS[index].clone();
    }

    /**
     * Checks the package name for a fixed substring; when it matches, the prompt methods return
     * without showing anything.
     */
    public boolean isPackageDoodly() {
        return activity.getPackageName().contains(".doodly");
    }

    public DisplayMetrics getDisplayMetrics2() {
        return activity.getDisplayContext().getResources().getDisplayMetrics();
    }

    public FilterEffects getImageStore() {
        return imageStore;
    }

    @Deprecated
    public boolean hasSettings() {
        return false;
    }

    /**
     * The store writes SVG through SvgWriter, so the export dialogs offer it.
     */
    public boolean isSvgSupported() {
        return true;
    }

    public void showDialog(final DialogFragment dialog) {
        activity.showDialog(dialog);
    }

    public HelpView getHelpView() {
        final PaneManager multiPane = getMultiPane();
        return (multiPane == null) ? null : multiPane.getHelpView();
    }

    /**
     * Always hands off to the UI thread; a null error means success, and then the result is passed
     * on even if it is null.
     */
    public void deliverResult(final LoadCallback callback, final Object result,
                              final String error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onLoaded(result);
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    public synchronized boolean isLockedOrientation() {
        return lockedOrientation;
    }

    /**
     * For each slot that is given, the spec is stored, then a plain color (kind 2) is copied to
     * the matching integer field and moved to the front of the favorites, and a gradient (kind 3)
     * is copied into a new stop set that is added to the document's gradient list. A null document
     * or slot is skipped.
     */
    public synchronized void applyColorSpecs(
            final ColorSpec strokeColor,
            final ColorSpec fillColor,
            final ColorSpec bgColor) {
        final ColorSet d = getCurrentDocument();
        if (d == null) {
            return;
        }
        if (strokeColor != null) {
            d.first = strokeColor;
            switch (strokeColor.getKind()) {
                case 2:
                    applyColor(d, d.count = strokeColor.getInteger());
                    break;
                case 3:
                    addGradient(d, d.head = new GradientStopSet(strokeColor.getGradient().getPoints()));
                    break;
                default:
                    break;
            }
        }
        if (fillColor != null) {
            d.second = fillColor;
            switch (fillColor.getKind()) {
                case 2:
                    applyColor(d, (d.spacing = fillColor.getInteger()));
                    break;
                case 3:
                    addGradient(d, d.tail = new GradientStopSet(fillColor.getGradient().getPoints()));
                    break;
                default:
                    break;
            }
        }
        if (bgColor != null) {
            d.third = bgColor;
            switch (bgColor.getKind()) {
                case 2:
                    applyColor(d, (d.weight = bgColor.getInteger()));
                    break;
                case 3:
                    addGradient(d, d.cap = new GradientStopSet(bgColor.getGradient().getPoints()));
                    break;
                default:
                    break;
            }
        }
    }

    public boolean isLeftColorCtl() {
        return POS_LEFT.equals(getColorCtlPos());
    }

    public boolean isLeftToolbar() {
        return DEFAULT_POS_LEFT.equals(getToolbarPos());
    }

    public boolean isRightColorCtl() {
        return POS_RIGHT.equals(getColorCtlPos());
    }

    public ToolStates getToolStates() {
        return toolStates;
    }

    public synchronized boolean isModified() {
        return modified;
    }

    public boolean isRightToolbar() {
        return POS_RIGHT.equals(getToolbarPos());
    }

    /**
     * The router receives the result first, and a copy is then stored for importPendingImage,
     * which reads it on the next resume.
     */
    @Override
    public void onActivityResult2(final int requestCode, final int resultCode, final Intent data) {
        Log.i(TAG, "onActivityResult()");
        resultRouter.onActivityResult(requestCode, resultCode, data);
        setActivityResult(new ActivityResult(requestCode, resultCode, data));
    }

    /**
     * The file path is stored before capture starts, because the camera result carries no path and
     * importPendingImage reads this one. If no file can be created, nothing is launched.
     */
    public void startImageCapture(final int request) {
        Log.i(TAG, "launchImageCapture() code = " + request);
        final File photoFile = getImageStore().createImageFile();
        Log.i(TAG, "got photo file: " + photoFile);
        if (photoFile == null) {
            return;
        }
        Log.i(TAG, "setting photo path: " + photoFile.getAbsolutePath());
        setPhotoPath(photoFile.getAbsolutePath());
        Log.i(TAG, "calling mActivity.launchImageCapture()");
        activity.launchImageCapture(request, photoFile);
    }

    /**
     * markReady and onLeaving run before the settings activity starts.
     */
    public void openSettings() {
        markReady();
        final Intent intent = new Intent(activity, SettingsActivity.class);
        activity.onLeaving();
        activity.startActivity(intent);
    }

    public synchronized void onSettingChanged(final String name, final String value) {

    }

    /**
     * Get the value of currentDocument
     */
    public synchronized ColorSet getCurrentDocument() {
        return currentDocument;
    }

    public synchronized void setToolbarHidden(final boolean toolbarHidden) {
        this.toolbarHidden = toolbarHidden;
    }

    public synchronized boolean isToolbarHidden() {
        return toolbarHidden;
    }

    public synchronized String getToolbarPos() {
        return toolbarPos;
    }

    public synchronized boolean isEditFullscreen() {
        return editFullscreen;
    }

    public synchronized String getColorCtlPos() {
        return colorCtlPos;
    }

    public synchronized int getMaxWidth() {
        return maxWidth;
    }

    public synchronized void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public synchronized int getMaxHeight() {
        return maxHeight;
    }

    public synchronized void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public synchronized boolean isSnapToGrid() {
        return snapToGrid;
    }

    public synchronized boolean isGridVisible() {
        return gridVisible;
    }

    public synchronized boolean isCompactLayout() {
        return compactLayout;
    }

    /**
     * Set the value of currentDocument
     */
    private synchronized void setActiveDocument(ColorSet currentDocument) {
        this.currentDocument = currentDocument;
    }

    /**
     * Does nothing when already locked. The current requested orientation is stored so
     * unlockOrientation can restore it, and a rotation of 180 or 270 selects the reverse form.
     * Example: portrait shape at rotation 180 gives reverse portrait, and landscape shape at
     * rotation 0 gives 0, the plain landscape value.
     */
    public void lockOrientation() {
        if (isLockedOrientation()) {
            return;
        }
        final DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        final boolean portrait = dm.widthPixels <= dm.heightPixels;
        final Display display = activity.getWindowManager().getDefaultDisplay();
        final int rotation = display.getRotation();
        getOrientationMode();
        final int currentOrientation = activity.getRequestedOrientation();
        setRequestedOrientation(currentOrientation);
        final boolean landscapeRotation = (rotation == Surface.ROTATION_180) ||
                (rotation == Surface.ROTATION_270);
        final int newOrientation = landscapeRotation ?
                (portrait ?
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT :
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) :
                (portrait ? 1 : 0);
        // The lock flag is set only when a new orientation was actually requested, so
        // unlockOrientation leaves an unchanged request alone.
        if (newOrientation != currentOrientation) {
            activity.setRequestedOrientation(newOrientation);
            setLockedOrientation(true);
        }
    }

    /**
     * Restores the orientation saved by lockOrientation, and only when a lock is in place.
     */
    @SuppressLint("WrongConstant")
    public void unlockOrientation() {
        if (isLockedOrientation()) {
            setLockedOrientation(false);
            activity.setRequestedOrientation(getRequestedOrientation());
        }
    }

    /**
     * Get the value of currentTask
     */
    public synchronized FilterTask getRenderScriptHolder() {
        return currentTask;
    }

    /**
     * Get the value of gridHelper
     */
    public FontManager getFontManager() {
        return gridHelper;
    }

    public FilterIconCache getTipsHelper() {
        return tipsHelper;
    }

    /**
     * Get the value of colorPicker
     */
    public synchronized ItemList getColorPicker() {
        return colorPicker;
    }

    /**
     * Set the value of colorPicker
     */
    private synchronized void setColorPicker(ItemList colorPicker) {
        this.colorPicker = colorPicker;
    }

    /**
     * Get the value of pendingTool
     */
    public synchronized BitmapLoader getPendingTool() {
        return pendingTool;
    }

    /**
     * Set the value of pendingTool
     */
    private synchronized void setPendingTool(BitmapLoader pendingTool) {
        this.pendingTool = pendingTool;
    }

    public MultiPaneLayout getCollectionView() {
        final PaneManager multiPane = getMultiPane();
        return (multiPane == null) ? null : multiPane.getCollectionView();
    }

    public synchronized boolean isPaneShown() {
        return paneShown;
    }

    public ColorSet createDefaultDocument() {
        return applyDocumentDefaults(applyDefaults(new ColorSet()));
    }

    public synchronized String getPhotoPath() {
        return photoPath;
    }

    public synchronized ActivityResult getPendingResult() {
        return pendingResult;
    }

    public synchronized EditorFrame getContentView() {
        return contentView;
    }

    @Override
    public FileStorage getToolByName(final String name) {
        return toolStates.findTool(name);
    }

    public PaneManager getMultiPane() {
        final EditorFrame contentView = getContentView();
        return (contentView == null) ? null : contentView.getMultiPane();
    }

    public Paint getAltGradientPaint(final int mode, final int size) {
        return createGradientPaint(mode, size);
    }

    public synchronized void setSnapToGrid(boolean snapToGrid) {
        this.snapToGrid = snapToGrid;
    }

    /**
     * Mode 1 gives the green constant, mode 2 the white constant, and any other mode the blue
     * constant.
     */
    public int getStrokeColor(final int mode) {
        switch (mode) {
            case KIND_1:
                return COLOR_GREEN;
            case KIND_2:
                return COLOR_WHITE;
            default:
                return COLOR_BLUE;
        }
    }

    /**
     * Builds a fill paint whose gradient runs over size pixels: mode 1 from bottom to top, mode 2
     * from right to left, mode 3 from left to right, and any other mode from top to bottom. CLAMP
     * repeats the end colors past that length, and showEditor uses modes 0 to 3 for the crop
     * view's four edge paints.
     */
    public Paint createGradientPaint(final int mode, final int size) {
        final Shader shader;
        switch (mode) {
            case 1:
                shader = new LinearGradient(
                        0, size, 0, 0, GRADIENT_COLORS, GRADIENT_POSITIONS, Shader.TileMode.CLAMP);
                break;
            case 2:
                shader = new LinearGradient(
                        size, 0, 0, 0, GRADIENT_COLORS, GRADIENT_POSITIONS, Shader.TileMode.CLAMP);
                break;
            case 3:
                shader = new LinearGradient(
                        0, 0, size, 0, GRADIENT_COLORS, GRADIENT_POSITIONS, Shader.TileMode.CLAMP);
                break;
            default:
                shader = new LinearGradient(
                        0, 0, 0, size, GRADIENT_COLORS, GRADIENT_POSITIONS, Shader.TileMode.CLAMP);
                break;
        }
        final Paint paint = new Paint();
        paint.setShader(shader);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    private synchronized void setLockedOrientation(boolean lockedOrientation) {
        this.lockedOrientation = lockedOrientation;
    }

    /**
     * Set the value of currentTask
     */
    private synchronized void setCurrentTask(FilterTask currentTask) {
        this.currentTask = currentTask;
    }

    public synchronized ChangeNotifier getTaskListener() {
        return taskListener;
    }

    /**
     * Storage is requested with false and location with true as the second argument;
     * scheduleNext then shows the queued requests.
     */
    private void requestPermissions() {
        // Both requests are queued first and then shown through scheduleNext. The dialog reason
        // text is the app name from config followed by the reason string.
        final PermissionManager permissionManager = activity.getPermissionManager();
        final String packageName = activity.getAppConfig().getAppName();
        {
            final String[] perms = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            final String title = activity.getString(R.string.perm_dlg_title_storage);
            final String reason = packageName +
                    activity.getString(R.string.perm_dlg_reason_storage);
            permissionManager.enqueue(new PermissionRequest(perms, false, title, reason),
                    (status, results) -> {
                        Log.i(TAG, "got storage perms");
                        setModified(results.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE));
                        setToolbarHidden(results.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                    }
            );
        }
        {
            final String[] perms = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            final String title = activity.getString(R.string.perm_dlg_title_location);
            final String reason = packageName +
                    activity.getString(R.string.perm_dlg_reason_location);
            permissionManager.enqueue(new PermissionRequest(perms, true, title, reason),
                    (status, results) -> {
                        Log.i(TAG, "got location perms");
                        setSnapToGrid(results.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION));
                        setGridVisible(results.isGranted(Manifest.permission.ACCESS_FINE_LOCATION));
                    }
            );
        }
        permissionManager.scheduleNext();
    }

    public Paint getGradientPaint(final int mode, final int size) {
        return createGradientPaint(mode, size);
    }

    public void putToolPane(final int index, final ToolbarState pane) {
        toolPanes.put(index, pane);
    }

    private synchronized void setToolbarPos(final String tabPositionText) {
        this.toolbarPos = tabPositionText;
    }

    private synchronized void setOrientation(final int orientation) {
        this.orientation = orientation;
    }

    private synchronized void setVisibilityMask(final int visibilityMask) {
        this.visibilityMask = visibilityMask;
    }

    private synchronized void setCompactLayout(final boolean compactLayout) {
        this.compactLayout = compactLayout;
    }

    private synchronized void setRequestedOrientation(final int requestedOrientation) {
        this.requestedOrientation = requestedOrientation;
    }

    private synchronized void setPanelFlags(final int panelFlags) {
        this.panelFlags = panelFlags;
    }

    /**
     * Pairs a decoded bitmap with the request code that produced it; held as pendingImage between
     * importPendingImage and the crop view.
     */
    private static class ImportedImage {

        final int requestCode;
        final Bitmap bitmap;

        ImportedImage(final Bitmap bitmap, final int requestCode) {
            this.requestCode = requestCode;
            this.bitmap = bitmap;
        }
    }
}
