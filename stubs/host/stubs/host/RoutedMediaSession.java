/*
 * Part of the host stand-in (stubs/host), named in robolectric.properties: Android's media session
 * service hands the transport controls of a MediaController to the callback of the session it
 * controls, which Robolectric leaves out. This shadow keeps each session's callback by its token;
 * RoutedTransportControls delivers the controls to it.
 */
package stubs.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.session.MediaSession;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MediaSession.class)
public class RoutedMediaSession extends ShadowMediaSession {

    private static final Map<MediaSession.Token, MediaSession.Callback> CALLBACKS = new ConcurrentHashMap<>();

    @RealObject
    private MediaSession session;

    @Implementation
    protected void setCallback(MediaSession.Callback callback, Handler handler) {
        reflector(SessionReflector.class, session).setCallback(callback, handler);
        if (callback == null) {
            CALLBACKS.remove(session.getSessionToken());
        } else {
            CALLBACKS.put(session.getSessionToken(), callback);
        }
    }

    static MediaSession.Callback callbackFor(MediaSession.Token token) {
        return CALLBACKS.get(token);
    }

    @ForType(MediaSession.class)
    interface SessionReflector {

        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);
    }
}
