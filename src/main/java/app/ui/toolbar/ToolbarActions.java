/*
 * Keeps the editing state for one vector path and changes it as anchors are added, dragged, split,
 * deleted or closed. A path is a list of contours, and each contour is a start point plus segments
 * whose end points are its anchors. The selection is two fields, a contour index and an anchor
 * index, and most operations read or move them. A session begins with startEditing or newPath and
 * ends with finishEditing or reset. When curve points are placed, control points are derived from
 * neighbouring anchors so that tangents roughly continue. The PointHandle objects from getHandles
 * expose one anchor each, with its in and out control handles, and send moves back through this
 * editor's selection.
 */
package app.ui.toolbar;

import android.graphics.RectF;
import android.util.Log;

import app.scene.Contour;
import app.scene.CubicSegment;
import app.scene.Geometry;
import app.scene.Sized;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
*	Path editor state: the edited path, the selected contour and anchor, and the
*	operations that add, move, split, delete and close anchors.
*
*	Segment modes: 0 = line, 1 = one control point, 2 = cubic curve.
*	Bit 0 of Contour.flags marks a closed contour.
*	Bits of CubicSegment.flags: 1 = angle locked, 2 = aligned.
*/



public class ToolbarActions
{
	/**
	 * Index of the selected contour in path's contour list; clearSelection sets it to -1 and reset
	 * sets it to 0.
	 */
	private int contourIndex = -1;
	/**
	 * Selected anchor: 0 is the contour start and i > 0 is the end of segment i - 1, so valid
	 * values run from 0 to the segment count inclusive.
	 */
	private int pointIndex = -1;
	/**
	 * Segment mode given to segments created by addPoint, closeContour and splitSelected.
	 */
	private byte pointKind = 0;
	/**
	 * Path under edit, or null outside a session.
	 */
	private Geometry path;

	/**
	 * Static scratch rectangle that transformPath fills with bounds; it is shared by every
	 * instance and overwritten on each call.
	 */
	private static final RectF tmpBounds = new RectF();

	final EditorHost view;

	/**
	 * Invalidated by refreshView together with the view.
	 */
	final ToolSelectionListener overlay;
	/**
	 * Supplies leaveEditMode, clearEditing and the shape tool used when editing ends.
	 */
	final Editor host;
	
	public ToolbarActions (EditorHost tboverlay, Editor host, ToolSelectionListener overlay)
	{
		this.view = tboverlay;
		this.host = host;
		this.overlay = overlay;
	}

	/**
	 * Returns true when the path has no contours or every contour has an empty segment list; the
	 * closed bit is not read.
	 */
	static boolean allContoursOpen (Geometry p)
	{
		if (p.hasContours ())
			for (Contour c: p.getContours ())
				if (c.hasSegments ())
					return false;
		return true;
	}

	private static boolean isLine (CubicSegment p)
	{
		return p.type == 0;
	}

	private static boolean isCurve (CubicSegment p)
	{
		return p.type == 2;
	}

	/**
	 * Tests bit 0, the bit that addPoint and the handle updaters set when they mirror a handle
	 * through an anchor.
	 */
	private static boolean isSmooth (CubicSegment p)
	{
		return (p.flags & 1) != 0;
	}

	/**
	 *	Get polar angle from two points
	 */
	
	static float angle (float x1, float y1, float x2, float y2)
	{
		// Arguments to atan2 are swapped (x difference first) and 270 is added. For (1, 0) from
		// (0, 0), atan2 gives 90, and 90 + 270 = 360 % 360 = 0. For (0, 1) it gives 0 + 270 = 270.
		// The sum lies between 90 and 450, so the result is in [0, 360).
		return (float)((Math.toDegrees (Math.atan2 (x1 - x2, y1 - y2))+ 270) % 360);
	}

	private static void clearSmooth (CubicSegment node)
	{
		// Clears both bit 0 and bit 1, so the anchor is neither locked nor aligned.
		node.flags &= ~FLAG_MASK;
	}

	private static boolean isClosed (Contour c)
	{
		return (c.flags & 1) != 0;
	}

	/**
	 * Sets control2 of segment index - 1, the handle that arrives at anchor index, from the
	 * neighbouring segments. index must be at least 1 for node.get (index - 1). On a closed
	 * contour with index equal to the segment count, the segment after it wraps to the first one.
	 */
	private void updateLeadingHandles (Contour c, int index)
	{
		final List<CubicSegment> node = c.getSegments ();
		final int nbrParticles = node.size ();
		
		if (index < 0 || index > nbrParticles)
		{
			Log.e ("PE", "anchor index out of range");
			return;
		}

		CubicSegment prev, next = null;
		Sized contour;
		prev = node.get (index - 1);

		if (index < nbrParticles)
			next = node.get (index);
		else if ((c.flags & 1) != 0)
			next = node.get (0);

		// Reference point for plen is read through getWidth and getHeight of the segment two back,
		// or of the contour itself when index is 1.
		if (index > 1)
			contour = node.get (index - 2);
		else
			contour = c;

		switch (prev.type)
		{
		case 2:
			
			float pdx = prev.x - contour.getWidth();
			float pdy = prev.y - contour.getHeight();
			float plen = (float) Math.sqrt (pdx * pdx + pdy * pdy);
			// Last anchor of an open contour: the handle hangs straight below the anchor, a third
			// of plen away.
			if (next == null)
			{
				prev.control2X = prev.x;
				prev.control2Y = prev.y + plen / 3;
			}
			else if (next.type == 0)
			{
				float dx = next.x - prev.x;
				float dy = next.y - prev.y;
				float length = (float) Math.sqrt (dx * dx + dy * dy);	
				
				// set control at one-third line length but with ratio 0.5 and current distance to contour

				float scale = Math.min (length / 2, plen / 3) / length;
				// The handle points away from the following line and is as long as the smaller of
				// half the line and a third of plen. Example: prev (0, 0), next (30, 0), plen 60:
				// scale = min (15, 20) / 30 = 0.5, so control2 = (-15, 0).
				prev.control2X = prev.x - dx * scale;
				prev.control2Y = prev.y - dy * scale;
				
			}
			else if (next.type == 2)
			{
				// Mirrors next's control1 through the anchor, so both handles lie on one line, and
				// marks the anchor locked.
				float[] pt = EditCodec.rotatePoint (next.control1X, next.control1Y, 180, prev.x, prev.y);
				prev.control2X = pt[0];
				prev.control2Y = pt[1];
				prev.flags |= 1;
			}
			break;

		case 0:
			// A line arriving at this anchor cannot be smooth, so the following segment's bits are
			// cleared.
			if (next != null)
				clearSmooth (next);
			break;
		}
	}

	/**
	 * Sets control1 of segment index - 1, the handle leaving the previous anchor. prev wraps to
	 * the last segment only on a closed contour.
	 */
	private void updateTrailingHandles (Contour c, int index)
	{
		final List<CubicSegment> node = c.getSegments ();
		final int nbrParticles = node.size ();
		
		if (index < 0 || index > nbrParticles)
		{
			Log.e ("PE", "anchor index out of range");
			return;
		}

		CubicSegment current, prev = null, next;
		current = node.get (index - 1);

		if (index > 1)
			prev = node.get (index - 2);
		else if ((c.flags & 1) != 0)
			prev = node.get (nbrParticles - 1);

		switch (current.type)
		{
		case 2:
			// First segment of an open contour: the handle sits straight below the start point, a
			// third of the chord length away.
			if (prev == null)
			{
				float dx = current.x - c.startX;
				float dy = current.y - c.startY;
				float length = (float) Math.sqrt (dx * dx + dy * dy);

				current.control1X = c.startX;
				current.control1Y = c.startY + length / 3;
			}
			else
			{
				float dx = current.x - prev.x;
				float dy = current.y - prev.y;
				float len = (float) Math.sqrt (dx * dx + dy * dy);
	
				if (prev.type == 0)
				{
					// The variable next is reused here for the segment before prev, which gives
					// prev's line its starting point.
					int prevIndex = node.indexOf (prev);
					float basePx;
					float basePy;
		
					if (prevIndex <= 0)
					{
						basePx = c.startX;
						basePy = c.startY;
					}
					else
					{
						next = node.get (prevIndex - 1);
						basePx = next.x;
						basePy = next.y;
					}

					float dx2 = prev.x - basePx;
					float dy2 = prev.y - basePy;
					float length = (float) Math.sqrt (dx2 * dx2 + dy2 * dy2);
	
					// Continues prev's line direction past prev's end, with a length of the
					// smaller of half that line and a third of this chord. Example: prev line (0,
					// 0) to (10, 0), chord 90: scale = min (5, 30) / 10 = 0.5, so control1 = (15,
					// 0).
					float scale = Math.min (length / 2, len / 3) / length;
					current.control1X = prev.x + dx2 * scale;
					current.control1Y = prev.y + dy2 * scale;
	
				}
				else if (prev.type == 2)
				{
					// Mirrors prev's out-handle through prev's end so the tangents line up. Bit 1
					// of prev.flags is set to match.
					float[] pt = EditCodec.rotatePoint (prev.control2X, prev.control2Y, 180, prev.x, prev.y);
					current.control1X = pt[0];
					current.control1Y = pt[1];
					prev.flags |= 1;
				}
	}
			break;

		case 0:
			// A line segment here makes the joint at prev's end a corner, so prev's smoothing bits
			// are cleared.
			if (prev != null)
				clearSmooth (prev);
		}
	}

	Geometry startEditing (Geometry path)
	{
		// Only logs; the old path is replaced anyway.
		if (this.path != null)
			Log.e ("PE", "editPath called before editor reset");

		// A rotated path is replaced by a copy turned back by the same angle, so editing works in
		// unrotated coordinates. Callers must keep the returned object, because it can differ from
		// the argument.
		float scale = EditCodec.getRotation (path);
		if (scale != 0)
			path = transformPath (path, -scale);

		this.path = path;
		contourIndex = 0;
		pointIndex = 0;
		
		return path;
	}

	private boolean isSelectionValid ()
	{
		if (path == null || contourIndex < 0 || pointIndex < 0)
			return false;
		
		List<Contour> pl = path.getContours ();
		if (contourIndex >= pl.size ())
			return false;

		Contour p = pl.get (contourIndex);
		// pointIndex may equal the segment count, which names the end of the last segment.
		if (pointIndex > p.getSegments ().size ())
			return false;
		
		return true;
	}
	
	CubicSegment addPoint (float x, float y)
	{
		Contour target = null;
		
		if (path == null)
			throw new IllegalStateException ();
		
		List<Contour> cl = path.getContours ();
		int last = cl.size ();
		
		if (last > 0)
		{
			// Fall back to the last open contour when the selected one is closed
			if (contourIndex < 0 || isClosed (target = cl.get (contourIndex)))
			{
				--last;

				target = null;
				// Scans from the last contour backwards and takes the first open one, which also
				// becomes the selection.
				while (last >= 0)
				{
					Contour c = cl.get (last);
					if (!isClosed (c))
					{
						target = c;
						contourIndex = last;
						break;
					}

					--last;
				}
			}
				
			if (target == null)
			{
				// No open contour exists, so a new one starts at the click point; its first
				// segment then ends where the contour starts.
				target = new Contour ((byte) 0, x, y, null);
				cl.add (target);
				contourIndex = cl.size () - 1;
			}
		}
		else
		{
			target = new Contour ((byte) 0, x, y, null);
			cl.add (target);
			contourIndex = 0;
		}

		CubicSegment p = new CubicSegment (pointKind, x, y);

		final List<CubicSegment> node = target.getSegments();
		node.add (p);
		// The new anchor becomes the selection, and last now holds the segment count.
		pointIndex = last = node.size ();

		if (pointKind == 2)
		{
			CubicSegment prev = null;

			if (last > 1)
			{
				prev = node.get (last - 2);
				float dx = x - prev.x;
				float dy = y - prev.y;
				float len = (float) Math.sqrt (dx * dx + dy * dy);
	
				// control2 lies two thirds of the way from the previous anchor to the new one.
				// Example: prev (0, 0), click (90, 0) gives control2 (60, 0).
				p.control2X = prev.x + dx * (2f / 3f);
				p.control2Y = prev.y + dy * (2f / 3f);
	
				if (prev.type == 2)
				{
					prev.flags |= 1;
	
					dx = prev.x - prev.control2X;
					dy = prev.y - prev.control2Y;
					float plen = (float) Math.sqrt (dx * dx + dy * dy);
	
					// control1 continues prev's incoming tangent and is a third of the new chord
					// long. Example: prev.control2 (-10, 0), prev (0, 0), len 90: scale = 90 / 10
					// / 3 = 3, so control1 = (30, 0). A zero-length prev handle falls back to a
					// scale of one third.
					float scale = plen == 0 ? 1f / 3f : len / plen / 3;
					p.control1X = prev.x + dx * scale;
					p.control1Y = prev.y + dy * scale;
				}
				else
				{
					// Previous segment is not a curve, so the tangent is taken from its chord,
					// measured from the anchor before it or from the contour start.
					int prevIndex = last - 3;
					float basePx;
					float basePy;
	
					if (prevIndex < 0)
					{
						basePx = target.startX;
						basePy = target.startY;
					}
					else 
					{
						prev = node.get (prevIndex);
						basePx = prev.x;
						basePy = prev.y;
					}
	
					float dx2 = (prev = node.get (last - 2)).x - basePx;
					float dy2 = prev.y - basePy;
					float length = (float) Math.sqrt (dx2 * dx2 + dy2 * dy2);
					float scale = (length == 0 ? 1f / 3f : len / length / 3f);
					p.control1X = prev.x + dx2 * scale;
					p.control1Y = prev.y + dy2 * scale;
	
				}
			}
			else
			{
				// First segment of the contour: both handles sit HANDLE_OFFSET straight above the
				// point, or below it when y is 48 or less, so they stay at non-negative y.
				p.control2X = p.control1X = x;
				p.control2Y = y > 48 ? y - HANDLE_OFFSET : y + HANDLE_OFFSET;
				p.control1Y = p.control2Y;
			}
		}

		return p;
	}

	void setPointKind (byte kind)
	{
		pointKind = kind;
	}

	void setSelectedPoint (int i)
	{
		if (i >= 0)
		{
			// Index 0, the contour start, is accepted without a path. Higher indices need a path
			// and must not exceed the selected contour's segment count; otherwise
			// IndexOutOfBoundsException is thrown.
			if (i <= 0)
			{
				pointIndex = i;
				return;
			}
			else if (path != null)
			{
				List<Contour> cl = path.getContours ();
				Contour p = cl.get (contourIndex);
				final List<CubicSegment> node = p.getSegments();

				int c = node.size ();
				if (c >= i)
				{
					pointIndex = i;
					return;
				}
			}
		}

		throw new IndexOutOfBoundsException ();
	}

	boolean hasOpenContour ()
	{
		try
		{
			// Any exception (no path, or a bad contour index) counts as not open.
			Contour p = getSelectedContour ();
			return (p.flags & 1) == 0;
		}
		catch (Exception ex)
		{
		}

		return false;
	}

	void moveSelected (float x, float y)
	{
		float dx, dy;
		Contour selected = getSelectedContour ();
		final List<CubicSegment> node = selected.getSegments();
		int c = node.size ();

		// Moving the start also shifts the first segment's leaving handle by the same delta, so
		// its offset from the anchor is kept.
		if (pointIndex == 0)
		{
			dx = x - selected.startX;
			dy = y - selected.startY;
			selected.startX = x;
			selected.startY = y;

			if (c > 0)
			{
				CubicSegment first = node.get (0);
				if (first.type == 2)
				{
					first.control1X += dx;
					first.control1Y += dy;
				}

				// On a closed contour the last segment ends at the start, so that end and its
				// arriving handle move as well.
				if ((selected.flags & 1) != 0)
				{
					first = node.get (c - 1);
					first.x = x;
					first.y = y;

					if (first.type == 2)
					{
						first.control2X += dx;
						first.control2Y += dy;
					}
				}
			}
		}
		else
		{
			CubicSegment p = node.get (pointIndex - 1);
			// A closed one-segment line has no closing segment, so its end is not the start.
			final boolean joined = p.x == selected.startX && p.y == selected.startY;
		
			dx = x - p.x;
			dy = y - p.y;
			p.x = x;
			p.y = y;
		
			// The arriving handle moves with the anchor.
			if (p.type == 2)
			{
				p.control2X += dx;
				p.control2Y += dy;
			}
		
			// The leaving handle belongs to the next segment, or to the first segment on a closed
			// contour when the last anchor moves.
			if (pointIndex < c)
				p = node.get (pointIndex);
		
			else if ((selected.flags & 1) != 0)
			{
				if (joined)
				{
					selected.startX = x;
					selected.startY = y;
				}
				p = node.get (0);
			}
			else
				return;
		
			if (p.type == 2)
			{
				p.control1X += dx;
				p.control1Y += dy;
			}
		}
	}

	void selectContour (int index)
	{
		if (index >= 0)
		{
			// Index 0 is accepted even without a path; any new contour selection resets the anchor
			// to the start.
			if (index <= 0)
			{
				contourIndex = index;
				pointIndex = 0;
				return;
			}
			else if (path != null)
			{
				List<Contour> cw = path.getContours ();
				if (cw.size () > index)
				{
					contourIndex = index;
					pointIndex = 0;
					return;
				}
			}
		}

		throw new IndexOutOfBoundsException ();
	}

	boolean hasOpenSelection ()
	{
		try
		{
			return (getSelectedContour ().flags & 1) == 0;
		}
		catch (Exception ex)
		{
		}

		return false;
	}

	// FLAG_MASK: smoothing bits of CubicSegment.flags; HANDLE_OFFSET: default handle distance of a first curve point
	static final int
		FLAG_MASK = 0x3
		, HANDLE_OFFSET = 48;
		
	private static Geometry transformPath (Geometry path, float angle)
	{
		// Every point rotates about the centre of the path's bounding box.
		final RectF b = EditCodec.pathBounds (path, tmpBounds);
		float cx = b.left + b.width() / 2;
		float cy = b.top + b.height() / 2;

		List<Contour> pl = path.getContours ();
		List<Contour> dst = new ArrayList<Contour> (pl.size ());

		for (Contour p : pl)
		{
			List<CubicSegment> cp = p.getSegments ();
			List<CubicSegment> nodes = new ArrayList<CubicSegment> (cp.size ());

			for (CubicSegment c : cp)
			{
				CubicSegment pc;
				float pt[];

				switch (c.type)
				{
				// Unknown segment types are copied as lines. Type 1 keeps only control1, and type
				// 2 keeps both controls.
				default:
				case 0:
					pt = EditCodec.rotatePoint (c.x, c.y, angle, cx, cy);
					pc = new CubicSegment ((byte) 0, pt[0], pt[1]);
					break;

				case 2:
					pt = EditCodec.rotatePoint (c.x, c.y, angle, cx, cy);
					pc = new CubicSegment ((byte) 2, pt[0], pt[1]);
					pt = EditCodec.rotatePoint (c.control1X, c.control1Y, angle, cx, cy);
					pc.control1X = pt[0];
					pc.control1Y = pt[1];
					pt = EditCodec.rotatePoint (c.control2X, c.control2Y, angle, cx, cy);
					pc.control2X = pt[0];
					pc.control2Y = pt[1];
					break;

				case 1:
					pt = EditCodec.rotatePoint (c.x, c.y, angle, cx, cy);
					pc = new CubicSegment ((byte) 1, pt[0], pt[1]);
					pt = EditCodec.rotatePoint (c.control1X, c.control1Y, angle, cx, cy);
					pc.control1X = pt[0];
					pc.control1Y = pt[1];
					break;
				}

				pc.flags = c.flags;
				nodes.add (pc);
			}

			float[] pt = EditCodec.rotatePoint (p.startX, p.startY, angle, cx, cy);
			// New contours and segments are built, so the input path's contours are left
			// unmodified.
			p = new Contour (p.flags, pt[0], pt[1], nodes);
			dst.add (p);
		}

		Geometry pe = new Geometry (dst);
		EditCodec.copyRenderable (path, pe, true);
		// The copy carries no rotation, so startEditing will not unrotate it again.
		EditCodec.clearRotation (pe);

		return pe;
	}

	void deleteSelected ()
	{
		if (!isSelectionValid ())
			return;

		List<Contour> cl = path.getContours ();
		Contour contour = cl.get (contourIndex);
		boolean closed = (contour.flags & 1) != 0;

		final List<CubicSegment> cp = contour.getSegments();
		int budget = cp.size ();
		
		// A contour with one segment or none is removed outright. If that empties the path, edit
		// mode ends and the editor is reset.
		if (budget <= 1)
		{
			// Delete whole contour
			
			cl.remove (contourIndex);
			if (cl.size() == 0)
			{
				host.leaveEditMode();
				getState ().clearShape ();
				reset ();
			}
		}
		else
		{
			int segt0 = pointIndex - 1;

			if (!closed)
			{
				// Start selected on an open contour: the first segment is dropped and the start
				// moves to its end.
				if (segt0 < 0)
				{
					CubicSegment removed = cp.remove (0);
					contour.startX = removed.x;
					contour.startY = removed.y;
				}
				else
				{
					CubicSegment segment = cp.remove (segt0);

					if (segt0 + 1 < budget)
					{
						CubicSegment m1 = cp.get (segt0);

						// The next segment now begins at the removed segment's start, so its
						// control1 is shifted back by the same vector to keep its offset. Example:
						// removed end (50, 0), new start (20, 0): control1 moves 30 to the left.
						if (isCurve (m1))
						{
							if (segt0 == 0)
							{
								float dx = segment.x - contour.startX;
								float dy = segment.y - contour.startY;

								m1.control1X -= dx;
								m1.control1Y -= dy;
							}
							else
							{
								CubicSegment m2 = cp.get (segt0 - 1);
								float m2x = m2.x;
								float m2y = m2.y;
								float dx = segment.x - m2x;
								float dy = segment.y - m2y;

								m1.control1X -= dx;
								m1.control1Y -= dy;

								if (isCurve (m2) && isCurve (segment) && isSmooth (m2) && isSmooth (segment))
								{
									float r1 = angle (m1.control1X, m1.control1Y, m2x, m2y);
									float r2 = angle (m2.control2X, m2.control2Y, m2x, m2y);

									// When both joints were smooth curves, the shifted handle is
									// rotated about m2's end until it points opposite m2's
									// control2.
									float[] pt = EditCodec.rotatePoint (m1.control1X, m1.control1Y, (180 - (r1 - r2) + 360 ) % 360, m2x, m2y);
									m1.control1X = pt[0];
									m1.control1Y = pt[1];
								}
								else
									clearSmooth (m2);
							}
						}
					}
				}
			}
			else 
			{
				// On a closed contour indices wrap. With the start selected (segt0 = -1), segment
				// is the last one, m1 the second last and m2 the first.
				CubicSegment segment = cp.get ((segt0 + budget) % budget);
				CubicSegment m1 = cp.get ((segt0 - 1 + budget ) % budget);
				CubicSegment m2 = cp.get ((segt0 + 1 + budget ) % budget);
				
				cp.remove (segment);					
				
				// Removing the closing segment makes the previous anchor the new start.
				if (segt0 < 0)
				{
					contour.startX = m1.x;
					contour.startY = m1.y;
				}

				if (isCurve (m2))
				{
					float m1x = m1.x;
					float m1y = m1.y;
					float dx = segment.x - m1x;
					float dy = segment.y - m1y;
					m2.control1X -= dx;
					m2.control1Y -= dy;

					if (m2 != m1 && isCurve (m1) && isCurve (segment) && isSmooth (m1) && isSmooth (segment))
					{
						float r1 = angle (m2.control1X, m2.control1Y, m1x, m1y);
						float r2 = angle (m1.control2X, m1.control2Y, m1x, m1y);

						float[] pt = EditCodec.rotatePoint (m2.control1X, m2.control1Y, (180 - (r1 - r2) + 360 ) % 360, m1x, m1y);
						m2.control1X = pt[0];
						m2.control1Y = pt[1];
					}
					else
						clearSmooth (m1);
				}
				else if (budget == 3 && (isLine (segment) || isLine (m1)))
				{
					cp.remove (m2);
					contour.startX = m2.x;
					contour.startY = m2.y;
					contour.flags &= ~1;
					clearSmooth (m1);
				}
				else if (budget == 2 && isCurve (segment))
				{
					contour.startX = segment.x;
					contour.startY = segment.y;
					contour.flags &= ~1;
				}
			}
		}

		// Selection becomes -1 / -1 after every delete path, including the one that ran reset.
		clearSelection ();
		refreshView ();
	}

	void finishEditing ()
	{
		if (path != null)
		{
			// When no contour has segments, edit mode is left; otherwise editing is cleared. Both
			// branches then clear the shape tool and drop the path.
			if (allContoursOpen (path))
				host.leaveEditMode();
			else
				host.clearEditing();
			
			host.getShapeTool ().clearShape ();
			reset ();
			refreshView ();
		}		
	}

	List<PointHandle> getHandles ()
	{
		if (path == null)
			return Collections.emptyList ();

		List<Contour> pl = path.getContours ();
		List<PointHandle> shapes = new ArrayList<PointHandle> (64);

		for (int i = 0, e = pl.size(); i < e; ++i)
		{
			Contour p = pl.get (i);

			// j runs to the segment count inclusive, so a contour with n segments gives n + 1
			// handles, the first one for the start.
			for (int j = 0, c = p.getSegments ().size (); j <= c; ++j)
			{
				PointHandle ps;
				shapes.add (ps = new PointHandle (p, j));
			}
		}

		return shapes;
	}

	CubicSegment getPreviousAnchor ()
	{
		Contour c = getSelectedContour ();
		final List<CubicSegment> cw = c.getSegments ();
		CubicSegment p = null;

		int nbrParticles = cw.size ();
		// Returns null when the start is selected; throws when pointIndex is past the last
		// segment.
		if (nbrParticles < pointIndex)
			throw new IllegalStateException ();
		

		if (pointIndex > 0)
			p = cw.get (pointIndex - 1);

		return p;
	}

	Contour addContour (float x, float y)
	{
		// Needs a loaded path; a null path throws NullPointerException here.
		List<Contour> cl = path.getContours ();
		contourIndex = cl.size ();
		pointIndex = 0;

		Contour p = new Contour ((byte) 0, x, y, null);
		cl.add (p);
		return p;
	}

	boolean isSelectionReady ()
	{
		return isSelectionValid ();
	}

	boolean hasPath ()
	{
		return path != null && path.getContours ().size () > 0;
	}

	/**
	 * Drag update for the newest point: the selected contour must be open and the last anchor must
	 * be selected, otherwise IllegalStateException is thrown. Controls are recomputed as in
	 * addPoint, but no smoothing bit is set.
	 */
	void adjustLastControls (float x, float y)
	{
		List<Contour> cl = path.getContours ();

		Contour c = cl.get (contourIndex);
		if (isClosed (c))
			throw new IllegalStateException ();

		final List<CubicSegment> node = c.getSegments();
		int nbrParticles = node.size ();

		if (nbrParticles != pointIndex)
			throw new IllegalStateException ();

		CubicSegment p = node.get (nbrParticles - 1);
		p.x = x;
		p.y = y;

		if (p.type == 2)
		{
			CubicSegment prev = null;

			if (nbrParticles > 1)
			{
				prev = node.get (nbrParticles - 2);
				float dx = x - prev.x;
				float dy = y - prev.y;
				float len = (float) Math.sqrt (dx * dx + dy * dy);
	
				p.control2X = prev.x + dx * (2f / 3f);
				p.control2Y = prev.y + dy * (2f / 3f);
	
				if (prev.type == 2)
				{
	
					dx = prev.x - prev.control2X;
					dy = prev.y - prev.control2Y;
					float plen = (float) Math.sqrt (dx * dx + dy * dy);
	
					float scale = plen == 0 ? 1f / 3f : len / plen / 3;
					p.control1X = prev.x + dx * scale;
					p.control1Y = prev.y + dy * scale;
				}
				else
				{
					int prevIndex = nbrParticles - 3;
					float basePx;
					float basePy;
	
					if (prevIndex < 0)
					{
						basePx = c.startX;
						basePy = c.startY;
					}
					else 
					{
						prev = node.get (prevIndex);
						basePx = prev.x;
						basePy = prev.y;
					}
	
					float dx2 = (prev = node.get (nbrParticles - 2)).x - basePx;
					float dy2 = prev.y - basePy;
					float length = (float) Math.sqrt (dx2 * dx2 + dy2 * dy2);
					float scale = (length == 0 ? 1f / 3f : len / length / 3f);
					p.control1X = prev.x + dx2 * scale;
					p.control1Y = prev.y + dy2 * scale;
	
				}
			}
			else
			{
				// For the first segment, only control2 is recomputed (two thirds along the chord
				// from the start); control1 keeps its value.
				float cx = c.startX;
				float cy = c.startY;
				float dx = x - cx;
				float dy = y - cy;

				float len = (float) Math.sqrt (dx * dx + dy * dy);

				p.control2X = cx + dx * (2f / 3f);
				p.control2Y = cy + dy * (2f / 3f);
			}
		}
	}

	boolean canContinue ()
	{
		if (isSelectionValid ())
		{
			List<Contour> cl = path.getContours ();
			Contour c = cl.get (contourIndex);
			// True when an anchor past the start is selected or when the contour is closed.
			if (pointIndex > 0 || (c.flags & 1) != 0)
				return true;
		}

		return false;
	}

	void removeLastPoint ()
	{
		List<Contour> cl = path.getContours ();
		Contour p = cl.get (contourIndex);

		final List<CubicSegment> node = p.getSegments();
		int i = node.size () - 1;
		// Throws IndexOutOfBoundsException when the contour has no segments.
		node.remove (i);

		// Example: three segments leave two, so anchor 2 (the new end) is selected. One segment
		// leaves none, so the contour is removed and the selection moves to the previous contour
		// with anchor -1.
		if (i + 1 > 1)
			pointIndex = i;
		else
		{
			cl.remove (p);
			--contourIndex;
			pointIndex = -1;
		}
	}

	void closeContour ()
	{
		Contour c = getSelectedContour ();
		if ((c.flags & 1) != 0)
			throw new IllegalStateException ();

		List<CubicSegment> cl = c.getSegments ();
		int s = cl.size ();
		// An empty contour stays open.
		if (s == 0)
			return;

		c.flags |= 1;
		float x = c.startX;
		float y = c.startY;

		CubicSegment last = cl.get (s - 1);
		// Last anchor already on the start: only the closed bit is set.
		if (last.x == x && last.y == y)
			return;
		
		// A single line in line mode is closed without a closing segment; moveSelected handles
		// that shape through its joined check.
		if (s == 1 && pointKind == 0 && last.type == 0)
			return;

		cl.add (new CubicSegment (pointKind, x, y));
		++s;
			
		// The closing segment gets control1 from the segment before it, then control2 from the
		// first segment, which it now precedes.
		updateTrailingHandles (c, s);
		updateLeadingHandles (c, s);
		refreshView ();
	}

	Geometry newPath (float x, float y)
	{
		if (path != null)
			Log.e ("PE", "newPath called before editor reset");

		path = new Geometry();
		// New path with one empty contour; its start is the selection.
		path.getContours ().add (new Contour ((byte) 0, x, y, null));
		contourIndex = 0;
		pointIndex = 0;
		return path;
	}

	private void refreshView ()
	{
		overlay.invalidate ();
		view.invalidate ();
		view.invalidateAll ();
	}

	private ShapeTool getState ()
	{
		return host.getShapeTool ();
	}
	
	private void clearSelection ()
	{
		contourIndex = -1;
		pointIndex = -1;
	}

	void setKindFromCommand (int button)
	{
		// Command 7 selects curve mode; every other command selects line mode.
		pointKind = (button == 7) ? (byte) 2 : (byte) 0;
	}

	Contour getSelectedContour ()
	{
		if (path == null)
			throw new IllegalStateException ();

		// A negative contourIndex passes this check, and get then throws
		// IndexOutOfBoundsException.
		if (path.getContours ().size () <= contourIndex)
			throw new IllegalStateException ();

		return path.getContours ().get (contourIndex);
	}

	int getSelectedPointIndex ()
	{
		return pointIndex;
	}

	byte getPointKind ()
	{
		return pointKind;
	}

	Geometry getPath ()
	{
		return path;
	}

	int getContourIndex ()
	{
		return contourIndex;
	}

	boolean isPathLoaded ()
	{
		return path != null;
	}

	void reset ()
	{
		path = null;
		// Selection returns to 0 / 0 here, not to the -1 / -1 that clearSelection uses.
		contourIndex = 0;
		pointIndex = 0;
	}

	void splitSelected ()
	{
		if (!isSelectionValid ())
			return;

		List<Contour> s = path.getContours ();
		Contour p = s.get (contourIndex);
		boolean closed = (p.flags & 1) != 0;

		final List<CubicSegment> cl = p.getSegments();
		int count = cl.size ();
		if (count == 0)
			return;

		// Start selected on an open contour: the first segment is split instead.
		if (pointIndex == 0 && !closed)
			++pointIndex;
		
		// index names the segment ending at the selected anchor; on a closed contour anchor 0
		// wraps to the last segment.
		int index = (pointIndex - 1 + count) % count;
		CubicSegment seg = cl.get (index);
		CubicSegment split;

		float x0, y0;
		if (!closed && index <= 0)
		{
			x0 = p.startX;
			y0 = p.startY;
		}
		else
		{
			CubicSegment tmp = cl.get ((index - 1 + count) % count);
			x0 = tmp.x;
			y0 = tmp.y;
		}
		
		if (seg.type != 2)
		{
			float xd = seg.x - x0;
			float yd = seg.y - y0;

			// x0, y0 becomes the midpoint of the segment's chord.
			x0 += xd / 2;
			y0 += yd / 2;

			if (pointKind != 2)
			{
				// The new line ends at the midpoint and seg now starts there, so an anchor above 0
				// now selects the midpoint.
				cl.add (index, new CubicSegment ((byte) 0, x0, y0));
			}
			else
			{
				split = new CubicSegment ((byte) 2, seg.x, seg.y);
				// The old end goes into a new curve and seg now ends at the midpoint. Example:
				// start (0, 0), end (60, 0) gives mid 30, control1 40 (start plus 2/3) and control2
				// 50 (start plus 5/6).
				split.control1X = x0 + xd / 6;
				split.control1Y = y0 + yd / 6;
				split.control2X = x0 + xd / 3;
				split.control2Y = y0 + yd / 3;
				cl.add (index + 1, split);
				seg.x = x0;
				seg.y = y0;
			}
		}
		else
		{
			// De Casteljau split at t = 0.5 gives two curves; nodes[0] ends at the midpoint and
			// nodes[1] ends at seg's old end.
			CubicSegment[] nodes = SegmentFactory.splitCubic (x0, y0, seg, 1.0f / 2.0f);

			if (pointKind != 2)
			{
				clearSmooth (nodes[0]);
				// In line mode only the first half stays a curve, with its smoothing cleared; the
				// second half becomes a line to the old end.
				split = new CubicSegment ((byte) 0, seg.x, seg.y);
				cl.remove (index);
				cl.add (index, split);
				split = nodes[0];
			}
			else
			{		
				cl.remove (index);
				cl.add (index, nodes[1]);
				split = nodes[0];
			}

			cl.add (index, split);
		}

		refreshView ();
	}


	/**
	 * View of one anchor, given by a contour and an index (0 for the start), used by the overlay
	 * to draw and drag anchors and their controls. Each getter looks the segments up again, so it
	 * follows later edits to the list.
	 */
	public class PointHandle
	{
		private final Contour contour;
		private int index;

		private PointHandle (Contour cw, int index)
		{
			contour = cw;
			this.index = index;
		}

		public int getIndex ()
		{
			return index;
		}

		public float getX ()
		{
			CubicSegment particle = priorAnchor ();
			return particle == null ? contour.startX : particle.x;
		}

		public void select ()
		{
			if (path != null)
			{
				// A contour no longer in the path gives index -1, and selectContour then throws.
				selectContour (path.getContours ().indexOf (contour));
				setSelectedPoint (index);
			}
		}

		public float getY ()
		{
			CubicSegment p = priorAnchor ();
			return p == null ? contour.startY : p.y;
		}

		public boolean isLocked ()
		{
			CubicSegment p = priorAnchor ();
			return p != null && p.type == 2 &&
				(p.flags & 1) != 0;
		}

		public boolean isAligned ()
		{
			CubicSegment p = priorAnchor ();
			return p != null && p.type == 2 &&
				(p.flags & FLAG_MASK) != 0;
		}

		public void setSmooth (boolean flag)
		{
			CubicSegment p = priorAnchor ();
			if (p != null && p.type == 2)
				p.flags = (byte) (flag ? p.flags | 2 : p.flags & ~FLAG_MASK);
		}

		public boolean isSelected ()
		{
			return path != null && path.getContours ().indexOf (contour) == contourIndex && index == pointIndex;
		}

		public boolean isAngleLocked ()
		{
			CubicSegment p = priorAnchor ();
			return p != null && p.type == 2 &&
				(p.flags & 2) != 0;
		}

		/**
		 * Only the selected anchor can be dragged, because moveSelected works on the selection.
		 */
		public void moveTo (float x, float y)
		{
			if (!isSelected ())
			{
				Log.e ("PE", "illegal move of non-selected anchor");
				return;
			}

			moveSelected (x, y);
		}

		/**
		 * Segment that ends at this anchor. For the start of a closed contour with more than one
		 * segment, this is the last segment, whose end coincides with the start. null means the
		 * contour start itself.
		 */
		private CubicSegment priorAnchor ()
		{
			List<CubicSegment> node = contour.getSegments();
			int nbrParticles = node.size ();

			CubicSegment p = null;

			if (nbrParticles == 0)
				return null;

			if (index == 0)
			{
				if (nbrParticles > 1 && (contour.flags & 1) != 0)
				{
					nbrParticles -= 1;
					p = node.get (nbrParticles);
				}
			}
			else
			{
				int prevIndex = index - 1;
				p = node.get (prevIndex);
			}

			return p;
		}

		/**
		 * Only anchors reached by a curve have an arriving handle.
		 */
		public OutControlHandle makeOutControl ()
		{
			CubicSegment prev = priorAnchor ();
			return prev != null && prev.type == 2 ? new OutControlHandle() : null;
		}

		/**
		 * Control point attached to the enclosing anchor; getIndex reports that anchor's index.
		 */
		public abstract class ControlHandle
		{
			static public final int KIND_OUT = 1;
			static public final int KIND_IN = 2;

			public int getIndex ()
			{
				return PointHandle.this.getIndex ();
			}

			public abstract int getKind ();

			public abstract float getX ();

			public abstract float getY ();

			public abstract void moveControl (float x, float y);
		}

		/**
		 * Handle that arrives at the anchor, that is control2 of the segment ending here.
		 */
		public class OutControlHandle extends ControlHandle
		{
			@Override
			public float getX ()
			{
				CubicSegment p = priorAnchor ();
				return p == null ? contour.startX : p.control2X;
			}

			@Override
			public float getY ()
			{
				CubicSegment p = priorAnchor ();
				return p == null ? contour.startY : p.control2Y;
			}

			@Override
			public void moveControl (float x, float y)
			{
				CubicSegment prev = priorAnchor ();
				CubicSegment node = currentAnchor ();

				// A smooth anchor rotates the opposite handle along
				if (node != null && (prev.flags & FLAG_MASK) != 0)
				{
					float r1 = angle (x, y, prev.x, prev.y);
					float r2 = angle (prev.control2X, prev.control2Y, prev.x, prev.y);

					prev.control2X = x;
					prev.control2Y = y;

					float[] pt;
					pt = EditCodec.rotatePoint (node.control1X, node.control1Y, r1 - r2, prev.x, prev.y);
					node.control1X = pt[0];
					node.control1Y = pt[1];
				}
				else
				{
					prev.control2X = x;
					prev.control2Y = y;
				}
			}

			public OutControlHandle ()
			{
			}

			@Override
			public int getKind ()
			{
				return KIND_OUT;
			}
		}

		/**
		 * Only anchors that start a curve have a leaving handle.
		 */
		public InControlHandle makeInControl ()
		{
			CubicSegment node = currentAnchor ();
			return (node != null && node.type == 2) ? new InControlHandle() : null;
		}

		/**
		 * Handle that leaves the anchor, that is control1 of the segment starting here.
		 */
		public class InControlHandle extends ControlHandle
		{
			@Override
			public float getX ()
			{
				CubicSegment p = currentAnchor ();
				return p == null ? contour.startX : p.control1X;
			}

			@Override
			public float getY ()
			{
				CubicSegment p = currentAnchor ();
				return p == null ? contour.startY : p.control1Y;
			}

			@Override
			public void moveControl (float x, float y)
			{
				CubicSegment prev = priorAnchor ();
				CubicSegment node = currentAnchor ();

				// A smooth anchor rotates the opposite handle along
				if (prev != null && (prev.flags & FLAG_MASK) != 0)
				{
					float r1 = angle (x, y, prev.x, prev.y);
					float r2 = angle (node.control1X, node.control1Y, prev.x, prev.y);

					float[] pt;
					node.control1X = x;
					node.control1Y = y;
					if (prev != null)
					{
						pt = EditCodec.rotatePoint (prev.control2X, prev.control2Y, r1 - r2, prev.x, prev.y);
						prev.control2X = pt[0];
						prev.control2Y = pt[1];
					}
				}
				else
				{
					node.control1X = x;
					node.control1Y = y;
				}
			}

			public InControlHandle ()
			{
			}

			@Override
			public int getKind ()
			{
				return KIND_IN;
			}
		}

		/**
		 * Segment two before this anchor; wraps on a closed contour, and gives null on an open one
		 * or when there are fewer than two segments.
		 */
		private CubicSegment twoBackAnchor ()
		{
			final List<CubicSegment> node = contour.getSegments();
			int budget = node.size ();
			if (budget < 2)
				return null;

			int prevIndex = index - 2;

			if (prevIndex < 0)
			{
				if ((contour.flags & 1) == 0)
					return null;
				else
					prevIndex += budget;
			}

			return node.get (prevIndex);
		}

		/**
		 * Segment that starts at this anchor. The last anchor of a closed contour wraps to the
		 * first segment; on an open contour it returns null.
		 */
		private CubicSegment currentAnchor ()
		{
			final List<CubicSegment> node = contour.getSegments();
			int c = node.size ();
			if (c == 0)
				return null;

			CubicSegment p;

			if (index < c)
				p = node.get (index);
			else if ((contour.flags & 1) != 0)
				p = node.get (0);
			else
				return null;

			return p;
		}

	}
}
