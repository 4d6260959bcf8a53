/*
 * Runs SympathyViewModel against a StubServer whose seed gains twelve copies of its second user,
 * then drives search, paging and refresh in order, each step starting from the page the previous
 * one left. ServerApplication changes the seed and starts the server before the app's own onCreate
 * runs. The test records every emission of the users list and the status of every event, and waits
 * on the latest of each.
 */
package ru.quavinia.android.ui.sympathy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.TestUtil;
import ru.quavinia.android.vo.Paging;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SympathyUserAndPhotos;

import server.StubServer;

/** The sympathy list's view model against the stand-in server, whose seed gets 12 more men for two pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SympathyViewModelTest.ServerApplication.class)
public class SympathyViewModelTest {

    /**
     * Builds and starts the server only while the inherited server field is null, so a server that
     * is already running is reused with its seed left unchanged.
     */
    public static class ServerApplication extends ru.quavinia.android.ServerApplication {
        @Override
        public void onCreate() {
            if (server == null) {
                JsonObject seed = StubServer.seed();
                JsonArray users = seed.getAsJsonArray("users");
                for (int i = 1; i <= 12; i++) {
                    // deepCopy keeps each man a separate object from the seeded user at index 1.
                    // For example, i = 3 gives id 103, login "man03" and name "Man 03"; the %02d
                    // padding puts man01 to man09 under the "man0" search.
                    JsonObject man = users.get(1).getAsJsonObject().deepCopy();
                    man.addProperty("id", 100 + i);
                    man.addProperty("login", String.format("man%02d", i));
                    man.addProperty("name", String.format("Man %02d", i));
                    users.add(man);
                }
                // The server is started before super.onCreate runs.
                server = StubServer.start(0, seed);
            }
            super.onCreate();
        }
    }

    /**
     * Throws on an empty list, so the waits that can run before any value has arrived check
     * isEmpty first.
     */
    private static <T> T last(List<T> values) {
        return values.get(values.size() - 1);
    }

    /** The logins shown, or null while none are loaded. */
    private static List<String> logins(Resource<Paging<SympathyUserAndPhotos>> page) {
        if (page.data == null) {
            return null;
        }
        List<String> logins = new ArrayList<>();
        for (SympathyUserAndPhotos user : page.data.getItems()) {
            logins.add(user.user.login);
        }
        return logins;
    }

    /**
     * -1 means no data is loaded yet, so the wait for 0 below is met only by an empty page, not by
     * an emission that has no data.
     */
    private static int size(Resource<Paging<SympathyUserAndPhotos>> page) {
        return page.data == null ? -1 : page.data.getItems().size();
    }

    @Test
    public void searchesRefreshesAndPages() {
        TestUtil.login(Application.getMyLoveService(), "alice", "alice-pass");
        SympathyViewModel viewModel = Injection.createSympathyFactory().create(SympathyViewModel.class);
        List<Resource<Paging<SympathyUserAndPhotos>>> users = TestUtil.observe(viewModel.getUsers());
        List<Resource.Status> events = new ArrayList<>();
        viewModel.getEvents().observeForever(event -> events.add(event.getContentIfNotHandled().status));

        // alice looks for men aged 20-40 in Russia and has sent dan a sympathy: bob and the 12 men.
        viewModel.search(null);
        // The 13 matches (bob and the twelve men) give a first page of 10 with next token "10",
        // and a second page of 3.
        TestUtil.await(() -> !users.isEmpty() && last(users).status == Resource.Status.SUCCESS && size(last(users)) == 10);
        assertEquals("bob", logins(last(users)).get(0));
        assertEquals("10", last(users).data.getNext());

        viewModel.loadNextPage(null);
        TestUtil.await(() -> size(last(users)) == 3);
        assertEquals("[man10, man11, man12]", logins(last(users)).toString());
        assertNull(last(users).data.getNext());
        // The next page is checked first; this then waits for its success event.
        TestUtil.await(() -> !events.isEmpty() && last(events) == Resource.Status.SUCCESS);

        viewModel.loadPrevPage(null);
        TestUtil.await(() -> size(last(users)) == 10);

        // Only man01 to man09 contain "man0", so there are 9 results on a single page.
        viewModel.search("man0");
        TestUtil.await(() -> size(last(users)) == 9);
        assertEquals("man01", logins(last(users)).get(0));

        viewModel.loadNextPage("man0");
        // Paging past those 9 results gives an empty page.
        TestUtil.await(() -> size(last(users)) == 0);
        // The earlier success events are still in the list, so the wait needs a new event to
        // arrive after refresh.
        int before = events.size();
        viewModel.refresh("man0");
        TestUtil.await(() -> events.size() > before && last(events) == Resource.Status.SUCCESS);
        TestUtil.await(() -> size(last(users)) == 9);
    }
}
