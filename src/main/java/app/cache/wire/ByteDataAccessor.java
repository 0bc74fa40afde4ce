package app.cache.wire;

/**
 * Interface for payload-owning messages (binary payload access).
 */
public interface ByteDataAccessor {
    /**
     * Implemented by RecordBatch, which stores and returns its payload array without copying.
     */
    void setPayload(byte[] data);

    byte[] getPayload();
}
