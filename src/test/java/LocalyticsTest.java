/*
 * Checks what s3eLocalytics sends to the analytics service by reading the LocalyticsSession log,
 * one entry per upload. Each test starts Main and opens a session with key-1, which logs an open
 * upload at once; the tests then tag screens, events and customer details and compare the uploads
 * in order.
 */
import static org.junit.Assert.assertEquals;

import com.eltelor.scrabbleblitz2.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalyticsTest
{
    /**
     * A fresh object per test, because JUnit makes a new instance for each test method.
     */
    private final s3eLocalytics localytics = new s3eLocalytics();

    @Before
    public void start()
    {
        Robolectric.buildActivity(Main.class).setup();
        // Opening the session uploads an open record straight away, so the first log entry is that
        // open.
        localytics.s3eLocalyticsInitSession("key-1");
    }

    /** What the analytics service was sent, one upload a line. */
    private List<String> uploads()
    {
        List<String> uploads = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LocalyticsSession")) {
            uploads.add(item.msg);
        }
        return uploads;
    }

    @Test
    public void sessionKeepsItsFirstKeyAndUploadsWhatItTagged()
    {
        // A second init keeps the first key, and every upload still names key-1.
        localytics.s3eLocalyticsInitSession("key-2");
        localytics.s3eLocalyticsTagScreen("menu");
        localytics.s3eLocalyticsSetUserName("Ann");
        localytics.s3eLocalyticsSetUserID("7");
        localytics.s3eLocalyticsSetUserEmail("ann@example.org");
        localytics.s3eLocalyticsUploadData();
        // Stop uploads a close, and resume a new open.
        localytics.s3eLocalyticsStop();
        localytics.s3eLocalyticsResume();
        assertEquals(List.of("upload for key-1: [open]",
                "upload for key-1: [screen menu, customer name Ann, customer id 7, customer email ann@example.org]",
                "upload for key-1: [close]",
                "upload for key-1: [open]"), uploads());
    }

    @Test
    public void eventsCarryOnlyTheAttributesPopulatedSinceTheLastEvent()
    {
        localytics.s3eLocalyticsPopulateEventData("score", "10");
        // Attributes populated before an event go with it and are then dropped, so lost carries
        // none.
        localytics.s3eLocalyticsTagEvent("won");
        localytics.s3eLocalyticsTagEvent("lost");
        localytics.s3eLocalyticsPopulateEventData("score", "3");
        // Clearing drops the later score before quit is tagged; index 1 below skips the open
        // upload.
        localytics.s3eLocalyticsClearEventData();
        localytics.s3eLocalyticsTagEvent("quit");
        localytics.s3eLocalyticsUploadData();
        assertEquals("upload for key-1: [event won {score=10}, event lost, event quit]", uploads().get(1));
    }

    @Test
    public void optingOutSendsNothingUntilOptingIn()
    {
        // While opted out, tags record nothing and the upload is empty; once opted in, tags are
        // recorded again.
        localytics.s3eLocalyticsSetOptIn(false);
        localytics.s3eLocalyticsTagScreen("menu");
        localytics.s3eLocalyticsUploadData();
        localytics.s3eLocalyticsSetOptIn(true);
        localytics.s3eLocalyticsTagScreen("scores");
        localytics.s3eLocalyticsUploadData();
        assertEquals(List.of("upload for key-1: [open]", "upload for key-1: []", "upload for key-1: [screen scores]"), uploads());
    }
}
