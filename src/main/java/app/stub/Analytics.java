/*
 * Contract for recording analytics: session start and end, restore and stop hooks, and named
 * events carrying a number, a string or maps of both.
 */
package app.stub;

import android.os.Bundle;

import java.util.Map;

public interface Analytics {

    void startSession();
    void endSession();
    void restoreState(Bundle savedInstanceState);
    void onStop();

    void recordEvent ( String name );
    void recordNumber ( String name, String type, Number value );
    void recordString ( String name, String type, String value );
    void recordEventMaps( String name, Map<String, String> stringValues, Map<String, Number> numericValues);


    boolean isActive();

}
