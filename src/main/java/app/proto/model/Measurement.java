/*
 * Carries a sample count, a mean and a unit code as wire fields 1 to 3. readField fills them and
 * writeTo writes them back in the same order; Document embeds one as its header.
 */
package app.proto.model;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Measurement extends AbstractMessage {

    public int sampleCount;
    public double mean;
    public int unit;

    public Measurement() {
    }

    public Measurement(int sampleCount, double mean, int unit) {
        this.sampleCount = sampleCount;
        this.mean = mean;
        this.unit = unit;
    }

    public Measurement(ValueReader input, boolean discard) {
        accept(input, discard);
    }

    @Override
    protected void readField(ValueReader input, int field) {
        switch (field) {
            case 1:
                this.sampleCount = input.readInt();
                break;
            case 2:
                this.mean = input.readDouble();
                break;
            case 3:
                this.unit = input.readInt();
                break;
            // Any field number outside 1 to 3 goes to input.skip instead of being stored in a
            // field.
            default:
                input.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter output) {
        AbstractMessage.writeIntIfDiff(output, 1, this.sampleCount, 0);
        AbstractMessage.writeDoubleIfDiff(output, 2, this.mean, 0.0d);
        AbstractMessage.writeIntIfDiff(output, 3, this.unit, 0);
    }
}
