package app.glyph;

import android.graphics.Path;

import app.scene.Geometry;
import app.scene.CubicSegment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for predefined outlines that can be built as a Geometry, in unit size or placed and scaled,
 * or drawn into an android Path.
 */
public abstract class ShapeBase {
  /**
   * Arbitrary data attached to this shape, stored and retrieved by key.
   */
  private Map<String, Object> properties;

  protected ShapeBase() {
    // Each shape gets its own property map, so properties set on one instance never appear on
    // another.
    properties = new HashMap<>(4);
  }

  /**
   * Flags each segment of kind 2 whose following segment is also of kind 2.
   */
  protected static void markSmoothCorners(List<CubicSegment> segments){
    // An empty list gives -1 here and the loop does nothing; a single segment is compared with
    // itself.
    int last = segments.size() - 1;
    // The last segment is compared with the first one.
    for (int i = 0; i <= last; i++) {
      CubicSegment s0 = segments.get(i);
      CubicSegment s1 = segments.get(i == last ? 0 : i + 1);
      if (s0.type == 2 && s1.type == 2)
        s0.flags |= 2;
    }
  }

  /* Creates a pre-defined shape, expressed as a Geometry. */
  public abstract Geometry createShape();

  /* Creates a pre-defined shape, expressed as a Geometry, scaled by the
   * given factors and offset to the given position. */
  public abstract Geometry createShape(float x, float y, float scaleX, float scaleY);

  /* Returns the specified property of this shape. */
  public Object getProperty(String key){
    // Returns null both for an unknown key and for a key stored with null.
    return properties.get(key);
  }

  /* Constructs a sequence of cubic curves, describing the geometry of the
   * default shape scaled to the given size, in a generic path object.*/
  public abstract void buildPath(int width, int height, Path path);

  /* Sets the specified property of this shape. */
  public void setProperty(String key, Object data){
    properties.put(key, data);
  }
}
