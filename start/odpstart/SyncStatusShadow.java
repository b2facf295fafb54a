/*
 * The host's part that Robolectric lacks: the sync manager's status listeners. The app registers
 * them (ContentResolver.addStatusChangeListener); AppDriver tells them when a sync starts and ends.
 */
package odpstart;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(ContentResolver.class)
public class SyncStatusShadow extends ShadowContentResolver {
    static final List<SyncStatusObserver> observers = new CopyOnWriteArrayList<>();

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        observers.add(callback);
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        observers.remove(handle);
    }

    static void changed() {
        for (SyncStatusObserver o : observers) {
            o.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
        }
    }
}
