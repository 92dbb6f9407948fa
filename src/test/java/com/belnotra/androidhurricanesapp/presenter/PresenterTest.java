/*
 * Checks Presenter once ContentLoader.getStormsResponse has loaded the landing feed from the local
 * server into it.
 */
package com.belnotra.androidhurricanesapp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.belnotra.androidhurricanesapp.AppTestSupport;
import com.belnotra.androidhurricanesapp.model.ContentLoader;
import com.belnotra.androidhurricanesapp.model.response.LandingResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PresenterTest extends AppTestSupport {

    @Test
    public void aFailedRequestHandsOnThePreviousResponse() {
        ContentLoader.getStormsResponse(app());
        Presenter presenter = Presenter.getInstance(app());
        LandingResponse previous = presenter.getLandingResponse();
        LandingResponse[] received = new LandingResponse[1];

        // The path does not exist on the feed server. The callback must still run, and it must
        // receive the same response object the presenter held before, not a copy.
        presenter.sendApiRequest(response -> received[0] = response, false, FEED + "/missing.json", app());
        waitUntil(() -> received[0] != null);
        assertSame(previous, received[0]);
    }

    @Test
    public void unknownPagesStormsAndIndexesGiveNothing() {
        ContentLoader.getStormsResponse(app());
        Presenter presenter = Presenter.getInstance(app());
        // An unknown page, an unknown storm, an out-of-range index and a negative index each give
        // 0 or null. The upper-case id in the last line still finds the storm's first tab.
        assertEquals(0, presenter.getPageTabCount("Radar"));
        assertNull(presenter.getPageTabResponse("Tropics", 3));
        assertNull(presenter.getPageTabText("Tropics", -1));
        assertEquals(0, presenter.getStormsTabCount("al992026"));
        assertNull(presenter.getStormTabResponse("al052026", 3));
        assertEquals("Forecast Cone", presenter.getStormsTabText("AL052026", 0));
    }
}
