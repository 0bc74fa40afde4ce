/*
 * Holds six integer counters and three strings as wire fields 1 to 9, filled by readField and
 * written back by writeTo in ascending order; Report uses one for each of its eleven sections.
 */
package app.proto.model;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Stats extends AbstractMessage {

    /**
     * The counters start at the int default of 0, the same comparison value that writeTo passes. A
     * fresh Stats and one decoded from input with no fields 1 to 6 therefore hold identical
     * counters.
     */
    public int count;
    public int errors;
    public int warnings;
    public int retries;
    public int hits;
    public int misses;
    public String source;
    public String target;
    public String mode;

    public Stats() {
    }

    public Stats(ValueReader input, boolean discard) {
        accept(input, discard);
    }

    @Override
    protected void readField(ValueReader input, int field) {
        switch (field) {
            case 1:
                this.count = input.readInt();
                break;
            case 2:
                this.errors = input.readInt();
                break;
            case 3:
                this.warnings = input.readInt();
                break;
            case 4:
                this.retries = input.readInt();
                break;
            case 5:
                this.hits = input.readInt();
                break;
            case 6:
                this.misses = input.readInt();
                break;
            case 7:
                this.source = input.readString();
                break;
            case 8:
                this.target = input.readString();
                break;
            case 9:
                this.mode = input.readString();
                break;
            // Numbers above 9, for example 10, go to input.skip and leave every field unchanged.
            default:
                input.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter output) {
        AbstractMessage.writeIntIfDiff(output, 1, this.count, 0);
        AbstractMessage.writeIntIfDiff(output, 2, this.errors, 0);
        AbstractMessage.writeIntIfDiff(output, 3, this.warnings, 0);
        AbstractMessage.writeIntIfDiff(output, 4, this.retries, 0);
        AbstractMessage.writeIntIfDiff(output, 5, this.hits, 0);
        AbstractMessage.writeIntIfDiff(output, 6, this.misses, 0);
        // The three strings pass null as the comparison value, which matches what they keep when
        // fields 7 to 9 are absent from the input.
        AbstractMessage.writeStringIfDiff(output, 7, this.source, null);
        AbstractMessage.writeStringIfDiff(output, 8, this.target, null);
        AbstractMessage.writeStringIfDiff(output, 9, this.mode, null);
    }
}
