package app.ui.toolbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.AppActivity;
import digital.homelife.powerdoodle.R;

/**
 * Body of the "choose image source" dialog: a camera button and a gallery button, one above the
 * other. A tap tells the listener which source was chosen.
 */
public class ImageSourceView extends BaseFilterView {

    /** The source the listener is told of. */
    public static final int SOURCE_CAMERA = 1, SOURCE_GALLERY = 2;

    private final static int BUTTON_TEXT_SIZE = 18;

    /** width of the view and height of one button row, in display-independent pixels */
    private final static int VIEW_WIDTH_DP = 180, ROW_HEIGHT_DP = 48, GAP_DP = 1;

    private final ActionButton cameraButton, galleryButton;

    private final int viewWidth, rowHeight, gap;

    private ImageSourceListener imageSourceListener;

    public ImageSourceView(Context ctx, AppActivity activity) {
        super(ctx, activity);
        // Sizes are fixed in dp and turned into pixels once; at density 2 the view is 360 px wide,
        // rows are 96 px and the gap is 2 px.
        final float density = getDensity();
        this.viewWidth = Math.round(VIEW_WIDTH_DP * density);
        this.rowHeight = Math.round(ROW_HEIGHT_DP * density);
        this.gap = Math.round(GAP_DP * density);
        this.cameraButton = createButton(ctx, R.string.btn_img_src_camera, SOURCE_CAMERA);
        this.galleryButton = createButton(ctx, R.string.btn_img_src_gallery, SOURCE_GALLERY);
    }

    private ActionButton createButton(Context ctx, int stringResource, final int source) {
        TextView label = new TextView(ctx);
        label.setText(ctx.getResources().getString(stringResource));
        label.setTextSize(scaleValue(BUTTON_TEXT_SIZE));
        label.setTextColor(0xFFFFFFFF);
        label.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        final ActionButton b = new ActionButton(ctx, label);
        b.setBackgroundResource(R.drawable.std_2state_btn);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageSourceListener listener = getImageSourceListener();
                // Without a listener a tap does nothing; the listener is read through the
                // synchronized getter at tap time, so one set later is still used.
                if (listener != null) listener.onSourceChosen(source);
            }
        });
        addView(b);
        return b;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        // Each button sits below one gap; at density 2 the camera spans 2 to 98 and the gallery
        // 100 to 196, which is the measured height.
        cameraButton.layout(0, gap, width, gap + rowHeight);
        galleryButton.layout(0, 2 * gap + rowHeight, width, 2 * (gap + rowHeight));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Size OR mode gives the same spec as makeMeasureSpec while the size stays below the mode
        // bits.
        measureChild(cameraButton, viewWidth | MeasureSpec.AT_MOST, rowHeight | MeasureSpec.AT_MOST);
        measureChild(galleryButton, viewWidth | MeasureSpec.AT_MOST, rowHeight | MeasureSpec.AT_MOST);
        // The parent's specs are ignored; this height must stay equal to the bottom of the gallery
        // row in onLayout.
        setMeasuredDimension(viewWidth, 2 * (rowHeight + gap));
    }

    @Override
    protected String getLogTag() {
        return "ISRC";
    }

    public synchronized ImageSourceListener getImageSourceListener() {
        return imageSourceListener;
    }

    public synchronized void setImageSourceListener(ImageSourceListener listener) {
        this.imageSourceListener = listener;
    }

    /**
     * This view only ever sends SOURCE_CAMERA or SOURCE_GALLERY.
     */
    public interface ImageSourceListener {
        /** which: 1 camera, 2 gallery, -1 cancelled. **/
        void onSourceChosen(int which);
    }
}
