/*
 * Stand-in for the parts of Android that Robolectric, the host of the app here, leaves out
 * (stubs/host): it starts the API stand-in, launches activities and closes them again, and runs
 * the services that the app starts, as the system would. Robolectric only records startService
 * (and a bind made while the service runs, as if it were a start: StartedServices tells the two
 * apart, and a bind gets no start command, as on a device); here the recorded start creates
 * RadioService, connects the bindings that were waiting for it
 * (PlayerFragment binds with flags 0, which connects only once the service runs), then delivers
 * the start command. Until then a bind finds no service. As on a device, an unbind does not
 * report the service disconnected. Used as a JUnit rule: each test starts
 * with the API stand-in running and no service, and ends with its screens and service closed.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import net.alnotec.acheradios.PlayerFragment;
import net.alnotec.acheradios.player.RadioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.api.ApiServer;

public final class Host extends ExternalResource {

    public ApiServer api;
    private Application app;
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private ServiceController<RadioService> service;
    private int startId;

    @Override
    protected void before() throws IOException {
        api = ApiServer.forApp();
        api.start();
        app = RuntimeEnvironment.getApplication();
        PlayerFragment.streamService = null;
        shadowOf(app).setThrowInBindService(new SecurityException("RadioService is not running"));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /**
     * Creates, starts, resumes and shows the activity, as a launch from another screen does.
     */
    public <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller;
    }

    /**
     * Delivers every service start the app asked for with startService; the first one creates
     * RadioService.
     * Returns the service, or null when none was started.
     */
    public RadioService runStartedServices() {
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            if (!StartedServices.started(intent)) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(RadioService.class, intent).create();
                ComponentName name = new ComponentName(app, RadioService.class);
                IBinder binder = service.get().onBind(intent);
                shadowApp.setThrowInBindService(null);
                shadowApp.setComponentNameAndServiceForBindService(name, binder);
                for (ServiceConnection connection : shadowApp.getBoundServiceConnections()) {
                    connection.onServiceConnected(name, binder);
                }
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        return service == null ? null : service.get();
    }

    /**
     * Runs the main looper, its clock going on as time passes, until the condition holds, for at
     * most ten seconds.
     */
    public void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Closes every activity launched here and destroys the service.
     */
    @Override
    protected void after() {
        for (ActivityController<?> controller : activities) {
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        PlayerFragment.streamService = null;
    }
}
