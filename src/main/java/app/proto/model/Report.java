/*
 * Bundles a title, a version and eleven named Stats sections into one record with wire fields 1 to
 * 13. readField maps field 1 to the title string, field 2 to the version, and fields 3 through 13
 * each to one Stats section decoded through readNested. writeTo writes them back in that same
 * numeric order. Each section is a single field, so a later occurrence of the same number replaces
 * the earlier section rather than adding to it.
 */
package app.proto.model;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Report extends AbstractMessage {

    public String title;
    public int version;
    /**
     * A section whose field is absent from the input stays null after decoding, so code that reads
     * a Report must check each section before using it.
     */
    public Stats header;
    public Stats footer;
    public Stats summary;
    public Stats body;
    public Stats appendix;
    public Stats sidebar;
    public Stats chart;
    public Stats table;
    public Stats notes;
    public Stats legend;
    public Stats index;

    public Report() {
    }

    public Report(ValueReader input, boolean discard) {
        accept(input, discard);
    }

    @Override
    protected void readField(ValueReader input, int field) {
        switch (field) {
            case 1:
                this.title = input.readString();
                break;
            case 2:
                this.version = input.readInt();
                break;
            case 3:
                this.header = AbstractMessage.readNested(input, Stats.class);
                break;
            case 4:
                this.footer = AbstractMessage.readNested(input, Stats.class);
                break;
            case 5:
                this.summary = AbstractMessage.readNested(input, Stats.class);
                break;
            case 6:
                this.body = AbstractMessage.readNested(input, Stats.class);
                break;
            case 7:
                this.appendix = AbstractMessage.readNested(input, Stats.class);
                break;
            case 8:
                this.sidebar = AbstractMessage.readNested(input, Stats.class);
                break;
            case 9:
                this.chart = AbstractMessage.readNested(input, Stats.class);
                break;
            case 10:
                this.table = AbstractMessage.readNested(input, Stats.class);
                break;
            case 11:
                this.notes = AbstractMessage.readNested(input, Stats.class);
                break;
            case 12:
                this.legend = AbstractMessage.readNested(input, Stats.class);
                break;
            case 13:
                this.index = AbstractMessage.readNested(input, Stats.class);
                break;
            // Unknown numbers, for example 14, go to input.skip instead of filling a section.
            default:
                input.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter output) {
        AbstractMessage.writeStringIfDiff(output, 1, this.title, null);
        AbstractMessage.writeIntIfDiff(output, 2, this.version, 0);
        // Sections go through writeMessage with no comparison value, whereas title and version
        // pass null and 0.
        AbstractMessage.writeMessage(output, 3, this.header);
        AbstractMessage.writeMessage(output, 4, this.footer);
        AbstractMessage.writeMessage(output, 5, this.summary);
        AbstractMessage.writeMessage(output, 6, this.body);
        AbstractMessage.writeMessage(output, 7, this.appendix);
        AbstractMessage.writeMessage(output, 8, this.sidebar);
        AbstractMessage.writeMessage(output, 9, this.chart);
        AbstractMessage.writeMessage(output, 10, this.table);
        AbstractMessage.writeMessage(output, 11, this.notes);
        AbstractMessage.writeMessage(output, 12, this.legend);
        AbstractMessage.writeMessage(output, 13, this.index);
    }
}
