/*
 * Each test launches the app and waits for a toast, the server's recorded requests or reports, or
 * the adapter's view types. The connection test stops the shared server and the resource-file test
 * changes it. Both undo that in finally, so later tests find the server as before.
 */
package com.solvirex.mp3down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** What happens at start and in the background: the checks, the resource file, crash reports, ads. */
public class StartupTest extends AppTestBase {

    @Test
    public void aFailedConnectionCheckShowsItsText() throws Exception {
        server.stop();
        try {
            launch();
            waitFor(() -> ShadowToast.showedToast("No connection to the server"));
        } finally {
            // A new server on the same port replaces the stopped one, and the server field is
            // reassigned for the tests that follow.
            server = new StandInServer(StandInServer.PORT);
            server.start();
        }
    }

    @Test
    public void theResourceFileIsFetchedThroughTheRedirect() throws Exception {
        server.setResourceFile("countdown\n");
        try {
            launch();
            waitFor(() -> ShadowToast.showedToast("Resource file ready"));
        } finally {
            server.setResourceFile("mp3down resource file\n");
        }
        // The saved file holds exactly the served text, fetched first from /resource and then from
        // /files/resource.txt.
        assertEquals("countdown\n", new String(Files.readAllBytes(Paths.get(Strings.resourcePath))));
        assertTrue(server.requests().contains("GET /resource"));
        assertTrue(server.requests().contains("GET /files/resource.txt"));
        assertTrue(activity.resourceFileHasMarker());
    }

    @Test
    public void aCrashReportReachesTheReportAddress() throws Exception {
        launch();
        ACRA.getErrorReporter().handleException(new IllegalStateException("report me"), false);
        // The report body is form-encoded, so the space in "report me" arrives as "+".
        waitFor(() -> server.reports().stream().anyMatch(report -> report.contains("report+me")));
    }

    @Test
    public void adsTakeTheirSlotsAmongTheResults() throws Exception {
        launch();
        search("love");
        waitFor(() -> results().getAdapter().getItemCount() == 12);
        for (int position = 0; position < 12; position++) {
            // Of the 12 items, only positions 0 and 9 have view type 1, and all others have 0.
            assertEquals(position == 0 || position == 9 ? 1 : 0, results().getAdapter().getItemViewType(position));
        }
    }
}
