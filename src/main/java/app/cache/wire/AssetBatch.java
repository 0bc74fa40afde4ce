/*
 * Holds a batch of two byte-array fields plus seven repeated fields and converts it to and from
 * the wire form through the AbstractMessage hooks. Decoding goes through the reader constructor,
 * which calls accept, and through readField, which maps each field number to one member and
 * appends every occurrence of a repeated field to a lazily created list. writeTo emits numbers 1
 * to 9 in ascending order, so output order follows field numbers rather than the order the lists
 * are declared. Lists are handed out and taken in by reference, so callers share them with the
 * batch.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

public class AssetBatch extends AbstractMessage {
    public byte[] digest;
    public byte[] payload;
    /**
     * Each list stays null until its getter or setter first runs, so an unused repeated field
     * allocates nothing; writeTo and the has methods both treat null as empty.
     */
    private List<byte[]> chunks;
    private List<Envelope> tags;
    private List<Packet> stickers;
    private List<AssetRecord> records;
    private List<LinkRecord> links;
    private List<TicketRecord> tickets;
    private List<Attachment> badges;

    public AssetBatch() {
    }

    public AssetBatch(ValueReader reader, boolean delimited) {
        accept(reader, delimited);
    }

    public AssetBatch(byte[] digest, byte[] payload) {
        this.digest = digest;
        this.payload = payload;
    }

    /**
     * Creates the list on first call with capacity 1 and returns the live list, so adding to the
     * result changes what writeTo emits; after setChunks(null) the next call allocates a fresh
     * empty list.
     */
    public List<byte[]> getChunks() {
        if (chunks == null) chunks = new ArrayList<>(1);
        return chunks;
    }

    public List<Envelope> getTags() {
        if (tags == null) tags = new ArrayList<>(1);
        return tags;
    }

    public List<Packet> getStickers() {
        if (stickers == null) stickers = new ArrayList<>(1);
        return stickers;
    }

    public List<AssetRecord> getRecords() {
        if (records == null) records = new ArrayList<>(1);
        return records;
    }

    public List<LinkRecord> getLinks() {
        if (links == null) links = new ArrayList<>(1);
        return links;
    }

    public List<TicketRecord> getTickets() {
        if (tickets == null) tickets = new ArrayList<>(1);
        return tickets;
    }

    public List<Attachment> getBadges() {
        if (badges == null) badges = new ArrayList<>(1);
        return badges;
    }

    /**
     * Returns false both when the list was never created and when it exists but is empty, which
     * differs from checking the getter result, since the getter never returns null.
     */
    public boolean hasChunks() {
        return chunks != null && !chunks.isEmpty();
    }

    public boolean hasTags() {
        return tags != null && !tags.isEmpty();
    }

    public boolean hasStickers() {
        return stickers != null && !stickers.isEmpty();
    }

    public boolean hasRecords() {
        return records != null && !records.isEmpty();
    }

    public boolean hasLinks() {
        return links != null && !links.isEmpty();
    }

    public boolean hasTickets() {
        return tickets != null && !tickets.isEmpty();
    }

    public boolean hasBadges() {
        return badges != null && !badges.isEmpty();
    }

    /**
     * Fields 1 and 2 are overwritten if they occur again, while 3 to 9 append, so two occurrences
     * of field 5 give two entries in getRecords in arrival order; any other number goes to
     * reader.skip.
     */
    @Override
    protected void readField(ValueReader reader, int fn) {
        switch (fn) {
            case 1: {
                digest = reader.readBytes();
                break;
            }
            case 2: {
                payload = reader.readBytes();
                break;
            }
            case 3: {
                getChunks().add(reader.readBytes());
                break;
            }
            case 4: {
                // A null from readNested is dropped, so decoding only adds non-null entries to the
                // lists.
                TicketRecord ticket = readNested(reader, TicketRecord.class);
                if (ticket != null) getTickets().add(ticket);
                break;
            }
            case 5: {
                AssetRecord record = readNested(reader, AssetRecord.class);
                if (record != null) getRecords().add(record);
                break;
            }
            case 6: {
                LinkRecord link = readNested(reader, LinkRecord.class);
                if (link != null) getLinks().add(link);
                break;
            }
            case 7: {
                Packet sticker = readNested(reader, Packet.class);
                if (sticker != null) getStickers().add(sticker);
                break;
            }
            case 8: {
                Attachment badge = readNested(reader, Attachment.class);
                if (badge != null) getBadges().add(badge);
                break;
            }
            case 9: {
                Envelope tag = readNested(reader, Envelope.class);
                if (tag != null) getTags().add(tag);
                break;
            }
            default: {
                reader.skip();
                break;
            }
        }
    }

    /**
     * Scalars go first, then each list element by element under its own number, tickets (4) before
     * records (5) even though the declarations differ; a list never created contributes nothing.
     */
    @Override
    public void writeTo(ValueWriter writer) {
        writeBytes(writer, 1, digest);
        writeBytes(writer, 2, payload);
        if (this.chunks != null)
            for (byte[] bytes : this.chunks)
                writeBytes(writer, 3, bytes);
        if (this.tickets != null)
            for (TicketRecord ticket : this.tickets)
                writeMessage(writer, 4, ticket);
        if (this.records != null)
            for (AssetRecord record : this.records)
                writeMessage(writer, 5, record);
        if (this.links != null)
            for (LinkRecord link : this.links)
                writeMessage(writer, 6, link);
        if (this.stickers != null)
            for (Packet sticker : this.stickers)
                writeMessage(writer, 7, sticker);
        if (this.badges != null)
            for (Attachment badge : this.badges)
                writeMessage(writer, 8, badge);
        if (this.tags != null)
            for (Envelope tag : this.tags)
                writeMessage(writer, 9, tag);

    }

    /**
     * Each setter stores the caller's list reference, so later changes through that reference
     * appear in writeTo, and null returns the list to its unallocated state.
     */
    public void setChunks(List<byte[]> chunks) {
        this.chunks = chunks;
    }

    public void setTags(List<Envelope> tags) {
        this.tags = tags;
    }

    public void setStickers(List<Packet> stickers) {
        this.stickers = stickers;
    }

    public void setRecords(List<AssetRecord> records) {
        this.records = records;
    }

    public void setLinks(List<LinkRecord> links) {
        this.links = links;
    }

    public void setTickets(List<TicketRecord> tickets) {
        this.tickets = tickets;
    }

    public void setBadges(List<Attachment> badges) {
        this.badges = badges;
    }
}
