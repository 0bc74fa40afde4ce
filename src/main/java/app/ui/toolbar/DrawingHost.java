package app.ui.toolbar;

import app.sketch.local.Document;
import app.scene.DrawingRecord;

// Describes the interface required for a client object
// to interact with a SketchView.

public interface DrawingHost {
    
    /**
     * SketchView multiplies the record's dimensions by this when measuring.
     */
    public float getScale();
    
    public void setScale(float scale);
    
    public Document getSketch();
    
    public boolean isReadOnly();
    
    public DrawingRecord getDocument();

    /**
     * SvgRenderer passes this to the image store as its full-size flag when it loads a pattern.
     */
    public default boolean getImageKey() {
        return false;
    }

    /**
     * SvgRenderer calls this before each pass over the layers.
     */
    public default void update() {
    }
}
