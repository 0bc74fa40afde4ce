/*
 * Draws a small floating bar of two tinted icon buttons, return and undo, over a rounded
 * translucent shadow, and forwards taps to the editor controller. Each button is an inner view
 * that tracks its pressed state from raw touch events and hands them to a gesture detector. The
 * detector reports single taps back to the bar's onButtonTapped. The bar's size comes only from
 * the density-scaled button size and padding, so it ignores the space its parent offers.
 */
package app.ui.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import app.doodle.editor.DoodleEditor;
import app.path.smoothing.BitmapTinter;
import digital.homelife.powerdoodle.R;

public class FullscreenBar extends BaseFilterView {

  private static final int BUTTON_RETURN_ID = 1;
  private static final int BUTTON_UNDO_ID = 2;
  private static final int PRESSED_COLOR = 0xC0FF9931;
  private static final int SELECTED_COLOR = 0xC0FFFF00;
  private static final int DISABLED_COLOR = 0xC0888888;
  private static final int TOOL_NONE = 0;
  private static final int TOOL_RETURN = 1;
  private static final int TOOL_UNDO = 2;
  private static final int SHADOW_COLOR = 0x60000000;

  private static final int BAR_SIZE_DP = 48;
  private static final int PADDING_DP = 4;

  private final Editor controller;
  private final EditorHost fullscreenHost;

  private final Paint bgPaint;
  /**
   * At density 2.0, buttonSize is 96 pixels and padding is 8.
   */
  private final int buttonSize;
  private final int padding;
  private final BarButton undoButton;
  private final BarButton returnButton;

  public FullscreenBar(Context context, DoodleEditor activity,
      EditorHost fullscreenHost, Editor controller) {

    super(context, activity.getActivity());

    this.fullscreenHost = fullscreenHost;
    this.controller = controller;

    bgPaint = createPaint(0xFF000000);

    float scale = getDensity();
    buttonSize = Math.round(BAR_SIZE_DP * scale);
    padding = Math.round(PADDING_DP * scale);

    returnButton = new BarButton(context, BUTTON_RETURN_ID,
        R.drawable.ic_action_return_from_full_screen);
    undoButton =
        new BarButton(context, BUTTON_UNDO_ID, R.drawable.ic_action_undo);
    
    addView(returnButton);
    addView(undoButton);
    setBackgroundDrawable(createShadow(scale));
  }

  /**
   * The shadow is 104×56 dp, which equals two 48 dp buttons plus 4 dp padding on each side by one
   * button plus padding, so it matches the measured bar size up to rounding.
   */
  private Drawable createShadow(float scale) {
    
    int w = Math.round(104 * scale);
    int h = Math.round(56 * scale);

    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(b);

    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    p.setColor(SHADOW_COLOR);
    p.setStyle(Paint.Style.FILL);

    RectF rect = new RectF(0, 0, w, h);
    canvas.drawRoundRect(rect, 4 * scale, 4 * scale, p);

    return new BitmapDrawable(getResources(), b);
  }

  /**
   * Return calls disableDrawing and undo calls refreshSketch; any other id is ignored.
   */
  private void onButtonTapped(int id) {
    
    switch (id) {
    case BUTTON_RETURN_ID:
      controller.disableDrawing();
      break;
    case BUTTON_UNDO_ID:
      controller.refreshSketch();
      break;
    }
  }

  private boolean isButtonEnabled(int id) {
    return true;
  }

  private Paint createPaint(int c) {

    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    p.setStyle(Paint.Style.FILL);
    p.setColor(c);
    return p;
  }

  
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    
    // Buttons sit side by side inside the padding with no gap between them; at density 2 return
    // spans 8 to 104 and undo 104 to 200.
    int p = padding;
    int s = buttonSize;
    returnButton.layout(p, p, p + s, p + s);
    undoButton.layout(p + s, p, p + s + s, p + s);
  }


  @Override
  protected void onMeasure(int w, int h) {
    
    // At density 2.0 this gives 96·2 + 8·2 = 208 wide by 96 + 16 = 112 high.
    int width = buttonSize * 2 + padding * 2;
    int height = buttonSize + padding * 2;
    setMeasuredDimension(width, height);
  }


  @Override
  public boolean onTouchEvent(MotionEvent me) {
    
    // Consumes every touch that reaches the bar itself, so touches in the padding do not pass to
    // the views beneath.
    return true;
  }

  @Override
  protected String getLogTag() {
  
    return "FSP";
  }

  /**
   * Renders one of three bitmaps tinted from the same drawable and reports taps by its action id.
   */
  private class BarButton extends View {
    
    final int actionId;
    
    private final Bitmap normalBitmap;
    private final Bitmap pressedBitmap;
    private final Bitmap disabledBitmap;
    
    private final GestureDetector gestureDetector;

    /**
     * Only the constructor that takes an id and a drawable may be used.
     */
    private BarButton(Context context) {
      
      super(context);
      throw new UnsupportedOperationException();
    }
    
    
    private BarButton(Context context, int actionId, int drawableId) {
      
      super(context);
      
      this.actionId = actionId;

      // Three tinted copies are made up front so onDraw only has to pick one.
      Drawable d = getResources().getDrawable(drawableId);
      normalBitmap = BitmapTinter.colorizeDrawable(d, PRESSED_COLOR);
      pressedBitmap = BitmapTinter.colorizeDrawable(d, SELECTED_COLOR);
      disabledBitmap = BitmapTinter.colorizeDrawable(d, DISABLED_COLOR);

      gestureDetector = createGestureDetector(context);
    }

    
    private GestureDetector createGestureDetector(Context context) {
      
      GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
        
        @Override
        public boolean onDown(MotionEvent me) {
          
          // Pressed is set on down and cleared again by onTouchEvent on up, on cancel, or when
          // another pointer goes down or up.
          setPressed(true);
          invalidate();
          return super.onDown(me);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent me) {
          
          // A tap leaves the button selected; nothing in this class clears selection.
          setPressed(false);
          setSelected(true);
          invalidate();
          
          onButtonTapped(actionId);

          return false;
        }
      };
      
      return new GestureDetector(context, listener);
    }


    @Override
    protected void onDraw(Canvas canvas) {
      Bitmap b;
      Paint p;
      int state;
      // The state constants are reused as codes here: TOOL_UNDO picks the disabled look and
      // TOOL_RETURN the pressed look.
      if (!isButtonEnabled(actionId))
        state = TOOL_UNDO;
      else if (isPressed())
        state = TOOL_RETURN;
      else
        state = TOOL_NONE;
      
      switch (state) {
      
      case TOOL_RETURN:
        p = bgPaint;
        b = pressedBitmap;
        break;
        
      case TOOL_UNDO:
        p = null;
        b = disabledBitmap;
        break;
        
      case TOOL_NONE:
      default:
        p = null;
        b = normalBitmap;
        break;
      }
      
      int w = getWidth();
      int h = getHeight();

      // Only the pressed state fills the black bgPaint behind the icon.
      if (p != null) {
        
        canvas.drawRect(0, 0, w, h, p);
      }
      
      if (b != null) {
        
        // Centres the bitmap; a 48-pixel icon in a 96-pixel button lands at (96 − 48) >> 1 = 24.
        int xo = (w - b.getWidth()) >> 1;
        int yo = (h - b.getHeight()) >> 1;

        canvas.drawBitmap(b, xo, yo, null);
      }
      
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent me) {
      
      int action = me.getActionMasked();
      
      // Returning false on the first event refuses the whole gesture, so a disabled button gets
      // none of its later events.
      if (action == MotionEvent.ACTION_DOWN) {
        
        boolean en = isButtonEnabled(actionId);
        
        if (!en) {
          return false;
        }
      }
      
      // Pressed is cleared on release, cancel, or a second pointer going down or up, before the
      // detector sees the event.
      switch (action) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP:
          
          setPressed(false);
          invalidate();
      }
      
      gestureDetector.onTouchEvent(me);
      // Returning true keeps the rest of the gesture coming to this button.
      return true;
    }


    
  }
  
  
}
