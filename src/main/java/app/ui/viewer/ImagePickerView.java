/*
 * A pane that pairs a PreviewToolbar with an ImageGridView, side by side in the wide layout and
 * stacked in the narrow one, using sizes fixed in dp and converted to pixels once. The grid gets
 * the image store's built-in Uris immediately and again each time the store's callback fires.
 * Tapping a cell calls selectImage(), which sends the host an EditSession whose title is the Uri
 * string. A cell counts as selected when that string equals the host's current session title.
 * recycle() removes both listeners that the constructor adds.
 */
package app.ui.viewer;

import android.content.Context;
import android.net.Uri;

import app.core.ResultCallback;
import app.doodle.editor.ChangeNotifier;
import app.doodle.editor.DoodleEditor;
import app.image.filter.CachedImage;
import app.image.filter.FilterEffects;
import digital.homelife.powerdoodle.R;
import app.scene.EditSession;
import app.ui.chooser.BasePane;
import app.ui.chooser.BasePaneChooser;

/** Pane that lets the user pick an image from a grid, next to a preview. */
public class ImagePickerView extends BasePane implements ChangeNotifier.EditorListener {
    /** Background color to show around the grid elements. */
    static final int BACKGROUND_COLOR = 0xff404040;
    // Pane sizes in dp; scaled by the display density in the constructor.
    static final int THUMB_SIZE = 128;
    static final int PORTRAIT_HEIGHT = 290;
    static final int PORTRAIT_GRID_HEIGHT = 212;
    static final int LANDSCAPE_HEIGHT = 290;
    static final int LANDSCAPE_GRID_HEIGHT = 250;
    static final int PORTRAIT_PREVIEW_HEIGHT = 202;
    static final int LANDSCAPE_PREVIEW_HEIGHT = 250;
    static final int PREVIEW_WIDTH = 178;

    // Pane sizes in pixels.
    final int gridWidth;
    final int previewHeight;
    final int portraitPreviewWidth;
    final int portraitPreviewHeight;
    final int landscapePreviewWidth;
    final int portraitGridHeight;
    final int landscapeGridWidth;
    final int landscapeGridHeight;

    private final PickerHost host;
    private final PreviewToolbar helpView;
    private final ImageGridView imageGrid;
    private final FilterEffects.Callback imageListCallback = new FilterEffects.Callback() {
        @Override
        public void onReady(FilterEffects filterList) {
            imageGrid.setImageList(filterList.getBuiltinUris());
        }
    };

    public ImagePickerView(Context context, DoodleEditor editor,
                           BasePaneChooser paneChooser, PickerHost host) {
        super(context, editor, paneChooser, 4);
        this.host = host;
        setBackgroundColor(BACKGROUND_COLOR);
        float density = getDensity();
        // This comes from PORTRAIT_HEIGHT, for example 580 px at density 2. landscapePreviewWidth
        // gets the same value, and layoutNarrow() uses it as the grid's width.
        portraitPreviewWidth = Math.round(PORTRAIT_HEIGHT * density);
        portraitPreviewHeight = Math.round(THUMB_SIZE * density);
        landscapePreviewWidth = Math.round(PORTRAIT_HEIGHT * density);
        portraitGridHeight = Math.round(PORTRAIT_GRID_HEIGHT * density);
        // This comes from PORTRAIT_PREVIEW_HEIGHT (202 dp). In the wide layout it is used as the
        // preview's width.
        landscapeGridWidth = Math.round(PORTRAIT_PREVIEW_HEIGHT * density);
        landscapeGridHeight = Math.round(LANDSCAPE_GRID_HEIGHT * density);
        gridWidth = Math.round(PREVIEW_WIDTH * density);
        // This comes from LANDSCAPE_GRID_HEIGHT (250 dp) and becomes the grid's height in the wide
        // layout.
        previewHeight = Math.round(LANDSCAPE_GRID_HEIGHT * density);
        helpView = new PreviewToolbar(context, activity, this);
        addView(helpView);
        imageGrid = new ImageGridView(context, activity, this);
        addView(imageGrid);
        FilterEffects effects = editor.getImageStore();
        // The built-in list is shown now and shown again whenever the effects store reports it is
        // ready, until the pane is recycled.
        imageGrid.setImageList(effects.getBuiltinUris());
        // Each time the callback fires, the grid's list is replaced with the store's current
        // built-in Uris.
        effects.addListener(imageListCallback);
        // Removed again in recycle.
        editor.getTaskListener().addListener(this);
    }

    @Override
    public void recycle() {
        app.getTaskListener().removeListener(this);
        app.getImageStore().removeListener(imageListCallback);
        super.recycle();
    }

    @Override
    protected void layoutWide(int wDim, int hDim) {
        // Matches the wide branch of onMeasure(): grid on the left, preview on the right.
        imageGrid.layout(0,0, gridWidth, previewHeight);
        // The preview starts where the grid ends. For example, at density 2 the grid spans 0..356
        // x 0..500 and the preview spans 356..760 x 0..500.
        helpView.layout(gridWidth, 0, gridWidth+landscapeGridWidth, landscapeGridHeight);
    }

    @Override
    public void onChange(ChangeNotifier notifier, Object source, int filterKind) {
        // Changes the pane made itself are skipped. Otherwise only filter kinds 0 through 3
        // trigger a refresh.
        if ((source != this) && ((filterKind == 0) ||
                (filterKind == 1) ||
                (filterKind == 2) ||
                (filterKind == 3))) {
            refreshPane();
        }
    }

    boolean isImageSelected(Uri imageUri) {
        // The result is false when the Uri is null or the host has no current session. The
        // comparison is by string, not by Uri equality.
        boolean result = false;
        if (imageUri != null) {
            EditSession currentSettings = host.getCurrentSettings();
            if (currentSettings != null) {
                result = imageUri.toString().equals(currentSettings.title);
            }
        }
        return result;
    }

    @Override
    protected void layoutNarrow(int wDim, int hDim) {
        // Matches the narrow branch of onMeasure(): preview on top, grid below.
        helpView.layout(0, 0, portraitPreviewWidth, portraitPreviewHeight);
        // For example, at density 2 the preview spans 0..580 x 0..256 and the grid spans 0..580 x
        // 256..680.
        imageGrid.layout(0, portraitPreviewHeight,
                landscapePreviewWidth, portraitPreviewHeight + portraitGridHeight);
    }

    void selectImage(Uri imageUri) {
        EditSession settings = new EditSession();
        settings.title = imageUri.toString();
        // The new session takes its level from the preview toolbar's initial paint flags. The
        // image store then fills in the session before the host applies it.
        settings.level = helpView.getInitialImagePaintFlags();
        app.getImageStore().fillSize(settings);
        // Both outcomes are ignored here.
        host.applySettings(settings, new ResultCallback<CachedImage>() {
            @Override
            public void onFailure(int cause, String message) {
            }

            @Override
            public void onSuccess(CachedImage image) {
            }
        });
    }

    @Override
    protected String getPropNameForTitle() {
        return getResources().getString(R.string.prop_name_image);
    }

    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        int wDim, hDim;
        if (isWideLayout()) {
            // OR-ing the size with AT_MOST builds the measure spec by hand. The size must fit
            // below the mode bits.
            measureChild(helpView, landscapeGridWidth | MeasureSpec.AT_MOST,
                    landscapeGridHeight | MeasureSpec.AT_MOST);
            measureChild(imageGrid, gridWidth | MeasureSpec.AT_MOST,
                    previewHeight | MeasureSpec.AT_MOST);
            // The pane's own size comes from width fields of the base class, not from the sizes
            // its children measure.
            wDim = extraWideWidth;
            hDim = mediumWidth;
        } else {
            measureChild(helpView, portraitPreviewWidth | MeasureSpec.AT_MOST,
                    portraitPreviewHeight | MeasureSpec.AT_MOST);
            measureChild(imageGrid, landscapePreviewWidth | MeasureSpec.AT_MOST,
                    portraitGridHeight | MeasureSpec.AT_MOST);
            wDim = narrowWidth;
            hDim = wideWidth;
        }
        setMeasuredDimension(wDim, hDim);
    }

    @Override
    protected String getLogTag() {
        return "PP";
    }

    PickerHost getHost() {
        return host;
    }

    public interface PickerHost {
        boolean isEnabled();

        boolean hasPattern();

        EditSession getCurrentSettings();

        void applySettings(EditSession settings, ResultCallback<CachedImage> callback);

        /** Opens the image source dialog to pick a new picture. **/
        void openEditorPanel();
    }


}
