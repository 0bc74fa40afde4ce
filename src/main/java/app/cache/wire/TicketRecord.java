package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Nested in LinkRecord and AssetBatch. It carries no fields: every field read is skipped and
 * nothing is written.
 */
public class TicketRecord extends AbstractMessage {

    public TicketRecord() {
    }

    public TicketRecord(ValueReader reader, boolean delimited) {
        accept(reader, delimited);
    }

    @Override
    protected void readField(ValueReader reader, int fn) {
        // Skipping still consumes each field, so the reader ends past this message.
        reader.skip();
    }

    @Override
    public void writeTo(ValueWriter writer) {
    }
}
