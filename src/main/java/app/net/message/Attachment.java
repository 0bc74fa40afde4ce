/*
 * Carries a text value, two byte arrays named iv and mac, a nested OptionUnion and an encrypted
 * flag. readField decodes each numbered field into its member, and writeTo writes them back under
 * the same numbers.
 */
package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Attachment extends AbstractMessage {
    public String text;
    public byte[] iv;
    public byte[] mac;
    public OptionUnion meta;
    public boolean encrypted;

    public Attachment() {
    }

    public Attachment(ValueReader reader, boolean sizeDelimited) {
        accept(reader, sizeDelimited);
    }

    @Override
    protected void readField(ValueReader reader, int num) {
        switch(num) {
            case 1:
                this.text = reader.readString();
                break;
            case 2:
                this.iv = reader.readBytes();
                break;
            case 3:
                this.mac = reader.readBytes();
                break;
            case 4:
                // readNested decodes the nested message for the OptionUnion class and the result
                // is cast back; if field 4 appears twice, the later value replaces the earlier
                // one.
                this.meta = (OptionUnion)readNested(reader, OptionUnion.class);
                break;
            case 5:
                this.encrypted = reader.readBoolean();
                break;
            default:
                reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        writeStringIfDiff(writer, 1, this.text, null);
        writeBytes(writer, 2, this.iv);
        writeBytes(writer, 3, this.mac);
        writeMessage(writer, 4, this.meta);
        writeBoolIfDiff(writer, 5, this.encrypted, false);
    }
}
