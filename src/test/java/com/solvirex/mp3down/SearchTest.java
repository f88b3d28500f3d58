/*
 * Exercises searching through the UI and the server: result rows, paging on scroll, suggestions
 * from SuggestionProvider, shared text and the preview player. Assertions read the server's
 * recorded request lines, so request counts and order are part of what is checked. The preview
 * tests read SearchFragment's static mediaPlayer field by reflection, and a stopped preview is
 * expected to leave it null.
 */
package com.solvirex.mp3down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ProgressBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class SearchTest extends AppTestBase {

    private long searchRequests() {
        // Counts recorded search requests, so a test can show that a scroll made exactly one more.
        return server.requests().stream().filter(r -> r.startsWith("GET /v3/search")).count();
    }

    @Test
    public void searchShowsRowsAfterTheRefusedKeys() throws Exception {
        launch();
        search("love");
        // Position 0 holds an ad, as adsTakeTheirSlotsAmongTheResults in StartupTest checks, so
        // the first result is row 1.
        assertEquals("Summer Love", text(1, R.id.lmKqzwSY));
        assertEquals("Neon Harbor", text(1, R.id.LuDFACPK));
        assertEquals("120400 views", text(1, R.id.xPPCWPljOrwBJi));
        assertEquals(98, ((ProgressBar) rowView(1, R.id.TBtxiWvUeLpv)).getProgress());
        List<String> keys = new ArrayList<>();
        for (String request : server.requests()) {
            if (request.startsWith("GET /v3/search")) {
                // The regex keeps the key parameter: "GET /v3/search?q=love&key=key-two" gives
                // key-two. The expected list shows two keys refused before key-three succeeded.
                keys.add(request.replaceAll(".*key=([a-z-]+).*", "$1"));
            }
        }
        assertEquals(List.of("key-one", "key-two", "key-three"), keys);
        // The videos request must reuse the key that worked.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /v3/videos") && r.contains("key=key-three")));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilNoneIsLeft() throws Exception {
        launch();
        search("love");
        assertEquals(12, results().getAdapter().getItemCount());
        long before = searchRequests();
        // Scrolling to the last position, 11, loads one more page: 3 items for 15 in all, from
        // exactly one more search request that carries pageToken=o10.
        results().scrollToPosition(11);
        waitFor(() -> results().getAdapter().getItemCount() == 15);
        assertEquals(before + 1, searchRequests());
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("key=key-three") && r.contains("pageToken=o10")));

        // A second scroll to the end must load nothing, since no page is left.
        results().scrollToPosition(14);
        waitFor(() -> true);
        // The sleep between two trivial waitFor calls gives a background request time to be sent
        // and posted back, so an unwanted load would show in the counts below.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(15, results().getAdapter().getItemCount());
        assertEquals(before + 1, searchRequests());
    }

    private List<String> suggestions(String text) {
        Uri uri = Uri.parse("content://" + SuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> rows = new ArrayList<>();
        // The query text is passed as the argument of the " ?" selection, and an empty text yields
        // the five presets in fixed order.
        try (Cursor cursor = activity.getContentResolver().query(uri, null, " ?", new String[]{text}, null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            }
        }
        return rows;
    }

    @Test
    public void suggestionsGivePresetsRecentAndRemoteRowsAndAPresetRunsItsList() throws Exception {
        launch();
        assertEquals(List.of("Top songs", "New songs", "Rock", "Pop", "Dance"), suggestions(""));

        search("love");
        // After a search, its text is expected first for a matching prefix, with remote rows such
        // as "summer love" after it.
        waitFor(() -> suggestions("lov").contains("love"));
        List<String> rows = suggestions("lov");
        assertEquals("love", rows.get(0));
        assertTrue(rows.contains("summer love"));

        // Searching a preset name runs its playlist rather than a text search, as the
        // playlistItems request with playlistId=rock shows.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Rock"));
        waitFor(() -> text(1, R.id.lmKqzwSY).equals("Endless Love Song"));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /v3/playlistItems") && r.contains("playlistId=rock")));
    }

    @Test
    public void aSharedTextIsSearched() throws Exception {
        // Shared plain text arrives through ACTION_SEND at launch and is searched like a typed
        // query.
        launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "sunset"));
        waitFor(() -> results().getAdapter().getItemCount() == 2);
        assertEquals("Sunset Boulevard", text(1, R.id.lmKqzwSY));
    }

    private static MediaPlayer player() throws Exception {
        // get(null) works only because mediaPlayer is static. setAccessible lifts the access
        // check.
        Field field = SearchFragment.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(null);
    }

    @Test
    public void thePreviewPlaysAndATapStopsIt() throws Exception {
        // The shadow player is given a 185000 ms duration for this preview URL so that it can
        // prepare and play the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:47311/mp3/kq7Lm2Rt0aB.mp3"),
                new ShadowMediaPlayer.MediaInfo(185000, 0));
        launch();
        search("summer");
        rowView(1, R.id.IQXGeelSxh).performClick();
        waitFor(() -> player() != null && player().isPlaying());

        // A second tap on the same view stops the preview. The static player returns to null and
        // the label no longer starts with "stop".
        rowView(1, R.id.IQXGeelSxh).performClick();
        idle();
        assertNull(player());
        assertFalse(text(1, R.id.IQXGeelSxh).startsWith("stop"));
    }

    @Test
    public void aPreviewPlaysAfterTheScreenIsRecreatedAndANewSearch() throws Exception {
        // Both URLs are registered because a different song is previewed before and after
        // recreation.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:47311/mp3/Xa91bQ2mLpe.mp3"),
                new ShadowMediaPlayer.MediaInfo(212000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:47311/mp3/kq7Lm2Rt0aB.mp3"),
                new ShadowMediaPlayer.MediaInfo(185000, 0));
        launch();
        search("love");
        rowView(2, R.id.IQXGeelSxh).performClick();
        waitFor(() -> player() != null && player().isPlaying());

        // recreate() replaces the activity, and the test takes the new instance from the
        // controller. A preview begun on the old screen must not keep a new one from playing.
        controller.recreate();
        activity = controller.get();
        search("summer");
        rowView(1, R.id.IQXGeelSxh).performClick();
        waitFor(() -> player() != null && player().isPlaying());
    }
}
