/*
 * Declares one callback that receives an integer position; the type and its method are both
 * deprecated.
 */
package app.ui.toolbar;

@Deprecated
public interface OnPositionListener {

  @Deprecated
  void onPosition(int position);
  
}
