/*
 * Part of the host stand-in (stubs/host), named in robolectric.properties: delivers play, pause and
 * stop of a MediaController's transport controls to its session's callback on the main looper, as
 * Android's media session service does (see RoutedMediaSession).
 */
package stubs.host;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Consumer;

@Implements(className = "android.media.session.MediaController$TransportControls")
public class RoutedTransportControls {

    @RealObject
    private Object controls;

    @Implementation
    protected void play() {
        route(MediaSession.Callback::onPlay);
    }

    @Implementation
    protected void pause() {
        route(MediaSession.Callback::onPause);
    }

    @Implementation
    protected void stop() {
        route(MediaSession.Callback::onStop);
    }

    private void route(final Consumer<MediaSession.Callback> control) {
        MediaController controller = ReflectionHelpers.getField(controls, "this$0");
        final MediaSession.Callback callback = RoutedMediaSession.callbackFor(controller.getSessionToken());
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> control.accept(callback));
        }
    }
}
