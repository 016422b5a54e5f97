/*
 * Subclass that hands itself to Host.newProcess before RalsaZaApplication's own onCreate, so each
 * test starts from new state.
 */
package com.ralsaza.app;

import com.ralsaza.host.Host;

/**
 * The application as the host (Robolectric) creates it for each test: the host's own part runs
 * first, as Android's would (a fresh process, its stores, the music service's binder), then the
 * app's own onCreate.
 */
public class TestRalsaZaApplication extends RalsaZaApplication {
    @Override
    public void onCreate() {
        Host.newProcess(this);
        super.onCreate();
    }
}
