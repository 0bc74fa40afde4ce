package app.net.message;

import app.message.UploadRequest;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Pairs an UploadRequest (tag 1) with a url (tag 2).
 */
public class QueuedUpload extends AbstractMessage
{
    public UploadRequest request;
    public String        url;

    public QueuedUpload()
    {
    }

    /**
     * Keeps fileReq itself, and neither argument is checked for null.
     */
    public QueuedUpload(UploadRequest fileReq, String itemName)
    {
        request = fileReq;
        url = itemName;
    }

    public QueuedUpload(ValueReader reader, boolean readHeader)
    {
        accept(reader, readHeader);
    }

    @Override
    protected void readField(ValueReader reader, int tag)
    {
        switch (tag) {
        case 1:
            // A repeated tag 1 replaces the earlier request rather than merging with it.
            request = readNested(reader, UploadRequest.class);
            break;
        case 2:
            url = reader.readString();
            break;

        default:
            reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer)
    {
        writeMessage(writer, 1, request);
        writeStringIfDiff(writer, 2, url, null);
    }
}
