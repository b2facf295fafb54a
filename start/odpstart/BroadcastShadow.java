/*
 * The system's part that Robolectric lacks: a broadcast naming a component reaches that component
 * only. Robolectric also hands it to every receiver of its action; asking for a permission that no
 * receiver holds leaves only its match by component.
 */
package odpstart;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class BroadcastShadow extends ShadowContextImpl {
    @Implementation
    protected void sendBroadcast(Intent intent) {
        super.sendBroadcast(intent, intent.getComponent() == null ? null : "odpstart.NAMED_COMPONENT_ONLY");
    }
}
