/*
 * Two ints, width under tag 1 and height under tag 2, each written against a default of 0.
 * readField passes any other tag to reader.skip.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Dimension extends AbstractMessage {
    public int width;
    public int height;

    public Dimension() {
    }

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Dimension(ValueReader reader, boolean existing) {
        accept(reader, existing);
    }

    @Override
    protected void readField(ValueReader reader, int tag) {
        if (tag == 1) {
            width = reader.readInt();
            return;
        }
        if (tag == 2) {
            height = reader.readInt();
            return;
        }
        reader.skip();
    }

    @Override
    public void writeTo(ValueWriter writer) {
        // Fields are emitted in ascending tag order, width then height.
        writeIntIfDiff(writer, 1, width, 0);
        writeIntIfDiff(writer, 2, height, 0);
    }
}
