package app.cache.wire;

/** Access to a binary payload. */
public interface ByteDataHolder {
    /**
     * Declares the same two methods as ByteDataAccessor, which is the interface RecordBatch
     * implements.
     */
    void setPayload(byte[] data);

    byte[] getPayload();
}
