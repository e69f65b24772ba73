/*
 * Checks that trackEventResult posts events to a local shop server, with the result field only
 * when a result is given. The test fires two events, waits for both to reach the server's store,
 * copies the list under the store's lock and looks each one up by name; the server stops in
 * finally, even on failure.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

/** Job 138: ApiClient.trackEventResult posts an event, with its result when there is one, to the shop server. */
@RunWith(RobolectricTestRunner.class)
public class TrackEventJobsTest {

    @Test
    public void eventsReachTheServerWithTheirResult() throws Exception {
        ShopServer server = ShopServerSession.start();
        try {
            ApiClient.trackEventResult("click_drawer_of_home", null, null);
            ApiClient.trackEventResult("is_ab_result_recieved", "1", null);
            // Waits until at least two stored events carry these prefixes; other events the app
            // posts are not counted.
            ShopServerSession.awaitStore(server, () -> server.store.events.stream()
                    .filter(e -> e.optString("event").startsWith("is_ab_") || e.optString("event").startsWith("click_drawer"))
                    .count() >= 2);
            List<JSONObject> events;
            // The copy is taken under the store's lock, so the checks read a fixed list.
            synchronized (server.store) {
                events = new ArrayList<>(server.store.events);
            }
            JSONObject click = find(events, "click_drawer_of_home");
            assertEquals("site.track_events", click.getString("method"));
            // A null result leaves the event with no result field at all.
            assertFalse(click.has("result"));
            assertEquals("1", find(events, "is_ab_result_recieved").getString("result"));
        } finally {
            ShopServerSession.stop(server);
        }
    }

    private static JSONObject find(List<JSONObject> events, String name) {
        for (JSONObject event : events) {
            if (name.equals(event.optString("event"))) {
                return event;
            }
        }
        // The message lists every event received, to show what did arrive.
        throw new AssertionError("no event " + name + " in " + events);
    }
}
