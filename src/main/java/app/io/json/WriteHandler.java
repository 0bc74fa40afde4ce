package app.io.json;

/**
 * Callback receiving a JsonWriter or a CodedInput
 *
 */
public interface WriteHandler {

    /**
     * Writes data to the JsonWriter
     *
     * @param out  the JsonWriter for writing
     */
    void writeTo( JsonWriter out );

    /**
     * Handles an error
     *
     * @param e  the CodedInput for the error
     */
    void onError( CodedInput e );
}
