package app.stub;

import app.core.AppActivity;

public class NoopPlugin extends NoopBase implements LifecycleCallbacks {

    public NoopPlugin(AppActivity host ) {
        super(host);
    }

    @Override
    public void addListener(TitleListener listener) {
        // Reports limited at once during registration: nothing is ever bought here.
        listener.onLimited();
    }

    @Override
    public void addRegistrar(Registrar registrar) {
        registrar.onReady(this);
    }

    @Override
    public void removeRegistrar(Registrar registrar) {
    }

    @Override
    public void reset() {
    }

    @Override
    public void start() {
        // No purchase can be made, so nothing is unlocked.
    }

}
