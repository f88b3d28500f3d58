/*
 * Tests the menu tools through dialogs and menu clicks. It checks both the saved preferences and
 * the static Strings fields that MainApplication.loadSettings fills. find walks a view tree to
 * reach widgets inside dialogs, and drag sends a down, move, up gesture to DragListView. The
 * update test restores the server's latest version in a finally block.
 */
package com.solvirex.mp3down;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The menu's tools: export and import, settings, the strategy order, the update check, lyrics. */
public class ToolsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences of the same application, which the app's settings are read from.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Collects matches depth first, each parent before its children in index order, so get(0) is
     * the first match in layout order.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Clicks a menu item, runs pending work, and returns the decor view of the newest dialog for
     * find to search.
     */
    private View openDialog(int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void exportThenImportBringsSongsAndSettingsBack() {
        launch();
        SongDatabase database = SongDatabase.getInstance(app);
        database.saveUrl("kq7Lm2Rt0aB", "/music/Summer Love.mp3", "Summer Love");
        // loadSettings copies these values into Strings, so the export starts from a known state.
        prefs.edit().putBoolean("alt_on_wifi", true).putBoolean("alt_on_mobile", true).putString("strategy_order", "2, 1, 3, 0").commit();
        ((MainApplication) activity.getApplication()).loadSettings();
        shadowOf(activity).clickMenuItem(R.id.menu_export);

        // The URL and all preferences are cleared and reloaded. useAltOnWifi being false proves
        // the reset, so the import must restore everything.
        database.clearUrl("kq7Lm2Rt0aB");
        prefs.edit().clear().commit();
        ((MainApplication) activity.getApplication()).loadSettings();
        assertFalse(Strings.useAltOnWifi);

        shadowOf(activity).clickMenuItem(R.id.menu_import);
        assertEquals("/music/Summer Love.mp3", database.getUrls("kq7Lm2Rt0aB")[0]);
        assertTrue(Strings.useAltOnWifi);
        assertTrue(prefs.getBoolean("alt_on_wifi", false));
        // The saved string "2, 1, 3, 0" comes back as the int array {2, 1, 3, 0}.
        assertArrayEquals(new int[]{2, 1, 3, 0}, Strings.stepIndices);
        assertEquals("Songs and settings imported", ShadowToast.getTextOfLatestToast());
        // after a restart, the imported settings are still there
        ((MainApplication) activity.getApplication()).loadSettings();
        // Reloading reads the preferences again, so useAltOnMobile being true shows the import
        // wrote them, not only Strings.
        assertTrue(Strings.useAltOnMobile);
    }

    @Test
    public void theSettingsDialogSavesAChangeAndLoadsItAgain() {
        launch();
        View dialog = openDialog(R.id.menu_settings);
        for (CheckBox box : find(dialog, CheckBox.class)) {
            // The check box is picked by its label, and the first EditText is the folder field.
            if (box.getText().toString().equals("Show strategy steps")) {
                box.setChecked(true);
            }
        }
        find(dialog, EditText.class).get(0).setText("/sdcard/Songs");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The change must reach both the preference and the static Strings fields.
        assertTrue(prefs.getBoolean("show_steps", false));
        assertTrue(Strings.showStrategySteps);
        assertEquals("/sdcard/Songs", Strings.downloadFolder);
    }

    /**
     * Touches at x=5, 2 px below each child's top, so both points fall inside the source and
     * target rows. Down, move and up are 100 ms apart, with move and up both at toY.
     */
    private void drag(DragListView list, int from, int to) {
        long now = SystemClock.uptimeMillis();
        float fromY = list.getChildAt(from).getTop() + 2;
        float toY = list.getChildAt(to).getTop() + 2;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 5, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 5, toY, 0));
        idle();
    }

    @Test
    public void draggingAStrategyReordersAndSavesTheOrder() {
        launch();
        DragListView list = find(openDialog(R.id.menu_order), DragListView.class).get(0);
        // Moving the first entry of {1, 2, 3, 0} to index 2 gives {2, 3, 1, 0}. The order is also
        // saved as text, and the list is redrawn with Strategy 2 on top.
        drag(list, 0, 2);
        assertArrayEquals(new int[]{2, 3, 1, 0}, Strings.stepIndices);
        assertEquals("2, 3, 1, 0", prefs.getString("strategy_order", null));
        assertEquals("Strategy 2", find(list.getChildAt(0), TextView.class).get(0).getText().toString());
    }

    @Test
    public void strategyZeroStaysLast() {
        launch();
        DragListView list = find(openDialog(R.id.menu_order), DragListView.class).get(0);
        // Dragging strategy 0 from the last row to the top is refused. The order stays {1, 2, 3,
        // 0} and a toast explains why.
        drag(list, 3, 0);
        assertArrayEquals(new int[]{1, 2, 3, 0}, Strings.stepIndices);
        assertEquals("Strategy 0 stays last", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStrategysTryShowsItsResult() throws Exception {
        launch();
        DragListView list = find(openDialog(R.id.menu_order), DragListView.class).get(0);
        // The first button in row 0 tries strategy 1, and its result appears in that row's second
        // TextView.
        find(list.getChildAt(0), Button.class).get(0).performClick();
        TextView status = find(list.getChildAt(0), TextView.class).get(1);
        waitFor(() -> status.getText().toString().equals("Status: OK"));
        assertTrue(server.requests().contains("GET /convert/1?v=kq7Lm2Rt0aB"));
    }

    @Test
    public void theUpdateCheckOffersTheDownloadPageOnlyForANewerVersion() throws Exception {
        launch();
        // The button is picked by its text among all buttons in the dialog.
        Button check = find(openDialog(R.id.menu_order), Button.class).stream()
                .filter(button -> button.getText().toString().equals("Check for updates")).findFirst().get();
        check.performClick();
        waitFor(() -> check.getText().toString().equals("This is the newest version"));

        // With 1.55 on the server the check reports the newest version, and with 1.56 it offers
        // the new one. The finally block puts back 1.55.
        server.setLatestVersion("1.56");
        try {
            check.performClick();
            waitFor(() -> check.getText().toString().equals("Get the new version"));
        } finally {
            server.setLatestVersion("1.55");
        }
        // Clicked again while it offers the new version, the button starts a VIEW intent for the
        // server's download page.
        check.performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://localhost:47311/download", page.getDataString());
    }

    @Test
    public void lyricsAreShownForAKnownSongAndTheFailureTextOtherwise() throws Exception {
        launch();
        // Lyrics use the query in the search view on menu item R.id.hpthaoWaDo. setQuery with
        // false sets the text without submitting a search.
        SearchView searchView = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.hpthaoWaDo).getActionView();
        searchView.setQuery("Sunset Boulevard (Live) [HD]", false);
        shadowOf(activity).clickMenuItem(R.id.menu_lyrics);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Even with "(Live) [HD]" in the query, the dialog shows the Sunset Boulevard lyrics after
        // an "artist - title" line.
        assertTrue(message.getText().toString().startsWith("Velvet Comets - Sunset Boulevard\nSunset Boulevard, sunset boulevard"));

        searchView.setQuery("no such song", false);
        shadowOf(activity).clickMenuItem(R.id.menu_lyrics);
        // An unknown song gives a toast instead of a dialog.
        waitFor(() -> "No lyrics found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
