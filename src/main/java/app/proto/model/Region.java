/*
 * Models a region as a tree: each Region holds position, depth, opacity and kind values plus a
 * list of child Regions, and converts itself to and from numbered wire fields. Children are field
 * 5, a repeated nested Region that readField appends and writeTo emits once per child, so a whole
 * subtree travels inside its root. Annotation and Document hold Regions as their anchor and
 * layout.
 */
package app.proto.model;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

public class Region extends AbstractMessage {

    public int left;
    public int top;
    public int depth;
    public double opacity;
    public int kind;
    /**
     * Marked transient and not touched by readField or writeTo, so decoding leaves it null on
     * every node.
     */
    public transient Region parent;
    private List<Region> children;

    public Region() {
    }

    public Region(int left, int top, int depth, double opacity) {
        this.left = left;
        this.top = top;
        this.depth = depth;
        this.opacity = opacity;
    }

    public Region(ValueReader input, boolean discard) {
        accept(input, discard);
    }

    /**
     * Creates the list with capacity 1 on first call, so callers can add children to the result;
     * hasChildren checks without allocating.
     */
    public List<Region> getChildren() {
        if (this.children == null) {
            this.children = new ArrayList<>(1);
        }

        return this.children;
    }

    public boolean hasChildren() {
        return (this.children != null && !this.children.isEmpty());
    }

    @Override
    protected void readField(ValueReader input, int field) {
        switch (field) {
            case 1:
                this.left = input.readInt();
                break;
            case 2:
                this.top = input.readInt();
                break;
            case 3:
                this.depth = input.readInt();
                break;
            case 4:
                this.opacity = input.readDouble();
                break;
            case 5:
                // Each field-5 occurrence appends one child, and that child's own children are
                // read inside its readNested call, so the decoded nesting mirrors the input.
                Region entry = AbstractMessage.readNested(input, Region.class);
                if (entry != null) {
                    getChildren().add(entry);
                }

                break;
            case 6:
                this.kind = input.readInt();
                break;
            default:
                input.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter output) {
        AbstractMessage.writeIntIfDiff(output, 1, this.left, 0);
        AbstractMessage.writeIntIfDiff(output, 2, this.top, 0);
        AbstractMessage.writeIntIfDiff(output, 3, this.depth, 0);
        AbstractMessage.writeDoubleIfDiff(output, 4, this.opacity, 0.0d);
        // Children are written between opacity (field 4) and kind (field 6), which keeps the
        // output in ascending field order; a null list writes no children and allocates nothing.
        if (this.children != null) {
            for (Region entry : this.children) {
                AbstractMessage.writeMessage(output, 5, entry);
            }

        }

        AbstractMessage.writeIntIfDiff(output, 6, this.kind, 0);
    }

    public void setChildren(List<Region> items) {
        this.children = items;
    }
}
