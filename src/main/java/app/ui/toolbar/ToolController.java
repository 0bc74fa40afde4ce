/*
 * Interface for setting and hiding a dialog view and attaching the sketch's DrawingHandler.
 */
package app.ui.toolbar;

import android.view.View;

public interface ToolController {
  void setDialog(View dialog);
  void attachSketch(DrawingHandler binding);

  DrawingHandler getSketchBinding();
  void hideDialog();
}
