/*
 * Describes a document record and converts it to and from numbered wire fields 1 through 18.
 * readField sends each incoming field number to one field, building the nested Region, Measurement
 * and Annotation values through readNested. writeTo emits them back in ascending number order,
 * using each field's initial value as the comparison default. Annotations are the only repeated
 * field: each field-11 occurrence appends to a lazily created list, and writeTo emits one field-11
 * entry per list element.
 */
package app.proto.model;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

public class Document extends AbstractMessage {

    public long updatedAt;
    public int pageCount;
    public int revision = 0;
    public int status = 0;
    public double scale;
    public Region layout;
    public String title;
    public String author;
    public Measurement header;
    public Annotation cover;
    /**
     * Stays null until getAnnotations, setAnnotations or a decoded field 11 needs it; a null list
     * and an empty list both write no field 11.
     */
    private List<Annotation> annotations;
    public int fontSize = 25;
    public int marginLeft = 0;
    public int marginTop = 0;
    public int lineSpacing = 6;
    public String subject;
    public String keywords;
    public String creator;

    public Document() {
    }

    public Document(ValueReader input, boolean discard) {
        accept(input, discard);
    }

    /**
     * Creates the list on first call with capacity 1, so callers can add to the result directly;
     * later calls return that same list until setAnnotations replaces it.
     */
    public List<Annotation> getAnnotations() {
        if (this.annotations == null) {
            this.annotations = new ArrayList<>(1);
        }

        return this.annotations;
    }

    /**
     * Checks without allocating, so it tests for entries without creating the empty list that
     * getAnnotations would.
     */
    public boolean hasAnnotations() {
        return (this.annotations != null && !this.annotations.isEmpty());
    }

    @Override
    protected void readField(ValueReader input, int field) {
        switch (field) {
            case 1:
                this.updatedAt = input.readLong();
                break;
            case 2:
                this.pageCount = input.readInt();
                break;
            case 3:
                this.revision = input.readInt();
                break;
            case 4:
                this.status = input.readInt();
                break;
            case 5:
                this.scale = input.readDouble();
                break;
            case 6:
                this.layout = AbstractMessage.readNested(input, Region.class);
                break;
            case 7:
                this.title = input.readString();
                break;
            case 8:
                this.author = input.readString();
                break;
            case 9:
                this.header = AbstractMessage.readNested(input, Measurement.class);
                break;
            case 10:
                this.cover = AbstractMessage.readNested(input, Annotation.class);
                break;
            case 11:
                // Each field-11 occurrence appends rather than replaces, so three occurrences in
                // the input yield three list entries in arrival order; a null result from
                // readNested is not added.
                Annotation entry = AbstractMessage.readNested(input, Annotation.class);
                if (entry != null) {
                    getAnnotations().add(entry);
                }

                break;
            case 12:
                this.fontSize = input.readInt();
                break;
            case 13:
                this.marginLeft = input.readInt();
                break;
            case 14:
                this.marginTop = input.readInt();
                break;
            case 15:
                this.lineSpacing = input.readInt();
                break;
            case 16:
                this.subject = input.readString();
                break;
            case 17:
                this.keywords = input.readString();
                break;
            case 18:
                this.creator = input.readString();
                break;
            default:
                input.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter output) {
        AbstractMessage.writeLongIfDiff(output, 1, this.updatedAt, 0);
        AbstractMessage.writeIntIfDiff(output, 2, this.pageCount, 0);
        AbstractMessage.writeIntIfDiff(output, 3, this.revision, 0);
        AbstractMessage.writeIntIfDiff(output, 4, this.status, 0);
        AbstractMessage.writeDoubleIfDiff(output, 5, this.scale, 0.0d);
        AbstractMessage.writeMessage(output, 6, this.layout);
        AbstractMessage.writeStringIfDiff(output, 7, this.title, null);
        AbstractMessage.writeStringIfDiff(output, 8, this.author, null);
        AbstractMessage.writeMessage(output, 9, this.header);
        AbstractMessage.writeMessage(output, 10, this.cover);
        // Checks the field directly instead of calling getAnnotations, so writing never allocates
        // a list.
        if (this.annotations != null) {
            for (Annotation entry : this.annotations) {
                AbstractMessage.writeMessage(output, 11, entry);
            }

        }

        // fontSize and lineSpacing pass 25 and 6 as comparison values, matching their
        // initializers; a decoded document with no field 12 or 15 keeps those same values.
        AbstractMessage.writeIntIfDiff(output, 12, this.fontSize, 25);
        AbstractMessage.writeIntIfDiff(output, 13, this.marginLeft, 0);
        AbstractMessage.writeIntIfDiff(output, 14, this.marginTop, 0);
        AbstractMessage.writeIntIfDiff(output, 15, this.lineSpacing, 6);
        AbstractMessage.writeStringIfDiff(output, 16, this.subject, null);
        AbstractMessage.writeStringIfDiff(output, 17, this.keywords, null);
        AbstractMessage.writeStringIfDiff(output, 18, this.creator, null);
    }

    /**
     * Stores the given reference, so later changes the caller makes to that list show up here and
     * in writeTo; passing null returns the instance to the unallocated state.
     */
    public void setAnnotations(List<Annotation> items) {
        this.annotations = items;
    }
}
