/*
 * Exposes a current scale and lets callers pick a scale by integer index.
 */
package app.ui.toolbar;

public interface ScaleControl {
    
    public float getScale();
    
    public void setScaleIndex(int index);
}
