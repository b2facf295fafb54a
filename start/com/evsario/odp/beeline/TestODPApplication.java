/*
 * The host's part for Robolectric: the app as ODPApplication, on a device without Google Play
 * services and without the analytics library's service running (Robolectric would otherwise hand
 * their binds a null binder). Robolectric uses this class in place of ODPApplication in tests.
 */
package com.evsario.odp.beeline;

import static org.robolectric.Shadows.shadowOf;

public class TestODPApplication extends ODPApplication {
    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        shadowOf(this).declareActionUnbindable("com.yandex.metrica.IMetricaService");
        super.onCreate();
    }
}
