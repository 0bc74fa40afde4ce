package app.stub;

import app.core.LifecycleHost;

/**
 * The premium state. Registrars can be added and removed, reset clears state, start begins a
 * purchase, and each listener is told whether the app is limited or unlocked.
 */
public interface LifecycleCallbacks extends LifecycleHost {

    interface TitleListener {
        void onLimited();
        void onUnlocked();
    }

    interface Registrar {
        void onReady(LifecycleCallbacks client);
    }

    interface Callback {
        void onProgress(int current);
        void onComplete();
    }

    void addListener(TitleListener listener);
    void addRegistrar(Registrar registrar);
    void removeRegistrar(Registrar registrar);
    void reset();
    void start();

}
