/*
 * Checks the annotation-driven EventBus. Methods marked @Event with a tag receive posts of that
 * tag, and arity picks the handler: a post with no argument reaches only the no-argument method,
 * and a post with one argument reaches only the one-argument method. Registering twice still
 * delivers once, and unregistering stops delivery. A post made on another thread is delivered
 * later on the main looper's thread.
 */
package com.calvaren.managerproject.framwork.eventbus;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /**
     * Records in order what each handler received. thread notes where bare ran, so delivery on the
     * main thread can be checked.
     */
    public static class Subscriber {
        final List<Object> got = new ArrayList<>();
        Thread thread;

        @Event(tag = "bus_test")
        public void bare() {
            got.add("bare");
            thread = Thread.currentThread();
        }

        @Event(tag = "bus_test")
        public void withArg(Object arg) {
            got.add(arg);
        }

        @Event(tag = "bus_other")
        public void other() {
            got.add("other");
        }
    }

    @Test
    public void postsReachMatchingTagAndArity() {
        Subscriber s = new Subscriber();
        EventBus.register(s);
        // The second register must not add handlers again; the final list holding a single "bare"
        // confirms it.
        EventBus.register(s);
        EventBus.post("bus_test");
        EventBus.post("bus_test", 5);
        // A tag with no subscribers is ignored without error.
        EventBus.post("bus_none");
        EventBus.unregister(s);
        // After unregister, neither the matching tag nor the other tag reaches s.
        EventBus.post("bus_test");
        EventBus.post("bus_other");
        assertEquals(Arrays.asList("bare", 5), s.got);
    }

    @Test
    public void backgroundPostIsDeliveredOnMainThread() throws Exception {
        Subscriber s = new Subscriber();
        EventBus.register(s);
        try {
            Thread poster = new Thread(() -> EventBus.post("bus_test"));
            poster.start();
            poster.join();
            // Nothing has arrived yet, so the post did not call the handler on the posting thread.
            assertTrue(s.got.isEmpty());
            // Running the tasks queued on the main looper delivers the pending event.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("bare"), s.got);
            assertEquals(Looper.getMainLooper().getThread(), s.thread);
        } finally {
            // Unregistering in finally means a failed assertion cannot leave s registered for
            // later tests.
            EventBus.unregister(s);
        }
    }
}
