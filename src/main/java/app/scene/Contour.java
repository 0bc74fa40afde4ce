/*
 * Serializes a flags byte, two floats and a segment list. readField fills one field per tag and
 * appends each decoded segment, and writeTo emits the fields back in ascending tag order. The
 * Sized width and height accessors share storage with startX and startY rather than holding
 * separate values.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A flags byte, two floats under tags 2 and 3, and a list of cubic segments sent as repeated tag 4.
 */
public class Contour extends AbstractMessage implements Sized {
    private List<CubicSegment> segments;
    public byte flags;
    public float startX;
    public float startY;

    public Contour() {
    }

    /**
     * A non-null segments list is kept by reference. A null argument leaves it to be created by
     * getSegments.
     */
    public Contour(byte kind, float radius, float weight, List<CubicSegment> particles) {
        this.flags = kind;
        this.startX = radius;
        this.startY = weight;
        if (particles != null) {
            this.segments = particles;
        }
    }

    public Contour(ValueReader reader, boolean existing) {
        accept(reader, existing);
    }

    /**
     * Creates the list on first call, so it never returns null; readField relies on this when the
     * first tag 4 segment arrives.
     */
    public List<CubicSegment> getSegments() {
        if (segments == null) {
            segments = new ArrayList<>(1);
        }
        return segments;
    }

    /**
     * Gives false both for a list never created and for an empty one, and it checks the field
     * directly so it does not allocate the way getSegments would.
     */
    public boolean hasSegments() {
        return segments != null && !segments.isEmpty();
    }

    @Override
    protected void readField(ValueReader reader, int tag) {
        switch (tag) {
            case 1:
                flags = reader.readByte();
                break;
            case 2:
                startX = reader.readFloat();
                break;
            case 3:
                startY = reader.readFloat();
                break;
            case 4:
                CubicSegment segment = readNested(reader, CubicSegment.class);
                // A null nested result is dropped, so readField never appends null to the list.
                if (segment == null) {
                    return;
                }
                getSegments().add(segment);
                break;
            default:
                reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        writeIntIfDiff(writer, 1, flags, 0);
        writeFloatIfDiff(writer, 2, startX, 0.0f);
        writeFloatIfDiff(writer, 3, startY, 0.0f);
        // A null list writes no tag 4 entries. Segments are written in list order, and readField
        // appends them in the order they are read.
        if (segments != null) {
            for (CubicSegment segment : segments) {
                writeMessage(writer, 4, segment);
            }
        }
    }

    public void setSegments(List<CubicSegment> particles) {
        this.segments = particles;
    }

    /**
     * Width is startX: after setWidth(5f), startX is 5f and is sent under tag 2.
     */
    @Override
    public void setWidth(float width) {
        startX = width;
    }

    @Override
    public float getWidth() {
        return startX;
    }

    @Override
    public void setHeight(float height) {
        startY = height;
    }

    @Override
    public float getHeight() {
        return startY;
    }
}
