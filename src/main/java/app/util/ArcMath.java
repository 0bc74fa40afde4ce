package app.util;

/**
 * Helper functions computing the vertices of polygons and rings
 */
 
public final class ArcMath 
{
	/**
	 * Starting angle for every shape. Its sine is -1 and its cosine 0, so a vertex at this angle
	 * sits straight out from the center in the -y direction.
	 */
	private static final double TWO_PI = Math.PI * 2.0;
	private static final double THREE_PI_HALVES = (3.0 * Math.PI) / 2.0;
	
	private ArcMath() {}
	
    /**
     * Computes the vertices of a ring extending from the given coordinates.
     * <p>
     * The ring is specified as a series of vertices for each segment as 
     * four sequential elements in the vertices array consisting of the x and y
     * coordinate of the outer vertex and the x and y coordinate of the
     * inner vertex.
     * @param segments the number of segments in the ring
     * @param minX the minimum pixel x coordinate of the ring boundary
     * @param minY the minimum pixel y coordinate of the ring boundary
     * @param outerR the radius of the ring outer hull
     * @param innerr the ratio of the inner radius to the outer radius
     * @return an array of vertices delineating the ring specified by the given 
     * parameters.
     */
	public static float[] ringVertices(
        int segments, 
        float minX,
        float minY, 
        float outerR, 
        float innerr) 
    {
		// The ring fills a square of side 2 * outerR with its corner at (minX, minY), so the
		// center sits outerR in from both edges. innerR scales with outerR: outerR 10 and innerr
		// 0.4 give innerR 4.
		final float centerX = minX + outerR,
            centerY = minY + outerR,
            innerR = innerr * outerR;
		// A segments value of zero gives an empty array because the loop never runs. A negative
		// value makes the allocation throw NegativeArraySizeException.
		final double step = ArcMath.TWO_PI / segments;
		double innerTheta = ArcMath.THREE_PI_HALVES;
		// The second vertex of each segment is half a step ahead of the first, so consecutive
		// pairs zigzag between the two radii. With 4 segments the step is pi/2, and the first pair
		// uses 3pi/2 and 3pi/2 + pi/4.
		double outerTheta = ArcMath.THREE_PI_HALVES + step / 2.0;
		// Four floats per segment, in the order outer x, outer y, inner x, inner y.
		final int length = segments * 4;
		float[] vertices = new float[length];
		for (int i = 0; i < length; i += 4) {
            //On the outer boundary of the ring
			vertices[i] = ((float) Math.cos(innerTheta)) * outerR + centerX;
			vertices[i + 1] = ((float) Math.sin(innerTheta)) * outerR + centerY;
            //On the inner boundary of the ring
			vertices[i + 2] = ((float) Math.cos(outerTheta)) * innerR + centerX;
			vertices[i + 3] = ((float) Math.sin(outerTheta)) * innerR + centerY;
            
			// Both angles advance by the same step, so the half-step lag holds for every segment.
			innerTheta += step;
			outerTheta += step;
		}
		return vertices;
	}
	
    /**
     * Computes the vertices of a polygon scaled to fill the defined bounds.
     * <p>
     * The polygon is specified as a series of vertices defined as pairs of 
     * x and y coordinates where the first vertex falls on the -y axis for
     * polygons with an odd number of sides.
     * @param segments number of sides
     * @param minX the minimum pixel x coordinate of the polygon boundary
     * @param minY the minimum pixel y coordinate of the polygon boundary
     * @param w the target width
     * @param h the target height
     * @param rotationOffset an angle added to the step between vertices
     * @return an array of vertices delineating a polygon matching the 
     * given parameters.
     */
    public static float[] scaledPolygon(
        int segments, 
        float minX, 
        float minY,
        float w, 
        float h,
        double rotationOffset)
    {
        // rotationOffset is added to every step, not once. The total sweep is therefore 2pi +
        // segments * rotationOffset, and only a zero offset brings the last vertex back next to
        // the first.
        final double delta = ArcMath.TWO_PI / segments + rotationOffset;
        float unitX, unitY,
            offsetX, offsetY;
        float minUxi = 0f, 
            maxUxi = 0f, 
            minUyi = 0f, 
            maxUyi = 0f;
        // Even side counts start half a step past 3pi/2, so an edge rather than a vertex crosses
        // the -y axis. A square (delta pi/2) starts at 3pi/2 + pi/4, which puts its corners on the
        // diagonals and its edges on the axes.
        double theta = (segments & 1) == 0 ? ArcMath.THREE_PI_HALVES
            + delta / 2.0 : ArcMath.THREE_PI_HALVES;
        // Two floats per vertex. The first pass stores unit-circle coordinates and the second pass
        // scales them in place.
        final int length = segments << 1;
		float[] vertices = new float[length];
        
        //Compute the unit bounds
		for (int i = 0; i < length; i += 2) {
            unitX = (float)(Math.cos(theta)); 
            vertices[i] = unitX;
            unitY = (float)(Math.sin(theta)); 
            vertices[i + 1] = unitY;
            // The first vertex seeds all four bounds, so the ranges come only from actual
            // vertices.
            if(i == 0) {
                maxUxi = unitX; 
                minUxi = maxUxi; 
                maxUyi = unitY; 
                minUyi = maxUyi;
            } else {
                // else-if is enough here: once the bounds are seeded, a value cannot be both below
                // the minimum and above the maximum.
                if(unitX < minUxi) {
                    minUxi = unitX;
                } else if(unitX > maxUxi) {
                    maxUxi = unitX;
                }
                if(unitY < minUyi) {
                    minUyi = unitY;
                } else if(unitY > maxUyi) {
                    maxUyi = unitY;
                }
            }
			theta += delta;
		}
        
        //Compute scale values
        final float unitWidth = maxUxi - minUxi,
            unitHeight = maxUyi - minUyi,
            //Set w1, h1 to 0 to avoid division by zero
            w1 = unitWidth == 0f ? 0f : w / unitWidth,
            h1 = unitHeight == 0f ? 0f : h / unitHeight;
        
        //Compute offset values
        offsetX = minX + w / 2f;
        // For odd side counts the unit y range is not symmetric, and this term recenters it. A
        // triangle spans y -1 to 0.5, so h1 = h / 1.5. The shift is then |0.5 - 1| * h1 / 2 = 0.25
        // * h1, which puts the scaled midpoint at minY + h / 2.
        offsetY = minY + h / 2f + Math.abs(Math.abs(maxUyi) - Math.abs(minUyi)) * h1 / 2f;
        
        //Scale vertices relative to offset and width
        for(int i = 0; i < length; i += 2) {
            // Each point is scaled about the unit center, then shifted. A zero scale from a
            // degenerate range collapses that axis onto the offset.
            vertices[i] = vertices[i]  * w1 + offsetX;
            vertices[i + 1] = vertices[i + 1] * h1 + offsetY;
        }
        return vertices;
    }
    
    /**
     * Computes the vertices of a ring to fill the defined bounds
     * <p>
     * The ring is specified as a series of vertices for each segment as 
     * four sequential elements in the vertices array consisting of the x and y
     * coordinate of a vertex on the unit circle and the x and y coordinate of
     * a vertex halfway to the next one, all scaled to fill the bounds.
     * @param segments number of sides
     * @param minX the minimum pixel x coordinate of the boundary
     * @param minY the minimum pixel y coordinate of the boundary
     * @param w the target width
     * @param h the target height
     * @param innerr the fraction of the edge midpoint distance added to the
     * radius of the second vertex of each segment
     * @return an array of vertices delineating a ring matching the 
     * given parameters.
     */
    public static float[] fittedRing(
        int segments, 
        float minX, 
        float minY,
        float w, 
        float h,
        float innerr) 
    {
        final double segmentAngle = ArcMath.TWO_PI / segments;
        final double halfAngle = segmentAngle / 2.0;
        // sqrt(1 - sin^2) equals cos(halfAngle) as long as halfAngle is at most pi/2, that is, for
        // 2 or more segments. For a hexagon halfAngle is pi/6 and the apothem is about 0.866;
        // innerr 0.5 then gives midR about 1.299.
        final double sinHalf = Math.sin(halfAngle);
        //Distance from the center to the middle of an edge of the unit polygon
        final float apothem = (float) Math.sqrt(1.0 - sinHalf * sinHalf),
            midR = apothem + innerr * apothem;
		final int length = segments * 4;
		float[] vertices = new float[length];
        // The second point of each segment lies half a segment ahead at radius midR. With innerr 0
        // it falls on the polygon edge; positive values push it outward and negative values pull
        // it inward.
        double midTheta = halfAngle + ArcMath.THREE_PI_HALVES;
        double theta = ArcMath.THREE_PI_HALVES;
        float offsetX, offsetY, min_xi = 0f, max_xi = 0f, min_yi = 0f, max_yi = 0f;
		for (int i = 0; i < length; i += 4) {
            //On the unit circle
            vertices[i] = (float) Math.cos(theta);
            vertices[i + 1] = (float) Math.sin(theta);
            //Halfway between two unit circle vertices
            vertices[i + 2] = ((float) Math.cos(midTheta)) * midR;
            vertices[i + 3] = ((float) Math.sin(midTheta)) * midR;
            // The angles advance before the bounds update, which reads only the values already
            // stored for this segment.
            theta += segmentAngle;
			midTheta += segmentAngle;
            // The bounds cover both points of every segment. A midpoint pushed past the unit
            // circle therefore widens the box and shrinks the scale.
            if(i == 0) {
                min_xi = Math.min(vertices[i], vertices[i + 2]);
                max_xi = Math.max(vertices[i], vertices[i + 2]);
                min_yi = Math.min(vertices[i + 1], vertices[i + 3]);
                max_yi = Math.max(vertices[i + 1], vertices[i + 3]);
            } else {
                min_xi = Math.min(min_xi, Math.min(vertices[i], vertices[i + 2]));
                max_xi = Math.max(max_xi, Math.max(vertices[i], vertices[i + 2]));
                min_yi = Math.min(min_yi, Math.min(vertices[i + 1], vertices[i + 3]));
                max_yi = Math.max(max_yi, Math.max(vertices[i + 1], vertices[i + 3]));
            }
		}
        final float unitWidth = max_xi - min_xi,
            unitHeight = max_yi - min_yi,
            w1 = unitWidth == 0f ? 0f : w / unitWidth,
            h1 = unitHeight == 0f ? 0f : h / unitHeight;
        offsetX = minX + w / 2f;
        // Vertical recentering that moves the midpoint of the combined range of both point sets
        // to the middle of the bounds.
        offsetY = minY + h / 2f - (max_yi + min_yi) * h1 / 2f;
        for(int i = 0; i < length; i += 4) {
            //Unit circle point
            vertices[i] = vertices[i]  * w1 + offsetX;
            vertices[i + 1] = vertices[i + 1] * h1 + offsetY;
            //Halfway point
            vertices[i + 2] = vertices[i + 2]  * w1 + offsetX;
            vertices[i + 3] = vertices[i + 3] * h1 + offsetY;
        }
        return vertices;
    }
    
     /**
     * Computes the vertices of a polygon extending from the given coordinates.
     * <p>
     * The polygon is specified as a series of vertices defined as pairs of 
     * x and y coordinates with the first vertex on the -y axis, or rotated
     * by half a step for odd side counts when isTriangle is true and for even
     * side counts when it is false.
     * @param segments the number of sides
     * @param isTriangle selects which parity of side count gets the half step
     * rotation
     * @param minX the minimum pixel x coordinate of the boundary
     * @param minY the minimum pixel y coordinate of the boundary
     * @param r the polygon radius
     * @return an array of vertices delineating the polygon of the given 
     * parameters.
     */
	public static float[] evenOffsetPolygon(
        int segments, 
        boolean isTriangle,
        float minX,
        float minY, 
        float r) 
    {
		// The shape is placed in a square of side 2 * r at (minX, minY). After the half-step
		// rotation, the vertices may not reach every edge of that square.
		final float centerX = minX + r,
            centerY = minY + r;
		final double delta = ArcMath.TWO_PI / segments;
		double theta = ArcMath.THREE_PI_HALVES;
        final int length = segments << 1;
        // isEven is false, and the half-step rotation applies, for odd counts when isTriangle is
        // true and for even counts when it is false. Three sides with isTriangle true start at
        // 3pi/2 + pi/3, giving vertices at 330, 90 and 210 degrees: a flat edge at minimum y and a
        // vertex at maximum y.
        final boolean isEven = !isTriangle ? (segments & 1) == 1 : (segments & 1) == 0;
        if(!isEven) {
            theta += delta / 2.0;
        }
		float[] vertices = new float[length];
		for (int i = 0; i < length; i += 2) {
			vertices[i] = ((float) Math.cos(theta)) * r + centerX;
			vertices[i + 1] = ((float) Math.sin(theta)) * r + centerY;
			theta += delta;
		}
		return vertices;
	}
}
