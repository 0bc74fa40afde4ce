package app.stub;

import app.core.LifecycleHost;

/**
 * Visitors can be added and removed, reset clears state, and the listener gets accept or reject.
 */
public interface LifecycleCallbacks extends LifecycleHost {

    interface TitleListener {
        void onAccept();
        void onReject();
    }

    interface Visitor {
        void visit(LifecycleCallbacks client);
    }

    interface Callback {
        void onProgress(int current);
        void onComplete();
    }

    void setListener(TitleListener listener);
    void addVisitor(Visitor visitor);
    void removeVisitor(Visitor visitor);
    void reset();

}
