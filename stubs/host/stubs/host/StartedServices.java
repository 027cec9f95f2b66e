/*
 * Part of the host stand-in (stubs/host), named in robolectric.properties: Robolectric records each
 * bindService made while a service runs among the started services too, where a device delivers a
 * bind no start command. This shadow keeps the intents that the app passed to startService, so that
 * Host delivers only those.
 */
package stubs.host;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class StartedServices extends ShadowContextImpl {

    private static final Set<Intent> STARTED = Collections.newSetFromMap(Collections.synchronizedMap(new IdentityHashMap<>()));

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        STARTED.add(service);
        return super.startService(service);
    }

    /**
     * Whether the app passed this intent to startService; each start is answered once.
     */
    static boolean started(Intent intent) {
        return STARTED.remove(intent);
    }
}
