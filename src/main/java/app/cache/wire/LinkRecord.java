/*
 * Links one AssetRecord to one TicketRecord, reading and writing both as nested messages under
 * field numbers 1 and 2.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class LinkRecord extends AbstractMessage {
    public AssetRecord asset;
    public TicketRecord ticket;

    public LinkRecord() {
    }

    public LinkRecord(ValueReader reader, boolean delimited) {
        accept(reader, delimited);
    }

    /**
     * Each nested field is reassigned on every occurrence, so the last one wins; anything other
     * than 1 or 2 is skipped.
     */
    @Override
    protected void readField(ValueReader reader, int fn) {
        switch (fn) {
            case 1: {
                asset = readNested(reader, AssetRecord.class);
                break;
            }
            case 2: {
                ticket = readNested(reader, TicketRecord.class);
                break;
            }
            default: {
                reader.skip();
                break;
            }
        }
    }

    /**
     * asset is written before ticket, in field number order.
     */
    @Override
    public void writeTo(ValueWriter writer) {
        writeMessage(writer, 1, asset);

        writeMessage(writer, 2, ticket);
    }
}
