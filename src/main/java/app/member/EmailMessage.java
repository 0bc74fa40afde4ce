/*
 * Carries an outgoing email and converts it to and from the wire form: id, payload, type, sender
 * identity, subject, text and HTML bodies, reply address, recipient list and two byte fields.
 * Every constructor first sets domain and sender to the same defaults that writeTo compares them
 * against, so values left at those defaults read back the same. The recipient list is created
 * lazily: readField and getRecipients allocate it, while hasRecipients and writeTo only read the
 * field.
 */
package app.member;

import app.cache.wire.Param;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

public class EmailMessage extends AbstractMessage {
    public long messageId;
    public byte[] payload;
    public EmailMessageType type;
    public String domain;
    public String sender;
    public String subject;
    public String bodyText;
    public String bodyHtml;
    public String replyTo;
    /**
     * Private and possibly null; use getRecipients to append and hasRecipients to test without
     * allocating.
     */
    private List<Param> recipients;
    public byte[] attachmentBytes;
    public byte[] previewBytes;

    public EmailMessage() {
        domain = "mail.example";
        sender = "no-reply";
    }

    public EmailMessage(long messageId, byte[] payload, EmailMessageType type, String subject, String bodyText, String bodyHtml, String replyTo, List<Param> recipients) {
        domain = "mail.example";
        sender = "no-reply";
        this.messageId = messageId;
        this.payload = payload;
        this.type = type;
        this.subject = subject;
        this.bodyText = bodyText;
        this.bodyHtml = bodyHtml;
        this.replyTo = replyTo;
        // A null argument leaves the field null, so getRecipients allocates on first use. A
        // non-null list is stored as given, so later changes to it show in this message.
        if (recipients != null) {
            this.recipients = recipients;
        }
    }

    public EmailMessage(ValueReader reader, boolean parse) {
        domain = "mail.example";
        sender = "no-reply";
        accept(reader, parse);
    }

    public List<Param> getRecipients() {
        if (recipients == null) {
            recipients = new ArrayList<>(1);
        }
        return recipients;
    }

    public boolean hasRecipients() {
        return recipients != null && !recipients.isEmpty();
    }

    @Override
    protected void readField(ValueReader reader, int readId) {
        switch (readId) {
            case 1:
                this.messageId = reader.readLong();
                break;
            case 2:
                this.payload = reader.readBytes();
                break;
            case 3:
                this.type = EmailMessageType.fromValue(reader.readInt());
                break;
            case 4:
                this.domain = reader.readString();
                break;
            case 5:
                this.sender = reader.readString();
                break;
            case 6:
                this.subject = reader.readString();
                break;
            case 7:
                this.bodyText = reader.readString();
                break;
            case 8:
                this.bodyHtml = reader.readString();
                break;
            case 9:
                this.replyTo = reader.readString();
                break;
            // Each id-10 entry appends one recipient in arrival order, and a null result from
            // readNested is dropped. For example, three id-10 entries give a three-element list.
            case 10: {
                Param v = readNested(reader, Param.class);
                if (v != null) {
                    getRecipients().add(v);
                }
                break;
            }
            case 11:
                this.attachmentBytes = reader.readBytes();
                break;
            case 12:
                this.previewBytes = reader.readBytes();
                break;
            default:
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        writeLongIfDiff(writer, 1, messageId, 0L);
        writeBytes(writer, 2, payload);
        writeEnum(writer, 3, type, null);
        writeStringIfDiff(writer, 4, domain, "mail.example");
        writeStringIfDiff(writer, 5, sender, "no-reply");
        writeStringIfDiff(writer, 6, subject, null);
        writeStringIfDiff(writer, 7, bodyText, null);
        writeStringIfDiff(writer, 8, bodyHtml, null);
        writeStringIfDiff(writer, 9, replyTo, null);
        // Reads the field directly rather than through getRecipients, so writing never allocates
        // an empty list. Each recipient becomes its own id-10 entry.
        List<Param> recipients = this.recipients;
        if (recipients != null) {
            for (Param value : recipients) {
                writeMessage(writer, 10, value);
            }
        }
        writeBytes(writer, 11, attachmentBytes);
        writeBytes(writer, 12, previewBytes);
    }

    /**
     * Replaces the list by reference. Passing null clears it, and writeTo then emits no id-10
     * entries.
     */
    public void setRecipients(List<Param> recipients) {
        this.recipients = recipients;
    }

}
