/*
 * Analytics implementation in which every session, restore and recording method returns without
 * doing anything. Lifecycle hooks come empty from NoopBase.
 */
package app.stub;

import android.os.Bundle;

import app.core.AppActivity;

import java.util.Map;

public class NoopEventTracker extends NoopBase implements Analytics {

    public NoopEventTracker( AppActivity host ) {
        super(host);
    }
    @Override
    public void startSession() {}

    @Override
    public void endSession() {}

    @Override
    public void restoreState( Bundle savedInstanceState ) {}

    @Override
    public void onStop() {}

    @Override
    public void recordEvent( String name ) {}

    @Override
    public void recordNumber( String name, String type, Number value ) {}

    @Override
    public void recordString( String name, String type, String value ) {}

    @Override
    public void recordEventMaps( String name, Map<String, String> stringValues, Map<String, Number> numericValues) {}

    @Override
    public boolean isActive() {
        // Always false, even after startSession, because no session state is kept.
        return false;
    }

}
