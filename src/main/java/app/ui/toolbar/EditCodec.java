/*
 * Static helpers for scene model objects. They compute bounding boxes for each shape kind, make
 * deep copies of drawings, layers, shapes and paints, test paints and gradients for equality and
 * opacity, read and write the rotation (mode 3), scale (mode 0) and translation (mode 2) entries
 * of a GradientTransform, and do gradient geometry on a unit square centred at (0.5, 0.5).
 * getShapeBounds dispatches by kind either to fillRect or to one of three path routines. Two of
 * those routines store their result in a TransientState on the node. copyShape and copyGroup call
 * each other for nested groups. Every copy branch ends in copyRenderable, which reaches copyPaint
 * and, for kind 5 paints, copyText. pathBounds reuses the one static scratchRect.
 */
package app.ui.toolbar;

import android.graphics.RectF;
import android.util.Log;

import b.a.a.c.util.Matrix2;
import app.cache.wire.BinaryRecord;
import app.cache.wire.KeyValueRecord;
import app.cache.wire.KeyedEntry;
import app.cache.wire.ScalarPayload;
import app.proto.wire.WireWriter;
import app.proto.wire.Writable;
import app.scene.ColorSpec;
import app.scene.ColorStop;
import app.scene.ChannelInfo;
import app.scene.Contour;
import app.scene.CubicSegment;
import app.scene.Dimension;
import app.scene.DrawingRecord;
import app.scene.Effect;
import app.scene.EditSession;
import app.scene.Emitter;
import app.scene.Feature;
import app.scene.FilterConfig;
import app.scene.FilterInfo;
import app.scene.FilterSettings;
import app.scene.FilterSettingsList;
import app.scene.FrameNode;
import app.scene.Geometry;
import app.scene.GradientModel;
import app.scene.GradientTransform;
import app.scene.Grid;
import app.scene.GroupList;
import app.scene.Insets;
import app.scene.Keyframe;
import app.scene.Layer;
import app.scene.LayerGroup;
import app.scene.MessageUnion;
import app.scene.PathInput;
import app.scene.Placement;
import app.scene.Position;
import app.scene.Rect2;
import app.scene.SceneNodeLite;
import app.scene.ShapeAttributes;
import app.scene.Sequence;
import app.scene.ShadowParams;
import app.scene.Size2D;
import app.scene.Sprite;
import app.scene.StopTransform;
import app.scene.StrokeStyle;
import app.scene.TcpSettings;
import app.scene.TileDrawable;
import app.scene.TileLayer;
import app.scene.Timeline;
import app.scene.TransientState;
import app.scene.Vector2;
import app.scene.WorldSettings;
import app.scene.Widget;
import app.util.Buffer;
import app.util.ByteDecoder;
import app.util.FavoriteColors;
import app.util.FilterMatrix;
import app.util.IoUtils;
import app.util.ResourceUtils;
import app.util.Utf8Codec;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Copy, comparison, bounds and geometry helpers for scene types.
 */
public final class EditCodec {
  /**
   * Receives the SegmentFactory bounds of each curve segment in pathBounds. Its edges are read
   * straight away, before the next segment overwrites them. Because it is static, every call
   * shares this one instance.
   */
  private static final RectF scratchRect = new RectF();

  // ratio of the point's distance from the center to the distance of the edge point in its direction
  public static float distanceRatioToEdge(float x, float y) {
    float[] edge = angleToGradientPoint(angleFromCenter(x, y));
    float edgeX = edge[0];
    float edgeY = edge[1];
    // Returns exactly 1 when the point is the edge point, so no square root is taken.
    if (x == edgeX && y == edgeY) {
      return 1.0F;
    }
    float dx = x - 0.5F;
    float dy = y - 0.5F;
    float distance = (float) Math.sqrt(dx * dx + dy * dy);
    float edgeDx = edgeX - 0.5F;
    float edgeDy = edgeY - 0.5F;
    return distance / (float) Math.sqrt(edgeDx * edgeDx + edgeDy * edgeDy);
  }

  /**
   * Returns degrees in [0, 360) for the direction from the pivot to the given point.
   */
  public static float angleBetween(float centerX, float centerY, float pivotX, float pivotY) {
    // rotate so pivot is at origin, angle determined by atan2
    double position = Math.atan2(centerX - pivotX, centerY - pivotY);
    // The x difference is passed to atan2 first, which is unlike the usual (y, x) order. Together
    // with the +270 shift, a point right of the pivot gives 0, above it (smaller y) 90, left of it
    // 180, and below it 270. For example, atan2(0, -0.25) is 180 degrees, and (180 + 270) % 360 =
    // 90.
    float offset = (float) ((Math.toDegrees(position) + 270) % 360);
    return offset;
  }

  /**
   * Measures the angle around the centre of the unit square, the same centre that
   * angleToGradientPoint and scaleAroundCenter use.
   */
  public static float angleFromCenter(float x, float y) {
    return angleBetween(x, y, 0.5F, 0.5F);
  }

  /**
   * Takes left, top, width and height, not right and bottom. Example: (2, 3, 4, 5) gives right 6
   * and bottom 8. When r is given it is filled in and returned, so callers that pass a reusable
   * rect avoid a new allocation. Passing null makes a new RectF.
   */
  private static RectF fillRect(float fa, float fb, float fc, float fd, RectF r) {
    if (r == null) {
      return new RectF(fa, fb, fa + fc, fb + fd);
    } else {
      r.left = fa;
      r.top = fb;
      r.right = fa + fc;
      r.bottom = fb + fd;
      return r;
    }
  }

  /**
   * Scales all four edges about the origin, not about the rect's centre. Example: (1, 2, 3, 4)
   * scaled by 2 gives (2, 4, 6, 8). A new RectF is returned and the input is left as it is.
   */
  public static RectF scaleRect(RectF rect, float scale) {
    return new RectF(rect.left * scale, rect.top * scale, rect.right * scale, scale * rect.bottom);
  }

  /**
   * Moves both edges on each axis, so width and height stay the same. A new RectF is returned.
   */
  public static RectF offsetRect(RectF rect, float dx, float dy) {
    return new RectF(rect.left + dx, rect.top + dy, dx + rect.right, dy + rect.bottom);
  }

  /**
   * Fills out, or makes a new rect, with the shape's axis-aligned box; each kind reads its own
   * fields. Kinds 3 and 4 are centred shapes. Kinds 5 and 6 take their four position fields as
   * left, top, width and height. Kinds 8, 9 and 13 are handed to the path routines. Any kind
   * outside 2 to 14 throws.
   */
  public static RectF getShapeBounds(TileDrawable shape, RectF out) {
    switch (shape.getKind()) {
      case 2: {
        WorldSettings grid = shape.getArc();
        return fillRect(grid.x, grid.y, grid.width, grid.height, out);
      }
      case 3: {
        Position label = shape.getCircle();
        // The z field is the radius. Example: a circle at (10, 10) with z 3 gives left 7, top 7
        // and a 6 by 6 box.
        float radius = label.z;
        float diameter = 2.0F * radius;
        return fillRect(label.x - radius, label.y - radius, diameter, diameter, out);
      }
      case 4: {
        Emitter display = shape.getEllipse();
        // Width and height are half-axes here. The box spans twice each of them, around x and y.
        float radiusX = display.width;
        float radiusY = display.height;
        return fillRect(
            display.x - radiusX, display.y - radiusY, radiusX * 2.0F, radiusY * 2.0F, out);
      }
      case 5: {
        LayerGroup group = shape.getGroup();
        return fillRect(group.posX, group.posY, group.posZ, group.rotation, out);
      }
      case 6: {
        SceneNodeLite image = shape.getImage();
        return fillRect(image.posX, image.posY, image.posZ, image.rotation, out);
      }
      case 7: {
        Widget line = shape.getLine();
        // The line runs from (x, y) to (width, height), in either direction. Example: (5, 8) to
        // (2, 1) gives left 2, top 1, width 3 and height 7.
        float startX = line.x;
        float endX = line.width;
        float minX = Math.min(startX, endX);
        float startY = line.y;
        float endY = line.height;
        return fillRect(
            minX, Math.min(startY, endY), Math.abs(endX - startX), Math.abs(endY - startY), out);
      }
      case 8:
        // This path caches its box on the node, in a fresh TransientState on each call.
        return pathBoundsFromSegments(shape.getPath(), out);
      case 9:
        // This point list keeps its box in a lazy cache that is reused once computed.
        return boundsWithCache(shape.getPolyline(), out);
      case 10: {
        TileLayer oval = shape.getRect();
        return fillRect(oval.originX, oval.originY, oval.width, oval.height, out);
      }
      case 11: {
        FilterSettings radial = shape.getPolygon();
        return fillRect(radial.x, radial.y, radial.width, radial.height, out);
      }
      case 12: {
        FilterConfig blur = shape.getText();
        return fillRect(blur.ratio, blur.weight, blur.bias, blur.gamma, out);
      }
      case 13:
        return pathBounds(shape.getGeometry(), out);
      case 14: {
        Feature icon = shape.getGlyph();
        return fillRect(icon.lineWidth, icon.opacity, icon.offsetX, icon.offsetY, out);
      }
      default:
        throw new IllegalStateException("unhandled shape type");
    }
  }

  /**
   * Walks every contour and its segments. It keeps the minimum x (fa), minimum y (fb), maximum x
   * (fc) and maximum y (fd). The first contour's start point seeds all four. With no contours the
   * result is a zero box at the origin. Segment types other than 0, 1 and 2 add nothing to the
   * box, but their end point still becomes the start of the next segment.
   */
  public static RectF pathBounds(Geometry geometry, RectF out) {
    float fa, fb, fc, fd;
    fa = fb = fc = fd = 0;
    float startX, startY, endX, endY;
    startX = startY = 0;
    boolean init = true;
    byte mode;
    for (Contour curve : geometry.getContours()) {
      endX = curve.startX;
      endY = curve.startY;
      if (init) {
        fa = endX;
        fb = endY;
        fc = endX;
        fd = endY;
        init = false;
      } else {
        // An else-if is enough here: once the box is seeded, fa is never above fc. So a value
        // below the minimum cannot also be above the maximum. The same holds for y.
        if (endX < fa) {
          fa = endX;
        } else if (endX > fc) {
          fc = endX;
        }
        if (endY < fb) {
          fb = endY;
        } else if (endY > fd) {
          fd = endY;
        }
      }
      // segments continue from the contour's start point
      startX = endX;
      startY = endY;
      List<CubicSegment> fragments = curve.getSegments();
      for (CubicSegment entry : fragments) {
        mode = entry.type;
        if (mode == 0) {
          // straight segment, only the end point counts
          startX = entry.x;
          startY = entry.y;
          if (startX < fa) {
            fa = startX;
          } else if (startX > fc) {
            fc = startX;
          }
          if (startY < fb) {
            fb = startY;
          } else if (startY > fd) {
            fd = startY;
          }
        } else if (mode == 1) {
          // quad bezier
          RectF update =
              SegmentFactory.getQuadBounds(startX, startY, entry, scratchRect);
          if (update.left < fa) {
            fa = update.left;
          }
          if (update.right > fc) {
            fc = update.right;
          }
          if (update.top < fb) {
            fb = update.top;
          }
          if (update.bottom > fd) {
            fd = update.bottom;
          }
        } else if (mode == 2) {
          // bezier
          RectF update =
              SegmentFactory.getBounds(
                  startX, startY, entry, scratchRect);
          if (update.left < fa) {
            fa = update.left;
          }
          if (update.right > fc) {
            fc = update.right;
          }
          if (update.top < fb) {
            fb = update.top;
          }
          if (update.bottom > fd) {
            fd = update.bottom;
          }
        }
        // This runs for every segment type, so the next segment always starts where this one ends.
        startX = entry.x;
        startY = entry.y;
      }
    }
    // Turns the min and max values into fillRect's width and height.
    return fillRect(fa, fb, fc - fa, fd - fb, out);
  }

  // computes the bounding box of the segments and stores it on the node
  public static RectF pathBoundsFromSegments(FrameNode contour, RectF out) {
    // v0 and v1 are the minimum and maximum x; v2 and v3 are the minimum and maximum y. Command
    // kinds 2 and 3 are single points. Kinds 4, 5 and 6 give a span per axis. All other kinds,
    // such as 7 and 8, add nothing.
    List<MessageUnion> items = contour.getCommands();
    int size = items.size();
    if (size == 0) {
      // An empty command list still replaces the handler, so a box stored earlier is dropped, and
      // the result is a zero box.
      contour.handler = new TransientState();
      return fillRect(0, 0, 0, 0, out);
    }
    float v0 = 0;
    float v1 = 0;
    float v2 = 0;
    float v3 = 0;
    boolean bla = true;
    float v4, v5, v6, v7;
    for (MessageUnion segment : items) {
      switch (segment.getKind()) {
        case 2: {
          Vector2 point = segment.asVector();
          v4 = point.x;
          v5 = point.y;
          // The first contributing command seeds the box; bla stays true until then. If no command
          // is of kinds 2 to 6, all four values remain 0.
          if (bla) {
            v0 = v4;
            v1 = v4;
            v2 = v5;
            v3 = v5;
            bla = false;
          } else {
            if (v4 < v0) {
              v0 = v4;
            } else if (v4 > v1) {
              v1 = v4;
            }
            if (v5 < v2) {
              v2 = v5;
            } else if (v5 > v3) {
              v3 = v5;
            }
          }
          break;
        }
        case 3: {
          Size2D ph = segment.asSize();
          v4 = ph.x;
          v5 = ph.y;
          if (bla) {
            v0 = v4;
            v1 = v4;
            v2 = v5;
            v3 = v5;
            bla = false;
          } else {
            if (v4 < v0) {
              v0 = v4;
            } else if (v4 > v1) {
              v1 = v4;
            }
            if (v5 < v2) {
              v2 = v5;
            } else if (v5 > v3) {
              v3 = v5;
            }
          }
          break;
        }
        case 4: {
          Insets ev = segment.asInsets();
          // Kind 4 carries three x values (x3, x1, x2) and three y values (y3, y1, y2). Each axis takes the min and max of its three.
          v4 = minOfThree(ev.x3, ev.x1, ev.x2);
          v5 = maxOfThree(ev.x3, ev.x1, ev.x2);
          v6 = minOfThree(ev.y3, ev.y1, ev.y2);
          v7 = maxOfThree(ev.y3, ev.y1, ev.y2);
          if (bla) {
            v0 = v4;
            v1 = v5;
            v2 = v6;
            v3 = v7;
            bla = false;
          } else {
            if (v4 < v0) {
              v0 = v4;
            }
            if (v5 > v1) {
              v1 = v5;
            }
            if (v6 < v2) {
              v2 = v6;
            }
            if (v7 > v3) {
              v3 = v7;
            }
          }
          break;
        }
        case 5: {
          Rect2 z = segment.asRect();
          // Two corners in any order: min and max per axis make the span even if the second corner
          // lies left of or above the first.
          v4 = Math.min(z.x2, z.x1);
          v5 = Math.max(z.x2, z.x1);
          v6 = Math.min(z.y2, z.y1);
          v7 = Math.max(z.y2, z.y1);
          if (bla) {
            v0 = v4;
            v1 = v5;
            v2 = v6;
            v3 = v7;
            bla = false;
          } else {
            if (v4 < v0) {
              v0 = v4;
            }
            if (v5 > v1) {
              v1 = v5;
            }
            if (v6 < v2) {
              v2 = v6;
            }
            if (v7 > v3) {
              v3 = v7;
            }
          }
          break;
        }
        case 6: {
          Sprite arc = segment.asSprite();
          v4 = arc.x;
          v6 = arc.y;
          // Kind 6 spans twice each radius from its end point. Example: x 2 with radiusX 3 gives
          // right 8.
          v5 = arc.radiusX * 2.0F + v4;
          v7 = arc.radiusY * 2.0F + v6;
          if (bla) {
            v0 = v4;
            v1 = v5;
            v2 = v6;
            v3 = v7;
            bla = false;
          } else {
            if (v4 < v0) {
              v0 = v4;
            }
            if (v5 > v1) {
              v1 = v5;
            }
            if (v6 < v2) {
              v2 = v6;
            }
            if (v7 > v3) {
              v3 = v7;
            }
          }
          break;
        }
        default:
          break;
      }
    }
    // The box is stored with offsetX and scaleX as min and max x, and offsetY and scaleY as min
    // and max y. boundsWithCache reads the same layout. Here frame is set to 1, whereas
    // boundsWithCache increments it.
    contour.handler = new TransientState();
    contour.handler.offsetX = v0;
    contour.handler.scaleX = v1;
    contour.handler.offsetY = v2;
    contour.handler.scaleY = v3;
    contour.handler.frame = 1;
    return fillRect(
        contour.handler.offsetX,
        contour.handler.offsetY,
        contour.handler.scaleX - contour.handler.offsetX,
        contour.handler.scaleY - contour.handler.offsetY,
        out);
  }

  /**
   * Returns the box of a flat list of interleaved x, y values held in path.target. The min and max
   * are kept in path.cache, created on first use, in the same field layout as
   * pathBoundsFromSegments. Once the cache holds a non-zero box, this method returns it without
   * reading target again.
   */
  public static RectF boundsWithCache(PathInput path, RectF out) {
    TransientState state = path.cache;
    if (state == null) {
      state = new TransientState();
      path.cache = state;
    }
    float v0 = state.offsetX;
    float v1 = state.scaleX;
    float v2 = state.offsetY;
    float v3 = state.scaleY;
    // an all-zero box means the bounds have not been computed yet
    if (v0 == 0 && v2 == 0 && v1 == 0 && v3 == 0) {
      FilterMatrix buf = path.target;
      // Rounds the value count down to an even number, so a trailing unpaired value is ignored.
      // Example: 5 values give 4, which is two points.
      int length = buf.size() & 0xfffffffe;
      if (length == 0) {
        // Nothing is cached for an empty list, so the check runs again on the next call.
        return fillRect(0, 0, 0, 0, out);
      } else {
        // init
        v0 = buf.get(0);
        v2 = buf.get(1);
        v1 = v0;
        v3 = v2;
      }
      // Stepping by 2 visits each (x, y) pair once. The else-if works because the first pair
      // seeded min equal to max.
      for (int i = 2; i < length; i += 2) {
        float fa = buf.get(i);
        float fb = buf.get(i + 1);
        if (fa < v0) {
          v0 = fa;
        } else if (fa > v1) {
          v1 = fa;
        }
        if (fb < v2) {
          v2 = fb;
        } else if (fb > v3) {
          v3 = fb;
        }
      }
      state.offsetX = v0;
      state.scaleX = v1;
      state.offsetY = v2;
      state.scaleY = v3;
      state.frame++;
    }
    return fillRect(
        state.offsetX, state.offsetY, state.scaleX - state.offsetX, state.scaleY - state.offsetY, out);
  }

  /**
   * The new entry shares the type and name references of the source.
   */
  public static KeyedEntry copyPoint(KeyedEntry point) {
    if (point == null) {
      return null;
    }
    KeyedEntry place = new KeyedEntry(point.type, point.name);
    return place;
  }

  // removes all rotation entries from the style's effects
  public static void clearRotation(ShapeAttributes style) {
    GradientTransform transform = style.getTransform();
    if (transform != null) {
      List<StopTransform> entries = transform.getEntries();
      // Walks backwards so that removing an item doesn't shift the items not yet visited.
      for (int i = entries.size(); --i >= 0; ) {
        StopTransform item = entries.get(i);
        if (item.mode == 3) {
          entries.remove(i);
        }
      }
      // A transform left with no entries, or one that had none to begin with, is removed from the
      // style entirely.
      if (entries.size() == 0) {
        style.setTransform((GradientTransform) null);
      }
    }
  }

  /**
   * Copies each field as it stands, so any reference fields are shared with the source.
   */
  public static BinaryRecord copyBox(BinaryRecord store) {
    if (store == null) {
      return null;
    }
    BinaryRecord copy = new BinaryRecord();
    copy.checksum = store.checksum;
    copy.timestamp = store.timestamp;
    copy.value = store.value;
    copy.flags = store.flags;
    copy.key = store.key;
    return copy;
  }

  public static app.cache.wire.Record copyTransform(app.cache.wire.Record flash) {
    if (flash == null) {
      return null;
    }
    app.cache.wire.Record place = new app.cache.wire.Record();
    place.signature = flash.signature;
    place.content = flash.content;
    place.author = flash.author;
    place.timestamp = flash.timestamp;
    place.title = flash.title;
    place.priority = flash.priority;
    return place;
  }

  /**
   * Changes only the first layer, and only when its mode is 0. A null record or an empty layer
   * list leaves everything as it is. getFirstPaint reads the same field back.
   */
  public static void setFirstPaint(DrawingRecord layers, ColorSpec paint) {
    if (layers != null) {
      List<Layer> layerList = layers.getLayers();
      if (layerList.size() > 0) {
        Layer layer = layerList.get(0);
        if (layer.mode == 0) {
          layer.bounds.emissiveMap = paint;
        }
      }
    }
  }

  /**
   * Same rules as setFirstPaint, but for the first layer group's clipLoop, which getFirstTransform
   * reads back.
   */
  public static void setFirstTransform(DrawingRecord layers, TcpSettings transform) {
    if (layers != null) {
      List<Layer> layerList = layers.getLayers();
      if (layerList.size() > 0) {
        Layer layer = layerList.get(0);
        if (layer.mode == 0) {
          layer.bounds.clipLoop = transform;
        }
      }
    }
  }

  /**
   * Copies the one value the payload holds, using the getter and setter that match its kind, 2 to
   * 10. An unknown kind returns an empty payload.
   */
  public static ScalarPayload copyValue(ScalarPayload flash) {
    if (flash == null) {
      return null;
    }
    ScalarPayload place = new ScalarPayload();
    switch (flash.getKind()) {
      case 2:
        place.setBytes(flash.getBytes());
        break;
      case 3:
        place.setText(flash.getText());
        break;
      case 4:
        place.setBoolean(flash.getBoolean());
        break;
      case 5:
        place.setByte(flash.getByte());
        break;
      case 6:
        place.setShort(flash.getShort());
        break;
      case 7:
        place.setInteger(flash.getInteger());
        break;
      case 8:
        place.setLong(flash.getLong());
        break;
      case 9:
        place.setFloat(flash.getFloat());
        break;
      case 10:
        place.setDouble(flash.getDouble());
        break;
      default:
        break;
    }
    return place;
  }

  /**
   * The label reference is shared; the value is copied through copyValue.
   */
  public static KeyValueRecord copyPair(KeyValueRecord pair) {
    if (pair == null) {
      return null;
    }
    return new KeyValueRecord(pair.label, copyValue(pair.attribute));
  }

  /**
   * Kind 3 copies the gradient together with its stops, and kind 5 copies the text session through
   * copyText. Every other kind, including 2, is rebuilt from getInteger as a plain colour.
   */
  public static ColorSpec copyPaint(ColorSpec paint) {
    if (paint == null) {
      return null;
    }
    ColorSpec father;
    switch (paint.getKind()) {
      case 3:
        father = new ColorSpec(copyPaintProps(paint.getGradient(), true));
        break;
      case 4:
        father = new ColorSpec(copyGradient(paint.getChannel()));
        break;
      case 5:
        father = new ColorSpec(copyText(paint.getSession()));
        break;
      default:
        father = new ColorSpec(paint.getInteger());
        break;
    }
    return father;
  }

  /**
   * Weight and flag are carried over, but data is set to new bytes from
   * ResourceUtils.randomUuidBytes, so the copy never holds the source's data value.
   */
  public static StrokeStyle copyAttr(StrokeStyle attr) {
    if (attr == null) {
      return null;
    }
    StrokeStyle copy = new StrokeStyle();
    copy.weight = attr.weight;
    copy.flag = attr.flag;
    copy.data = ResourceUtils.randomUuidBytes();
    return copy;
  }

  // copies the common style properties; with phase set the paints are shared instead of copied
  public static void copyRenderable(ShapeAttributes che, ShapeAttributes copy, boolean phase) {
    // Scalar and text properties are copied directly; nested objects go through their own copy
    // helpers. Every call in this class passes phase as false, so stroke and fill paints are
    // deep-copied.
    copy.setId(che.getId());
    copy.setFillColorText(che.getFillColorText());
    copy.setStrokeColorText(che.getStrokeColorText());
    copy.setShadowId(che.getShadowId());
    copy.setStrokeCap(che.getStrokeCap());
    copy.setStrokeJoin(che.getStrokeJoin());
    copy.setMiterLimit(che.getMiterLimit());
    copy.setStrokeWidth(che.getStrokeWidth());
    copy.setTransform(copyEffects(che.getTransform()));
    ColorSpec fill;
    if (phase) {
      copy.setStrokeColor(che.getStrokeColor());
      fill = che.getFillColor();
    } else {
      copy.setStrokeColor(copyPaint(che.getStrokeColor()));
      fill = copyPaint(che.getFillColor());
    }
    copy.setFillColor(fill);
    // The shadow and the three blur entries each get new data bytes from their copy helpers, as
    // copyFrame and copyAttr do.
    copy.setShadow(copyFrame(che.getShadow()));
    copy.setBlur(copyAttr(che.getBlur()));
    copy.setFillBlur(copyAttr(che.getFillBlur()));
    copy.setStrokeBlur(copyAttr(che.getStrokeBlur()));
    copy.setPalette(copyFavorites(che.getPalette()));
    copy.setItems(copySequence(che.getItems()));
    copy.setMirror(copyColor(che.getMirror()));
    copy.setFillSource(copyTransform3(che.getFillSource()));
    copy.setStrokeSource(copyTransform3(che.getStrokeSource()));
  }

  /**
   * Builds text such as "[Body 12x3 (2) 0AFF]". The count in parentheses appears only when rules
   * exist, and the hex appears only when the cached hash is set. The space after the height is
   * always written, so with neither part the text ends in " ]".
   */
  public static String describeText(EditSession taze) {
    StringBuilder sbuf = new StringBuilder(128);
    sbuf.append('[');
    sbuf.append(taze.title);
    sbuf.append(' ');
    sbuf.append(taze.width);
    sbuf.append('x');
    sbuf.append(taze.height);
    sbuf.append(' ');
    if (taze.hasRules()) {
      sbuf.append('(');
      sbuf.append(taze.getRules().size());
      sbuf.append(") ");
    }
    byte[] data = taze.cache;
    if (data != null) {
      sbuf.append(Utf8Codec.encodeHexUpper(data));
    }
    sbuf.append(']');
    return sbuf.toString();
  }

  /**
   * Returns the SHA-1 of the encoded title followed by the serialized rule list. It returns null
   * when there are no rules or when any step throws. textStylesEqual stores this value in the
   * session's cache field and compares it, so two sessions with equal titles and rules hash the
   * same.
   */
  public static byte[] hashTextSpan(EditSession raster) {
    if (!raster.hasRules()) {
      return null;
    }
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-1");
      md.update(IoUtils.encode(raster.title));
      FilterSettingsList wrapper = new FilterSettingsList(raster.getRules());
      md.update(serializeTree(wrapper));
      return md.digest();
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Only kind 5 paints, which carry a text session, are indexed, grouped under the session's
   * title. A session reached twice is added twice, because the lists don't check for duplicates.
   */
  private static void indexPaintPath(ColorSpec paint, Map<String, List<EditSession>> index) {
    if (paint == null) {
      return;
    }
    if (paint.getKind() == 5) {
      EditSession style = paint.getSession();
      List<EditSession> list = index.get(style.title);
      if (list == null) {
        list = new ArrayList<EditSession>(4);
        index.put(style.title, list);
      }
      list.add(style);
    }
  }

  /**
   * Indexes the group's own emissiveMap paint first, then its children, depth first. A child of
   * kind 5 is a nested group and is entered by recursion. From it, only its emissiveMap and its
   * descendants are indexed, not its getFillColor or getStrokeColor. All other children add their
   * fill and stroke paints.
   */
  private static void indexShapeStrokes(
      LayerGroup shape, Map<String, List<EditSession>> index) {
    indexPaintPath(shape.emissiveMap, index);
    for (TileDrawable ana : shape.getChildren()) {
      if (ana.getKind() == 5) {
        indexShapeStrokes(ana.getGroup(), index);
      } else {
        indexPaintPath(ana.getFillColor(), index);
        indexPaintPath(ana.getStrokeColor(), index);
      }
    }
  }

  /**
   * Maps each session title to every text session found in the drawing, in layer order and then
   * depth first within each layer. Layers with no group are skipped.
   */
  public static Map<String, List<EditSession>> buildStrokeIndex(
      DrawingRecord layers) {
    HashMap<String, List<EditSession>> index = new HashMap<String, List<EditSession>>(32);
    for (Layer layer : layers.getLayers()) {
      LayerGroup shape = layer.bounds;
      if (shape != null) {
        indexShapeStrokes(shape, index);
      }
    }
    return index;
  }

  /**
   * The curve is deep-copied through copyShape and the offset layer through copyBrush, so the copy
   * shares no shape or layer objects with the source.
   */
  public static Keyframe copyItem(Keyframe item) {
    if (item == null) {
      return null;
    }
    Keyframe place = new Keyframe(item.type, copyShape(item.curve));
    place.index = item.index;
    place.offset = copyBrush(item.offset);
    return place;
  }

  public static Timeline copyLayers(Timeline trackDef) {
    if (trackDef == null) {
      return null;
    }
    Timeline copy = new Timeline();
    // A list is only set on the copy when the source has one. Otherwise the new Timeline keeps
    // whatever its constructor gives.
    if (trackDef.hasStickers()) {
      List<GroupList> source = trackDef.getStickers();
      List<GroupList> dest = new ArrayList<GroupList>(source.size());
      for (GroupList spec : source) {
        dest.add(copyGroupItem(spec));
      }
      copy.setStickers(dest);
    }
    if (trackDef.hasKeyframes()) {
      List<Keyframe> source = trackDef.getKeyframes();
      List<Keyframe> dest = new ArrayList<Keyframe>(source.size());
      for (Keyframe spec : source) {
        dest.add(copyItem(spec));
      }
      copy.setKeyframes(dest);
    }
    return copy;
  }

  /**
   * The anchor buffer and the origin colours are copied through their helpers. The tag list is a
   * new list, but its elements are the same objects as the source's.
   */
  public static Effect copyStyle(Effect figm) {
    if (figm == null) {
      return null;
    }
    Effect copy = new Effect(figm.mode);
    copy.spacing = figm.spacing;
    copy.padding = figm.padding;
    copy.radius = figm.radius;
    copy.anchor = copyBuffer(figm.anchor);
    copy.columns = figm.columns;
    copy.rows = figm.rows;
    copy.priority = figm.priority;
    copy.origin = copyFavorites(figm.origin);
    if (figm.hasTags()) {
      copy.setTags(new ArrayList(figm.getTags()));
    }
    return copy;
  }

  /**
   * Both keyframe lists are copied item by item through copyItem, and only when the source has
   * them.
   */
  public static GroupList copyGroupItem(GroupList vo) {
    if (vo == null) {
      return null;
    }
    GroupList copy = new GroupList(vo.index);
    if (vo.hasItems()) {
      List<Keyframe> source = vo.getItems();
      List<Keyframe> dest = new ArrayList<Keyframe>(source.size());
      for (Keyframe spec : source) {
        dest.add(copyItem(spec));
      }
      copy.setItems(dest);
    }
    if (vo.hasChildren()) {
      List<Keyframe> source = vo.getChildren();
      List<Keyframe> dest = new ArrayList<Keyframe>(source.size());
      for (Keyframe spec : source) {
        dest.add(copyItem(spec));
      }
      copy.setChildren(dest);
    }
    return copy;
  }

  public static ShadowParams copyFrame(ShadowParams proto) {
    if (proto == null) {
      return null;
    }
    ShadowParams copyProto = new ShadowParams();
    copyProto.scaleX = proto.scaleX;
    copyProto.size = proto.size;
    copyProto.blue = proto.blue;
    copyProto.red = proto.red;
    copyProto.green = proto.green;
    copyProto.scaleY = proto.scaleY;
    // As in copyAttr, data is replaced with new random bytes and not taken from the source.
    copyProto.data = ResourceUtils.randomUuidBytes();
    return copyProto;
  }

  public static FilterInfo copyVector(FilterInfo planet) {
    if (planet == null) {
      return null;
    }
    return new FilterInfo(planet.index, planet.key, planet.value);
  }

  public static ChannelInfo copyGradient(ChannelInfo item) {
    if (item == null) {
      return null;
    }
    ChannelInfo out = new ChannelInfo();
    out.value = item.value;
    out.tag = item.tag;
    return out;
  }

  /**
   * Returns the first entry with the given mode. It returns null when there is none or the
   * transform is null.
   */
  public static StopTransform findEntry(GradientTransform textureEffect, byte mode) {
    if (textureEffect != null) {
      for (StopTransform entry : textureEffect.getEntries()) {
        if (entry.mode == mode) {
          return entry;
        }
      }
    }
    return null;
  }

  /**
   * Returns null not only for a null transform but also for one without entries, so a copied style
   * never keeps an empty transform. Every entry is copied with its mode and its three values.
   */
  public static GradientTransform copyEffects(GradientTransform transform) {
    if (transform != null && transform.hasEntries()) {
      GradientTransform copy = new GradientTransform();
      List<StopTransform> entries = new ArrayList<StopTransform>(1);
      for (StopTransform entry : transform.getEntries()) {
        StopTransform entryCopy = new StopTransform(entry.mode);
        entryCopy.ambient = entry.ambient;
        entryCopy.diffuse = entry.diffuse;
        entryCopy.specular = entry.specular;
        entries.add(entryCopy);
      }
      copy.setEntries(entries);
      return copy;
    }
    return null;
  }

  /**
   * The source must not be null. Its payload is not copied: the copy gets new random bytes. The
   * source transform goes through copyEffects. When weights is false the stops are not set, so the
   * copy keeps whatever stop list the new model starts with.
   */
  public static GradientModel copyPaintProps(GradientModel bg, boolean weights) {
    GradientModel copy = new GradientModel();
    copy.count = bg.count;
    copy.pan = bg.pan;
    copy.speed = bg.speed;
    copy.fade = bg.fade;
    copy.blur = bg.blur;
    copy.payload = ResourceUtils.randomUuidBytes();
    copy.drift = bg.drift;
    copy.scale = bg.scale;
    copy.mode = bg.mode;
    copy.source = copyEffects(bg.source);
    copy.flag = bg.flag;
    copy.offsetX = bg.offsetX;
    copy.offsetZ = bg.offsetZ;
    copy.offsetY = bg.offsetY;
    copy.tilt = bg.tilt;
    if (weights) {
      copy.setPoints(copyStops(bg.getPoints()));
    }
    return copy;
  }

  /**
   * The stop's index holds an ARGB colour. Any stop whose top byte is not 0xFF counts as
   * transparent. Example: 0x80FF0000 masks to 0x80000000, so the result is true. An empty list
   * gives false.
   */
  public static boolean hasTransparency(GradientModel gradient) {
    List<ColorStop> points = gradient.getPoints();
    for (ColorStop point : points) {
      int alpha = point.index & 0xff000000;
      if (alpha != 0xff000000) {
        return true;
      }
    }
    return false;
  }

  // true when the first visible layer is an opaque background covering the whole canvas
  public static boolean isFullyCovered(DrawingRecord layers) {
    if (layers == null) {
      return false;
    }
    List<Layer> layerList = layers.getLayers();
    if (layerList.isEmpty()) {
      return false;
    }
    boolean covered = false;
    for (Layer item : layerList) {
      // A layer with bit 0 of its kind set is skipped.
      boolean visible = (item.kind & 1) == 0;
      if (!visible) {
        continue;
      }
      // Any visible layer with a non-zero weight makes the answer false, even after coverage was
      // already found.
      visible = item.weight == 0;
      if (!visible) {
        return false;
      }
      // Only the first visible layer is tested for coverage. A first visible layer whose mode is
      // not 0 counts as covering without any checks.
      if (!covered) {
        // The canvas runs from the origin to majorVersion by minorVersion.
        RectF canvas = new RectF(0, 0, layers.majorVersion, layers.minorVersion);
        if (item.mode == 0) {
          LayerGroup background = item.bounds;
          // The group must have alpha of at least 1, no clipLoop, and an opaque paint as checked
          // by paintIsOpaque.
          boolean opaque =
              !(background.alpha < 1)
                  && background.clipLoop == null
                  && paintIsOpaque(background.emissiveMap);
          if (!opaque) {
            return false;
          }
          RectF area =
              new RectF(
                  background.posX, background.posY, background.posZ, background.rotation);
          RectF result = new RectF();
          boolean intersect = result.setIntersect(canvas, area);
          // The overlap must be as wide and as tall as the canvas. Example: canvas 100 by 50 and
          // area (0, 0, 120, 60) overlap in 100 by 50, so the canvas counts as covered.
          if (!intersect
              || result.width() < canvas.width()
              || result.height() < canvas.height()) {
            return false;
          }
        }
        covered = true;
      }
    }
    // Stays false when the list holds only hidden layers.
    return covered;
  }

  /**
   * Null and any kind other than 2 or 3 give false.
   */
  public static boolean paintIsOpaque(ColorSpec paint) {
    boolean answer = false;
    if (paint == null) {
      return answer;
    }
    switch (paint.getKind()) {
      case 2:
        int color = paint.getInteger().intValue();
        // Kind 2 is opaque only when its alpha byte is 0xFF. Example: 0xFF336699 passes,
        // 0xFE336699 does not.
        answer = (color & 0xff000000) == 0xff000000;
        break;
      case 3:
        GradientModel gradient = paint.getGradient();
        // A gradient counts as opaque only with scale exactly 1 and every stop's alpha at 0xFF. A
        // gradient with no stops passes that loop and gives true.
        if (gradient == null || gradient.scale != 1) {
          answer = false;
          break;
        }
        List<ColorStop> points = gradient.getPoints();
        answer = true;
        for (ColorStop point : points) {
          int alpha = point.index & 0xff000000;
          if (alpha != 0xff000000) {
            answer = false;
            break;
          }
        }
        break;
      default:
        break;
    }
    return answer;
  }

  /**
   * Compares count, flag, every stop in order, scale and mode. Then, by flag, it compares offsets
   * and tilt for flag 0, or pan, speed, drift, fade and blur for flags 1 and 2. Any other flag
   * counts as unequal, unless both arguments are the same object. Floats are compared with !=, so
   * a NaN field never matches.
   */
  public static boolean gradientsEqual(GradientModel me, GradientModel them) {
    if (me == them) {
      return true;
    }
    if (me == null || them == null) {
      return false;
    }
    if (me.count != them.count) {
      return false;
    }
    byte mode = me.flag;
    if (mode != them.flag) {
      return false;
    }
    List<ColorStop> myStops = me.getPoints();
    List<ColorStop> theirStops = them.getPoints();
    int length = myStops.size();
    if (length != theirStops.size()) {
      return false;
    }
    // Stops are compared pairwise from the last index to the first; both lists are known to have
    // the same length at this point.
    while (--length >= 0) {
      ColorStop one = myStops.get(length);
      ColorStop two = theirStops.get(length);
      if (!stopsEqual(one, two)) {
        return false;
      }
    }
    if ((me.scale != them.scale) || me.mode != them.mode) {
      return false;
    }
    switch (mode) {
      case 0:
        if (me.offsetX != them.offsetX
            || me.offsetY != them.offsetY
            || me.offsetZ != them.offsetZ
            || me.tilt != them.tilt) {
          return false;
        }
        break;
      case 1:
      case 2:
        if (me.pan != them.pan
            || me.speed != them.speed
            || me.drift != them.drift
            || me.fade != them.fade
            || me.blur != them.blur) {
          return false;
        }
        break;
      default:
        return false;
    }
    return true;
  }

  /**
   * Two stops match when both the colour in index and the position in weight are the same.
   */
  public static boolean stopsEqual(ColorStop z, ColorStop other) {
    if (z == other) {
      return true;
    }
    if (z == null || other == null) {
      return false;
    }
    if (z.index != other.index) {
      return false;
    }
    if (z.weight != other.weight) {
      return false;
    }
    return true;
  }

  /**
   * Only kinds 2 (integer colour) and 3 (gradient) can compare equal as separate objects. Other
   * kinds are logged and reported unequal unless both arguments are the same object.
   */
  public static boolean paintsEqual(ColorSpec one, ColorSpec two) {
    if (one == two) {
      return true;
    }
    if (one == null || two == null) {
      return false;
    }
    int type = one.getKind();
    if (type != two.getKind()) {
      return false;
    }
    boolean equal = true;
    switch (type) {
      case 2:
        equal = Objects.equals(one.getInteger(), two.getInteger());
        break;
      case 3:
        equal = gradientsEqual(one.getGradient(), two.getGradient());
        break;
      default:
        Log.e("SU", "unknown paint type " + type);
        equal = false;
    }
    return equal;
  }

  /**
   * The shape's box is grown by half the stroke width on each side and tested against the canvas
   * rectangle. Example: stroke width 4 moves each edge out by 2. RectF.intersects uses strict
   * comparisons, so a box that only touches a canvas edge does not count.
   */
  public static boolean isVisibleOnCanvas(DrawingRecord layers, TileDrawable shape) {
    ShapeAttributes style = shape.getValue();
    RectF canvas = new RectF(0.0F, 0.0F, layers.majorVersion, layers.minorVersion);
    RectF bounds = new RectF();
    getShapeBounds(shape, bounds);
    // include half of the stroke on each side
    float halfStroke = style.getStrokeWidth() / 2.0F;
    bounds.left -= halfStroke;
    bounds.top -= halfStroke;
    bounds.right += halfStroke;
    bounds.bottom += halfStroke;
    return RectF.intersects(bounds, canvas);
  }

  /**
   * Titles must be equal, and one's title must not be null. Both sessions must agree on having
   * rules. Without rules the titles alone decide. With rules, each side's SHA-1 from hashTextSpan
   * is computed once and stored in its cache field, so this call can change both arguments.
   */
  public static boolean textStylesEqual(EditSession one, EditSession two) {
    if (one == two) {
      return true;
    }
    if (one != null && two != null) {
      if (!one.title.equals(two.title)) {
        return false;
      }
      if (one.hasRules() != two.hasRules()) {
        return false;
      }
      if (!one.hasRules()) {
        return true;
      }
      if (one.cache == null) {
        one.cache = hashTextSpan(one);
      }
      if (two.cache == null) {
        two.cache = hashTextSpan(two);
      }
      return ByteDecoder.sameBytes(one.cache, two.cache);
    }
    return false;
  }

  /**
   * Returns the first layer's clipLoop only when that layer has mode 0. Otherwise it returns null,
   * which is also the result for a null record or an empty layer list.
   */
  public static TcpSettings getFirstTransform(DrawingRecord layers) {
    TcpSettings xform = null;
    if (layers != null) {
      List<Layer> layerList = layers.getLayers();
      if (layerList.size() > 0) {
        Layer layer = layerList.get(0);
        if (layer.mode == 0) {
          xform = layer.bounds.clipLoop;
        }
      }
    }
    return xform;
  }

  /**
   * Same rule as getFirstTransform, but for the first layer group's emissiveMap paint.
   */
  public static ColorSpec getFirstPaint(DrawingRecord layers) {
    ColorSpec paint = null;
    if (layers != null) {
      List<Layer> layerList = layers.getLayers();
      if (layerList.size() > 0) {
        Layer layer = layerList.get(0);
        if (layer.mode == 0) {
          paint = layer.bounds.emissiveMap;
        }
      }
    }
    return paint;
  }

  public static FavoriteColors copyFavorites(FavoriteColors favs) {
    if (favs == null) {
      return null;
    }
    return favs.copy();
  }

  /**
   * Writes the message into a Buffer that starts at 512 bytes, flips it from writing to reading,
   * and returns the written bytes as a new array. hashTextSpan uses this to hash the rule list.
   */
  public static byte[] serializeTree(Writable proto) {
    if (proto == null) {
      return null;
    }
    Buffer dst = new Buffer(512, true);
    WireWriter out = new WireWriter(dst, false);
    out.writeRootMessage(proto);
    dst.flip();
    byte[] copyA = dst.copyRemaining();
    return copyA;
  }

  // maps an angle in degrees to the point where a gradient in that direction meets the unit square
  public static float[] angleToGradientPoint(float angle) {
    // Brings angles of -360 and above into [0, 360). For angles below -360 the Java remainder
    // stays negative.
    float normalized = (angle + 360.0F) % 360.0F;
    float quadrantAngle = normalized % 90.0F;
    float y = 1.0F;
    float x;
    // Within a quadrant, the code builds the point (cos q + sin q) times (cos q, sin q) for the
    // quadrant angle q. That is the point on the ray whose distance equals the projection of the
    // corner (1, 1) onto it. At 0 this is (1, 0) and at 45 it is (1, 1).
    if (quadrantAngle == 0.0F) {
      y = 0.0F;
      x = 1.0F;
    } else if (quadrantAngle != 45.0F) {
      // Angles above 45 use 90 minus the angle. Only those below 45 swap x and y, and both paths
      // end on the same formula. Example: 30 gives (1.183, 0.683), a length of 1.366, which is cos
      // 30 + sin 30. The point can therefore lie outside the unit square.
      double radians =
          Math.toRadians(quadrantAngle <= 45.0F ? (double) quadrantAngle : 90.0F - quadrantAngle);
      double tan = Math.tan(radians);
      double secant = 1.0 / Math.cos(radians);
      double extra = Math.sin(radians) * (1.0 - tan) / secant;
      y = (float) (extra * 1.0 + 1.0);
      x = (float) (tan + extra * tan);
      if (!(quadrantAngle > 45.0F)) {
        float swap = x;
        x = y;
        y = swap;
      }
    } else {
      x = 1.0F;
    }
    // Negates y so that the angle turns toward smaller y, matching angleBetween, where 90 means
    // above.
    float pointY = -y;
    // The first-quadrant point is turned to the real quadrant. From 180 to 270 both signs are
    // flipped, which is a half turn. The 90 and 270 cases go through rotatePoint.
    if (!(normalized < 90.0F)) {
      if (normalized < 180.0F) {
        float[] rotated = rotatePoint(x, pointY, 90.0F, 0.0F, 0.0F);
        x = rotated[0];
        pointY = rotated[1];
      } else if (normalized < 270.0F) {
        x = -x;
        pointY = -pointY;
      } else {
        float[] rotated = rotatePoint(x, pointY, 270.0F, 0.0F, 0.0F);
        x = rotated[0];
        pointY = rotated[1];
      }
    }
    // Maps the range -1 to 1 onto 0 to 1 around the centre 0.5. Example: angle 0 gives (1, 0.5)
    // and angle 45 gives (1, 0).
    float resultX = x * 0.5F + 0.5F;
    float resultY = pointY * 0.5F + 0.5F;
    return new float[] {resultX, resultY};
  }

  /**
   * Moves the point toward or away from (0.5, 0.5) by the given factor. Example: (1, 0.5) with
   * scale 0.5 gives (0.75, 0.5). Scale 1 returns a new array holding the same point.
   */
  public static float[] scaleAroundCenter(float x, float y, float scale) {
    if (scale == 1.0F) {
      return new float[] {x, y};
    }
    return new float[] {(x - 0.5F) * scale + 0.5F, scale * (y - 0.5F) + 0.5F};
  }

  /**
   * Same as the six-argument form, writing into a new two-element array.
   */
  public static float[] rotatePoint(float x, float y, float degrees, float pivotX, float pivotY) {
    return rotatePoint(x, y, degrees, pivotX, pivotY, new float[2]);
  }

  /**
   * Moves the point so the pivot is at the origin, multiplies by the matrix built from cos and sin
   * of the angle, then moves it back. The result is written into out, which is also returned.
   */
  public static float[] rotatePoint(
      float x, float y, float degrees, float pivotX, float pivotY, float[] out) {
    double radians = Math.toRadians(degrees);
    float cos = (float) Math.cos(radians);
    float sin = (float) Math.sin(radians);
    new Matrix2(new float[] {cos, sin, -sin, cos}, false)
        .multiplyVector(new float[] {x - pivotX, y - pivotY}, out);
    out[0] += pivotX;
    out[1] += pivotY;
    return out;
  }

  // splits a length along an angle into x and y parts, written to out
  public static float[] polarOffset(float angle, float distance, float[] out) {
    // The remainder of angle plus 360 by 90 is 0 for exact multiples of 90. Those get fixed axis
    // results: 0 gives (distance, 0), 90 gives (0, distance), 180 gives (-distance, 0) and 270
    // gives (0, -distance).
    float reduced = (360.0F + angle) % 90.0F;
    float x = distance;
    float y;
    if (reduced == 0.0F) {
      if (angle != 0.0F) {
        if (angle != 90.0F) {
          x = -x;
          if (angle == 180.0F) {
            y = 0.0F;
          } else {
            y = x;
            x = 0.0F;
          }
        } else {
          y = x;
          x = 0.0F;
        }
      } else {
        y = 0.0F;
      }
    } else {
      // Other angles are split with sin and cos of the remainder, then swapped. Example: 30 with
      // distance 10 gives (5, 8.66).
      double value = Math.toRadians(reduced);
      y = (float) Math.sin(value) * x;
      x *= (float) Math.cos(value);
      float swap;
      if (!(reduced < 90.0F)) {
        if (reduced < 180.0F) {
          x = -x;
        } else {
          y = -y;
          if (reduced < 270.0F) {
            x = -x;
            swap = x;
            x = y;
            y = swap;
          }
        }
      } else {
        swap = x;
        x = y;
        y = swap;
      }
    }
    out[0] = x;
    out[1] = y;
    return out;
  }

  /**
   * Returns the largest of the three; on a tie the later argument wins. Example: (3, 7, 5) gives
   * 7. Used for the three x and y values of kind 4 path commands.
   */
  private static float maxOfThree(float first, float second, float third) {
    if (first > second) {
      if (first > third) {
        return first;
      }
    } else if (second > third) {
      return second;
    }
    return third;
  }

  /**
   * Returns the smallest of the three, the mirror of maxOfThree. Example: (3, 7, 5) gives 3.
   */
  private static float minOfThree(float first, float second, float third) {
    if (first < second) {
      if (first < third) {
        return first;
      }
    } else if (second < third) {
      return second;
    }
    return third;
  }

  public static float getRotation(TileDrawable shape) {
    return getRotation(shape.getValue());
  }

  /**
   * Returns the specular value of the first mode-3 entry, or 0 when there is no transform or no
   * such entry. setRotation writes the same field.
   */
  public static float getRotation(ShapeAttributes style) {
    GradientTransform transform = style.getTransform();
    if (transform != null) {
      for (StopTransform entry : transform.getEntries()) {
        if (entry.mode == 3) {
          return entry.specular;
        }
      }
    }
    return 0.0F;
  }

  /**
   * Same lookup as the style overload, for a transform that is already at hand.
   */
  public static float getRotation(GradientTransform transform) {
    if (transform != null) {
      for (StopTransform entry : transform.getEntries()) {
        if (entry.mode == 3) {
          return entry.specular;
        }
      }
    }
    return 0.0F;
  }

  /**
   * Does nothing for a null transform.
   */
  public static void setRotation(GradientTransform transform, float angle) {
    if (transform != null) {
      for (StopTransform entry : transform.getEntries()) {
        if (entry.mode == 3) {
          // An existing entry's angle is brought into [0, 360). Example: -30 becomes 330 and 725
          // becomes 5.
          while (angle < 0.0F) {
            angle += 360.0F;
          }
          entry.specular = angle >= 360.0F ? angle % 360.0F : angle;
          return;
        }
      }
      // A new entry is appended with the angle as given, without that normalising step.
      StopTransform added = new StopTransform((byte) 3);
      added.specular = angle;
      transform.getEntries().add(added);
    }
  }

  // an existing scale entry is removed when the scale becomes 1:1
  public static void setScale(GradientTransform transform, float scaleX, float scaleY) {
    // Only the first mode-0 entry is looked at. It is updated for any scale other than 1:1 and
    // removed for 1:1. When no mode-0 entry exists, one is appended with the given values whatever
    // they are.
    if (transform != null) {
      StopTransform identity = null;
      for (StopTransform entry : transform.getEntries()) {
        if (entry.mode != 0) {
          continue;
        }
        if (scaleX != 1.0F || scaleY != 1.0F) {
          entry.ambient = scaleX;
          entry.diffuse = scaleY;
          return;
        }
        identity = entry;
        break;
      }
      if (identity != null) {
        transform.getEntries().remove(identity);
        return;
      }
      StopTransform added = new StopTransform((byte) 0);
      added.ambient = scaleX;
      added.diffuse = scaleY;
      transform.getEntries().add(added);
    }
  }

  /**
   * Updates the first mode-2 entry with the offsets, or appends one. A null transform is left as
   * it is.
   */
  public static void setTranslation(GradientTransform transform, float dx, float dy) {
    if (transform != null) {
      for (StopTransform entry : transform.getEntries()) {
        if (entry.mode == 2) {
          entry.ambient = dx;
          entry.diffuse = dy;
          return;
        }
      }
      StopTransform added = new StopTransform((byte) 2);
      added.ambient = dx;
      added.diffuse = dy;
      transform.getEntries().add(added);
    }
  }

  /**
   * Family 2 gives "serif", 3 gives "monospace", and every other value, including 0 and 1, gives
   * "sans-serif".
   */
  public static String fontFamilyName(int family) {
    if (family != 2) {
      if (family != 3) {
        return "sans-serif";
      }
      return "monospace";
    }
    return "serif";
  }

  /**
   * Builds new stops with the same position (weight) and colour (index). The list must not be
   * null.
   */
  public static List<ColorStop> copyStops(List<ColorStop> original) {
    List<ColorStop> copy = new ArrayList<ColorStop>(original.size());
    for (ColorStop item : original) {
      copy.add(new ColorStop(item.weight, item.index));
    }
    return copy;
  }

  // reverses the stop order and mirrors their positions
  public static List<ColorStop> invertStops(List<ColorStop> colorStops) {
    // Stops are read from last to first so the new list stays in ascending position order.
    // Example: red at 0.2 and blue at 0.9 become blue at 0.1 and red at 0.8.
    int ii, length;
    ii = length = colorStops.size();
    List<ColorStop> invert = new ArrayList<ColorStop>(length);
    while (--ii >= 0) {
      ColorStop item = colorStops.get(ii);
      invert.add(new ColorStop(1.0f - item.weight, item.index));
    }
    return invert;
  }

  // a mirrored gradient: the stops over the first half, then again in reverse over the second
  public static List<ColorStop> mirrorStops(List<ColorStop> colorStops) {
    // Positions are halved onto 0 to 0.5, then the list is added again in reverse at 1 minus the
    // half position. Example: A at 0 and B at 1 give A 0, B 0.5, B 0.5, A 1. The middle stop
    // appears twice and the result is twice as long.
    int length = colorStops.size();
    List<ColorStop> mirror = new ArrayList<ColorStop>(length * 2);
    for (ColorStop item : colorStops) {
      mirror.add(new ColorStop(item.weight / 2.0f, item.index));
    }
    for (int i = length; --i >= 0; ) {
      ColorStop item = colorStops.get(i);
      mirror.add(new ColorStop(1.0f - item.weight / 2.0f, item.index));
    }
    return mirror;
  }

  public static FilterMatrix copyBuffer(FilterMatrix src) {
    if (src == null) {
      return null;
    }
    FilterMatrix dst = src.copy();
    return dst;
  }

  /**
   * The material shape is deep-copied through copyShape; the other fields are carried over as they
   * are.
   */
  public static TcpSettings copyTransform3(TcpSettings in) {
    if (in == null) {
      return null;
    }
    TcpSettings out = new TcpSettings();
    out.tick = in.tick;
    out.alpha = in.alpha;
    out.shine = in.shine;
    out.channel = in.channel;
    out.material = copyShape(in.material);
    out.extra = in.extra;
    out.glow = in.glow;
    out.phase = in.phase;
    out.type = in.type;
    return out;
  }

  public static Dimension copyColor(Dimension d) {
    if (d == null) {
      return null;
    }
    return new Dimension(d.width, d.height);
  }

  /**
   * Each item is deep-copied through copyShape. A source without items gives a copy whose items
   * are never set.
   */
  public static Sequence copySequence(Sequence items) {
    if (items == null) {
      return null;
    }
    Sequence copy = new Sequence();
    if (items.hasItems()) {
      List<TileDrawable> dest = new ArrayList<TileDrawable>(items.getItems().size());
      for (TileDrawable item : items.getItems()) {
        dest.add(copyShape(item));
      }
      copy.setItems(dest);
    }
    return copy;
  }

  /**
   * Each segment is rebuilt with its type, end point, both control points and flags. The copy
   * keeps the contour's flags and start point.
   */
  private static Contour copyPoly(Contour ditto) {
    List<CubicSegment> original = ditto.getSegments();
    List<CubicSegment> copy = new ArrayList<CubicSegment>(original.size() + 1);
    for (CubicSegment frag : original) {
      CubicSegment part = new CubicSegment(frag.type, frag.x, frag.y);
      part.control1X = frag.control1X;
      part.control1Y = frag.control1Y;
      part.control2X = frag.control2X;
      part.control2Y = frag.control2Y;
      part.flags = frag.flags;
      copy.add(part);
    }
    return new Contour(ditto.flags, ditto.startX, ditto.startY, copy);
  }

  // copies one path command; an unknown kind gives an empty command
  private static MessageUnion copyCommand(MessageUnion command) {
    switch (command.getKind()) {
      case 2: {
        Vector2 p = command.asVector();
        return new MessageUnion(new Vector2(p.x, p.y));
      }
      case 3: {
        Size2D p = command.asSize();
        return new MessageUnion(new Size2D(p.x, p.y));
      }
      case 4: {
        Insets p = command.asInsets();
        // The Insets constructor takes the three points in order x1, y1, x2, y2, x3, y3.
        return new MessageUnion(new Insets(p.x1, p.y1, p.x2, p.y2, p.x3, p.y3));
      }
      case 5: {
        Rect2 p = command.asRect();
        return new MessageUnion(new Rect2(p.x1, p.y1, p.x2, p.y2));
      }
      case 6: {
        Sprite p = command.asSprite();
        return new MessageUnion(new Sprite(p.radiusX, p.radiusY, p.rotation, p.flags, p.x, p.y));
      }
      case 7: {
        Grid p = command.asGrid();
        Grid copy = new Grid(p.width, p.height);
        copy.mode = p.mode;
        return new MessageUnion(copy);
      }
      case 8: {
        Placement p = command.asPlacement();
        // Only the anchor buffer is deep-copied; width and height are plain values.
        return new MessageUnion(new Placement(copyBuffer(p.anchor), p.width, p.height));
      }
      default:
        return new MessageUnion();
    }
  }

  /**
   * Rebuilds a shape of kinds 2 to 14 from its geometry fields, then copies its style with
   * copyRenderable passing false, so paints are deep copies. Any other kind throws, matching
   * getShapeBounds. Kind 5 goes through copyGroup, which calls back into this method for each
   * child, so nested groups copy fully.
   */
  public static TileDrawable copyShape(TileDrawable ditto) {
    if (ditto == null) {
      return null;
    }
    TileDrawable out = null;
    switch (ditto.getKind()) {
      case 2: {
        WorldSettings grid = ditto.getArc();
        WorldSettings place = new WorldSettings(grid.x, grid.y, grid.width, grid.height,
            grid.startAngle, grid.sweepAngle);
        copyRenderable(grid, place, false);
        out = new TileDrawable(place);
        break;
      }
      case 3: {
        Position label = ditto.getCircle();
        Position place = new Position(label.x, label.y, label.z);
        copyRenderable(label, place, false);
        out = new TileDrawable(place);
        break;
      }
      case 4: {
        Emitter display = ditto.getEllipse();
        Emitter place = new Emitter(display.x, display.y, display.width, display.height);
        copyRenderable(display, place, false);
        out = new TileDrawable(place);
        break;
      }
      case 5: {
        LayerGroup copy = copyGroup(ditto.getGroup());
        out = new TileDrawable(copy);
        break;
      }
      case 6: {
        SceneNodeLite image = ditto.getImage();
        SceneNodeLite copy = new SceneNodeLite(
            image.posX, image.posY, image.posZ, image.rotation);
        // The icon data and title references are shared with the source.
        copy.iconData = image.iconData;
        copy.title = image.title;
        copyRenderable(image, copy, false);
        out = new TileDrawable(copy);
        break;
      }
      case 7: {
        Widget illustrator = ditto.getLine();
        Widget place = new Widget(
            illustrator.x, illustrator.y, illustrator.width, illustrator.height);
        copyRenderable(illustrator, place, false);
        out = new TileDrawable(place);
        break;
      }
      case 8: {
        FrameNode board = ditto.getPath();
        List<MessageUnion> source = board.getCommands();
        // Commands are copied one by one through copyCommand. The copy gets no handler here, so
        // pathBoundsFromSegments computes its box when first asked.
        List<MessageUnion> dest = new ArrayList<MessageUnion>(source.size() + 1);
        for (MessageUnion item : source) {
          dest.add(copyCommand(item));
        }
        FrameNode copy = new FrameNode(dest);
        copy.visible = board.visible;
        copyRenderable(board, copy, false);
        out = new TileDrawable(copy);
        break;
      }
      case 9: {
        PathInput polyline = ditto.getPolyline();
        FilterMatrix target = polyline.target;
        // The points are copied from the first value up to the buffer's size. The copy's cache
        // field is not set here, so boundsWithCache computes its box on first use.
        FilterMatrix target_copy = new FilterMatrix(target.array(), 0, target.size());
        PathInput polyline_copy =
            new PathInput(polyline.kind, target_copy);
        polyline_copy.enabled = polyline.enabled;
        polyline_copy.extra = polyline.extra;
        copyRenderable(polyline, polyline_copy, false);
        out = new TileDrawable(polyline_copy);
        break;
      }
      case 10: {
        TileLayer oval = ditto.getRect();
        TileLayer place =
            new TileLayer(oval.originX, oval.originY, oval.width, oval.height, oval.visible);
        copyRenderable(oval, place, false);
        out = new TileDrawable(place);
        break;
      }
      case 11: {
        FilterSettings radial = ditto.getPolygon();
        FilterSettings place = new FilterSettings(radial.x, radial.y, radial.width,
            radial.height, radial.sides, radial.skewed);
        place.threshold = radial.threshold;
        place.saturation = radial.saturation;
        place.angle = radial.angle;
        place.offset = radial.offset;
        place.extraData = radial.extraData;
        copyRenderable(radial, place, false);
        out = new TileDrawable(place);
        break;
      }
      case 12: {
        FilterConfig blur = ditto.getText();
        FilterConfig place = new FilterConfig(blur.text);
        place.ratio = blur.ratio;
        place.weight = blur.weight;
        place.bias = blur.bias;
        place.gamma = blur.gamma;
        place.mode = blur.mode;
        place.tolerance = blur.tolerance;
        place.tilt = blur.tilt;
        place.drift = blur.drift;
        place.quality = blur.quality;
        place.label = blur.label;
        place.name = blur.name;
        place.payload = blur.payload;
        place.style = blur.style;
        copyRenderable(blur, place, false);
        out = new TileDrawable(place);
        break;
      }
      case 13: {
        Geometry border = ditto.getGeometry();
        List<Contour> source = border.getContours();
        List<Contour> dest = new ArrayList<Contour>(source.size() + 1);
        for (Contour item : source) {
          // Each contour is rebuilt through copyPoly with its own new segment objects.
          Contour item_copy = copyPoly(item);
          dest.add(item_copy);
        }
        Geometry copy = new Geometry(dest);
        copy.extra = border.extra;
        copyRenderable(border, copy, false);
        out = new TileDrawable(copy);
        break;
      }
      case 14: {
        Feature icon = ditto.getGlyph();
        Feature place = new Feature(icon.owner);
        place.lineWidth = icon.lineWidth;
        place.opacity = icon.opacity;
        place.offsetX = icon.offsetX;
        place.offsetY = icon.offsetY;
        place.flags = icon.flags;
        place.width = icon.width;
        place.align = icon.align;
        place.rotation = icon.rotation;
        place.extra = icon.extra;
        place.scale = icon.scale;
        copyRenderable(icon, place, false);
        out = new TileDrawable(place);
        break;
      }
      default:
        throw new IllegalStateException("unexpected shape type: " + ditto.getKind());
    }
    return out;
  }

  public static LayerGroup copyGroup(LayerGroup ditto) {
    if (ditto == null) {
      return null;
    }
    // Children are deep-copied, and the group's paint goes through copyPaint. The blob reference
    // is shared with the source.
    LayerGroup copy = new LayerGroup(ditto.posX, ditto.posY, ditto.posZ, ditto.rotation);
    copy.emissiveMap = copyPaint(ditto.emissiveMap);
    copy.blob = ditto.blob;
    List<TileDrawable> original = ditto.getChildren();
    // The list gets 16 slots beyond the current child count, leaving room to add children without
    // growing it.
    List<TileDrawable> copyShapes = new ArrayList<TileDrawable>(original.size() + 16);
    for (TileDrawable shape : original) {
      TileDrawable ashes = copyShape(shape);
      copyShapes.add(ashes);
    }
    copy.setChildren(copyShapes);
    copyRenderable(ditto, copy, false);
    return copy;
  }

  public static Layer copyBrush(Layer ditto) {
    if (ditto == null) {
      return null;
    }
    // The layer's group is deep-copied through copyGroup, so edits to the copy's shapes don't
    // reach the source.
    Layer copy = new Layer(ditto.level, ditto.mode);
    copy.weight = ditto.weight;
    copy.title = ditto.title;
    copy.kind = ditto.kind;
    copy.bounds = copyGroup(ditto.bounds);
    copy.level = ditto.level;
    copy.description = ditto.description;
    copy.mode = ditto.mode;
    return copy;
  }

  public static DrawingRecord copyLayers(DrawingRecord ditto) {
    if (ditto == null) {
      return null;
    }
    // Keeps the canvas size. The timeline, font record, theme entry, tag lists and layers are
    // copied through their helpers. Thumbnail, icon, footer, preview and palette are carried over
    // by reference.
    DrawingRecord copy = new DrawingRecord(ditto.majorVersion, ditto.minorVersion);
    copy.thumbnail = ditto.thumbnail;
    copy.settings = copyLayers(ditto.settings);
    copy.count = ditto.count;
    copy.font = copyTransform(ditto.font);
    copy.icon = ditto.icon;
    copy.flags = ditto.flags;
    copy.theme = copyPoint(ditto.theme);
    copy.footer = ditto.footer;
    copy.preview = ditto.preview;
    copy.palette = ditto.palette;
    // Each optional list is copied only when the source has it, item by item through its own
    // helper.
    if (ditto.hasTagsA()) {
      List<BinaryRecord> original = ditto.getTagsA();
      List<BinaryRecord> copy_b = new ArrayList<BinaryRecord>(original.size());
      for (BinaryRecord item : original) {
        copy_b.add(copyBox(item));
      }
      copy.setTagsA(copy_b);
    }
    if (ditto.hasLayers()) {
      List<Layer> original = ditto.getLayers();
      List<Layer> copy_b = new ArrayList<Layer>(original.size());
      for (Layer item : original) {
        copy_b.add(copyBrush(item));
      }
      copy.setLayers(copy_b);
    }
    if (ditto.hasTagsB()) {
      List<KeyValueRecord> original = ditto.getTagsB();
      List<KeyValueRecord> copy_b = new ArrayList<KeyValueRecord>(original.size());
      for (KeyValueRecord item : original) {
        KeyValueRecord item_copy = copyPair(item);
        copy_b.add(item_copy);
      }
      copy.setTagsB(copy_b);
    }
    if (ditto.hasTagsC()) {
      List<KeyValueRecord> original = ditto.getTagsC();
      List<KeyValueRecord> copy_b = new ArrayList<KeyValueRecord>(original.size());
      for (KeyValueRecord item : original) {
        KeyValueRecord item_copy = copyPair(item);
        copy_b.add(item_copy);
      }
      copy.setTagsC(copy_b);
    }
    return copy;
  }

  public static EditSession copyText(EditSession ditto) {
    if (ditto == null) {
      return null;
    }
    EditSession copy = new EditSession();
    copy.level = ditto.level;
    copy.title = ditto.title;
    copy.scale = ditto.scale;
    // The transform goes through copyEffects, so an empty one becomes null in the copy.
    copy.target = copyEffects(ditto.target);
    copy.width = ditto.width;
    copy.height = ditto.height;
    if (ditto.hasRules()) {
      // The cached hash can be carried over because the copy has the same title and the very same
      // rule objects that the hash was taken over.
      copy.cache = ditto.cache;
      List<Effect> original = ditto.getRules();
      List<Effect> copy_b = new ArrayList<Effect>(original.size());
      // the rules themselves are shared, not copied
      for (Effect item : original) {
        copy_b.add(item);
      }
      copy.setRules(copy_b);
    }
    return copy;
  }
}
