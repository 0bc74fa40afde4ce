/*
 * Hosts a set of editor panes stacked in one area above a bottom row of tabs, and shows only the
 * pane whose tab is selected. Subclasses call addPane once per pane with two tab icons. The tab
 * goes into a TabStrip inside a horizontally scrolling ScrollContainer, whose arrow buttons show
 * when tabs lie past either end, while the pane itself becomes a direct child of the chooser. The
 * lists panes and paneViews hold tabs and panes at matching indices, and selection, titles and
 * lookups reach a pane through its tab's index. Tapping a tab runs selectPane, which hides the old
 * pane, shows the new one and informs the OnPaneSelectListener; preview icons listen to the
 * editor's ChangeNotifier and redraw a colour, gradient or image fill over a checkerboard.
 */
package app.ui.chooser;

import app.AppServices;
import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.scene.ColorSpec;
import app.scene.ColorStop;
import app.scene.EditSession;
import app.scene.GradientModel;
import app.net.message.ColorSet;
import app.core.AppActivity;
import app.core.BaseLayout;
import app.path.smoothing.BitmapTinter;
import app.doodle.editor.ChangeNotifier;
import app.doodle.editor.DoodleEditor;
import app.image.filter.CachedImage;
import digital.homelife.powerdoodle.R;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.BaseFilterView;
import app.ui.toolbar.EditCodec;
import app.ui.widget.HScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * UI component to manage the various panes in the editor.
 */
@SuppressLint("DrawAllocation") public abstract class BasePaneChooser extends BaseFilterView
{
    /**
     * Callback run after the selection moves to a different pane; it receives the chooser rather
     * than the pane, so the receiver reads getSelectedPaneId or the title methods to learn which
     * pane is now shown.
     */
    public interface OnPaneSelectListener
    {
        void onPaneSelected( BasePaneChooser pane );
    }

    protected static final int MODE_DEFAULT = 1;
    protected static final int ARROW_WIDTH_DP = 18;
    /**
     * Tabs have a fixed size in dp; tabWidth and tabHeight hold the pixel values, and TabStrip
     * places tabs end to end at this width.
     */
    protected static final int TAB_WIDTH_DP = 56, TAB_HEIGHT_DP = 48;

    private static final int HIGHLIGHT_COLOR = 0xFF606060;
    private static final int BLACK = 0xFF000000;
    private static final int LINE_COLOR_LIGHT = 0xFF707070;
    private static final int BORDER_COLOR_DARK = 0xFF404040;
    private static final int SMALL_GAP_DP = 2, LARGE_GAP_DP = 48, MEDIUM_GAP_DP = 32;
    private static final int NO_OFFSET = 0;
    private static final float SQRT_2 = (float) Math.sqrt( 2 );

    protected static final int EDGE_PADDING_DP = 2;
    protected static final int BUTTON_PADDING_DP = 6;
    protected static final int SPACING_DP = 6;
    protected static final int TILE_SIZE_DP = 32;
    /**
     * The inner icon area leaves SPACING_DP inside the tile: 32 - 6 = 26 dp.
     */
    protected static final int BUTTON_SIZE_DP = TILE_SIZE_DP - SPACING_DP;
    protected static final int BORDER_WIDTH_DP = 4;

    /**
     * Public dp sizes of the chooser; the constructor turns each into pixels, and onMeasure uses
     * those as fixed sizes instead of the offered measure specs.
     */
    public static final int PANE_WIDTH_PORTRAIT_DP = 302;
    public static final int CHOOSER_HEIGHT_PORTRAIT_DP = 396;
    public static final int CHOOSER_WIDTH_LANDSCAPE_DP = 392;
    public static final int CHOOSER_MIN_HEIGHT_LANDSCAPE_DP = 266;
    public static final int CHOOSER_MAX_HEIGHT_LANDSCAPE_DP = 306;

    protected static final int ACCENT_COLOR_LIGHT = 0xFFFF9931;
    protected static final int ACCENT_COLOR = 0xFFFFFF00; // yellow
    /**
     * Kind codes accepted by createIconBitmap; ICON_KIND_7 has no case there and so yields a blank
     * icon.
     */
    protected static final int ICON_KIND_1 = 1, ICON_KIND_2 = 2, ICON_KIND_3 = 3, ICON_KIND_4 = 4, ICON_KIND_5 = 5, ICON_KIND_6 = 6, ICON_KIND_7 = 7, ICON_KIND_8 = 8;
    protected static final int BACKGROUND_COLOR = 0xFF404040;
    /**
     * Pixel versions of the dp sizes above, rounded from dp times density.
     */
    protected final int paneWidthPortrait, chooserHeightPortrait, chooserWidthLandscape, chooserMinHeightLandscape, chooserMaxHeightLandscape;

    /**
     * onLayout gives every pane paneWidthLandscape on a large landscape screen and
     * paneWidthDefault otherwise.
     */
    protected final int paneWidthDefault, paneWidthSelected, paneWidthLandscape;

    protected final int paneWidthCompact, paneWidthMedium;

    protected final int bottomMargin;
    protected final int iconSize, iconInnerSize, gapSmall;
    protected final int edgeMargin, selectedStrokeWidth;
    protected final int strokeWidthThin;
    protected final int hairline;
    protected final int tabWidth, tabHeight;
    /**
     * Always 0, because NO_OFFSET is 0 before scaling.
     */
    protected final int zeroOffset;

    // These do not change during execution.
    protected final Paint lightFillPaint, yellowFillPaint;
    /**
     * The yellow variants are chosen when createIconBitmap gets unlockd true and for the pressed
     * eye button; the light variants are chosen otherwise.
     */
    protected final Paint yellowStrokePaint, lightStrokePaint, yellowPatternPaint, lightPatternPaint, greyFillPaint, darkGreyFillPaint, lightThinStrokePaint, yellowThinStrokePaint;
    protected final Paint lightIconPaint, yellowIconPaint; // icon color
    protected final Paint fadeOutPaint, fadeInPaint;

    protected final int visibilityButtonSize;
    protected final int visibilityIconSize;
    private final TabStrip tabStrip;

    /**
     * The editor's change notifier; each preview icon registers with it and reads the current
     * colour specs from it.
     */
    protected final ChangeNotifier model;

    protected final OnPaneSelectListener listener;
    private final ScrollContainer scrollContainer;
    /**
     * Parallel lists: addPane appends a tab and its pane together, so index i of panes belongs to
     * index i of paneViews, and code finds a pane with indexOf on its tab.
     */
    private final List<PaneTab> panes = new ArrayList<PaneTab>();
    private final List<BasePane> paneViews = new ArrayList<BasePane>();
    /**
     * Null until the first addPane, which selects that pane; after that only selectPane changes
     * it.
     */
    private PaneTab selectedPane;
    /**
     * Non-null only while the eye button is enabled; onLayout then reserves one tab width at the
     * left of the tab row for it.
     */
    private VisibilityButton visibilityButton;

    /**
     * Scratch paints for createIconBitmap, which reconfigures them each time it draws.
     */
    private final Paint strokePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    private final Paint fillPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    /**
     * Shared with the nested buttons, which reset its colour and stroke width before each use;
     * shadowPaint and borderPath are borrowed by ArrowButton in the same way.
     */
    private final Paint borderPaint;
    private final RectF borderRect = new RectF();
    private final Path borderPath = new Path();
    private final Paint shadowPaint;

    private boolean visible;

    /**
     * Converts every dp size to pixels with the display density before creating the paints,
     * because the stroke paints take selectedStrokeWidth and strokeWidthThin and the edge
     * gradients take iconSize. At density 2, TAB_HEIGHT_DP 48 becomes 96 and
     * PANE_WIDTH_PORTRAIT_DP 302 becomes 604.
     */
    protected BasePaneChooser( Context context, DoodleEditor editor, OnPaneSelectListener paneListener )
    {
        super( context, editor.getActivity() );

        this.listener = paneListener;

        this.setBackgroundColor( BACKGROUND_COLOR );

        // Kept as model; preview icons created later register with it in their constructors.
        model = editor.getTaskListener();

        final float density = getDensity();

        paneWidthPortrait = Math.round( PANE_WIDTH_PORTRAIT_DP * density );
        chooserHeightPortrait = Math.round( CHOOSER_HEIGHT_PORTRAIT_DP * density );
        chooserWidthLandscape = Math.round( CHOOSER_WIDTH_LANDSCAPE_DP * density );
        chooserMinHeightLandscape = Math.round( CHOOSER_MIN_HEIGHT_LANDSCAPE_DP * density );
        chooserMaxHeightLandscape = Math.round( CHOOSER_MAX_HEIGHT_LANDSCAPE_DP * density );

        paneWidthDefault = Math.round( 290 * density );
        paneWidthSelected = Math.round( 340 * density );
        paneWidthLandscape = Math.round( 380 * density );

        paneWidthCompact = Math.round( 210 * density );
        paneWidthMedium = Math.round( 250 * density );

        gapSmall = Math.round( SMALL_GAP_DP * density );
        edgeMargin = Math.round( BUTTON_PADDING_DP * density );
        bottomMargin = Math.round( SPACING_DP * density );

        tabWidth = Math.round( TAB_WIDTH_DP * density );
        tabHeight = Math.round( TAB_HEIGHT_DP * density );
        // At least one device pixel on common densities: density 2.75 rounds to 3.
        hairline = Math.round( density );
        iconSize = Math.round( TILE_SIZE_DP * density );
        iconInnerSize = Math.round( BUTTON_SIZE_DP * density );
        selectedStrokeWidth = Math.round( BORDER_WIDTH_DP * density );

        visibilityButtonSize = Math.round( 48 * density );
        visibilityIconSize = Math.round( TILE_SIZE_DP * density );

        strokeWidthThin = Math.round( 2 * density );

        zeroOffset = Math.round( density * NO_OFFSET );

        lightFillPaint = this.createFillPaint( ACCENT_COLOR_LIGHT );
        yellowFillPaint = this.createFillPaint( ACCENT_COLOR );
        yellowStrokePaint = this.createStrokePaint( ACCENT_COLOR, selectedStrokeWidth );
        lightStrokePaint = this.createStrokePaint( ACCENT_COLOR_LIGHT, selectedStrokeWidth );
        yellowPatternPaint = this.createFillPaint( ACCENT_COLOR );
        lightPatternPaint = this.createFillPaint( ACCENT_COLOR_LIGHT );
        greyFillPaint = this.createFillPaint( 0xffc0c0c0 );
        darkGreyFillPaint = this.createFillPaint( 0xff909090 );
        lightThinStrokePaint = this.createStrokePaint( ACCENT_COLOR_LIGHT, strokeWidthThin );
        yellowThinStrokePaint = this.createStrokePaint( ACCENT_COLOR, strokeWidthThin );

        lightIconPaint = this.createFillPaint( ACCENT_COLOR_LIGHT );
        yellowIconPaint = this.createFillPaint( ACCENT_COLOR );

        // Passing false gives every palette colour alpha 0x80, so fadeOutPaint is the
        // half-transparent gradient and fadeInPaint keeps the palette's own alpha.
        fadeOutPaint = createEdgeGradientPaint( iconSize, false );
        fadeInPaint = createEdgeGradientPaint( iconSize, true );

        // The tab strip must exist before the ScrollContainer, which puts it inside its horizontal
        // scroll view.
        tabStrip = new TabStrip( context, this.activity );
        scrollContainer = new ScrollContainer( context, this.activity, tabStrip );
        this.addView( scrollContainer );

        // Starts 2 dp wide, but the nested buttons set its width to density before every drawing.
        borderPaint = createStrokePaint( BLACK, Math.round( 2 * density ) );

        shadowPaint = createFillPaint( BLACK );

        // ViewGroups skip onDraw by default; clearing the flag lets the chooser draw.
        this.setWillNotDraw( false );
    }

    /**
     * Builds a shader for a width by height box from a gradient model. Returns null when the model
     * is null, either size is not positive, or the mode is not 0, 1 or 2. Model coordinates are
     * fractions of the box, so offsetX 0.5 with width 64 puts the linear start at x = 32.
     */
    private Shader createGradientShader( GradientModel gradientModel, int width, int height )
    {
        Shader shader = null;
        if( gradientModel != null && width > 0 && height > 0 )
        {
            // Collect the gradient stops; type 2 stops are converted first
            List<ColorStop> stops;
            // Mode 2 draws radially like mode 1, but its stops go through EditCodec.mirrorStops
            // first.
            if( gradientModel.mode == 2 )
            {
                stops = EditCodec.mirrorStops( gradientModel.getPoints() );
            }
            else
            {
                stops = gradientModel.getPoints();
            }
            final int stopCount = stops.size();
            float stopPositions[] = new float[stopCount];
            int stopColors[] = new int[stopCount];
            // Each stop's weight becomes its position along the gradient, and its index field is
            // used directly as the ARGB colour.
            for( int i = 0; i < stopCount; i++ )
            {
                ColorStop stop = stops.get( i );
                stopPositions[i] = stop.weight;
                stopColors[i] = stop.index;
            }

            // Translate gradient model to Android shader
            switch( gradientModel.mode )
            {
            case 0: // linear
                shader = new LinearGradient( gradientModel.offsetX * width, gradientModel.offsetY * height,
                        gradientModel.offsetZ * width, gradientModel.tilt * height,
                        stopColors, stopPositions, Shader.TileMode.CLAMP );
                break;
            case 1:
            case 2: // radial
                // The radius is the box diagonal times drift: a 64 by 64 box has a diagonal of
                // about 90.5, so drift 0.5 gives a radius of about 45.
                float radius = (float) Math.sqrt( width * width + height * height ) * gradientModel.drift;
                shader = new RadialGradient( gradientModel.pan * width, gradientModel.speed * height,
                        radius, stopColors, stopPositions,
                        Shader.TileMode.CLAMP );
                break;
            default:
                break;
            }
        }
        return shader;
    }

    /**
     * Wraps the session's cached image in a clamped shader scaled to cover exactly width by
     * height. Returns null for a null session, a non-positive size, or when the image cache
     * returns nothing.
     */
    private Shader createBitmapShader( EditSession s, int width, int height )
    {
        Shader shader = null;
        if( s != null && width > 0 && height > 0 )
        {
            CachedImage cachedImage = AppServices.getImageCache().load( s, false );
            if( cachedImage == null )
            {
                return null;
            }
            Bitmap image = cachedImage.bitmap;

            // Set pattern scale
            shader = new BitmapShader( image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP );
            Matrix matrix = new Matrix();
            shader.getLocalMatrix( matrix );
            // setScale replaces the whole local matrix, so a 128 by 128 image in a 64 pixel box
            // gets scale 0.5 on both axes, whatever the matrix held before.
            matrix.setScale( (float) width / image.getWidth(), (float) height
                    / image.getHeight() );
            shader.setLocalMatrix( matrix );
        }
        return shader;
    }

    /**
     * Returns at once when the tab is already selected, so the listener fires only on a real
     * change. The old pane is deselected and hidden before the new one is shown. Both lookups go
     * through the tab's index in panes, so the tab must be one that addPane created.
     */
    private void selectPane( PaneTab pane )
    {
        if( pane != this.selectedPane )
        {
            View lastPane = this.selectedPane;
            if( lastPane != null )
            {
                lastPane.setSelected( false );
                BasePane lastBaseEditView = this.paneViews.get( this.panes.indexOf( this.selectedPane ) );
                lastBaseEditView.setPaneSelected( false );
                hideView( lastBaseEditView );
            }
            this.selectedPane = pane;
            pane.setSelected( true );
            BasePane currentBaseEditView = this.paneViews.get( this.panes.indexOf( pane ) );
            showView( currentBaseEditView );
            currentBaseEditView.setPaneSelected( true );
            // The listener runs after the new pane is shown and marked selected, so
            // getSelectedPaneId already reports the new id inside the callback.
            this.listener.onPaneSelected( this );
        }
    }

    /**
     * Scales only the alpha byte of an ARGB colour and leaves the RGB bits alone; alpha 1 returns
     * the colour unchanged. For 0xFF000000 with alpha 0.5, 255 * 0.5 = 127.5 rounds to 128, giving
     * 0x80000000. An alpha between 0 and 1 keeps the result within one byte.
     */
    private static final int applyAlpha( int color, float alpha )
    {
        if( alpha != 1.0f )
        {
            // The unsigned shift yields 0 to 255 even for opaque colours, whose top bit makes the
            // int negative.
            int a = color >>> 24;
            a = Math.round( a * alpha );
            return ( color & 0xFFFFFF ) | ( a << 24 );
        }
        else
        {
            return color;
        }
    }

    /**
     * GONE removes the view from drawing, touch handling and layout, so panes stacked at the same
     * rectangle by onLayout do not show through one another.
     */
    protected static void hideView( View view )
    {
        view.invalidate();
        view.setVisibility( View.GONE );
    }

    /**
     * Views that are already visible are skipped, so repeated calls do not trigger a relayout.
     */
    protected static void showView( View view )
    {
        if( view.getVisibility() != View.VISIBLE )
        {
            view.setVisibility( View.VISIBLE );
            view.invalidate();
            view.requestLayout();
        }
    }

    /**
     * Linear search by id; returns the index of the first tab with that id, or -1 when none
     * matches.
     */
    private int indexOfPane( int id )
    {
        final int paneCount = this.panes.size();
        for( int i = 0; i < paneCount; i++ )
        {
            if( this.panes.get( i ).paneId == id )
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Flips the subclass's visibility state through its two abstract methods, then redraws and
     * relayouts the chooser.
     */
    private void refreshVisibility()
    {
        setComponentVisible( !isComponentVisible() );
        invalidate();
        requestLayout();
    }

    /**
     * Appends a tab and its pane together and returns the id that the pane reported through
     * getPaneId. The first pane added becomes selected without calling the listener, and every
     * later pane starts hidden until it is chosen. Layout is requested from the tab strip up to
     * the chooser, because the strip's measured width grows by one tab for each pane.
     */
    protected int addPane( BasePane baseEditView, Bitmap normalIcon, Bitmap selectedIcon )
    {
        PaneTab button = new PaneTab( getContext(), activity, baseEditView.getPaneId(), normalIcon, selectedIcon );
        this.tabStrip.addView( button );
        this.addView( baseEditView );
        this.panes.add( button );
        this.paneViews.add( baseEditView );
        if( selectedPane == null )
        {
            selectedPane = button;
            button.setSelected( true );
            baseEditView.setPaneSelected( true );
        }
        else
        {
            hideView( baseEditView );
        }
        this.tabStrip.invalidate();
        this.tabStrip.requestLayout();
        this.scrollContainer.invalidate();
        this.scrollContainer.requestLayout();
        this.invalidate();
        this.requestLayout();
        return button.paneId;
    }

    /**
     * Stroke paint with round caps and joins, so thick lines have rounded ends and corners.
     */
    protected final Paint createStrokePaint( int color, int strokeWidth )
    {
        Paint result = new Paint( Paint.ANTI_ALIAS_FLAG );
        result.setStyle( Paint.Style.STROKE );
        result.setColor( color );
        result.setStrokeWidth( strokeWidth );
        result.setStrokeCap( Paint.Cap.ROUND );
        result.setStrokeJoin( Paint.Join.ROUND );
        return result;
    }

    /**
     * Builds a diagonal gradient from (0, 0) to (width, width) through the colours returned by
     * DoodleEditor.copyPalette, with evenly spaced stops: for five colours the step is 1/4, giving
     * 0, 0.25, 0.5, 0.75 and 1. The spacing divides by the count minus one, and LinearGradient
     * needs at least two colours, so the palette must hold two or more.
     */
    protected final Paint createEdgeGradientPaint( int width, boolean dim )
    {
        int[] paletteColors = DoodleEditor.copyPalette();
        final int paletteCount = paletteColors.length;
        if( !dim )
        {
            for( int i = paletteCount; --i >= 0; )
            {
                // Keeps the RGB bits and forces alpha to 0x80, so 0xFF336699 becomes 0x80336699.
                paletteColors[i] = 0x80000000 | ( paletteColors[i] & 0xFFFFFF );
            }
        }
        float[] stops = new float[paletteCount];
        float stopStep = 1f / ( paletteCount - 1 );
        float stop = 0;
        // The stop position adds up the float step, so the last stop can land a little away from
        // exactly 1.
        for( int i = 0; i < paletteCount; i++, stop += stopStep )
        {
            stops[i] = stop;
        }

        Paint result = new Paint( Paint.ANTI_ALIAS_FLAG );
        result.setStyle( Paint.Style.FILL );
        result.setColor( 0xFFFFFFFF );
        result.setShader( new LinearGradient( 0, 0, width, width, paletteColors, stops, Shader.TileMode.CLAMP ) );
        return result;
    }

    /**
     * Draws a tab icon of the given kind into a new iconSize square, centred on an inner
     * iconInnerSize area. Kinds 4, 6 and 8 return a tinted drawable or font icon from BitmapTinter
     * instead of the drawn bitmap, and any kind without a case returns the blank bitmap. At
     * density 2 the size is 64, the inner size 52 and the centring offset (64 - 52) / 2 = 6.
     */
    protected Bitmap createIconBitmap( int kind, boolean unlockd )
    {
        final float density = getDensity();
        final int size = this.iconSize;
        final int innerSize = this.iconInnerSize;
        final int offset = ( size - innerSize ) >>> 1;
        final Bitmap icon = Bitmap.createBitmap( size, size, Bitmap.Config.ARGB_8888 );
        final Canvas c = new Canvas( icon );
        c.translate( offset, offset );
        // unlockd picks the yellow accent paints; otherwise the lighter accent is used.
        final Paint patternPaint = unlockd ? this.yellowPatternPaint : this.lightPatternPaint;
        final Paint strokePaint = unlockd ? this.yellowStrokePaint : this.lightStrokePaint;
        switch( kind )
        {
        case ICON_KIND_1:
        {
            // Copies the chosen accent stroke paint into the scratch strokePaint and switches the
            // copy to fill, so the shared accent paints stay unchanged.
            Paint iconPaint = this.strokePaint;
            iconPaint.set( strokePaint );
            iconPaint.setStyle( Paint.Style.FILL );
            final float dim = innerSize;
            final float gap = dim / 6;
            final float small = dim / 12;
            final float mid = dim / 2;
            // After the 45 degree turn, three circles grow along the diagonal; with an inner size
            // of 52 their centres are at x 4.3, 17.3 and 39 and their radii are 4.3, 8.7 and 13.
            c.rotate( 45, mid, mid );
            c.drawCircle( small, mid, small, iconPaint );
            c.drawCircle( dim / 3, mid, gap, iconPaint );
            c.drawCircle( gap * 4.5f, mid, gap * 1.5f, iconPaint );
            break;
        }
        case ICON_KIND_2:
        {
            Paint iconPaint = this.fillPaint;
            iconPaint.setStyle( Paint.Style.FILL );
            // A two by two grid of squares with a 2 dp gap; at density 2 the gap is 4 and each
            // tile is (52 - 4) / 2 = 24 wide, and the right and bottom tiles end exactly at the
            // inner size.
            final float gap = 2 * density;
            final float tile = ( innerSize - gap ) / 2;
            float x1 = 0;
            float y1 = 0;
            float x2 = x1 + tile;
            float y2 = y1 + tile;
            iconPaint.setColor( 0xFFFF0000 );
            c.drawRect( x1, y1, x2, y2, iconPaint );
            iconPaint.setColor( 0xFF0000FF );
            x1 = gap + tile;
            x2 = innerSize;
            c.drawRect( x1, y1, x2, y2, iconPaint );
            iconPaint.setColor( 0xFFFFFF00 );
            x1 = 0;
            x2 = x1 + tile;
            y1 = gap + tile;
            y2 = innerSize;
            c.drawRect( x1, y1, x2, y2, iconPaint );
            iconPaint.setColor( 0xFF00FF00 );
            x1 = gap + tile;
            x2 = innerSize;
            c.drawRect( x1, y1, x2, y2, iconPaint );
            break;
        }
        case ICON_KIND_3:
            // Fills the inner square with the gradient that keeps the palette's own alpha.
            c.drawRect( 0, 0, innerSize, innerSize, this.fadeInPaint );
            break;
        case ICON_KIND_4:
            return BitmapTinter
                    .colorizeDrawable( this.getResources().getDrawable( R.drawable.ic_action_settings ),
                            unlockd ? ACCENT_COLOR : ACCENT_COLOR_LIGHT );
        case ICON_KIND_5:
        {
            // pattern icon
            final float fileIconGap = 2 * density;
            // A three by three grid with two 2 dp gaps across; at density 2 each tile is (52 - 8)
            // / 3, about 14.7 pixels.
            final float tile = ( innerSize - 2 * fileIconGap ) / 3;
            float x1 = 0;
            float y1 = 0;
            float x2, y2;
            for( int row = 0; row < 3; row++ )
            {
                x1 = 0;
                for( int col = 0; col < 3; col++ )
                {
                    x2 = x1 + tile;
                    y2 = y1 + tile;
                    c.drawRect( x1, y1, x2, y2, patternPaint );
                    x1 += tile + fileIconGap;
                }
                y1 += tile + fileIconGap;
            }
            break;
        }
        case ICON_KIND_6:
            return BitmapTinter
                    .colorizeDrawable( this.getResources().getDrawable( R.drawable.ic_action_picture ),
                            unlockd ? ACCENT_COLOR : ACCENT_COLOR_LIGHT );
        case ICON_KIND_8:
            return BitmapTinter
                    .colorizeDrawable( AppServices.getFontManager()
                            .getFontRegistry()
                            .getIcon( "fa-filter" ),
                            unlockd ? ACCENT_COLOR : ACCENT_COLOR_LIGHT );
        }
        return icon;
    }

    @Override
    public void recycle()
    {
        // Forwards to every pane in the order they were added.
        for( BasePane baseEditView : this.paneViews )
        {
            baseEditView.recycle();
        }
    }

    /**
     * Builds four right triangles, one in each corner of a size square, each with legs half the
     * size along the two edges meeting at that corner. For size 20 the top-left triangle is (0,0),
     * (0,10), (10,0). The uncovered centre is exactly the diamond that createTrianglePath traces.
     */
    protected Path createCornerPath( int size )
    {
        final int half = size / 2;
        Path result = new Path();
        float[] pt = new float[]{ 0, 0 };
        result.moveTo( pt[0], pt[1] );
        pt = new float[]{ 0, half };
        result.lineTo( pt[0], pt[1] );
        pt = new float[]{ half, 0 };
        result.lineTo( pt[0], pt[1] );
        result.close();
        pt = new float[]{ half, 0 };
        result.moveTo( pt[0], pt[1] );
        pt = new float[]{ size, 0 };
        result.lineTo( pt[0], pt[1] );
        pt = new float[]{ size, half };
        result.lineTo( pt[0], pt[1] );
        result.close();
        pt = new float[]{ size, half };
        result.moveTo( pt[0], pt[1] );
        pt = new float[]{ size, size };
        result.lineTo( pt[0], pt[1] );
        pt = new float[]{ half, size };
        result.lineTo( pt[0], pt[1] );
        result.close();
        pt = new float[]{ half, size };
        result.moveTo( pt[0], pt[1] );
        pt = new float[]{ 0, size };
        result.lineTo( pt[0], pt[1] );
        pt = new float[]{ 0, half };
        result.lineTo( pt[0], pt[1] );
        result.close();
        return result;
    }

    @Override
    public void onResume()
    {
        // Each pane gets onResume before the chooser redraws.
        for( BasePane v : this.paneViews )
        {
            v.onResume();
        }
        this.invalidate();
    }

    protected final Paint createFillPaint( int color )
    {
        Paint result = new Paint( Paint.ANTI_ALIAS_FLAG );
        result.setStyle( Paint.Style.FILL );
        result.setColor( color );
        return result;
    }

    /**
     * @return chooser type and property name for the title
     */
    public String getChooserFullTitle()
    {
        // With no pane selected the property part is empty, so the result ends with the separator,
        // as in "Type : ".
        return this.getChooserTypeForTitle() + " : " + this.getPropNameForTitle();
    }

    public int getChooserHeightPortrait()
    {
        return chooserHeightPortrait;
    }

    public int getChooserMaxHeightLandscape()
    {
        return chooserMaxHeightLandscape;
    }

    public int getChooserMinHeightLandscape()
    {
        return chooserMinHeightLandscape;
    }

    public abstract String getChooserTypeForTitle();

    public int getChooserWidthLandscape()
    {
        return chooserWidthLandscape;
    }

    public int getChooserWidthPortrait()
    {
        return paneWidthPortrait;
    }

    /**
     * @return property name of the selected pane, or an empty string
     */
    public String getPropNameForTitle()
    {
        String name = "";
        if( this.selectedPane != null )
        {
            // The tab's index in panes picks the matching entry in paneViews.
            final int selectedIndex = this.panes.indexOf( this.selectedPane );
            name = this.paneViews.get( selectedIndex ).getPropNameForTitle();
        }
        return name;
    }

    public int getSelectedPaneId()
    {
        // Returns -1 before any pane has been added, the same value indexOfPane uses for not
        // found.
        return this.selectedPane == null ? -1 : this.selectedPane.paneId;
    }

    /**
     * Traces a diamond through the midpoints of the square's four sides; for size 20 the points
     * are (0,10), (10,0), (20,10) and (10,20).
     */
    protected Path createTrianglePath( int size )
    {
        final int half = size / 2;
        Path result = new Path();
        result.moveTo( 0, half );
        result.lineTo( half, 0 );
        result.lineTo( size, half );
        result.lineTo( half, size );
        result.close();
        return result;
    }

    /**
     * Places every pane at the same rectangle from the top, so panes overlap and only the visible
     * one shows; each pane gets the full height minus the tab row and the bottom margin. The tab
     * row sits bottomMargin above the bottom edge. At density 2 with height 792, panes are 684
     * tall and the tab row spans y 684 to 780.
     */
    @Override
    protected void onLayout( boolean areNewDimensions, int left, int top, int right, int bottom )
    {
        final int width = right - left;
        final int height = bottom - top;
        int paneHeight = height - tabHeight - bottomMargin;
        int paneLeft = edgeMargin;
        int paneTop = 0;

        // Same large-landscape test as onMeasure. With the 6 dp edgeMargin, a landscape pane ends
        // at 386 dp inside the 392 dp chooser, and a portrait pane ends at 296 of 302.
        boolean wide = AppServices.isLargeScreen()
                && AppServices.isLandscape();

        for( BasePane baseEditView : this.paneViews )
        {
            // Pane width comes from the fixed constants, not from the width given to the chooser.
            int paneRight = paneLeft
                    + ( wide ? paneWidthLandscape : paneWidthDefault );
            int paneBottom = paneTop + paneHeight;
            baseEditView.layout( paneLeft, paneTop, paneRight, paneBottom );
        }
        // When the eye button is present it takes the first tabWidth of the tab row, and the
        // scroll container fills the rest up to edgeMargin from the right edge.
        int left1 = edgeMargin, top1 = height - bottomMargin - tabHeight, right1 = 0, bottom1 = height - bottomMargin;
        if( this.visibilityButton != null )
        {
            right1 = left1 + tabWidth;
            visibilityButton.layout( left1, top1, right1, bottom1 );
            left1 = right1;
            right1 = width - edgeMargin;
        }
        else
        {
            right1 = width - edgeMargin;
        }
        this.scrollContainer.layout( left1, top1, right1, bottom1 );
    }

    /**
     * Ignores the offered width and uses fixed sizes. On a large landscape screen the width is
     * chooserWidthLandscape, and the height is the available height clamped between the landscape
     * minimum and maximum. Otherwise the portrait width and height are used. At density 2 the
     * landscape range is 532 to 612, so an available 700 gives 612 and 400 gives 532.
     */
    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        View.MeasureSpec.getSize( widthMeasureSpec );
        final int availableHeight = View.MeasureSpec.getSize( heightMeasureSpec );
        this.measureChild( this.scrollContainer, widthMeasureSpec, heightMeasureSpec );
        final int width, height;
        if( AppServices.isLargeScreen()
                && AppServices.isLandscape() )
        {
            width = chooserWidthLandscape;
            height = Math.max( this.chooserMinHeightLandscape, Math.min( this.chooserMaxHeightLandscape, availableHeight ) );
        }
        else
        {
            width = paneWidthPortrait;
            height = this.chooserHeightPortrait;
        }

        final int paneHeight = height - tabHeight - bottomMargin;
        // OR-ing the AT_MOST mode bits with a pixel size forms the same spec as
        // View.MeasureSpec.makeMeasureSpec for sizes that fit the size bits; it limits each pane
        // to the chooser width and the pane height.
        final int childWidthSpec = View.MeasureSpec.AT_MOST | width;
        final int childHeightSpec = View.MeasureSpec.AT_MOST | paneHeight;
        for( BasePane view : this.paneViews )
        {
            this.measureChild( view, childWidthSpec, childHeightSpec );
        }
        this.setMeasuredDimension( width, height );
    }

    /**
     * Gets currently selected color profile, falling back to default if no
     * profile has been selected.
     * 
     * @return currently selected color profile, or default if not selected
     */
    protected ColorSet getCurrentProfile()
    {
        ColorSet cp = AppServices.getSelectedProfile();
        if( cp == null )
            cp = AppServices.getDefaultProfile();
        return cp;
    }

    public abstract boolean isComponentVisible();

    /**
     * Adds or removes the eye button. Asking for the state it is already in returns at once,
     * without a redraw or relayout.
     */
    protected void setComponentVisibilityButtonEnabled( boolean enable )
    {
        if( enable )
        {
            if( this.visibilityButton != null )
            {
                return;
            }
            this.visibilityButton = new VisibilityButton( this.getContext(), this.activity );
            this.addView( this.visibilityButton );
        }
        else
        {
            if( this.visibilityButton == null )
            {
                return;
            }
            this.removeView( this.visibilityButton );
            this.visibilityButton = null;
        }
        this.invalidate();
        this.requestLayout();
    }

    public abstract void setComponentVisible( boolean visible );

    public void setSelectedPane( int paneId )
    {
        // An id that matches no tab is ignored. Choosing the tab that is already selected changes
        // nothing and does not call the listener.
        final int index = this.indexOfPane( paneId );
        if( index >= 0 )
        {
            this.selectPane( this.panes.get( index ) );
        }
    }

    public abstract void refreshState();

    /**
     * Base for the small icons that preview a color setting over a
     * checkerboard.
     */
    private abstract class PaneIconBase extends BaseButton implements ChangeNotifier.EditorListener
    {
        private static final int DARK_CHECKER_COLOR = 0xff666666, LIGHT_CHECKER_COLOR = 0xff999999;
        private static final int CHECKER_SIZE_DP = 6;
        /**
         * Multiplies density to give the outline width used by StrokePaneIcon: 4 pixels at density
         * 2.
         */
        protected static final int PATTERN_SCALE = 2;

        final Paint fillPaint, strokePaint;
        /**
         * Used as a pixel size for the checkerboard area, the shaders and the subclasses' paths,
         * and onDraw centres that square in the view.
         */
        final int paneIndex;
        final Shader checkerShader;
        /**
         * Rebuilt by setPaneModel from the current spec; null means a plain paint with no shader,
         * as for kind 2.
         */
        Shader patternShader;
        ColorSpec paneModel;

        /**
         * Registers the icon with the editor notifier as its last step, so later changes arrive in
         * onChange. Until the first relevant change the icon has no model and draws only the
         * checkerboard.
         */
        PaneIconBase( Context context, AppActivity doodle, int paneIndex )
        {
            super( context, doodle );
            final float density = this.getDensity();
            this.paneIndex = paneIndex;

            this.strokePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
            this.strokePaint.setStyle( Paint.Style.STROKE );
            this.strokePaint.setStrokeWidth( density * PATTERN_SCALE );
            this.fillPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
            this.fillPaint.setStyle( Paint.Style.FILL );
            this.strokePaint.setColor( Color.BLACK );
            this.fillPaint.setColor( Color.BLACK );

            // Create a shader for the checkerboard pattern that may show
            // through when alpha
            // is less than 100%
            final int checkerSize = Math.round( CHECKER_SIZE_DP * density );
            // The bitmap holds only two by two cells, and REPEAT tiling turns it into an endless
            // checkerboard; at density 2 the cells are 12 pixels and the bitmap is 24 square.
            final int checkerWidth = checkerSize * 2;
            Bitmap checkerImage = Bitmap.createBitmap( checkerWidth, checkerWidth,
                    Bitmap.Config.ARGB_8888 );
            Canvas checkerCanvas = new Canvas( checkerImage );
            Paint checkerPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
            checkerPaint.setStyle( Paint.Style.FILL );
            // The loops run up to paneIndex, but cells beyond the bitmap's edge fall outside its
            // canvas and are not kept.
            this.drawCheckerboard( checkerCanvas, checkerPaint, paneIndex, checkerSize );
            this.checkerShader = new BitmapShader( checkerImage, Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT );

            BasePaneChooser.this.model.addListener( this );
        }

        @Override
        public abstract void onChange( ChangeNotifier notifier, Object edit, int type );

        /**
         * Stores the spec and rebuilds patternShader for it. Kind 2 clears the shader, kind 3
         * builds a gradient shader, and kind 5 builds an image shader, each for a paneIndex
         * square. A null spec also clears the shader. Any other kind stores the spec but returns
         * before touching patternShader, so the previous shader stays.
         */
        void setPaneModel( ColorSpec model )
        {
            final int paneSize = this.paneIndex;
            this.paneModel = model;
            Shader patternShader = null;
            if( model != null )
            {
                switch( model.getKind() )
                {
                case 2:
                    break;
                case 3:
                {
                    GradientModel gm = model.getGradient();
                    patternShader = BasePaneChooser.this.createGradientShader( gm, paneSize, paneSize );
                }
                    break;
                case 5:
                {
                    EditSession s = model.getSession();
                    patternShader = BasePaneChooser.this.createBitmapShader( s, paneSize, paneSize );
                    break;
                }
                default:
                    // other types keep the current shader
                    return;
                }
            }
            this.patternShader = patternShader;
        }

        /**
         * Draws checkerboard image for the icon to show through semi-
         * transparent pixels.
         */
        private void drawCheckerboard( Canvas canvas, Paint fillPaint, int size, int checkerSize )
        {
            // A cell's colour depends on whether its row and column parities match: the cell at
            // (0, 0) is light, and its neighbours at (checkerSize, 0) and (0, checkerSize) are
            // dark.
            int color, rowNumber = 0;
            int columnNumber;
            for( int x = 0; x < size; x += checkerSize )
            {
                columnNumber = 0;
                for( int y = 0; y < size; y += checkerSize )
                {
                    color = ( rowNumber & 0x01 ) == ( columnNumber & 0x01 ) ? LIGHT_CHECKER_COLOR
                            : DARK_CHECKER_COLOR;
                    fillPaint.setColor( color );
                    canvas.drawRect( x, y, x + checkerSize, y + checkerSize, fillPaint );
                    columnNumber++;
                }
                rowNumber++;
            }
        }
    }

    /**
     * Previews the notifier's spec 2 inside the four corner triangles from createCornerPath.
     */
    protected class BitmapPaneIcon extends PaneIconBase
    {
        final Path iconPath;

        BitmapPaneIcon( Context context, AppActivity doodle, int paneIndex )
        {
            super( context, doodle, paneIndex );
            this.iconPath = BasePaneChooser.this.createCornerPath( paneIndex );
        }

        @Override
        public void onChange( ChangeNotifier notifier, Object edit, int type )
        {
            // Only event types 0, 1 and 10 refresh this icon; every other type leaves it as it is.
            switch( type )
            {
            case 0:
            case 1:
            case 10:
                this.setPaneModel( BasePaneChooser.this.model
                        .getSpec( 2 ) );
                this.invalidate();
                break;
            }
        }

        @Override
        protected String getLogTag()
        {
            return "PCBI";
        }

        /**
         * Centres the paneIndex square in the view, so a 96 pixel view with a 64 pixel square
         * shifts by 16. It then paints the checkerboard through the path and draws the chosen fill
         * over it.
         */
        @Override
        protected void onDraw( Canvas canvas )
        {
            final int width = this.getWidth();
            final int height = this.getHeight();
            ColorSpec paneModel = this.paneModel;
            final int paneSize = this.paneIndex;
            int fillColor = Color.BLACK;
            final Paint fillPaint = this.fillPaint;

            canvas.save();
            canvas.translate( ( width - paneSize ) >> 1, ( height - paneSize ) >> 1 );

            // Draw the checkerboard pattern (behind the fill to show effect of
            // transparency)
            fillPaint.setShader( this.checkerShader );
            // With a shader set the paint's RGB is ignored, but black's full alpha keeps the
            // checkerboard opaque.
            fillPaint.setColor( Color.BLACK );
            canvas.drawPath( iconPath, fillPaint );
            // Cleared here so that kind 2 draws a plain colour and any kind without a case draws
            // plain black.
            fillPaint.setShader( null );

            // Draw the chosen color; other types draw plain black.
            if( paneModel != null )
            {
                switch( paneModel.getKind() )
                {
                case 3:
                {
                    GradientModel gm = paneModel.getGradient();
                    fillPaint.setShader( this.patternShader );
                    // For a shader fill only the paint's alpha counts, so scale becomes the
                    // gradient's opacity: scale 0.5 paints it at alpha 128. If patternShader is
                    // null, the path is painted black at that alpha.
                    fillColor = applyAlpha( Color.BLACK, gm.scale );
                    fillPaint.setColor( fillColor );
                }
                    break;
                case 2:
                {
                    // Kind 2 holds a plain ARGB colour, and its own alpha lets the checkerboard
                    // show through.
                    fillColor = paneModel.getInteger();
                    fillPaint.setColor( fillColor );
                    break;
                }
                case 5:
                {
                    EditSession s = paneModel.getSession();
                    fillPaint.setShader( this.patternShader );
                    fillColor = applyAlpha( Color.BLACK, s.scale );
                    fillPaint.setColor( fillColor );
                    break;
                }
                default:
                    break;
                }
                canvas.drawPath( iconPath, fillPaint );
            }

            canvas.restore();
        }
    }

    /**
     * Previews the notifier's spec 1 inside the diamond from createTrianglePath.
     */
    protected class FillPaneIcon extends PaneIconBase
    {

        final Path iconPath;

        FillPaneIcon( Context context, AppActivity doodle, int paneIndex )
        {
            super( context, doodle, paneIndex );
            this.iconPath = BasePaneChooser.this.createTrianglePath( paneIndex );
        }

        @Override
        public void onChange( ChangeNotifier notifier, Object edit, int type )
        {
            // Refreshes only for event types 0, 3, 12, 6 and 7.
            switch( type )
            {
            case 0:
            case 3:
            case 12:
            case 6:
            case 7:
                this.setPaneModel( BasePaneChooser.this.model
                        .getSpec( 1 ) );
                this.invalidate();
                break;
            }
        }

        @Override
        protected String getLogTag()
        {
            return "PCFI";
        }

        /**
         * Same steps as BitmapPaneIcon.onDraw, drawn through the diamond path.
         */
        @Override
        protected void onDraw( Canvas canvas )
        {
            final int width = this.getWidth();
            final int height = this.getHeight();
            ColorSpec paneModel = this.paneModel;
            final int paneSize = this.paneIndex;
            final Paint fillPaint = this.fillPaint;

            canvas.save();
            canvas.translate( ( width - paneSize ) >> 1, ( height - paneSize ) >> 1 );

            // Draw the checkerboard pattern (behind the fill to show effect of
            // transparency)
            fillPaint.setShader( this.checkerShader );
            fillPaint.setColor( Color.BLACK );
            canvas.drawPath( iconPath, fillPaint );
            fillPaint.setShader( null );

            // Draw the chosen color; other types draw plain black.
            if( paneModel != null )
            {
                float fillAlpha;
                int fillColor;
                switch( paneModel.getKind() )
                {
                case 3:
                {
                    GradientModel gm = paneModel.getGradient();
                    fillPaint.setShader( this.patternShader );
                    fillColor = applyAlpha( Color.BLACK, gm.scale );
                    fillPaint.setColor( fillColor );
                }
                    break;
                case 2:
                {
                    fillColor = paneModel.getInteger();
                    fillPaint.setColor( fillColor );
                    break;
                }
                case 5:
                {
                    EditSession s = paneModel.getSession();
                    fillPaint.setShader( this.patternShader );
                    // The session's scale becomes the image shader's opacity, as in the gradient
                    // case.
                    fillAlpha = s.scale;
                    fillColor = applyAlpha( Color.BLACK, fillAlpha );
                    fillPaint.setColor( fillColor );
                    break;
                }
                default:
                    break;
                }
                canvas.drawPath( iconPath, fillPaint );
            }

            canvas.restore();
        }
    }

    /**
     * Previews the notifier's spec 0 as the outline of the diamond, drawn with strokePaint at
     * density times PATTERN_SCALE.
     */
    protected class StrokePaneIcon extends PaneIconBase
    {
        final Path iconPath;

        StrokePaneIcon( Context context, AppActivity doodle, int paneIndex )
        {
            super( context, doodle, paneIndex );
            this.iconPath = BasePaneChooser.this.createTrianglePath( paneIndex );
        }

        @Override
        public void onChange( ChangeNotifier notifier, Object edit, int type )
        {
            // Refreshes only for event types 0, 2, 11, 4, 5, 6 and 7.
            switch( type )
            {
            case 0:
            case 2:
            case 11:
            case 4:
            case 5:
            case 6:
            case 7:
                this.setPaneModel( BasePaneChooser.this.model
                        .getSpec( 0 ) );
                this.invalidate();
                break;
            }
        }

        @Override
        protected String getLogTag()
        {
            return "PCSI";
        }

        @Override
        protected void onDraw( Canvas canvas )
        {
            final int width = this.getWidth();
            final int height = this.getHeight();
            ColorSpec paneModel = this.paneModel;
            final int paneSize = this.paneIndex;
            final Paint strokePaint = this.strokePaint;

            canvas.save();
            canvas.translate( ( width - paneSize ) >> 1, ( height - paneSize ) >> 1 );

            // Draw the checkerboard pattern (behind the fill to show effect of
            // transparency)
            strokePaint.setShader( this.checkerShader );
            strokePaint.setColor( Color.BLACK );
            canvas.drawPath( iconPath, strokePaint );
            strokePaint.setShader( null );

            // Draw the chosen color; other types draw plain black.
            if( paneModel != null )
            {
                float fillAlpha;
                int fillColor;
                switch( paneModel.getKind() )
                {
                case 3:
                {
                    GradientModel gm = paneModel.getGradient();
                    strokePaint.setShader( this.patternShader );
                    fillColor = applyAlpha( Color.BLACK, gm.scale );
                    strokePaint.setColor( fillColor );
                }
                    break;
                case 2:
                {
                    fillColor = paneModel.getInteger();
                    strokePaint.setColor( fillColor );
                    break;
                }
                case 5:
                {
                    EditSession s = paneModel.getSession();
                    strokePaint.setShader( this.patternShader );
                    fillAlpha = s.scale;
                    fillColor = applyAlpha( Color.BLACK, fillAlpha );
                    strokePaint.setColor( fillColor );
                    break;
                }
                default:
                    break;
                }
                // Draws only the outline, so a gradient or image appears as a band along the
                // diamond's edges.
                canvas.drawPath( iconPath, strokePaint );
            }

            canvas.restore();
        }
    }

    /**
     * Wraps the tab strip in a horizontal scroll view with arrow buttons laid over both ends;
     * onScrolled shows each arrow only while tabs are hidden past that end.
     */
    private class ScrollContainer extends BaseFilterView implements HScrollView.HScrollListener
    {
        private static final int LEFT_DIRECTION = 0, RIGHT_DIRECTION = 1;
        private static final int ARROW_INSET_DP = 8;
        private static final int ARROW_HEIGHT_DP = 16;
        /**
         * The hidden width, 9 dp, that must be exceeded before an arrow appears.
         */
        private static final int EDGE_THRESHOLD_DP = 9;

        private final HScrollView scrollView;
        private final ArrowButton leftArrow;
        private final ArrowButton rightArrow;
        private final int edgeThreshold;
        /**
         * Set at the first layout with a non-zero width, which is when the arrows get their
         * initial state.
         */
        private boolean laidOut;

        ScrollContainer( Context context, AppActivity doodle, final TabStrip tabStrip )
        {
            super( context, doodle );
            this.setWillNotDraw( false );
            this.edgeThreshold = Math.round( this.getDensity() * EDGE_THRESHOLD_DP );
            this.scrollView = new HScrollView( context );
            this.scrollView.setScrollListener( this );
            this.scrollView.setOverScrollMode( View.OVER_SCROLL_NEVER );
            this.scrollView.setHorizontalScrollBarEnabled( false );
            this.scrollView.setHorizontalFadingEdgeEnabled( false );
            this.addView( this.scrollView );
            // The tab strip becomes the scroll view's content, and onScrolled compares against its
            // width.
            this.scrollView.addView( tabStrip );
            this.leftArrow = new ArrowButton( context, doodle, LEFT_DIRECTION );
            this.addView( this.leftArrow );
            this.rightArrow = new ArrowButton( context, doodle, RIGHT_DIRECTION );
            this.addView( this.rightArrow );
            // Animates changes among the children over 200 ms, and appearing animations start
            // without delay.
            LayoutTransition transition = new LayoutTransition();
            transition.setDuration( 200 );
            transition.setStartDelay( LayoutTransition.APPEARING, 0 );
            this.setLayoutTransition( transition );
        }

        /**
         * l is the horizontal scroll offset. The left arrow shows once more than edgeThreshold has
         * been scrolled past, and the right arrow shows while the strip extends past the right
         * edge by more than edgeThreshold. At density 2 (threshold 18), a 560 wide strip in a 400
         * wide container shows only the right arrow at l 0 (560 > 418), and only the left arrow at
         * l 150 (410 is not above 418).
         */
        @Override
        public void onScrolled( HScrollView scrollView, int l, int t, int oldl, int oldt )
        {
            final int myWidth = this.getWidth();
            final int childWidth = BasePaneChooser.this.tabStrip.getWidth();
            // Skipped while either width is still zero, before the first layout or with no tabs.
            if( myWidth > 0 && childWidth > 0 )
            {
                this.leftArrow.setArrowVisible( l > this.edgeThreshold );
                this.rightArrow.setArrowVisible( childWidth - l > myWidth + this.edgeThreshold );
            }
        }

        /**
         * Resets the scroll to the first tab and requests layout, since a configuration change can
         * alter the container's size and with it the arrows' state.
         */
        @Override
        protected void onConfigurationChanged( Configuration newConfig )
        {
            super.onConfigurationChanged( newConfig );
            this.scrollView.scrollTo( 0, 0 );
            this.requestLayout();
        }

        /**
         * The scroll view fills the container, and each arrow is ARROW_WIDTH_DP wide at its end,
         * 36 pixels at density 2. The arrows draw on top because they were added after the scroll
         * view.
         */
        @Override
        protected void onLayout( boolean areNewDimensions, int left, int top, int right, int bottom )
        {
            final int height = bottom - top;
            final int width = right - left;
            final HScrollView scrollView = this.scrollView;
            scrollView.layout( 0, 0, width, height );
            final ArrowButton leftArrow = this.leftArrow;
            final ArrowButton rightArrow = this.rightArrow;
            final int arrowSize = Math.round( this.getDensity() * ARROW_WIDTH_DP );
            leftArrow.layout( 0, 0, arrowSize, height );
            rightArrow.layout( width - arrowSize, 0, width, height );
            // Calls onScrolled once with offset 0 at the first layout with a real width, so the
            // arrows are set before any scrolling.
            if( !laidOut && width > 0 )
            {
                laidOut = true;
                onScrolled( scrollView, 0, 0, 0, 0 );
            }
        }

        @Override
        protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
        {
            // Measures the scroll view, and with it the tab strip, before the base measurement.
            this.measureChild( this.scrollView, widthMeasureSpec, heightMeasureSpec );
            super.onMeasure( widthMeasureSpec, heightMeasureSpec );
        }

        @Override
        protected String getLogTag()
        {
            return "TS";
        }

        /**
         * Image buttons located at the left and right ends of the scroller to
         * show the ability to scroll horizontally.
         */
        private class ArrowButton extends BaseButton
        {
            /**
             * LEFT_DIRECTION or RIGHT_DIRECTION; decides which way the triangle points.
             */
            private final int direction;

            ArrowButton( Context context, AppActivity doodle, int direction )
            {
                super( context, doodle );
                this.direction = direction;
                // The same vertical grey gradient background as the tabs and the eye button.
                this.setBackgroundDrawable( new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{ 0xFF585858, 0xFF3A3A3A } ) );
            }

            @Override
            protected String getLogTag()
            {
                return "OI";
            }

            void setArrowVisible( boolean visible )
            {
                if( visible )
                {
                    BaseLayout.show( this );
                }
                else
                {
                    BaseLayout.hide( this );
                }
            }

            /**
             * Draws a bevel of two light lines on the top and left and two dark lines on the
             * bottom and right, each density thick, then a grey triangle centred in the button. At
             * density 2 in a 36 pixel wide button, the triangle is 16 wide and 32 tall, and its
             * box starts at x 10.
             */
            @Override
            protected void onDraw( Canvas canvas )
            {
                final float myWidth = this.getWidth();
                final float myHeight = this.getHeight();
                final float density = this.getDensity();
                final float arrowWidth = Math.round( ARROW_INSET_DP * density );
                final float arrowHeight = Math.round( ARROW_HEIGHT_DP * density );

                // Bevelled border: light top and left, dark bottom and right.
                Paint borderPaint = BasePaneChooser.this.borderPaint;
                // Borrows the chooser's shared paints and path; the stroke width, colours and path
                // are reset on every draw, so earlier values do not matter.
                Paint bgPaint = BasePaneChooser.this.shadowPaint;
                borderPaint.setStrokeWidth( density );
                borderPaint.setColor( LINE_COLOR_LIGHT );
                canvas.drawLine( 0, 0, myWidth, 0, borderPaint );
                canvas.drawLine( 0, density, myWidth, density, borderPaint );
                canvas.drawLine( 0, 0, 0, myHeight, borderPaint );
                canvas.drawLine( density, 0, density, myHeight, borderPaint );
                borderPaint.setColor( BORDER_COLOR_DARK );
                canvas.drawLine( 0, myHeight, myWidth, myHeight, borderPaint );
                canvas.drawLine( density, myHeight - density, myWidth, myHeight - density,
                        borderPaint );
                canvas.drawLine( myWidth, 0, myWidth, myHeight, borderPaint );
                canvas.drawLine( myWidth - density, density, myWidth - density, myHeight,
                        borderPaint );

                Path arrowPath = BasePaneChooser.this.borderPath;
                arrowPath.rewind();
                float arrowLeft = ( myWidth - arrowWidth ) / 2;
                float arrowTop = ( myHeight - arrowHeight ) / 2;
                // For the left arrow the vertical base is at the box's right side and the tip at
                // its left. For the right arrow the base is at the left, and arrowLeft moves to
                // the right edge to become the tip.
                if( this.direction == LEFT_DIRECTION )
                {
                    float arrowBase = arrowLeft + arrowWidth;
                    arrowPath.moveTo( arrowBase, arrowTop );
                    arrowPath.lineTo( arrowBase, arrowTop + arrowHeight );
                }
                else
                {
                    arrowPath.moveTo( arrowLeft, arrowTop );
                    arrowPath.lineTo( arrowLeft, arrowTop + arrowHeight );
                    arrowLeft += arrowWidth;
                }
                float arrowTip = arrowLeft;
                arrowPath.lineTo( arrowTip, arrowTop + arrowHeight / 2 );
                arrowPath.close();
                bgPaint.setColor( 0xFFC0C0C0 );
                canvas.drawPath( arrowPath, bgPaint );
            }
        }
    }

    /**
     * A tab for one pane, carrying that pane's id and its normal and selected icons.
     */
    private class PaneTab extends BaseButton
    {
        final int paneId;
        final GestureDetector gestureDetector;
        final Bitmap normalBitmap;
        final Bitmap selectedBitmap;

        PaneTab( Context context, AppActivity doodle, int id, Bitmap normalIcon,
                Bitmap selectedIcon )
        {
            super( context, doodle );
            this.setBackgroundDrawable( new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{ 0xFF585858, 0xFF3A3A3A } ) );

            this.paneId = id;
            this.normalBitmap = normalIcon;
            this.selectedBitmap = selectedIcon;

            this.gestureDetector = this.createGestureDetector( context );
        }

        /**
         * An already selected tab is not shown pressed on touch down. A completed tap marks the
         * tab selected and calls selectPane, which ignores a tab that is already the current one.
         */
        private GestureDetector createGestureDetector( Context context )
        {
            return new GestureDetector( context,
                    new GestureDetector.SimpleOnGestureListener()
                    {
                        @Override
                        public boolean onDown( MotionEvent event )
                        {
                            if( !PaneTab.this.isSelected() )
                            {
                                PaneTab.this.setPressed( true );
                                PaneTab.this.invalidate();
                                return true;
                            }
                            else
                            {
                                return false;
                            }
                        }

                        @Override
                        public boolean onSingleTapUp( MotionEvent event )
                        {
                            PaneTab.this.setPressed( false );
                            PaneTab.this.setSelected( true );
                            PaneTab.this.invalidate();
                            // setSelected has already run, but selectPane compares against the
                            // stored selection rather than the flag, so it still switches panes.
                            BasePaneChooser.this.selectPane( PaneTab.this );
                            return true;
                        }
                    } );
        }

        @Override
        protected String getLogTag()
        {
            return "PCT";
        }

        /**
         * A selected or pressed tab fills black and shows the selected icon; otherwise it draws
         * the light and dark bevel and the normal icon. The icon is centred, so a 64 pixel icon in
         * a 112 by 96 tab sits at (24, 16). Both icons must be non-null, because addPane passes
         * them straight through.
         */
        @Override
        protected void onDraw( Canvas canvas )
        {
            // Pressed counts as selected for drawing, which gives feedback while a finger is down.
            boolean selected = this.isSelected() || this.isPressed();
            final int width = this.getWidth();
            final int height = this.getHeight();
            final float density = this.getDensity();

            if( selected )
            {
                canvas.drawColor( 0xFF000000 );
            }
            else
            {
                Paint borderPaint = BasePaneChooser.this.borderPaint;
                borderPaint.setStrokeWidth( density );
                borderPaint.setColor( LINE_COLOR_LIGHT );
                canvas.drawLine( 0, 0, width - 1, 0, borderPaint );
                canvas.drawLine( 0, 1, width - 2, 1, borderPaint );
                canvas.drawLine( 0, 0, 0, height - 1, borderPaint );
                canvas.drawLine( 1, 0, 1, height - 2, borderPaint );

                borderPaint.setColor( BORDER_COLOR_DARK );
                canvas.drawLine( 0, height, width, height, borderPaint );
                canvas.drawLine( 1, height - 1, width, height - 1, borderPaint );
                canvas.drawLine( width, 0, width, height, borderPaint );
                canvas.drawLine( width - 1, 1, width - 1, height, borderPaint );
            }

            final Bitmap icon = selected ? this.selectedBitmap : this.normalBitmap;
            final int left = ( width - icon.getWidth() ) >> 1;
            final int top = ( height - icon.getHeight() ) >> 1;
            canvas.drawBitmap( icon, left, top, null );
        }

        /**
         * Fixed tab size whatever the measure specs say; TabStrip depends on this when it places
         * tabs tabWidth apart.
         */
        @Override
        protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
        {
            this.setMeasuredDimension( BasePaneChooser.this.tabWidth, BasePaneChooser.this.tabHeight );
        }

        /**
         * Clears the pressed state on release, cancel or a second finger before passing the event
         * to the gesture detector. Exceptions from the detector are swallowed, and the event is
         * always consumed, so the tab keeps receiving the rest of the gesture.
         */
        @Override
        public boolean onTouchEvent( MotionEvent event )
        {
            switch( event.getActionMasked() )
            {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                this.setPressed( false );
                this.invalidate();
                break;
            }
            try
            {
                this.gestureDetector.onTouchEvent( event );
            }
            catch( Exception e )
            {
                // gesture errors are ignored
            }
            return true;
        }
    }

    /**
     * An eye-shaped button that toggles the subclass's component visibility through
     * refreshVisibility.
     */
    private class VisibilityButton extends BaseButton
    {
        final GestureDetector gestureDetector;
        final RectF rect = new RectF();

        VisibilityButton( Context context, AppActivity doodle )
        {
            super( context, doodle );
            this.gestureDetector = this.createGestureDetector( context );
            this.setBackgroundDrawable( new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{ 0xFF585858, 0xFF3A3A3A } ) );
        }

        /**
         * Every touch down presses the button; a completed tap releases it and toggles visibility.
         */
        private GestureDetector createGestureDetector( Context context )
        {
            return new GestureDetector( context,
                    new GestureDetector.SimpleOnGestureListener()
                    {
                        @Override
                        public boolean onDown( MotionEvent event )
                        {
                            VisibilityButton.this.setPressed( true );
                            VisibilityButton.this.invalidate();
                            return true;
                        }

                        @Override
                        public boolean onSingleTapUp( MotionEvent event )
                        {
                            VisibilityButton.this.setPressed( false );
                            VisibilityButton.this.invalidate();
                            BasePaneChooser.this.refreshVisibility();
                            return true;
                        }
                    } );
        }

        @Override
        protected String getLogTag()
        {
            return "PCEB";
        }

        /**
         * Draws black when pressed and the bevel otherwise, then an eye inside a
         * visibilityIconSize square centred in the button. The thin stroke paints draw the
         * outlines, yellow while pressed and light otherwise.
         */
        @Override
        protected void onDraw( Canvas canvas )
        {
            final int width = this.getWidth();
            final int height = this.getHeight();
            final boolean pressed = this.isPressed();
            final boolean visible = BasePaneChooser.this.isComponentVisible();
            final float density = this.getDensity();

            final Paint fillPaint = pressed ? BasePaneChooser.this.yellowThinStrokePaint
                    : BasePaneChooser.this.lightThinStrokePaint;
            final Paint holePaint = pressed ? BasePaneChooser.this.yellowIconPaint
                    : BasePaneChooser.this.lightIconPaint;
            final int regionSize = BasePaneChooser.this.visibilityButtonSize;
            final int iconSize = BasePaneChooser.this.visibilityIconSize;
            final RectF rect = this.rect;

            if( pressed )
            {
                canvas.drawColor( 0xFF000000 );
            }
            else
            {
                BasePaneChooser.this.borderPaint.setStrokeWidth( density );
                BasePaneChooser.this.borderPaint.setColor( LINE_COLOR_LIGHT );
                canvas.drawLine( 0, 0, width, 0, BasePaneChooser.this.borderPaint );
                canvas.drawLine( 0, 1, width, 1, BasePaneChooser.this.borderPaint );
                canvas.drawLine( 0, 0, 0, height, BasePaneChooser.this.borderPaint );
                canvas.drawLine( 1, 0, 1, height, BasePaneChooser.this.borderPaint );

                BasePaneChooser.this.borderPaint.setColor( BORDER_COLOR_DARK );
                canvas.drawLine( 0, height, width, height, BasePaneChooser.this.borderPaint );
                canvas.drawLine( 1, height - 1, width, height - 1,
                        BasePaneChooser.this.borderPaint );
                canvas.drawLine( width, 0, width, height, BasePaneChooser.this.borderPaint );
                canvas.drawLine( width - 1, 1, width - 1, height, BasePaneChooser.this.borderPaint );
            }
            final int translateX = ( width - iconSize ) >> 1;
            final int translateY = ( height - iconSize ) >> 1;
            canvas.translate( translateX, translateY );

            // draw eye
            final float extent = iconSize;
            // The eye is a full-width oval half as tall as the icon, with an iris whose radius is
            // one quarter of the icon; for a 64 pixel icon the oval spans y 16 to 48 and the iris
            // radius is 16.
            final float padding = 0.25f * extent;
            final float mid = iconSize >>> 1;
            rect.set( 0, mid - padding, extent, mid + padding );
            canvas.drawOval( rect, fillPaint );

            if( visible )
            {
                // proper eye-ball.
                canvas.drawCircle( mid, mid, padding, fillPaint );
                // A filled pupil of radius 0.0875 times the size, about 5.6 pixels for a 64 pixel
                // icon.
                canvas.drawCircle( mid, mid, extent * 0.0875f, holePaint );
            }
            else
            {
                // crossed out.
                canvas.drawCircle( mid, mid, padding, fillPaint );
                // Two diagonals across the whole icon square cross the eye out.
                canvas.drawLine( 0, 0, extent, extent, fillPaint );
                canvas.drawLine( 0, extent, extent, 0, fillPaint );
            }
            // Undoes the centring translation, so the canvas is left as it arrived.
            canvas.translate( -translateX, -translateY );
        }

        @Override
        public boolean onTouchEvent( MotionEvent event )
        {
            switch( event.getActionMasked() )
            {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                this.setPressed( false );
                this.invalidate();
                break;
            }
            // Unlike PaneTab, this returns the detector's result, which is true for the down event
            // because onDown returns true, so the button keeps receiving the gesture.
            return this.gestureDetector.onTouchEvent( event );
        }
    }

    /**
     * The row of tabs inside the scroll view, one tab per pane in the order of panes.
     */
    private class TabStrip extends BaseFilterView
    {
        TabStrip( Context context, AppActivity doodle )
        {
            super( context, doodle );
        }

        /**
         * Lays tabs out left to right from x 0, each tabWidth wide, ignoring the bounds it is
         * given; at density 2 the third tab spans x 224 to 336.
         */
        @Override
        protected void onLayout( boolean areNewDimensiona, int left, int top, int right, int bottom )
        {
            int right1;
            final int tabWidth = BasePaneChooser.this.tabWidth;
            final int height = BasePaneChooser.this.tabHeight;
            int left1 = 0;
            int top1 = 0;

            for( BasePaneChooser.PaneTab paneButton : BasePaneChooser.this.panes )
            {
                right1 = left1 + tabWidth;
                paneButton.layout( left1, top1, right1, top1 + height );
                left1 = right1;
            }
        }

        /**
         * The width is tabWidth times the tab count, so 5 tabs at density 2 give 560, and the
         * scroll view can scroll once that exceeds the container. With no panes the width is 0.
         */
        @Override
        protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
        {
            for( BasePaneChooser.PaneTab button : BasePaneChooser.this.panes )
            {
                this.measureChild( button, widthMeasureSpec, heightMeasureSpec );
            }
            this.setMeasuredDimension( BasePaneChooser.this.tabWidth
                    * BasePaneChooser.this.panes.size(), BasePaneChooser.this.tabHeight );
        }

        @Override
        protected String getLogTag()
        {
            return "PCTB";
        }
    }
}
