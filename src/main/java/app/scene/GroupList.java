/*
 * Pairs an int index with two separate Keyframe lists that differ only by tag: tag 2 fills
 * children and tag 3 fills items. readField appends each decoded keyframe to the list its tag
 * selects, and writeTo emits the index, then all children, then all items. Both lists are created
 * lazily by their getters.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

public class GroupList extends AbstractMessage {
    public int index;
    private List<Keyframe> items;
    private List<Keyframe> children;

    public GroupList() {
    }

    public GroupList(int index) {
        this.index = index;
    }

    public GroupList(ValueReader reader, boolean unused) {
        accept(reader, unused);
    }

    public List<Keyframe> getItems() {
        if (items == null) {
            items = new ArrayList<>(1);
        }
        return items;
    }

    public List<Keyframe> getChildren() {
        if (children == null) {
            children = new ArrayList<>(1);
        }
        return children;
    }

    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    @Override
    protected void readField(ValueReader reader, int tag) {
        if (tag == 1) {
            index = reader.readInt();
            return;
        }
        // Tag 2 goes to children, not items, even though items is declared first; swapping these
        // branches would move keyframes between the two lists on decode.
        if (tag == 2) {
            Keyframe keyframe = readNested(reader, Keyframe.class);
            // A null decoded keyframe is dropped, which leaves the list unallocated if it would
            // have been the first entry.
            if (keyframe == null) {
                return;
            }
            getChildren().add(keyframe);
            return;
        }
        if (tag == 3) {
            Keyframe keyframe = readNested(reader, Keyframe.class);
            if (keyframe == null) {
                return;
            }
            getItems().add(keyframe);
            return;
        }
        reader.skip();
    }

    @Override
    public void writeTo(ValueWriter writer) {
        writeIntIfDiff(writer, 1, index, 0);
        // Children are written before items, so the tags come out in ascending order; a null list
        // contributes nothing.
        if (children != null) {
            for (Keyframe child : children) {
                writeMessage(writer, 2, child);
            }
        }
        if (items != null) {
            for (Keyframe item : items) {
                writeMessage(writer, 3, item);
            }
        }
    }

    public void setItems(List<Keyframe> items) {
        this.items = items;
    }

    public void setChildren(List<Keyframe> children) {
        this.children = children;
    }
}
