/*
 * Reports the width and height given at construction as its measured size, ignoring the parent's
 * specs; the context-only constructor throws, so a size must be given.
 */
package app.ui.toolbar;

import android.content.Context;
import android.view.View;

public class FixedSizeView extends View {
  
  private int width;
  private int height;
  
  public FixedSizeView(Context context) {

    super(context);

    throw new UnsupportedOperationException();
  }
  
  public FixedSizeView(Context context, int w, int h) {
    
    super(context);
    width = w;
    height = h;
  }

  @Override
  protected void onMeasure(int ws, int hs) {
    
    setMeasuredDimension(width, height);
  }

}
