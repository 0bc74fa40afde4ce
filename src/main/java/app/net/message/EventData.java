package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import app.proto.wire.Writable;

/**
 * Holds one of a text value (tag 2), a track (tag 3), a session (tag 4)
 * or a session token (tag 5).
 */
public final class EventData extends AbstractMessage
{
    public static final int TAG_TEXT = 2;

    public static final int TAG_TRACK = 3;

    public static final int TAG_PAGE = 4;

    public static final int TAG_ITEM = 5;

    /**
     * 0 means empty, and -1 means the last field read had an unknown tag. Any other value is the
     * TAG_ constant of the payload.
     */
    private int            kind;

    private Object         payload;

    public EventData()
    {
    }

    public EventData(TrackInfo track)
    {
        // A null argument leaves the instance empty (kind 0) rather than tagging a null payload.
        if (track != null) {
            kind = TAG_TRACK;
            payload = track;
        }
    }

    public EventData(Session page)
    {
        if (page != null) {
            kind = TAG_PAGE;
            payload = page;
        }
    }

    public EventData(TextValue text)
    {
        if (text != null) {
            kind = TAG_TEXT;
            payload = text;
        }
    }

    public EventData(SessionToken item)
    {
        if (item != null) {
            kind = TAG_ITEM;
            payload = item;
        }
    }

    public EventData(ValueReader reader, boolean readHeader)
    {
        accept(reader, readHeader);
    }

    public void clear()
    {
        kind = 0;
        payload = null;
    }

    /**
     * These getters cast without checking kind, so a non-null payload of another kind throws
     * ClassCastException.
     */
    public Session getPageBlock()
    {
        return (Session) payload;
    }

    public TextValue getTextValue()
    {
        return (TextValue) payload;
    }

    public TrackInfo getTrackInfo()
    {
        return (TrackInfo) payload;
    }

    public SessionToken getItemData()
    {
        return (SessionToken) payload;
    }

    public int getType()
    {
        return kind;
    }

    public Object getPayload()
    {
        return payload;
    }

    /**
     * The setters always set kind, even for a null argument, unlike the constructors.
     */
    public void setTrack(TrackInfo track)
    {
        kind = TAG_TRACK;
        payload = track;
    }

    public void setPage(Session page)
    {
        kind = TAG_PAGE;
        payload = page;
    }

    public void setText(TextValue text)
    {
        kind = TAG_TEXT;
        payload = text;
    }

    public void setItem(SessionToken item)
    {
        kind = TAG_ITEM;
        payload = item;
    }

    @Override
    protected void readField(ValueReader reader, int tag)
    {
        // Only the last member read is kept. A later member tag replaces the earlier payload.
        kind = tag;

        Class<? extends Writable> msgType;

        switch (tag) {
        case TAG_TEXT:
            msgType = TextValue.class;
            break;

        case TAG_TRACK:
            msgType = TrackInfo.class;
            break;

        case TAG_PAGE:
            msgType = Session.class;
            break;

        case TAG_ITEM:
            msgType = SessionToken.class;
            break;

        // An unknown tag also drops any payload read before it.
        default:
            kind = -1;
            payload = null;
            reader.skip();
            return;
        }

        payload = readNested(reader, msgType);
    }

    @Override
    public void writeTo(ValueWriter writer)
    {
        int tag;
        switch (kind) {
        case TAG_TEXT:
            tag = TAG_TEXT;
            break;

        case TAG_TRACK:
            tag = TAG_TRACK;
            break;

        case TAG_PAGE:
            tag = TAG_PAGE;
            break;

        case TAG_ITEM:
            tag = TAG_ITEM;
            break;

        // Nothing is written while empty or after an unknown tag.
        default:
            return;
        }

        writeMessage(writer, tag, (Writable) payload);
    }
}
