package app.cache.wire;

/** Access to a binary payload. */
public interface ByteDataHolder {
    /**
     * Implemented by RecordBatch and Sample. ByteDataAccessor declares the same two methods and
     * has no implementer.
     */
    void setPayload(byte[] data);

    byte[] getPayload();
}
