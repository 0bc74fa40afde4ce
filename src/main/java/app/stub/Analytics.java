package app.stub;

import app.core.LifecycleHost;

import java.util.Map;

public interface Analytics extends LifecycleHost {

    void logEvent ( String name );
    void logMetric ( String name, String type, Number value );
    void logLabel ( String name, String type, String value );
    void logDetails( String name, Map<String, String> stringValues, Map<String, Number> numericValues);


    /**
     * Lets callers check whether events are recorded at all.
     */
    boolean isEnabled();

}
