package b.a.a.c.cache;

/**
 * Outcome of a cache or upload operation: either a value with STATUS_OK, or a non-OK status with
 * optional message and detail and a null value.
 */
public class CacheResult<T> {

    /** No error */
    public static final int STATUS_OK = 0;

    /** No data with given key exists */
    public static final int STATUS_NOT_FOUND = 1;

    /** Error reading data from archive */
    public static final int STATUS_READ_ERROR = 2;

    /** Error writing data to archive */
    public static final int STATUS_WRITE_ERROR = 3;

    public static final int STATUS_DENIED = 4;

    /** External storage not mounted */
    public static final int STATUS_STORAGE_UNMOUNTED = 5;

    /** External storage not writable */
    public static final int STATUS_STORAGE_READ_ONLY = 6;

    /**No network connection available */
    public static final int STATUS_NO_NETWORK = 7;

    /** No wifi connection available */
    public static final int STATUS_NO_WIFI = 8;

    /** Network connection error */
    public static final int STATUS_NETWORK_ERROR = 9;

    /** Server error */
    public static final int STATUS_SERVER_ERROR = 10;

    public static final int STATUS_CANCELLED = 11;

    /** Retrieved value; only set when cache get succeeds */
    public final T value;

    /** Operation status (@see {@link #STATUS_NOT_FOUND}) */
    public final int status;

    public final String message;

    public final String detail;

    /**
     * Failure constructor; value is always null here, even if status is passed as STATUS_OK.
     */
    public CacheResult(int status, String message, String detail) {
        this.value = null;
        this.status = status;
        this.message = message;
        this.detail = detail;
    }

    /**
     * Success constructor; a null value still counts as OK, which is how empty results are
     * represented.
     */
    public CacheResult(T value) {
        this.value = value;
        this.status = STATUS_OK;
        this.message = null;
        this.detail = null;
    }

    /**
     * Returns "" for OK; otherwise "message : detail", or whichever of the two is non-null, or ""
     * if both are null.
     */
    public String toDisplayString() {
        if (status == STATUS_OK) return "";
        StringBuilder builder = new StringBuilder(128);
        if (message != null) {
            builder.append(message);
            if (detail != null) {
                builder.append(" : ");
                builder.append(detail);
            }
        } else if (detail != null) {
            builder.append(detail);
        }
        return builder.toString();
    }

    public boolean isNotFound() {
        return status == STATUS_NOT_FOUND;
    }

    public boolean isFailure() {
        return status != STATUS_OK;
    }

    public boolean isOk() {
        return status == STATUS_OK;
    }

    /** Returns true if status indicates that storage is unavailable or not writable */
    public boolean isUnavailable() {
        // Only the two storage statuses count; STATUS_DENIED and the read and write errors do not.
        return status == STATUS_STORAGE_UNMOUNTED || status == STATUS_STORAGE_READ_ONLY;
    }

}
