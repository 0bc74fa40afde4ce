package app.stub;

import app.core.AppActivity;

public class NoopPlugin extends NoopBase implements LifecycleCallbacks {

    public NoopPlugin(AppActivity host ) {
        super(host);
    }

    @Override
    public void setListener(TitleListener listener) {
        // Rejects at once during registration, unlike NoopPermissionPlugin, which accepts.
        listener.onReject();
    }

    @Override
    public void addVisitor(Visitor visitor) {
    }

    @Override
    public void removeVisitor(Visitor visitor) {
    }

    @Override
    public void reset() {
    }

}
