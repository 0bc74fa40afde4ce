/*
 * Converts a DrawingRecord into an SVG document. The constructor walks the drawing once and files
 * every gradient, shadow, blur, pattern and layer blend it finds into maps keyed by an id. Objects
 * that have no id get random UUID bytes, which are written back into the model object. write then
 * emits the svg root, a defs section built from those maps, a background rect, and one group per
 * visible layer; each child node is sent by kind to a per-shape writer. writeStyle points at the
 * defs entries through the same ids with url(#...), so registration must finish before writing.
 * The writer also shares one scratch RectF across shapes and caches parsed colour text back into
 * the shapes.
 */
package app.svg;

import android.graphics.RectF;
import android.util.Log;

import app.sketch.local.ExportFile;
import app.doodle.editor.DoodleEditor;
import app.ui.toolbar.EditCodec;
import app.path.smoothing.BezierConverter;
import app.scene.WorldSettings;
import app.scene.Sprite;
import app.scene.Position;
import app.scene.ColorSpec;
import app.scene.ColorStop;
import app.scene.Contour;
import app.scene.CubicSegment;
import app.scene.Insets;
import app.scene.DrawingRecord;
import app.scene.Emitter;
import app.scene.Geometry;
import app.scene.GradientModel;
import app.scene.GradientTransform;
import app.scene.SceneNodeLite;
import app.scene.Layer;
import app.scene.LayerGroup;
import app.scene.Widget;
import app.scene.Size2D;
import app.scene.Vector2;
import app.scene.MessageUnion;
import app.scene.PathInput;
import app.scene.FrameNode;
import app.scene.FilterSettings;
import app.scene.Rect2;
import app.scene.TileLayer;
import app.scene.ShadowParams;
import app.scene.StopTransform;
import app.scene.StrokeStyle;
import app.scene.ShapeAttributes;
import app.scene.TcpSettings;
import app.scene.FilterConfig;
import app.scene.TileDrawable;

import app.util.ArcMath;
import app.util.ByteDecoder;
import app.util.ByteString;
import app.util.FilterMatrix;
import app.util.IoUtils;
import app.util.ResourceUtils;
import app.util.Utf8Codec;
import d.a.a.r.xml.XmlWriter;
import d.a.a.r.xml.XmlWriterImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SvgWriter {
	/**
	 * Degrees-to-radians factor, used by writeArcPath for the start and end angles.
	 */
	private static final double DEG_TO_RAD = 0.017453292519943295;

	/**
	 * Read only to get the application name for the comment written after the svg start tag.
	 */
	private final DoodleEditor engine;
	private final DrawingRecord document;
	/**
	 * One scratch rectangle that EditCodec.getShapeBounds refills for each styled shape, so its
	 * contents are only meaningful during a single writeStyle call.
	 */
	private final RectF bounds = new RectF();
	/**
	 * Keyed by ShadowParams.data; holds frame shadows, plain shape shadows and the DropShadow
	 * wrappers made in registerShape, each written by writeShadow.
	 */
	private final Map<ByteString, ShadowParams> shaders = new HashMap<>();
	/**
	 * Blurs used without a shadow on the same shape; a blur paired with a shadow goes into a
	 * DropShadow in shaders instead.
	 */
	private final Map<ByteString, StrokeStyle> filters = new HashMap<>();
	private final Map<ByteString, GradientModel> gradients = new HashMap<>();
	private final Map<ByteString, TcpSettings> patterns = new HashMap<>();
	/**
	 * Keyed by layer level, so two layers with the same level share one entry and the later one
	 * registered replaces the earlier.
	 */
	private final Map<Integer, BlendFilter> blendFilters = new HashMap<>();
	/**
	 * Supplies the width and height attributes, while viewBox always uses the document's own size,
	 * so a different export size scales the drawing.
	 */
	private final ExportFile viewport;

	public SvgWriter(DoodleEditor engine, DrawingRecord graphic) {
		// The default export size is the document size itself, giving a one-to-one scale between
		// viewport and viewBox.
		this(engine, graphic, new ExportFile(graphic.majorVersion, graphic.minorVersion));
	}

	public SvgWriter(DoodleEditor engine, DrawingRecord graphic, ExportFile size) {
		this.engine = engine;
		document = graphic;
		viewport = size;
		// The document header is the background paint; only a gradient header (kind 3) lands in
		// the gradients map.
		registerGradient(graphic.header);
		if(graphic.hasFrames()) {
			for(ShadowParams p : graphic.getFrames()) {
				byte[] key = p.data;
				// A missing key is created and stored on the shadow so writeShadow's filter id and
				// any url reference agree.
				if(key == null) {
					key = ResourceUtils.randomUuidBytes();
					p.data = key;
				}
				shaders.put(ByteString.wrap(key), p);
			}
		}

		// Hidden layers are registered too, so their defs are written even though writeDocument
		// never draws their group.
		for(Layer l : graphic.getLayers()) {
			registerBlend(l);
			registerGroup(l.bounds);
		}
	}

	/**
	 * Reads the alpha digit(s) from #argb or #aarrggbb text, e.g. "#8fff" gives 8/15 ≈ 0.533 and
	 * "#80ffffff" gives 128/255 ≈ 0.502; every other length, and any parse error, gives full
	 * opacity 1.
	 */
	private static float parseOpacity(String color) {
		if (color != null) {
			int len = color.length();
			if (len >= 4 && color.charAt(0) == '#') {
				switch (len) {
				case 5:
					try {
						return Integer.parseInt(color.substring(1,2), 16) / 15f;
					} catch (Exception ignored) {}
					break;
				case 9:
					try {
						return Integer.parseInt(color.substring(1,3), 16) / 255f;
					} catch (Exception ignored) {}
					break;
				}
			}
		}
		return 1;
	}

	/**
	 * Multiplies a fraction by 100 and appends '%', e.g. 0.25 becomes "25.0%" through float string
	 * concatenation.
	 */
	private static String toPercent(float value) {
		return (value * 100) + "%";
	}

	private static String toHexColor(int color) {
		// The alpha byte is masked off, so only the RGB part reaches the "#rrggbb" value; callers
		// write opacity as a separate attribute.
		return '#' + Utf8Codec.toText(ByteDecoder.intToBytes(color & 0x00FFFFFF)).substring(2, 8);
	}

	private static String spreadMethodName(GradientModel paint) {
		// Count 1 reflects, 2 repeats, and any other value falls back to pad, which is also SVG's
		// default.
		switch(paint.count) {
			case 1: return "reflect";
			case 2: return "repeat";
			default: return "pad";
		}
    }

    private static String toTransformAttr(GradientTransform transform) {
    	// With no bounds, a rotation entry pivots on its own stored ambient/diffuse pair.
    	return toTransformAttr(transform, null, 1);
    }

    /**
     * Turns each entry into an SVG transform function: mode 2 gives translate, 0 gives scale, 3
     * gives rotate by specular degrees around a pivot, and 1 gives skewX/skewY. A null or empty
     * transform yields "". For example, a translate of 10,5 followed by a rotate of 45 with bounds
     * 0,0,20,10 produces translate(10,5),rotate(45,10,5), the numbers in Java's text form. An
     * entry with an unknown mode adds nothing except its separator.
     */
    private static String toTransformAttr(GradientTransform transform, RectF bounds, float scaleX) {
    	if(transform == null || !transform.hasEntries()) return "";
    	List<StopTransform> xList = transform.getEntries();
    	final int size = xList.size();
    	if(size <= 0) return "";
    	// Buffer size is a guess of about 32 characters per entry, plus one entry of slack.
    	StringBuilder b = new StringBuilder((xList.size() + 1) * 32);
    	final int last = size - 1;
    	for(int i = 0; i <= last; i++) {
			StopTransform t = xList.get(i);
			switch(t.mode) {
				default: break;
				case 2:
					b.append("translate(");
					b.append(t.ambient);
					b.append(',');
					b.append(t.diffuse);
					b.append(')');
					break;
				case 0:
					b.append("scale(");
					b.append(t.ambient);
					b.append(',');
					b.append(t.diffuse);
					b.append(')');
					break;
				case 3:
					float x, y;
					if(bounds == null) {
						x = t.ambient;
						y = t.diffuse;
					} else {
						// rotate around the centre of the shape's bounds
						x = bounds.left + (bounds.width() / 2);
						y = bounds.top + (bounds.height() / 2);
					}
					b.append("rotate(");
					b.append(t.specular);
					b.append(',');
					b.append(x);
					b.append(',');
					b.append(y);
					b.append(')');
					break;
				case 1:
					// A zero skew on an axis is left out, so an entry with both skews zero
					// contributes only the separating comma.
					if(t.ambient != 0) {
						b.append("skewX(");
						b.append(t.ambient);
						b.append(") ");
					}
					if(t.diffuse != 0) {
						b.append("skewY(");
						b.append(t.diffuse);
						b.append(')');
					}
					break;
			}
			if(i < last) {
				b.append(',');
			}
		}
    	return b.toString();
    }

    /**
     * Only gradient paints (kind 3) are registered. A payload created here is stored on the
     * gradient so writeGradient's id and every url(#...) reference match.
     */
    private void registerGradient(ColorSpec paint) {
		if(paint == null || paint.getKind() != 3) return;
		GradientModel grad = paint.getGradient();
		byte id[] = grad.payload;
		if(id == null) {
			id = ResourceUtils.randomUuidBytes();
			grad.payload = id;
		}
		gradients.put(ByteString.wrap(id), grad);
	}
	
	/**
	 * Also registers the group's own style, which requires that a LayerGroup is a ShapeAttributes.
	 * Children of type 5 are nested groups and are walked recursively, to any depth.
	 */
	private void registerGroup(LayerGroup surface) {
		// A null group (for example a layer without bounds) registers nothing.
		if(surface == null) return;
		// emissiveMap is the group's background paint, which writeGroup draws as a rect before the
		// children.
		registerGradient(surface.emissiveMap);
		registerShape(surface);
		List<TileDrawable> shapeList = surface.getChildren();
		for (TileDrawable node : shapeList) {
			ShapeAttributes shape = node.getValue();
			if (node.getKind() == 5) {
				registerGroup((LayerGroup) shape);
			} else {
				registerShape(shape);
			}
		}
	}
	
	/**
	 * Registers everything that writeStyle may later refer to by id: gradients from both colour
	 * slots, the shadow and blur filters, and the patterns from both sources.
	 */
	private void registerShape(ShapeAttributes shape) {
		ColorSpec fill = shape.getStrokeColor();
		if(fill != null) {
			registerGradient(fill);
		}
		ColorSpec stroke = shape.getFillColor();
		if(stroke != null) {
			registerGradient(stroke);
		}
		ShadowParams shadow = shape.getShadow();
		StrokeStyle stroke2 = shape.getBlur();
		if(shadow != null) {
			// When a shape has both a shadow and a blur, a DropShadow copy with a fresh id
			// replaces the shape's shadow. writeStyle then names one filter that does both, and
			// the blur is not added to the filters map.
			if(stroke2 != null) {
				shadow = new DropShadow(shadow, stroke2);
				shape.setShadow(shadow);
				shaders.put(ByteString.wrap(shadow.data), shadow);
			}
			else {
				byte key[] = shadow.data;
				if(key == null) {
					key = ResourceUtils.randomUuidBytes();
					shadow.data = key;
				}
				shaders.put(ByteString.wrap(key), shadow);
			}
		} else if(stroke2 != null) {
			byte key[] = stroke2.data;
			if(key == null) {
				key = ResourceUtils.randomUuidBytes();
				stroke2.data = key;
			}
			filters.put(ByteString.wrap(key), stroke2);
		}
		TcpSettings pattern = shape.getFillSource();
		if(pattern != null) {
			registerPattern(pattern);
		}
		pattern = shape.getStrokeSource();
		if(pattern != null) {
			registerPattern(pattern);
		}
	}
	
	/**
	 * The layer's weight is passed as the blend mode byte. Weight 0 registers nothing, so that
	 * layer's group gets no filter attribute.
	 */
	private void registerBlend(Layer surface) {
		if(surface == null || surface.weight == 0) return;
		blendFilters.put(surface.level, new BlendFilter(surface.weight));
	}
	
	/**
	 * Same keying as registerGradient: a missing payload gets random UUID bytes that stay on the
	 * settings object.
	 */
	private void registerPattern(TcpSettings grp) {
		byte id[] = grp.payload;
		if(id == null) {
			id = ResourceUtils.randomUuidBytes();
			grp.payload = id;
		}
		patterns.put(ByteString.wrap(id), grp);
	}

	private void writeBlendFilter(XmlWriter out, BlendFilter uRef) throws IOException {
		String mode;
		// Modes 1 to 4 map to the named feBlend modes; any other value, including 0, falls back to
		// normal.
		switch(uRef.blendMode) {
			case 1:
				mode = "multiply";
				break;
			case 2:
				mode = "screen";
				break;
			case 4:
				mode = "darken";
				break;
			case 3:
				mode = "lighten";
				break;
			default: mode = "normal";
		}
		// feBlend composites the shape over BackgroundImage. The id comes from the BlendFilter's
		// random key, which writeGroup looks up by layer level.
		out.startElement("filter")
		.attribute("id", Utf8Codec.encodeId(uRef.idKey), false)
		.closeStartTag()
		.startElement("feBlend")
		.attribute("mode", mode, false)
		.attribute("in2", "BackgroundImage", false)
		.attribute("in", "SourceGraphic", false)
		.endElement()
		.endElement();
	}
	
	/**
	 * Kind 3 refers to a registered gradient by its payload id, and kind 2 is a solid ARGB colour.
	 * Any other kind writes no fill attribute, leaving SVG's default fill.
	 */
	private void writeFill(XmlWriter out, ColorSpec fill) throws IOException {
		switch(fill.getKind()) {
			case 3: {
				GradientModel grp = fill.getGradient();
				out.attribute("fill", "url(#" + Utf8Codec.encodeId(grp.payload) + ")", false);
				break;
			}
			case 2: {
				// The unsigned shift keeps alpha in 0..255; e.g. 0x80FF0000 gives a = 128, a red
				// fill and a fill-opacity of about 0.502.
				int col = fill.getInteger(), a = col >>> 24;
				out.attribute("fill", toHexColor(col), false);
				if(a != 255) {
					out.attribute("fill-opacity", a / 255f);
				}
				break;
			}
		}
	}

	/**
	 * The blur strength is fixed at stdDeviation 3. The filter region reaches 40% past every edge
	 * (-40% origin, 180% size) so the blurred edges are not clipped.
	 */
	private void writeBlurFilter(XmlWriter out, StrokeStyle value) throws IOException {
		out.startElement("filter")
		.attribute("id", Utf8Codec.encodeId(value.data), false)
		.attribute("x", "-40%", false)
		.attribute("y", "-40%", false)
		.attribute("width", "180%", false)
		.attribute("height", "180%", false)
		.closeStartTag()
		.startElement("feGaussianBlur")
		.attribute("in", "SourceGraphic", false)
		.attribute("stdDeviation", 3)
		.endElement()
		.endElement();
	}

	/**
	 * Draws an elliptical arc given by a bounding box and start and sweep angles in degrees as one
	 * path. Each end point lies on the ellipse along the ray at its angle from the centre. For
	 * example, box 0,0,100,50 with start 0 and sweep 90 gives a = 50, b = 25 and centre 50,25. The
	 * start radius is 1250/25 = 50, giving point 100,25; the end radius is 1250/50 = 25, giving
	 * point 50,50. The path is "M100.0,25.0 A50.0,25.0 0 0 1 50.0,50.0".
	 */
	private void writeArcPath(XmlWriter out, TileDrawable shape, String idStr) throws IOException {
		WorldSettings arc = shape.getArc();
		out.startElement("path");
		writeStyle(out, shape, idStr);
		float x = arc.x;
		float y = arc.y;
		float w = arc.width;
		float h = arc.height;
		float start = arc.startAngle;
		float len = arc.sweepAngle;
		float a = w / 2f;
		float b = h / 2f;
		double ab = a * b;
		double aa = a * a;
		double bb = b * b;
		double deg1 = start * DEG_TO_RAD;
		// The end angle is taken modulo 360 before converting, so a full sweep ends where it
		// began, which the full-sweep case below relies on.
		double deg2 = ((start + len) % 360) * DEG_TO_RAD;
		double cos1 = Math.cos(deg1);
		double sin1 = Math.sin(deg1);
		double cos2 = Math.cos(deg2);
		double sin2 = Math.sin(deg2);
		// distance from the ellipse centre to its edge at the start and end angles
		double r1 = ab / Math.sqrt(bb * cos1 * cos1 + aa * sin1 * sin1);
		double r2 = ab / Math.sqrt(bb * cos2 * cos2 + aa * sin2 * sin2);
		float cx = x + a;
		float cy = y + b;
		float sx = cx + (float) (r1 * cos1);
		float sy = cy + (float) (r1 * sin1);
		float ex = cx + (float) (r2 * cos2);
		float ey = cy + (float) (r2 * sin2);
		// Sweeps of 180 degrees or more must take the long way round the ellipse.
		int largeArcFlag = (len >= 180) ? 1 : 0;
		int sweepFlag = 1;
		// A full sweep is drawn as two half arcs through the opposite point on the ellipse.
		boolean full = len >= 360;
		if(full) {
			// An A command whose end point equals its start draws nothing, so the end point
			// becomes the start point reflected through the centre. Each half then spans exactly
			// half the ellipse, which is why largeArcFlag can be 0.
			ex = 2 * cx - sx;
			ey = 2 * cy - sy;
			largeArcFlag = 0;
		}
		StringBuilder path = new StringBuilder(128).append('M');
		path.append(round2(sx));
		path.append(',');
		path.append(round2(sy));
		path.append(" A");
		path.append(round2(a));
		path.append(',');
		path.append(round2(b));
		path.append(" 0 ");
		path.append(largeArcFlag);
		path.append(' ');
		path.append(sweepFlag);
		path.append(' ');
		path.append(round2(ex));
		path.append(',');
		path.append(round2(ey));
		if(full) {
			path.append(" A").append(round2(a)).append(',').append(round2(b)).append(" 0 0 1 ");
			path.append(round2(sx)).append(',').append(round2(sy));
		}
		// Mode 1 closes the chord back to the start point, mode 2 draws to the centre to make a
		// pie slice, and any other mode leaves the arc open.
		switch(arc.mode) {
		case 1:
			path.append('Z');
			break;
		case 2:
			path.append('L').append(round2(cx)).append(',').append(round2(cy)).append('Z');
			break;
		}
		out.attribute("d", path.toString(), false).endElement();
	}

	private void writeGroup(XmlWriter out, LayerGroup surface) throws IOException {
		// Nested groups reached through writeNode pass no layer, so they never get a blend filter.
		writeGroup(out, surface, null);
	}

	private void writeGroup(XmlWriter out, LayerGroup surface, Layer meta) throws IOException {
		out.startElement("g");
		if(meta != null) {
			BlendFilter uRef = blendFilters.get(meta.level);
			if(uRef != null) {
				out.attribute("filter", "url(#" + Utf8Codec.encodeId(uRef.idKey) + ")", false);
			}
		}
		GradientTransform grd = surface.transform;
		// An empty transform list still produces a transform attribute, with an empty value.
		if(grd != null) {
			out.attribute("transform", toTransformAttr(grd), false);
		}
		float a = surface.alpha;
		// Opacity is written only when it differs from 1.
		if(a != 1) {
			out.attribute("opacity", a);
		}
		out.closeStartTag();
		// The background rect is sized posZ by rotation and is written before the children so they
		// paint over it.
		if(surface.emissiveMap != null) {
			out.startElement("rect")
			.attribute("width", surface.posZ)
			.attribute("height", surface.rotation);
			writeFill(out, surface.emissiveMap);
			out.endElement();
		}
		
		List<TileDrawable> shapeList = surface.getChildren();
		for(TileDrawable node : shapeList) {
			// Children get a null id, so no id attributes appear inside groups.
			writeNode(out, node, null);
		}
		out.endElement();
	}

	/**
	 * Builds a drop-shadow chain. The alpha channel is blurred with stdDeviation ceil(blue/2),
	 * offset by red/green, and has its opacity scaled by the top byte of size; the result is then
	 * merged beneath the graphic. For example, blue 5 gives stdDeviation 3, and a size alpha of
	 * 0x80 gives a slope of about 0.502.
	 */
	private void writeShadow(XmlWriter out, ShadowParams shadow) throws IOException {
		out.startElement("filter")
		.attribute("id", Utf8Codec.encodeId(shadow.data), false)
		.attribute("x", "-40%", false)
		.attribute("y", "-40%", false)
		.attribute("width", "180%", false)
		.attribute("height", "180%", false)
		.closeStartTag();
		boolean drop = shadow instanceof DropShadow;
		// The DropShadow variant first blurs the graphic itself with the same fixed stdDeviation 3
		// as writeBlurFilter, saving the result as "blur" for the merge.
		if(drop) {
			DropShadow drop2 = (DropShadow) shadow;
			StrokeStyle blur = drop2.blur;
			out.startElement("feGaussianBlur")
			.attribute("in", "SourceGraphic", false)
			.attribute("stdDeviation", 3)
			.attribute("result", "blur", false)
			.endElement();
		}
		// This blur has no result name, so in SVG the following feOffset and feComponentTransfer
		// each take the previous primitive's output implicitly.
		out.startElement("feGaussianBlur")
		.attribute("in", "SourceAlpha", false)
		.attribute("stdDeviation", (int) Math.ceil(shadow.blue / 2f))
		.endElement()
		.startElement("feOffset")
		.attribute("dx", shadow.red)
		.attribute("dy", shadow.green)
		.endElement()
		.writeStartTag("feComponentTransfer")
		.startElement("feFuncA")
		.attribute("type", "linear", false)
		.attribute("slope", (shadow.size >>> 24) / 255f)
		.endElement()
		.endElement()
		.writeStartTag("feMerge")
		.startElement("feMergeNode")
		.endElement();
		// The first merge node has no "in", so it takes the faded shadow. This second node is
		// painted above it: the blurred graphic for a DropShadow, the unchanged SourceGraphic
		// otherwise.
		XmlWriter node = out.startElement("feMergeNode");
		XmlWriter merged;
		if(drop) {
			merged = node.attribute("in", "blur", false);
		} else {
			merged = node.attribute("in", "SourceGraphic", false);
		}
		merged.endElement();
		// Closes feMerge and then the filter element.
		out
		.endElement()
		.endElement();
	}

	private void writeGradient(XmlWriter out, GradientModel paint) throws IOException {
		// Mode 0 becomes a linear gradient and modes 1 and 2 become radial ones; any other mode
		// writes no definition.
		switch(paint.mode) {
		case 0:
			writeLinearGradient(out, paint);
			break;
		case 1:
		case 2:
			writeRadialGradient(out, paint);
			break;
		}
	}

	/**
	 * Writes the root element and a defs section holding every registered filter, gradient and
	 * pattern, whether or not a visible shape uses it. It then writes at most one full-size
	 * background rect, followed by each visible layer's group in list order. Within each kind the
	 * defs come out in HashMap order, which is unspecified.
	 */
	private void writeDocument(XmlWriter out, DrawingRecord surface, ExportFile dims) throws IOException {
		int width = surface.majorVersion, height = surface.minorVersion;
		out.startElement("svg")
		.attribute("xml:space", "preserve", false)
		.attribute("xmlns", "http://www.w3.org/2000/svg", false)
		.attribute("xmlns:xlink", "http://www.w3.org/1999/xlink", false)
		.attribute("width", dims.getWidth())
		.attribute("height", dims.getHeight())
		.attribute("viewBox", "0 0 " + width + " " + height, false)
		.attribute("overflow", "hidden", false);
		out.closeStartTag();
		// The comment carries the application name taken from the engine's activity configuration.
		String tagline = "Created with " + engine.getActivity().getAppConfig().getAppName() + " https://sketchapp.example";
		out.comment(tagline);
		out.writeStartTag("defs");
		for(BlendFilter uRef : blendFilters.values()) {
			writeBlendFilter(out, uRef);
		}
		for(ShadowParams shader : shaders.values()) {
			writeShadow(out, shader);
		}
		for(StrokeStyle blur : filters.values()) {
			writeBlurFilter(out, blur);
		}
		for(GradientModel paint : gradients.values()) {
			writeGradient(out, paint);
		}
		for(TcpSettings pattern : patterns.values()) {
			writePatternDef(out, pattern);
		}
		out.endElement();
		// Only one background is drawn: the title colour text is used only when header is null.
		if(surface.header != null) {
			// The background rect covers the whole viewBox and uses the same fill rules as shapes.
			out.startElement("rect")
			.attribute("width", width)
			.attribute("height", height);
			writeFill(out, surface.header);
			out.endElement();
		} else if(surface.title != null) {
			out.startElement("rect").attribute("width", width).attribute("height", height);
			// title holds colour text, handled by writeFillColor, which also accepts non-hex
			// values.
			writeFillColor(out, surface.title);
			out.endElement();
		}
		List<Layer> layers = surface.getLayers();
		for(Layer group : layers) {
			LayerGroup g = group.bounds;
			// bit 0 of the layer flags marks a hidden layer
			if(g != null && (group.kind & 1) == 0) {
				// The layer is passed so writeGroup can attach the blend filter registered for its
				// level.
				writeGroup(out, g, group);
			}
		}
		out.endElement();
	}

	private void writePatternDef(XmlWriter out, TcpSettings pattern) throws IOException {
		// Only pattern type 0 produces a definition; its content is the single material node,
		// written without an id.
		if(pattern.type != 0) return;
		out.startElement("pattern").attribute("id", Utf8Codec.encodeId(pattern.payload));
		out.closeStartTag();
		writeNode(out, pattern.material, null);
		out.endElement();
	}

	/**
	 * Hex text is parsed to ARGB and split into fill and fill-opacity; any other string, such as a
	 * colour name, is passed through unchanged. For example, "#8f00" expands to "#88ff0000",
	 * giving a red fill with opacity 136/255 ≈ 0.533.
	 */
	private void writeFillColor(XmlWriter out, String color) throws IOException {
		if(isHexColor(color)) {
			int value = parseColor(color);
			int a = value >>> 24;
			out.attribute("fill", toHexColor(value), false);
			if(a != 0xFF) {
				out.attribute("fill-opacity", a / 255f);
			}
		} else {
			out.attribute("fill", color, false);
		}
	}

	private static float round2(float value) {
		// Rounds to two decimals, e.g. 12.3456 becomes 1234.56, rounds to 1235, and gives 12.35.
		return Math.round(value * 100F) / 100F;
	}

	private void writeCircle(XmlWriter out, TileDrawable group, String idStr) throws IOException {
		// writeStyle runs while the start tag is still open, so its attributes land on the same
		// circle element.
		Position oval = group.getCircle();
		out.startElement("circle")
		.attribute("cx", round2(oval.x))
		.attribute("cy", round2(oval.y))
		.attribute("r", round2(oval.z));
		writeStyle(out, group, idStr);
		out.endElement();
	}

	/**
	 * Coordinates are fractions of the shape's bounding box written as percentages, e.g. offsetX
	 * 0.25 becomes x1 "25.0%".
	 */
	private void writeLinearGradient(XmlWriter out, GradientModel paint) throws IOException {
		out.startElement("linearGradient")
		.attribute("id", Utf8Codec.encodeId(paint.payload))
		.attribute("x1", toPercent(round2(paint.offsetX)), false)
		.attribute("y1", toPercent(round2(paint.offsetY)), false)
		.attribute("x2", toPercent(round2(paint.offsetZ)), false)
		.attribute("y2", toPercent(round2(paint.tilt)), false)
		.attribute("spreadMethod", spreadMethodName(paint), false);
		GradientTransform grd = paint.source;
		if(grd != null) out.attribute("gradientTransform", toTransformAttr(grd), false);
		out.closeStartTag();
		writeStops(out, paint);
		out.endElement();
    }
	
	private static boolean isHexColor(String color) {
		// Only the '#' prefix and the length are checked, so text with non-hex digits still passes
		// here and then makes parseColor return 0.
		return color != null && color.length() >= 4 && color.charAt(0) == '#';
	}

	private void writeEllipse(XmlWriter out, TileDrawable group, String idStr) throws IOException {
		Emitter oval = group.getEllipse();
		out.startElement("ellipse")
		.attribute("cx", round2(oval.x))
		.attribute("cy", round2(oval.y))
		.attribute("rx", round2(oval.width))
		.attribute("ry", round2(oval.height));
		writeStyle(out, group, idStr);
		out.endElement();
	}

	/**
	 * Unlike the linear case, cx, cy and r are written as plain numbers rather than percentages.
	 */
	private void writeRadialGradient(XmlWriter out, GradientModel paint) throws IOException {
		out.startElement("radialGradient")
		.attribute("id", Utf8Codec.encodeId(paint.payload))
		.attribute("cx", paint.pan)
		.attribute("cy", paint.speed)
		.attribute("r", paint.drift)
		.attribute("spreadMethod", spreadMethodName(paint), false);
		GradientTransform grd = paint.source;
		if(grd != null) {
			out.attribute("gradientTransform", toTransformAttr(grd), false);
		}
		out.closeStartTag();
		writeStops(out, paint);
		out.endElement();
    }

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Returns an ARGB int, or 0 for null, empty, non-'#' or unparseable text. The short forms are
	 * expanded first, e.g. "#abc" becomes "#aabbcc", giving 0xFFAABBCC.
	 */
	private static final int parseColor(String c) {
		if(c == null) return 0;
		int len = c.length();
		if(len <= 0 || c.charAt(0) != '#') return 0;
		// expand the short #rgb and #argb forms
		switch(len) {
			case 4: {
				char c1 = c.charAt(1), c2 = c.charAt(2), c3 = c.charAt(3);
				c = '#' + new String(new char[] { c1, c1, c2, c2, c3, c3 });
				break;
			}
			case 5: {
				char c1 = c.charAt(1), c2 = c.charAt(2), c3 = c.charAt(3), c4 = c.charAt(4);
				c = '#' + new String(new char[] { c1, c1, c2, c2, c3, c3, c4, c4 });
				break;
			}
		}
		try {
			// Parsing as a long and then casting keeps the low 32 bits, so eight-digit values
			// above Integer.MAX_VALUE, such as "#ffffffff", still parse.
			int value = (int) Long.parseLong(c.substring(1), 16);
			// len is the length before expansion: three- and six-digit forms carry no alpha and
			// are made opaque, while the #argb and #aarrggbb forms keep their own alpha.
			if(len != 9 && len != 5) value |= 0xFF000000;
			return value;
		} catch(Exception e) {
			Log.e("SVGSketchWriter", "unparseable color: " + c);
			return 0;
		}
	}
	
	private void writeImage(XmlWriter out, TileDrawable group, String idStr) throws IOException {
		SceneNodeLite obj = group.getImage();
		byte[] src = obj.iconData;
		// An image without bytes produces no element at all, not even an empty one.
		if(src == null) return;
		char[] dst = new char[Utf8Codec.base64Length(src.length)];
		// The bytes are embedded as a base64 data URI, with the title string as the media type.
		Utf8Codec.encodeBase64(src, 0, src.length, dst, 0);
		out.startElement("image");
		writeStyle(out, group, idStr);
		out.attribute("x", obj.posX)
		.attribute("y", obj.posY)
		.attribute("width", obj.posZ)
		.attribute("height", obj.rotation)
		.attribute("xlink:href", "data:" + obj.title + ";base64," + new String(dst))
		.endElement();
	}

	private void writeStops(XmlWriter out, GradientModel paint) throws IOException {
		// Gradient type 2 has its stops converted by EditCodec.mirrorStops before writing. It is
		// written as a radial gradient.
		List<ColorStop> stops = paint.mode == 2 ? EditCodec.mirrorStops(paint.getPoints()) : paint.getPoints();
		for(ColorStop stop : stops) {
			// Each stop's alpha is scaled by the gradient's scale and rounded, e.g. 255 × 0.5 =
			// 127.5 rounds to 128, giving stop-opacity ≈ 0.502.
			int rgba = stop.index, alpha = Math.round((rgba >>> 24) * paint.scale);
			out.startElement("stop")
			.attribute("offset", toPercent(round2(stop.weight)), false)
			.attribute("stop-color", toHexColor(rgba), false);
			// stop-opacity is left out only when the scaled alpha is exactly 255.
			if(alpha != 0xFF) out.attribute("stop-opacity", alpha / 255f);
			out.endElement();
		}
	}

	private void writeLine(XmlWriter out, TileDrawable group, String idStr) throws IOException {
		Widget obj = group.getLine();
		// The Widget's width and height fields hold the end point, not a size.
		out.startElement("line")
		.attribute("x1", round2(obj.x))
		.attribute("y1", round2(obj.y))
		.attribute("x2", round2(obj.width))
		.attribute("y2", round2(obj.height));
		writeStyle(out, group, idStr);
		out.endElement();
	}

	/**
	 * Writes every contour as M followed by cubic (type 2), quadratic (type 1) or line (type 0)
	 * segments. A command letter is written only when it changes, relying on SVG's implicit
	 * repetition of the previous command. Segments of any other type are skipped entirely.
	 */
	private void writeSubpaths(XmlWriter out, TileDrawable group, String idStr) throws IOException {
		Geometry shape = group.getGeometry();
		out.startElement("path");
		writeStyle(out, group, idStr);
		List<Contour> subLines = shape.getContours();
    	int len = 0;
		for (Contour subLine : subLines) {
			len += subLine.getSegments().size();
		}
    	// The buffer is sized at 64 characters per segment, counted over all contours.
    	StringBuilder bld = new StringBuilder(len * 64);
		for (Contour subLine : subLines) {
			bld.append("M ");
			bld.append(round2(subLine.startX));
			bld.append(",");
			bld.append(round2(subLine.startY));
			bld.append(' ');
			List<CubicSegment> curves = subLine.getSegments();
			// lastCmd restarts at a space for each contour, so the first segment after M always
			// writes its letter.
			int len1 = curves.size(), lastCmd = 0x20;
			for(int i = 0; i < len1; i++) {
				// A line break after every four segments keeps the path text readable; SVG treats
				// it as whitespace.
				if((i & 3) == 0 && i > 0) {
					bld.append('\n');
				}
				CubicSegment curve = curves.get(i);
				switch(curve.type) {
				default: continue;
				case 2: {
					if(lastCmd != 'C') {
						bld.append("C ");
						lastCmd = 'C';
					}
					bld.append(round2(curve.control1X));
					bld.append(',');
					bld.append(round2(curve.control1Y));
					bld.append(' ');
					bld.append(round2(curve.control2X));
					bld.append(',');
					bld.append(round2(curve.control2Y));
					bld.append(' ');
					break;
				}
				case 1: {
					if(lastCmd != 'Q') {
						bld.append("Q ");
						lastCmd = 'Q';
					}
					bld.append(round2(curve.control1X));
					bld.append(',');
					bld.append(round2(curve.control1Y));
					bld.append(' ');
					break;
				}
				case 0: {
					if(lastCmd != 'L') {
						bld.append("L ");
						lastCmd = 'L';
					}
					break;
				}
				}
				// The end point is shared by all three segment types and follows their control
				// points.
				bld.append(round2(curve.x));
				bld.append(',');
				bld.append(round2(curve.y));
				bld.append(' ');
			}
			// Bit 0 of the contour flags marks a closed contour.
			if((subLine.flags & 1) != 0) {
				bld.append("Z ");
			}
		}
		out.attribute("d", bld.toString(), false).endElement();
	}

	/**
	 * Writes a command list in which M, L, C, Q and A letters appear only when the kind differs
	 * from the previous command, so a move followed by two lines gives M, the move point, L, then
	 * both line points. Coordinates are appended unrounded. Kind 7 writes Z, and unknown kinds
	 * write only a space, but they still update lastType.
	 */
	private void writeShapePath(XmlWriter out, TileDrawable group, String idStr) throws IOException {
		FrameNode shape = group.getPath();
		out.startElement("path");
		writeStyle(out, group, idStr);
		List<MessageUnion> cmds = shape.getCommands();
		StringBuilder b = new StringBuilder(cmds.size() * 64);
		int len = cmds.size(), lastType = -1;
		for(int i = 0; i < len; i++) {
			if((i & 3) == 0 && i > 0) {
				b.append('\n');
			}
			MessageUnion cmd = cmds.get(i);
			final int type = cmd.getKind();
			switch(type) {
				default: break;
				case 7:
					b.append(" Z ");
					break;
				case 3: {
					if(type != lastType) {
						b.append('L');
					}
					Size2D line = cmd.asSize();
					b.append(line.x);
					b.append(',');
					b.append(line.y);
					break;
				}
				case 2: {
					if(type != lastType) {
						b.append('M');
					}
					Vector2 move = cmd.asVector();
					b.append(move.x);
					b.append(',');
					b.append(move.y);
					break;
				}
				case 4: {
					if(type != lastType) {
						b.append('C');
					}
					Insets curve = cmd.asInsets();
					b.append(curve.x1);
					b.append(',');
					b.append(curve.y1);
					b.append(' ');
					b.append(curve.x2);
					b.append(',');
					b.append(curve.y2);
					b.append(' ');
					b.append(curve.x3);
					b.append(',');
					b.append(curve.y3);
					break;
				}
				case 5: {
					if(type != lastType) {
						b.append('Q');
					}
					Rect2 curve = cmd.asRect();
					b.append(curve.x1);
					b.append(',');
					b.append(curve.y1);
					b.append(' ');
					b.append(curve.x2);
					b.append(',');
					b.append(curve.y2);
					break;
				}
				case 6: {
					if(type != lastType) {
						b.append('A');
					}
					final Sprite arc = cmd.asSprite();
					// Bit 0 of the arc flags is the large-arc flag and bit 1 is the sweep flag,
					// written as 0/1 in SVG order after the rotation.
					final boolean largeFlag = (arc.flags & 1) != 0;
					final boolean sweepFlag = (arc.flags & 2) != 0;
					b.append(arc.radiusX);
					b.append(',');
					b.append(arc.radiusY);
					b.append(' ');
					b.append(arc.rotation);
					b.append(' ');
					b.append(largeFlag ? 1 : 0);
					b.append(' ');
					b.append(sweepFlag ? 1 : 0);
					b.append(' ');
					b.append(arc.x);
					b.append(',');
					b.append(arc.y);
					break;
				}
			}
			b.append(' ');
			lastType = type;
		}
		// shape.visible (closed) adds a final Z even when the command list already ended with one.
		if(shape.visible) {
			b.append('Z');
		}
		out.attribute("d", b.toString(), false).endElement();
	}

	/**
	 * An enabled polyline is smoothed by BezierConverter and written as a path through
	 * writeSubpaths, styled through the new wrapper node and given the same id. Otherwise kind 1
	 * becomes an open polyline, and any other kind becomes a polygon, which SVG closes itself.
	 */
	private void writePolyShape(XmlWriter out, TileDrawable group, String idStr) throws IOException {
		PathInput shape = group.getPolyline();
		if(shape.enabled) {
			Geometry contour = BezierConverter.toBezierPath(shape);
			TileDrawable raw = new TileDrawable(contour);
			writeSubpaths(out, raw, idStr);
			return;
		}
		boolean polyline = shape.kind == 1;
		out.startElement(polyline ? "polyline" : "polygon");
		writeStyle(out, group, idStr);
		FilterMatrix points = shape.target;
        // Points are flat x,y pairs; clearing the low bit drops an unpaired last value, e.g. 7
        // values give 3 points.
        int len = points.size() & ~1;
        StringBuilder b = new StringBuilder(len * 10);
		for(int i = 0; i < len; i += 2) {
			// A line break is written before every eighth point, including the first.
			if((i & 15) == 0) {
				b.append('\n');
			}
			float x = points.get(i), y = points.get(i + 1);
			b.append(round2(x));
			b.append(',');
			b.append(round2(y));
			b.append(' ');
		}
        out.attribute("points", b.toString(), false).endElement();
	}

	private void writeRect(XmlWriter out, TileDrawable group, String idStr) throws IOException {
		TileLayer rect = group.getRect();
		out.startElement("rect")
		.attribute("x", round2(rect.originX))
		.attribute("y", round2(rect.originY))
		.attribute("width", round2(rect.width))
		.attribute("height", round2(rect.height));
		// The visible flag gives rounded corners with radius (width + height) / 16, at least 1;
		// e.g. 100×60 gives 10, and 8×4 gives 0.75, raised to 1.
		if(rect.visible) {
			float rx = round2(Math.max(1f, (rect.width + rect.height) / 16f));
			out.attribute("rx", rx).attribute("ry", rx);
		}
		writeStyle(out, group, idStr);
		out.endElement();
    }
	
	private void writeGeometryPath(XmlWriter out, TileDrawable group, String idStr) throws IOException {
		FilterSettings polygon = group.getPolygon();
		out.startElement("path");
		writeStyle(out, group, idStr);
    	float[] pts;
    	// Skewed polygons use ArcMath.fittedRing with the polygon's angle; the others use
    	// scaledPolygon with rotation 0. Both return flat x,y pairs, and at least one pair is
    	// required because the first pair is read unconditionally.
    	if(polygon.skewed) {
    		pts = ArcMath.fittedRing(polygon.sides, polygon.x, polygon.y, polygon.width, polygon.height, polygon.angle);
    	} else {
    		pts = ArcMath.scaledPolygon(polygon.sides, polygon.x, polygon.y, polygon.width, polygon.height, 0.0);
    	}
        StringBuilder b = new StringBuilder(pts.length * 8);
        b.append("M ");
        b.append(round2(pts[0]));
        b.append(',');
        b.append(round2(pts[1]));
        b.append(" L");
		// Every point after the first continues the single L command and the path is always closed
		// with Z.
		for(int i = 2, end = pts.length; i < end; i += 2) {
			b.append(' ');
			float x = pts[i], y = pts[i + 1];
			b.append(round2(x));
			b.append(',');
			b.append(round2(y));
		}
		b.append('Z');
        out.attribute("d", b.toString(), false).endElement();
	}

	/**
	 * Sends each node to its writer by kind; unknown kinds write nothing. Nested groups (kind 5)
	 * go through writeGroup and lose idStr.
	 */
	private void writeNode(XmlWriter out, TileDrawable group, String idStr) throws IOException {
		final int type = group.getKind();
		switch(type) {
		case 8:
			writeShapePath(out, group, idStr);
			break;
		case 13:
			writeSubpaths(out, group, idStr);
			break;
		case 11:
			writeGeometryPath(out, group, idStr);
			break;
		case 9:
			writePolyShape(out, group, idStr);
			break;
		case 6:
			writeImage(out, group, idStr);
			break;
		case 5:
			writeGroup(out, group.getGroup());
			break;
		case 3:
			writeCircle(out, group, idStr);
			break;
		case 2:
			writeArcPath(out, group, idStr);
			break;
		case 4:
			writeEllipse(out, group, idStr);
			break;
		case 10:
			writeRect(out, group, idStr);
			break;
		case 12:
			writeText(out, group, idStr);
			break;
		case 7:
			writeLine(out, group, idStr);
			break;
		}
	}

	private void writeStyle(XmlWriter out, TileDrawable group, String idStr) throws IOException {
		final int type = group.getKind();
		// Groups carry no shape style here; writeGroup handles their transform and opacity itself.
		if(type == 5) return;
		ShapeAttributes surface = group.getValue();
		if(idStr != null) {
			out.attribute("id", idStr, false);
		}
		ColorSpec stroke = surface.getStrokeColor();
		// With no stroke paint, hex stroke text is parsed and stored back on the shape, so later
		// writes reuse the ColorSpec. Non-hex text gives no stroke at all.
		if(stroke == null) {
			String color = surface.getStrokeColorText();
			if(color != null && isHexColor(color)) {
				int val = parseColor(color);
				stroke = new ColorSpec(Integer.valueOf(val));
				surface.setStrokeColor(stroke);
			}
		}
    	if(stroke != null) {
    		switch(stroke.getKind()) {
			case 3: {
				GradientModel s = stroke.getGradient();
				out.attribute("stroke", "url(#" + Utf8Codec.encodeId(s.payload) + ")", false);
				break;
			}
			case 2: {
				int col = stroke.getInteger(), a = col >>> 24;
				out.attribute("stroke", toHexColor(col), false);
				if(a != 0xFF) out.attribute("stroke-opacity", a / 255f);
				break;
			}
    		}
    		// Width, cap and join are written only when a stroke exists; cap values other than 2
    		// and 3 leave SVG's default cap.
    		out.attribute("stroke-width", surface.getStrokeWidth());
    		switch(surface.getStrokeCap()) {
    		case 3:
    			out.attribute("stroke-linecap", "square", false);
    			break;
			case 2:
				out.attribute("stroke-linecap", "round", false);
				break;
    		}
    		switch(surface.getStrokeJoin()) {
    		// Join 1 writes only a miter limit, and leaves it out when it equals 7.
    		case 1:
    			float miter = surface.getMiterLimit();
    			if(miter == 7.0F) break;
    			out.attribute("stroke-miterlimit", miter);
    			break;
			case 2:
				out.attribute("stroke-linejoin", "round");
				break;
			case 3:
				out.attribute("stroke-linejoin", "bevel");
				break;
    		}
    	}
        ColorSpec fill = surface.getFillColor();
        if(fill == null) {
        	String color = surface.getFillColorText();
        	if(color != null && isHexColor(color)) {
        		int val = parseColor(color);
				fill = new ColorSpec(Integer.valueOf(val));
        		surface.setFillColor(fill);
        	}
        }
    	// A missing fill is written as "none" explicitly, because SVG fills shapes black by
    	// default.
    	if(fill != null) {
    		writeFill(out, fill);
    	} else {
    		out.attribute("fill", "none", false);
    	}
		ShadowParams shader = surface.getShadow();
		StrokeStyle blur = surface.getBlur();
		String ref;
    	// Only one filter can be named. A shadow wins over a blur, which is why registerShape
    	// folds a shape's blur into a DropShadow whenever both exist.
    	if(shader != null) {
			ref = "url(#" + Utf8Codec.encodeId(shader.data) + ")";
			out.attribute("filter", ref, false);
    	} else if(blur != null) {
			ref = "url(#" + Utf8Codec.encodeId(blur.data) + ")";
			out.attribute("filter", ref, false);
		}
    	float scaleX = 1;
    	// For text, the tilt is a horizontal scale; any tilt other than 1 makes a transform
    	// attribute appear even when the shape has no transform entries.
    	if(type == 12) {
    		FilterConfig text = (FilterConfig) surface;
			scaleX = text.tilt;
		}
		GradientTransform grd = surface.getTransform();
		// bounds is a reused field that EditCodec.getShapeBounds fills for this shape, so a rotation
		// pivots on the shape's centre.
		if(grd != null || scaleX != 1) {
			out.attribute("transform", toTransformAttr(grd, EditCodec.getShapeBounds(group, bounds), scaleX), false);
		}
	}

	/**
	 * Wraps each line of text in its own text element inside a g that carries the font attributes
	 * and the shared style. Null text writes nothing, and split drops trailing empty lines. Each
	 * line is scaled horizontally by tilt, with x divided by tilt so the scale puts it back at x:
	 * x 100 and tilt 2 give an x attribute of 50 under scale(2,1). Lines step down by ceil(size ×
	 * 1.1), e.g. 22 for size 20.
	 */
	private void writeText(XmlWriter out, TileDrawable group, String idStr) throws IOException {
		FilterConfig text = group.getText();
		String content = text.text;
		if(content == null) return;
		String[] lines = content.split("\n");
		float x = text.ratio, size = text.tolerance, y = text.weight;
		float gap = (float) Math.ceil(size * 1.1F);
		byte style = text.style;
		String name = text.label;
		// A blank label falls back to a family name that EditCodec derives from the quality value.
		if(isBlank(name)) {
			name = EditCodec.fontFamilyName(text.quality);
		}
		out.startElement("g")
		.attribute("font-family", name)
		.attribute("font-size", size);
		if((style & 1) != 0) {
			out.attribute("font-weight", "bold", false);
		}
		if((style & 2) != 0) {
			out.attribute("font-style", "italic", false);
		}
		// Underline (bit 2) and line-through (bit 3) share one text-decoration value separated by
		// spaces.
		if((style & (4 | 8)) != 0) {
			StringBuilder lineBuild = new StringBuilder(24);
			if((style & 4) != 0) {
				lineBuild.append("underline ");
			}
			if((style & 8) != 0) {
				lineBuild.append("line-through ");
			}
			out.attribute("text-decoration", lineBuild.toString(), false);
		}
		// Mode 1 centres and mode 2 end-aligns the text; other modes keep SVG's default start
		// anchor.
		switch(text.mode) {
		case 1:
			out.attribute("text-anchor", "middle", false);
			break;
		case 2:
			out.attribute("text-anchor", "end", false);
			break;
		}
		writeStyle(out, group, idStr);
		out.closeStartTag();
		for(int i = 0, end = lines.length; i < end; i++) {
			String line = lines[i];
			out.startElement("text")
			.attribute("x", x / text.tilt)
			.attribute("y", y)
    		.attribute("transform", "scale(" + text.tilt + ",1)")
			.closeStartTag()
			.text(line).endElement();
			y += gap;
		}
		out.endElement();
	}

	public void write(OutputStream out) throws IOException {
		// The output stream is flushed after writing but is not closed here.
		write(IoUtils.newWriter(out));
		out.flush();
	}

	public void write(Writer out) throws IOException {
		XmlWriterImpl xml = new XmlWriterImpl(out);
		// Pretty printing is on, so the XML writer adds its own whitespace around the elements.
		xml.setPretty(true);
		xml.writeDeclaration();
		writeDocument(xml, document, viewport);
		xml.closeAll();
		xml.flush();
	}

	/**
	 * Holds a blend mode and an id key drawn fresh for every instance, so blend filter ids differ
	 * each time a writer is built.
	 */
	private static class BlendFilter {
		final byte blendMode;
		final byte[] idKey;

		BlendFilter(byte mode) {
			this.blendMode = mode;
			this.idKey = ResourceUtils.randomUuidBytes();
		}
	}

	private static class DropShadow extends ShadowParams {
		final StrokeStyle blur;

		/**
		 * Copies the shadow settings under a new random id, leaving the original shadow object and
		 * its id untouched while the shape points at the copy.
		 */
		DropShadow(ShadowParams orig, StrokeStyle blur) {
			scaleX = orig.scaleX;
			size = orig.size;
			blue = orig.blue;
			red = orig.red;
			green = orig.green;
			scaleY = orig.scaleY;
			data = ResourceUtils.randomUuidBytes();
			this.blur = blur;
		}
    }
}
