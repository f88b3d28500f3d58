/*
 * Hosts the app's two pages in a ViewPager and connects them to the background work. onCreate
 * loads the settings into MainApplication and builds both fragments, keeping a reference to each
 * as the pager instantiates it. It then registers two local receivers. One turns DownloadService
 * and LinkResolver broadcasts into calls on both pages, and the other turns resource-download
 * codes into toasts. Search and share intents arrive through onNewIntent and go to the search
 * page, and the options menu opens export, import, settings, strategy reordering and lyrics
 * lookup. The receivers and onNewIntent both depend on the fragment fields, which only
 * instantiateItem sets.
 */
package com.solvirex.mp3down;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * The main screen: the search page and the downloads page. It loads the settings, passes the
 * download service's broadcasts to both pages, runs searches and the menu's tools.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Built once in onCreate and package-visible, so code holding the activity can read the same
     * request.
     */
    AdRequest adRequest;

    /**
     * Set only in the adapter's instantiateItem, so they also point at fragments the
     * FragmentManager restores. They stay null until the pager has instantiated that page.
     */
    private SearchFragment searchFragment;
    private DownloadsFragment downloadsFragment;
    /**
     * Kept from onCreateOptionsMenu so searchLyrics can reach the search view. It is null before
     * the menu is created.
     */
    private Menu menu;

    /**
     * Routes DownloadService's typeKey codes (odd: MP3, even: video) and the strategy steps that
     * LinkResolver.resolve sends to the two pages.
     */
    private final BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every extra is read up front with a default, and each case uses only the ones it
            // needs. A broadcast that lacks the others is therefore handled the same way. Progress
            // cases identify the row by requestId, not by the song.
            LinkResolver song = (LinkResolver) intent.getSerializableExtra(Strings.songKey);
            int requestId = intent.getIntExtra(Strings.requestIdKey, 0);
            int progress = intent.getIntExtra(Strings.progressKey, 0);
            String size = intent.getStringExtra(Strings.sizeUnit);
            // An unlisted code is ignored, and so is the default 0 when typeKey is missing. Each
            // download case updates the search row and the downloads page together. The video
            // cases call the downloads page's Negated methods, matching the negated id that
            // LinkResolver gives finished video downloads.
            switch (intent.getIntExtra(Strings.typeKey, 0)) {
                case 1:
                    searchFragment.markMp3Waiting(song);
                    downloadsFragment.addItem(song);
                    break;
                case 2:
                    searchFragment.markVideoWaiting(song);
                    downloadsFragment.addNegatedItem(song);
                    break;
                case 11:
                    searchFragment.markMp3Downloading(song);
                    downloadsFragment.markPending(song);
                    break;
                case 12:
                    searchFragment.markVideoDownloading(song);
                    downloadsFragment.markPendingNegated(song);
                    break;
                // The size string is read under the Strings.sizeUnit key and only the downloads
                // page receives it. The search row gets just the percentage.
                case 3:
                    searchFragment.setMp3Progress(requestId, progress);
                    downloadsFragment.updateProgress(requestId, progress, size);
                    break;
                case 4:
                    searchFragment.setVideoProgress(requestId, progress);
                    downloadsFragment.updateProgressNegated(requestId, progress, size);
                    break;
                case 5:
                    searchFragment.markMp3Done(song);
                    downloadsFragment.completeItem(song);
                    break;
                case 6:
                    searchFragment.markVideoDone(song);
                    downloadsFragment.completeNegatedItem(song);
                    break;
                case 7:
                    searchFragment.resetMp3AfterError(song);
                    downloadsFragment.removeFailedItem(song);
                    break;
                case 8:
                    searchFragment.resetVideoAfterError(song);
                    downloadsFragment.removeFailedNegatedItem(song);
                    break;
                case 9:
                    searchFragment.resetMp3OnCancel(song);
                    downloadsFragment.removeCancelledItem(song);
                    break;
                case 10:
                    searchFragment.resetVideoOnCancel(song);
                    downloadsFragment.removeCancelledNegatedItem(song);
                    break;
                // Strategy steps reach only the search page. LinkResolver.resolve broadcasts a
                // copy of the song for each step, so this song is a snapshot with strategyIndex
                // and resolved as they were at that step.
                case LinkResolver.STRATEGY_STEP:
                    searchFragment.updateStrategy(song);
                    break;
            }
        }
    };

    /**
     * Maps the resource download service's status codes to short toasts. An unknown or missing
     * code leaves text null, so nothing is shown.
     */
    private final BroadcastReceiver resourceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String text = null;
            switch (intent.getIntExtra(Strings.typeKey, 0)) {
                case 7366:
                    text = Strings.resourceStartedText;
                    break;
                case 7361:
                    text = Strings.resourceDoneText;
                    break;
                case 7322:
                    text = Strings.resourceRetryText;
                    break;
                case 7333:
                    text = Strings.resourceFailedText;
                    break;
            }
            if (text != null) {
                Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are loaded first, so the pages the pager creates below read the current values.
        MainApplication application = (MainApplication) getApplication();
        application.loadSettings();
        application.initCrashReporter();
        adRequest = new AdRequest.Builder().build();

        setContentView(R.layout.main);
        ViewPager pager = findViewById(R.id.pager);
        // Both pages are created at start, so the downloads page can take broadcasts at once.
        pager.setOffscreenPageLimit(1);
        // The FragmentManager calls getItem only for a position it holds no fragment for. After a
        // restore, the existing fragment comes back through instantiateItem, which is why the
        // references are taken there and not in getItem.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new SearchFragment() : new DownloadsFragment();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (position == 0) {
                    searchFragment = (SearchFragment) fragment;
                } else {
                    downloadsFragment = (DownloadsFragment) fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? Strings.searchPageTitle : Strings.downloadsPageTitle;
            }
        });

        // Both receivers are registered after the adapter is set. The same manager instance
        // unregisters them in onDestroy.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(serviceReceiver, new IntentFilter(Strings.serviceAction));
        broadcastManager.registerReceiver(resourceReceiver, new IntentFilter(Strings.resourceAction));

        // Only a failed connection check reaches the user; the start and success callbacks do
        // nothing.
        new ConnectionCheckTask(new ConnectionCheckTask.ConnectionCallback() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                Toast.makeText(MainActivity.this, Strings.connectionFailedText, Toast.LENGTH_LONG).show();
            }
        }).execute();
        // The resource service starts only while the resource file is absent.
        // resourceFileHasMarker reads the same path and answers false while the file is missing.
        if (!new File(Strings.resourcePath).exists()) {
            startService(new Intent(this, ResourceDownloadService.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Both receivers are removed before super.onDestroy, so no later broadcast reaches this
        // activity's fragments.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resourceReceiver);
        super.onDestroy();
    }

    /**
     * Searches come from the search field (ACTION_SEARCH) and shared texts (ACTION_SEND).
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs first so that getIntent returns this intent to anything that reads it
        // afterwards. handleSharedIntent itself takes no argument.
        setIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // The query is saved to the recent suggestions before the search runs, so it is kept
            // even if the search then fails.
            new SearchRecentSuggestions(this, SuggestionProvider.AUTHORITY, SuggestionProvider.MODE).saveRecentQuery(query, null);
            searchFragment.submitQuery(query);
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            searchFragment.handleSharedIntent();
        }
    }

    SearchFragment getSearchFragment() {
        return searchFragment;
    }

    /**
     * Whether the resource file holds the countdown marker, which puts a countdown before each
     * download.
     */
    boolean resourceFileHasMarker() {
        try {
            // Reads line by line and returns at the first line containing the marker. The finally
            // clause closes the reader even on that early return. A missing or unreadable file is
            // caught and counts as no marker.
            BufferedReader reader = new BufferedReader(new FileReader(Strings.resourcePath));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.contains(Strings.resourceMarker)) {
                        return true;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    void showMessageDialog(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 3 is checked here. An empty result array, which Android delivers when
        // the request is interrupted, is treated as a denial.
        if ((requestCode == 3) && ((grantResults.length == 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED))) {
            Toast.makeText(this, Strings.permissionDeniedText, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the reference is stored; nothing is inflated in this method, and super's answer is
        // returned.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A handled item returns true; any other item falls through to super.
        int id = item.getItemId();
        if (id == R.id.menu_export) {
            MainApplication.exportSettings(this);
        } else if (id == R.id.menu_import) {
            MainApplication.importSettings(this);
        } else if (id == R.id.menu_settings) {
            showSettingsDialog();
        } else if (id == R.id.menu_order) {
            // The dialog is constructed for its effect, and no reference to it is kept.
            new ReorderDialog(this);
        } else if (id == R.id.menu_lyrics) {
            searchLyrics();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void searchLyrics() {
        // Uses whatever text the menu's search field holds now, not the last submitted search, so
        // it needs the menu to have been created.
        SearchView searchView = (SearchView) menu.findItem(R.id.hpthaoWaDo).getActionView();
        new LyricsSearchTask(new LyricsSearchTask.Callback() {
            @Override
            public void onStart() {
                Toast.makeText(MainActivity.this, Strings.lyricsSearchingText, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(String result) {
                showMessageDialog(result);
            }

            @Override
            public void onFailure() {
                Toast.makeText(MainActivity.this, Strings.lyricsNotFoundText, Toast.LENGTH_SHORT).show();
            }
        }).execute((Object[]) new String[]{searchView.getQuery().toString()});
    }

    /**
     * The six settings that loadSettings reads, and the download folder. Saving writes their
     * preferences and loads the settings again.
     */
    private void showSettingsDialog() {
        // Keys, labels and values are parallel arrays: index i of each describes the same
        // checkbox, and keys.length sets how many boxes are built. Three keys come from string
        // resources through CryptoHelper.decrypt, and the others come from Strings.
        final String[] keys = {Strings.flag1Key, Strings.flag2Key, CryptoHelper.getInstance().decrypt(getString(R.string.uUGBPwabbeM)),
                Strings.flag3Key, CryptoHelper.getInstance().decrypt(getString(R.string.CtnDFJfQQfIimi)),
                CryptoHelper.getInstance().decrypt(getString(R.string.SSKClPajmNlEyG))};
        String[] labels = {Strings.suggestionsLabel, Strings.altOnWifiLabel, Strings.altOnMobileLabel, Strings.embedCoverLabel,
                Strings.paletteLabel, Strings.showStepsLabel};
        boolean[] values = {Strings.suggestionsEnabled, Strings.useAltOnWifi, Strings.useAltOnMobile, Strings.embedCover,
                Strings.paletteBackground, Strings.showStrategySteps};

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Declared final because the OK listener reads the boxes after the dialog closes.
        final CheckBox[] boxes = new CheckBox[keys.length];
        for (int i = 0; i < keys.length; i++) {
            boxes[i] = new CheckBox(this);
            boxes[i].setText(labels[i]);
            boxes[i].setChecked(values[i]);
            layout.addView(boxes[i]);
        }
        final EditText folder = new EditText(this);
        folder.setHint(Strings.downloadFolderLabel);
        folder.setText(Strings.downloadFolder);
        layout.addView(folder);

        new AlertDialog.Builder(this).setTitle(Strings.settingsTitle).setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                        // Each box's checked state is written under the key at the same index, so
                        // reordering one array without the others would save a setting under the
                        // wrong key.
                        for (int i = 0; i < keys.length; i++) {
                            editor.putBoolean(keys[i], boxes[i].isChecked());
                        }
                        editor.putString(Strings.downloadFolderKey, folder.getText().toString());
                        // apply updates the in-memory preferences at once and writes to disk
                        // later, so the loadSettings call that follows already sees the new
                        // values.
                        editor.apply();
                        ((MainApplication) getApplication()).loadSettings();
                    }
                }).show();
    }
}
