package app.stub;

import app.core.AppActivity;

import java.util.Map;

/**
 * Every logging call is discarded and tracking reports itself disabled.
 */
public class NoopEventTracker extends NoopBase implements Analytics {

    public NoopEventTracker( AppActivity host ) {
        super(host);
    }
    @Override
    public void logEvent( String name ) {}

    @Override
    public void logMetric( String name, String type, Number value ) {}

    @Override
    public void logLabel( String name, String type, String value ) {}

    @Override
    public void logDetails( String name, Map<String, String> stringValues, Map<String, Number> numericValues) {}

    @Override
    public boolean isEnabled() {
        // False tells callers that nothing is recorded.
        return false;
    }

}
