/*
 * Drives the download flow through the app's screens under Robolectric. Each test launches the
 * activity, searches and taps row views, then waits on side effects: the media scanner's saved
 * paths, local broadcasts, notifications or files in Strings.downloadFolder. Results are checked
 * against the request lines the shared server recorded, the ID3 tag read back with mp3agic,
 * SongDatabase entries and the downloads list. downloadMp3 is the common path to a finished MP3.
 * Preferences and the Wi-Fi state are set before launch, and a changed server resource file is
 * restored in a finally block.
 */
package com.solvirex.mp3down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;

public class DownloadTest extends AppTestBase {

    /**
     * The Robolectric application, used for preferences, system services and the shadow that
     * records started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Searches, taps the first row's MP3 button, and waits until the file is tagged and scanned. */
    private File downloadMp3(String query) throws Exception {
        launch();
        search(query);
        rowView(1, R.id.goheVyEk).performClick();
        // The expected path is row 1's R.id.lmKqzwSY text with .mp3 appended, read right after the
        // tap while the row is still in place.
        File file = new File(Strings.downloadFolder, text(1, R.id.lmKqzwSY) + ".mp3");
        // The file existing is not enough, because cancelRemovesAQueuedDownloadAndStopsARunningOne
        // shows the file already exists while the download runs, so the scanner's path is the
        // finish signal.
        waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        return file;
    }

    private Intent nextActivity() {
        // Each call takes one recorded intent off the shadow's queue, so a second call returns a
        // later start or null.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void mp3DownloadFallsBackToTheNextStrategyIsTaggedListedAndOpened() throws Exception {
        // commit() writes synchronously, so show_steps is already set when the app launches, and
        // the step-view assertions below depend on it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_steps", true).commit();
        File file = downloadMp3("machine");
        // the step labels: strategy 1 tried in vain, strategy 2 gave the link
        assertSame(Strings.stepFailedDrawable, rowView(1, R.id.euPssFgEDXOrjK).getBackground());
        assertSame(Strings.stepDoneDrawable, rowView(1, R.id.qfurvFjxkJUeyq).getBackground());
        // Only conversion requests are kept, in recorded order, so the expected list pins both
        // that strategy 1 ran before 2 and that no third one was tried.
        List<String> tried = server.requests().stream().filter(r -> r.startsWith("GET /convert/")).collect(Collectors.toList());
        assertEquals(List.of("GET /convert/1?v=Jd7Ep2wQs6t", "GET /convert/2?v=Jd7Ep2wQs6t"), tried);
        Mp3File mp3 = new Mp3File(file.getAbsolutePath());
        // Embedded non-empty PNG cover art shows the file was tagged after it was written.
        assertEquals("image/png", mp3.getId3v2Tag().getAlbumImageMimeType());
        assertTrue(mp3.getId3v2Tag().getAlbumImage().length > 0);
        // A delta of 3 lets any length from 328 to 334 seconds pass.
        assertEquals(331, mp3.getLengthInSeconds(), 3);
        // Index 0 of getUrls holds the MP3 path for a video ID, and the video test reads index 1.
        assertEquals(file.getAbsolutePath(), SongDatabase.getInstance(app).getUrls("Jd7Ep2wQs6t")[0]);

        // The R.id.dpDHkpvjnodp view can turn visible after the scan is recorded, so the test
        // waits for it instead of asserting at once.
        waitFor(() -> rowView(1, R.id.dpDHkpvjnodp).getVisibility() == View.VISIBLE);
        rowView(1, R.id.dpDHkpvjnodp).performClick();
        Intent open = nextActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("audio/mpeg", open.getType());
        // The audio is opened through a content URI, not a file URI.
        assertEquals("content", open.getData().getScheme());

        // The finished item sits at position 0 of the downloads list with its title and a
        // Completed status.
        assertEquals("Love Machine (Extended Mix)", ((TextView) downloadsView(0, R.id.lmKqzwSY)).getText().toString());
        assertEquals("Completed", ((TextView) downloadsView(0, R.id.KGZLAvkIdNghy)).getText().toString());
    }

    @Test
    public void videoDownloadTakesTheAlternativeLinkOnWifi() throws Exception {
        // Both alt_on_wifi and an active Wi-Fi network are set before launch, so the link choice
        // sees them from the start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("alt_on_wifi", true).commit();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow ConnectivityManager now reports a connected Wi-Fi network as the active one.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        launch();
        search("golden");
        List<Integer> progress = new ArrayList<>();
        // Registered before the tap so that no progress broadcast is missed. Only intents whose
        // Strings.typeKey is 4 are kept, and -1 would record a missing progress extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing type extra defaults to 0, so such intents never match.
                if (intent.getIntExtra(Strings.typeKey, 0) == 4) {
                    progress.add(intent.getIntExtra(Strings.progressKey, -1));
                }
            }
        }, new IntentFilter(Strings.serviceAction));
        rowView(1, R.id.TxwmpcNYkOvh).performClick();
        waitFor(() -> rowView(1, R.id.gFBAfjcw).getVisibility() == View.VISIBLE);
        File file = new File(Strings.downloadFolder, "Golden Hour.mp4");
        // 32 + 199 * 4000 = 796,032 bytes, so the whole body was written even without a length
        // from the server.
        assertEquals(32 + 199 * 4000, file.length());
        // that server gives no length: the progress stays at 0 rather than going below it
        assertFalse(progress.isEmpty());
        // allMatch is true on an empty stream, which is why the non-empty check comes first.
        assertTrue(progress.stream().allMatch(each -> each == 0));
        // The recorded request with q=720 shows the Wi-Fi rule chose the alternative link.
        assertTrue(server.requests().contains("GET /video/Ce1Mu9vRb4d.mp4?q=720"));
        // The video path is stored at index 1, beside the MP3 path at index 0.
        assertEquals(file.getAbsolutePath(), SongDatabase.getInstance(app).getUrls("Ce1Mu9vRb4d")[1]);
    }

    @Test
    public void theCountdownStartsTheSongThatWasTappedThoughTheListChanged() throws Exception {
        // countdown is served only for this launch. The finally block puts back the default text
        // so other tests on the shared server see it again.
        server.setResourceFile("countdown\n");
        try {
            launch();
            waitFor(() -> activity.resourceFileHasMarker());
        } finally {
            server.setResourceFile("mp3down resource file\n");
        }
        search("love");
        // Row 2 is tapped and then a new search replaces the list. The test passes only if the
        // download that starts is the tapped song, not whatever now sits at row 2.
        rowView(2, R.id.goheVyEk).performClick();
        search("summer");
        // idleFor advances the main looper's clock by 12 seconds and runs the delayed tasks due in
        // that time, so the countdown can run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        File file = new File(Strings.downloadFolder, "Love on the Radio.mp3");
        waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        assertEquals("Love on the Radio", ((TextView) downloadsView(0, R.id.lmKqzwSY)).getText().toString());
    }

    @Test
    public void cancelRemovesAQueuedDownloadAndStopsARunningOne() throws Exception {
        launch();
        search("harbor lights");
        rowView(1, R.id.goheVyEk).performClick();
        // The regex requires a digit from 1 to 9 after "MP3 stop ", so the first download has made
        // progress before the second row is tapped.
        waitFor(() -> text(1, R.id.AXIwvgJc).matches("MP3 stop [1-9].*"));
        rowView(2, R.id.goheVyEk).performClick();
        // The second song must be waiting behind the running one, with both items in the downloads
        // list.
        waitFor(() -> text(2, R.id.AXIwvgJc).equals("MP3 waiting") && downloads().getAdapter().getItemCount() == 2);

        // Tapping the queued row's R.id.AXIwvgJc view cancels it. Its R.id.goheVyEk view coming
        // back and a list of one item confirm that it left the queue.
        rowView(2, R.id.AXIwvgJc).performClick();
        waitFor(() -> rowView(2, R.id.goheVyEk).getVisibility() == View.VISIBLE);
        assertEquals(1, downloads().getAdapter().getItemCount());

        File running = new File(Strings.downloadFolder, "Slow Love Waltz.mp3");
        // The running download's partial file is already on disk, which is why other tests wait
        // for the scanner instead.
        assertTrue(running.exists());
        downloadsView(0, R.id.BSohTcRe).performClick();
        // Cancelling the running item from the downloads list deletes its partial file and
        // restores row 1's view.
        waitFor(() -> !running.exists() && rowView(1, R.id.goheVyEk).getVisibility() == View.VISIBLE);
        assertEquals(0, downloads().getAdapter().getItemCount());
        // No conversion request ever carried the queued song's video ID, so the cancelled download
        // never started.
        assertFalse(server.requests().stream().anyMatch(r -> r.startsWith("GET /convert/") && r.contains("Ux2Ob7fIc9y")));
    }

    @Test
    public void failedDownloadsRemoveTheirFileAndEachNotificationOpensItsOwnError() throws Exception {
        launch();
        search("static");
        rowView(1, R.id.goheVyEk).performClick();
        // Both an MP3 and a video download of the same row are started, and both are expected to
        // end in error notifications.
        rowView(1, R.id.TxwmpcNYkOvh).performClick();
        // The MP3 notification uses the LinkResolver requestId for the video ID, and the video
        // notification uses its negation. For an id of 7, the loop waits on 7 and then on -7.
        int id = new LinkResolver("Fj0Pc1tZw5l").requestId;
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int each : new int[] {id, -id}) {
            waitFor(() -> shadowOf(notifications).getNotification(each) != null
                    && shadowOf(notifications).getNotification(each).icon == android.R.drawable.stat_notify_error);
        }
        // The MP3 was requested, yet no file remains, so the failed download's output was removed.
        assertTrue(server.requests().contains("GET /mp3/Fj0Pc1tZw5l.mp3"));
        assertFalse(new File(Strings.downloadFolder, "Static Broadcast.mp3").exists());

        String mp3Message = errorDialogMessage(shadowOf(notifications).getNotification(id));
        String videoMessage = errorDialogMessage(shadowOf(notifications).getNotification(-id));
        assertFalse(mp3Message.isEmpty());
        // Differing messages show that each notification carries its own error rather than a
        // shared one.
        assertFalse(mp3Message.equals(videoMessage));
    }

    /** Opens the notification's ErrorDialogActivity and checks it shows the notification's message. */
    private String errorDialogMessage(Notification notification) {
        // getSavedIntent recovers the intent inside the notification's PendingIntent, and building
        // ErrorDialogActivity with it reproduces a tap.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(ErrorDialogActivity.class, intent).setup();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
        // endsWith allows text before the message in the notification.
        assertTrue(shadowOf(notification).getContentText().toString().endsWith(message));
        return message;
    }

    @Test
    public void theDownloadsPageListsTheDatabaseOpensAndDeletesAFile() throws Exception {
        File file = downloadMp3("summer");
        // After freshProcess and a new launch, the row state and the Completed item must come back
        // from saved data.
        freshProcess();
        launch();
        search("summer");
        assertEquals(View.VISIBLE, rowView(1, R.id.dpDHkpvjnodp).getVisibility());
        assertEquals("Completed", ((TextView) downloadsView(0, R.id.KGZLAvkIdNghy)).getText().toString());

        // Tapping the item itself opens the file with an audio/mpeg intent.
        downloads().findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("audio/mpeg", nextActivity().getType());

        downloadsView(0, R.id.BSohTcRe).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Deleting asks for confirmation first. Only the positive button goes ahead, and idle()
        // lets the deletion finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file.exists());
        assertEquals(0, downloads().getAdapter().getItemCount());
        // Index 0 is null once the MP3 entry is cleared.
        assertNull(SongDatabase.getInstance(app).getUrls("kq7Lm2Rt0aB")[0]);
        // A recorded content-resolver delete shows the media entry was removed along with the
        // file.
        assertFalse(shadowOf(app.getContentResolver()).getDeletedUris().isEmpty());
        assertEquals(View.VISIBLE, rowView(1, R.id.goheVyEk).getVisibility());
    }

    @Test
    public void aDownloadWhoseFileIsGoneIsDroppedOnTap() throws Exception {
        File file = downloadMp3("summer");
        // Waiting for Completed ensures the item is finished before its file is removed outside
        // the app.
        waitFor(() -> ((TextView) downloadsView(0, R.id.KGZLAvkIdNghy)).getText().toString().equals("Completed"));
        assertTrue(file.delete());
        // Tapping an item whose file is gone drops it from the list and clears its database URL
        // instead of opening anything.
        downloads().findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(0, downloads().getAdapter().getItemCount());
        assertNull(SongDatabase.getInstance(app).getUrls("kq7Lm2Rt0aB")[0]);
        assertEquals(View.VISIBLE, rowView(1, R.id.goheVyEk).getVisibility());
    }
}
