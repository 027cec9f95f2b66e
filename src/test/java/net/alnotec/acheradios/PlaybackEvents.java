/*
 * A JUnit rule that subscribes to the default EventBus before each test and unsubscribes after it.
 * Every String event posted in between is appended to seen.
 */
package net.alnotec.acheradios;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.rules.ExternalResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the playback statuses posted on EventBus during a test.
 */
public class PlaybackEvents extends ExternalResource {

    public final List<String> seen = new ArrayList<>();

    @Subscribe
    public void onEvent(String status) {
        seen.add(status);
    }

    @Override
    protected void before() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void after() {
        EventBus.getDefault().unregister(this);
    }
}
