/*
 * Shows search results in a RecyclerView and handles what each result row can do: start, cancel
 * and open MP3 and video downloads through DownloadService, stream a preview with one shared
 * MediaPlayer, and show resolution steps. A query reaches SongSearcher from submitQuery, including
 * text shared to the activity with ACTION_SEND. SongSearcher reports back through SearchCallback:
 * onSuccess clears the list when asked, and onLoaded appends results and, once per query, builds
 * ad views that are slotted in as each one loads. Download progress comes in through the public
 * mark, reset, set and clear methods, which find the entry, change its flags and rebind its row.
 * onBindViewHolder turns those flags into the buttons and panels shown. The player, the playing
 * item and the adapter are static, so the static playback helpers in ItemViewHolder reach them
 * without a fragment reference.
 */
package com.solvirex.mp3down;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements SearchCallback so the SongSearcher built in onCreateView can report back here. The
 * callbacks use adapter and searchView, so they expect onCreateView and onCreateOptionsMenu to
 * have run first.
 */
public class SearchFragment extends Fragment implements SearchCallback {
    /**
     * The handler, playback state, adapter and countdown are static. They are shared by every
     * instance of this fragment and outlive any single view; each new view gets a new adapter,
     * which takes over the list.
     */
    private static final Handler handler = new Handler();
    /**
     * Background task that resolves a preview URL. It is cancelled when the same row is stopped or
     * another row starts a preview.
     */
    private static AsyncTask<Void, Void, Boolean> playTask;
    /**
     * Index of the previewing row, or -1 when none is known. togglePlayback recomputes it from
     * playingItem on every tap rather than trusting the stored value.
     */
    private static int playingPosition = -1;
    /**
     * The item whose preview was started last. It is not cleared when playback stops, so a later
     * tap finds mediaPlayer null and is treated as a fresh start.
     */
    private static LinkResolver playingItem;
    /**
     * Ticker that copies the player position into playedPercent once a second. The seek bar
     * removes it while being dragged and posts it again on release.
     */
    private static Runnable progressRunnable;
    /**
     * Null whenever no preview is loaded. Every release path (stopPlayback, onSuccess with
     * clearItems, completion) sets it back to null, and the ticker and seek bar check for null
     * before using it.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Seconds left in the download confirmation dialog. Each new dialog resets it to 10, and both
     * the MP3 and the video dialog count down this one field.
     */
    private static int countdown = 10;
    /**
     * The adapter of the most recent view. Static code in ItemViewHolder and the fragment's
     * callbacks all go through it, whichever fragment instance created it.
     */
    private static ResultAdapter adapter;
    /**
     * Process-wide Universal Image Loader instance, used to load row thumbnails.
     */
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Maps the cursor column Strings.suggestionColumn to text1 of a simple list row. It is created
     * with no cursor and registers a content observer.
     */
    public SimpleCursorAdapter cursorAdapter;
    /**
     * Set in onAttach to the host activity; many calls below cast it to MainActivity, so the
     * fragment must be hosted by that activity.
     */
    Context context;
    /**
     * Filled by the scroll listener on each scroll event, and compared to decide when the next
     * page is needed.
     */
    RecyclerView recyclerView;
    int totalCount;
    int firstVisible;
    int visibleCount;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    private DisplayImageOptions imageOptions;
    /**
     * Runs searches and pages; created once per view in onCreateView.
     */
    private SongSearcher loader;
    /**
     * True while another page may be requested. The scroll listener sets it false before asking
     * for a page, and onLoaded sets it true again, so only one page request runs at a time.
     */
    private boolean scrollLoading = true;
    /**
     * Ad views built for the current query. An empty list is what allows onLoaded to create a new
     * batch, and submitQuery empties it.
     */
    private ArrayList<AdView> adList = new ArrayList<>();
    /**
     * Incremented by each submitQuery. Ad views carry the value current when they were made, and
     * their callbacks compare it, so an older query's ads stop chaining and are not inserted.
     */
    private int generation = 0;

    /**
     * Stores the host activity rather than the context argument, since later code casts context to
     * MainActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Any exception from the superclass, such as one while restoring saved state, is printed
        // and creation carries on.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Needed for onCreateOptionsMenu to be called, which sets up the search field.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflates the screen layout; the RecyclerView below is looked up in it.
        final View rootView = inflater.inflate(R.layout.xastapaaqz, container, false);

        // Shows a sync icon while loading and a warning icon for an empty URI or a failure, clears
        // the view before each load, skips the disk cache, and fades in over 200 ms only for
        // images fetched from the network.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(android.R.drawable.ic_popup_sync).showImageForEmptyUri(android.R.drawable.stat_sys_warning)
                .showImageOnFail(android.R.drawable.stat_sys_warning).resetViewBeforeLoading(true).cacheOnDisk(false).considerExifParams(true).
                        displayer(new FadeInBitmapDisplayer(200, true, false, false)).build();
        // Initialises the shared loader with its default configuration each time a view is
        // created.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));


        recyclerView = rootView.findViewById(R.id.koBzaIDHObdi);
        // Item changes do not change the RecyclerView's own size, which lets it skip a full
        // relayout on each change.
        recyclerView.setHasFixedSize(true);
        // Without an animator, the once-a-second rebinds from the preview ticker and the download
        // progress updates redraw rows in place with no change animation.
        recyclerView.setItemAnimator(null);

        // Vertical list; the scroll listener below reads child counts and positions from this same
        // manager.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Because adapter is static, results survive the view being recreated: the new
        // RecyclerView gets an adapter of this fragment, which takes over the existing list.
        ResultAdapter previous = adapter;
        adapter = new ResultAdapter();
        if (previous != null)
            adapter.items.addAll(previous.items);
        recyclerView.setAdapter(adapter);

        // Paging on scroll is only set up when Strings.unrestricted is set or the device is not
        // flagged; otherwise only the first page of results appears.
        if (Strings.unrestricted || (!DeviceInfo.getInstance(context).flagged)) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                                 @Override
                                                 public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                     visibleCount = layoutManager.getChildCount();
                                                     totalCount = layoutManager.getItemCount();
                                                     firstVisible = layoutManager.findFirstVisibleItemPosition();

                                                     // Example: 5 rows visible from position 15 in a list
                                                     // of 20 gives 5 + 15 >= 20, so the next page is
                                                     // requested. Clearing scrollLoading first keeps
                                                     // further scroll events from sending duplicate
                                                     // requests until onLoaded runs.
                                                     if ((scrollLoading) && (visibleCount + firstVisible >= totalCount)) {
                                                         scrollLoading = false;
                                                         // A null query with false, unlike submitQuery's
                                                         // (query, true); loader is read when the user
                                                         // scrolls, so its assignment after this listener is
                                                         // in place by then.
                                                         loader.search(null, false);
                                                     }
                                                 }
                                             }
            );
        }

        // The searcher calls back into this fragment through SearchCallback and is given the
        // device's flagged state.
        loader = new SongSearcher(SearchFragment.this, context, DeviceInfo.getInstance(context).flagged);
        String[] from = new String[]{Strings.suggestionColumn};
        int[] to = new int[]{android.R.id.text1};

        // A null cursor with FLAG_REGISTER_CONTENT_OBSERVER; rows take Strings.suggestionColumn
        // into text1.
        cursorAdapter = new SimpleCursorAdapter(context, android.R.layout.simple_list_item_1, null, from, to,
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        // Runs after loader is assigned, because submitQuery only starts a search when loader is
        // not null.
        handleSharedIntent();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the menu that holds the search item.
        inflater.inflate(R.menu.kfukdsqtpnmwj, menu);
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);

        // The search item; its action view is expected to be a support SearchView.
        searchMenuItem = menu.findItem(R.id.hpthaoWaDo);

        // Any failure here, such as a ClassCastException from an action view of another type,
        // leaves searchView null, and the fallback below takes over.
        try {
            searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            // Takes the searchable configuration from the activity's component, so submitted
            // queries go to MainActivity.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(((MainActivity) context).getComponentName()));
            searchView.setQueryRefinementEnabled(true);
            searchView.setQueryHint(Strings.searchHint);
        } catch (Exception ex) {
            searchView = null;
            ex.printStackTrace();
        }

        // Without a usable SearchView, tapping the item opens the activity's own search dialog
        // instead.
        if (searchView == null) {
            try {
                searchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return ((MainActivity) context).onSearchRequested();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Stays null when the fragment has no activity, which skips the auto-focus below.
        Intent intent = null;

        Activity activity = getActivity();
        if (activity != null)
            intent = activity.getIntent();

        // Opens the search field with focus only when there are no results and the activity was
        // not started by ACTION_SEND; for a share, handleSharedIntent has already submitted the
        // text.
        if ((adapter.getItemCount() == 0) && (intent != null) && (!Intent.ACTION_SEND.equals(intent.getAction()))) {
            try {
                if (searchView != null) {
                    // Native expandActionView from API 14, the compat call below that.
                    if (Build.VERSION.SDK_INT >= 14) {
                        searchMenuItem.expandActionView();
                    } else {
                        MenuItemCompat.expandActionView(searchMenuItem);
                    }

                    // Un-iconifying and requesting focus puts the cursor in the field so the user
                    // can type straight away.
                    searchView.setIconified(false);
                    searchView.requestFocus();
                } else {
                    ((MainActivity) context).onSearchRequested();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        // No extra work on pause; a running preview keeps playing.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A preview does not outlive the screen: it stops as a second tap on its row stops it.
        try {
            // Passing the playing item's own index makes togglePlayback take its stop branch,
            // which clears the row's flags, cancels the resolve task and releases the player.
            if (mediaPlayer != null)
                ItemViewHolder.togglePlayback(adapter.items.indexOf(playingItem));
        } catch (Exception ex) {
            // Any exception is printed so that destruction still reaches the superclass.
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    public void submitQuery(String query) {
        // Incremented first, so that ad callbacks still pending from the previous query fail the
        // generation check from now on.
        generation++;

        // On a flagged device an error dialog is shown, but the search still goes ahead below.
        if (DeviceInfo.getInstance(context).flagged) {
            SweetAlertDialog pDialog = new SweetAlertDialog(context);
            pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText(CryptoHelper.getInstance().decrypt(context.getString(R.string.XTdpaRmGf)));
            pDialog.setContentText(CryptoHelper.getInstance().decrypt(context.getString(R.string.iBQbwIrkasDALkD)));
            pDialog.show();
        }

        // Expands the search item so the query is visible; setQuery with false only fills in the
        // text and does not submit it again.
        if (searchMenuItem != null)
            MenuItemCompat.expandActionView(searchMenuItem);
        if (searchView != null) {
            searchView.setQuery(query, false);
            searchView.clearFocus();
        }

        // loader is null before onCreateView, in which case nothing is searched.
        if (loader != null) {
            // Emptying adList lets onLoaded create a fresh batch of ads for this query's results.
            adList.clear();
            loader.search(query, true);
        }
    }

    /**
     * When the activity was started with ACTION_SEND, its EXTRA_TEXT becomes the query; a missing
     * extra is passed on as null.
     */
    public void handleSharedIntent() {
        Intent intent;
        if (getActivity() != null) {
            intent = getActivity().getIntent();
            if ((intent != null) && (Intent.ACTION_SEND.equals(intent.getAction()))) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                submitQuery(sharedText);
            }
        }
    }

    /**
     * The soft keyboard is closed through the focused view's window token; with no focused view
     * nothing is done.
     */
    private void hideKeyboard() {
        View view = ((MainActivity) context).getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open when the user opened it explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onSuccess(boolean clearItems) {
        // Shows the progress view inside the search plate while results are loading.
        showSearchPlate(searchView, context);

        // With clearItems set the old results are dropped, the keyboard is closed and any preview
        // player is released.
        if (clearItems) {
            adapter.clearItems();
            hideKeyboard();

            if (searchView != null)
                searchView.clearFocus();

            // Releasing the player also ends the preview ticker, which reschedules itself only
            // while mediaPlayer is non-null and playing.
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    public void onLoaded(ArrayList<LinkResolver> list) {
        // Hides the search plate's progress view now that a page has arrived.
        hideSearchPlate(searchView);
        adapter.addItems(list);
        // Allows the scroll listener to ask for the next page.
        scrollLoading = true;

        // Ads are built only when Strings.adsEnabled is set, the device is not flagged and this
        // query has no ads yet, so later pages of the same query add none.
        if ((Strings.adsEnabled) && (!DeviceInfo.getInstance(context).flagged) && (adList.size() == 0)) {
            createAds();
            layoutAds();
        }
    }

    /**
     * One ad view for every eight entries, counting from 0 inclusive. Example: 20 entries gives
     * indices 0, 8 and 16, so 3 views; an empty list still gives 1. Each view is tagged with the
     * current generation.
     */
    private void createAds() {
        for (int index = 0; index <= adapter.items.size(); index += 8) {
            AdView adView = new AdView(context);
            adView.setTag(generation);
            adList.add(adView);
        }
    }

    private void layoutAds() {
        // Posted so that it runs after layout, when recyclerView.getWidth() is known.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Density converts pixels to dp, the unit that AdSize takes.
                final float scale = context.getResources().getDisplayMetrics().density;

                for (int index = 0; index < adList.size(); index++) {
                    AdView v = adList.get(index);
                    // Example: a 1080 px wide list at density 3 gives 360 dp, so each ad is 354 dp
                    // wide and 100 dp tall.
                    v.setAdSize(new AdSize((int) (recyclerView.getWidth() / scale) - 6, 100));
                    // The ad unit id comes from a string resource through CryptoHelper.decrypt.
                    v.setAdUnitId(CryptoHelper.getInstance().decrypt(getString(R.string.lRdkMbwcSK)));
                }

                // Starts the chain at ad 0; each later ad is only requested after the previous one
                // has loaded or failed, so ads are inserted in order.
                showAd(0);
            }
        });
    }

    /**
     * Loads the ad at index and, on either outcome, moves on to index + 1; an index past the end
     * of adList ends the chain.
     */
    private void showAd(final int index) {
        if (index < adList.size()) {
            final AdView adView = adList.get(index);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        // The tag is the boxed generation set in createAds, so the cast unboxes it
                        // for comparison.
                        if ((int) adView.getTag() == generation) {
                            // one ad slot after every eight results
                            adapter.items.add(index + (8 * index), adView);
                            // The add above uses index 9 * index because every earlier ad has
                            // already shifted the list by one. Ad 0 goes to 0, ad 1 to 9 and ad 2
                            // to 18, which leaves eight results between slots. Each insert
                            // notifies the list.
                            adapter.notifyDataSetChanged();
                            // If the list is shorter than the target slot, add throws, the
                            // exception below is printed and the chain stops there.
                            showAd((index + 1));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToLoad(int code) {
                    // The same generation check as above ends an old batch's chain.
                    if ((int) adView.getTag() == generation)
                        showAd((index + 1));
                }
            });
            // Uses the request object held by MainActivity; context must be that activity.
            adView.loadAd(((MainActivity) context).adRequest);
        }
    }

    @Override
    public void onResults(ArrayList<LinkResolver> result) {
        // Only asks the list to redraw; the results themselves are added by onLoaded.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadingStopped() {
        // Hides the search plate's progress view when the searcher stops.
        hideSearchPlate(searchView);
    }

    /**
     * Reuses the progress view in the SearchView's search_plate if it is already there, otherwise
     * inflates one and inserts it as the plate's second child. A null searchView throws, and the
     * exception is printed.
     */
    private void showSearchPlate(SearchView searchView, Context context) {
        try {
            View plate = searchView.findViewById(R.id.search_plate);

            if (plate.findViewById(R.id.ugMdhAbUyeExU) != null) {
                plate.findViewById(R.id.ugMdhAbUyeExU).setVisibility(View.VISIBLE);
            } else {
                // Inflated with a null parent because addView below attaches it.
                View progress = (LayoutInflater.from(context)).inflate(R.layout.znjjpszrvccxo, null);
                ((ViewGroup) plate).addView(progress, 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only hides the progress view if showSearchPlate has added it; a null searchView is printed
     * and ignored.
     */
    private void hideSearchPlate(SearchView searchView) {
        try {
            View plate = searchView.findViewById(R.id.search_plate);

            if (plate.findViewById(R.id.ugMdhAbUyeExU) != null)
                plate.findViewById(R.id.ugMdhAbUyeExU).setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * These entry points forward to the adapter's methods of the same name.
     */
    public void markVideoDone(LinkResolver item) {
        adapter.markVideoDone(item);
    }

    public void markMp3Done(LinkResolver item) {
        adapter.markMp3Done(item);
    }

    public void markVideoDownloading(LinkResolver item) {
        adapter.markVideoDownloading(item);
    }

    public void markMp3Downloading(LinkResolver item) {
        adapter.markMp3Downloading(item);
    }

    public void resetVideoOnCancel(LinkResolver item) {
        adapter.resetVideoOnCancel(item);
    }

    public void resetMp3OnCancel(LinkResolver item) {
        adapter.resetMp3OnCancel(item);
    }

    public void resetVideoAfterError(LinkResolver item) {
        adapter.resetVideoAfterError(item);
    }

    public void resetMp3AfterError(LinkResolver item) {
        adapter.resetMp3AfterError(item);
    }

    /**
     * setVideoProgress writes videoProgress, and setMp3Progress writes progressValue.
     */
    public void setVideoProgress(int requestId, int progress) {
        adapter.setVideoProgress(requestId, progress);
    }

    public void setMp3Progress(int requestId, int progress) {
        adapter.setMp3Progress(requestId, progress);
    }

    public void markVideoWaiting(LinkResolver item) {
        adapter.markVideoWaiting(item);
    }

    public void markMp3Waiting(LinkResolver item) {
        adapter.markMp3Waiting(item);
    }

    public void clearMp3ByIdentifier(String identifier) {
        adapter.clearMp3ByIdentifier(identifier);
    }

    public void clearVideoByIdentifier(String identifier) {
        adapter.clearVideoByIdentifier(identifier);
    }

    public void updateStrategy(LinkResolver item) {
        adapter.updateStrategy(item);
    }

    /**
     * items mixes LinkResolver results and AdView objects, and positions in it are adapter
     * positions; view type 0 is a result and 1 an ad.
     */
    private class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<Object> items = new ArrayList<>();

        ResultAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 gets a result row; every other type gets an empty ad container that
            // onBindViewHolder fills.
            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                case 0:
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ryjdyqeya, parent, false);
                    holder = new ItemViewHolder(itemView);
                    break;
                default:
                    View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wefzoazzakrdflk, parent, false);
                    holder = new AdViewHolder(adView);
                    break;
            }

            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // With ads disabled every position is reported as a result, so no AdView should be in
            // the list then; createAds is only reached when Strings.adsEnabled is set.
            if (!Strings.adsEnabled)
                return 0;
            return items.get(position) instanceof AdView ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            LinkResolver item;

            switch (getItemViewType(position)) {
                case 0:
                    // getItemAt returns null for a position it cannot read, and such a row is left
                    // unbound.
                    item = getItemAt(position);

                    if (item != null) {
                        ItemViewHolder itemHolder = (ItemViewHolder) holder;
                        itemHolder.titleView.setText(item.title);
                        // The rating is truncated to an int for the progress bar, so 4.7 becomes
                        // 4.
                        itemHolder.ratingBar.setProgress((int) item.rating);
                        itemHolder.publishedView.setText(item.published);
                        itemHolder.artistView.setText(item.artist);

                        // For a flagged device without Strings.unrestricted, the launcher icon
                        // replaces the thumbnail and the title is lowercased with one decrypted
                        // substring removed. In this branch only the MP3 buttons are updated; the
                        // video buttons, preview and steps are left as they are.
                        if ((DeviceInfo.getInstance(SearchFragment.this.context).flagged) && (!Strings.unrestricted)) {
                            itemHolder.thumbnail.setImageResource(R.mipmap.ic_launcher);
                            itemHolder.titleView.setText(item.title.toLowerCase().replace(CryptoHelper.getInstance().decrypt(SearchFragment.this.context.getString(R.string.DxZrBsEpbai)), ""));
                            // Primary buttons follow a priority order: mp3Done wins over mp3Waiting,
                            // which wins over mp3Downloading. With none of them set, the row shows
                            // mp3DownloadButton.
                            if (item.mp3Done)
                                showMp3OpenButton(itemHolder);
                            else if (item.mp3Waiting) {
                                showMp3CancelButton(itemHolder);
                                itemHolder.mp3CancelButton.setText(Strings.primaryPrefix + Strings.pendingLabel);
                            } else if (item.mp3Downloading) {
                                if (itemHolder.mp3CancelButton.getVisibility() != View.VISIBLE)
                                    showMp3CancelButton(itemHolder);
                                itemHolder.mp3CancelButton.setText(Strings.primaryPrefix + Strings.progressLabel + " " + item.progressValue + Strings.percentSuffix);
                            } else
                                showMp3DownloadButton(itemHolder);
                        } else {
                            // Loads the thumbnail with the options built in onCreateView; the
                            // listener only acts on success, to tint the card.
                            imageLoader.displayImage(item.thumbnail, itemHolder.thumbnail, imageOptions, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason b) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    if (Strings.paletteBackground) {
                                        try {
                                            // The card is taken to be three parents above the
                                            // thumbnail; another layout makes the cast fail, which
                                            // is printed and leaves the card colour unchanged.
                                            CardView item = (CardView) view.getParent().getParent().getParent();
                                            // Palette picks the bitmap's light muted colour, with
                                            // white when none is found.
                                            item.setCardBackgroundColor(Palette.from(loadedImage).generate().getLightMutedColor(Color.WHITE));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            CardView item = (CardView) view.getParent().getParent().getParent();
                                            item.setCardBackgroundColor(Color.WHITE);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });

                            if (item.mp3Done)
                                showMp3OpenButton(itemHolder);
                            else if (item.mp3Waiting) {
                                showMp3CancelButton(itemHolder);
                                itemHolder.mp3CancelButton.setText(Strings.primaryPrefix + Strings.pendingLabel);
                            } else if (item.mp3Downloading) {
                                if (itemHolder.mp3CancelButton.getVisibility() != View.VISIBLE)
                                    showMp3CancelButton(itemHolder);
                                itemHolder.mp3CancelButton.setText(Strings.primaryPrefix + Strings.progressLabel + " " + item.progressValue + Strings.percentSuffix);
                            } else
                                showMp3DownloadButton(itemHolder);

                            // Secondary buttons follow the same pattern: videoDone, then videoWaiting,
                            // then videoDownloading, otherwise videoDownloadButton.
                            if (item.videoDone)
                                showVideoOpenButton(itemHolder);
                            else {
                                if (item.videoWaiting) {
                                    showVideoCancelButton(itemHolder);
                                    itemHolder.videoCancelButton.setText(Strings.secondaryPrefix + Strings.pendingLabel);
                                } else {
                                    if (item.videoDownloading) {
                                        if (itemHolder.videoCancelButton.getVisibility() != View.VISIBLE)
                                            showVideoCancelButton(itemHolder);
                                        itemHolder.videoCancelButton.setText(Strings.secondaryPrefix + Strings.progressLabel + " " + item.videoProgress + Strings.percentSuffix);
                                    } else showVideoDownloadButton(itemHolder);
                                }
                            }

                            // Made visible on every bind, since the holder may have hidden it.
                            itemHolder.previewButton.setVisibility(View.VISIBLE);
                            if (item.previewPlaying) {
                                // While playing, strategyIndex is forced to -1 so that the steps
                                // panel below stays hidden.
                                item.strategyIndex = -1;

                                // Panels are only switched when the preview panel is not already
                                // visible, so the rebind each second does not toggle visibility
                                // again.
                                if (itemHolder.previewLayout.getVisibility() != View.VISIBLE) {
                                    itemHolder.idleLayout.setVisibility(View.GONE);
                                    itemHolder.stepsLayout.setVisibility(View.GONE);
                                    itemHolder.previewLayout.setVisibility(View.VISIBLE);
                                }

                                // Primary progress is the played percentage, secondary the
                                // buffered percentage.
                                itemHolder.seekBar.setProgress(item.playedPercent);
                                itemHolder.seekBar.setSecondaryProgress(item.bufferedPercent);
                                itemHolder.previewButton.setText(Strings.stopLabel + " " + Strings.previewLabel);
                                itemHolder.subtitleView.setText(CryptoHelper.getInstance().decrypt(getString(R.string.NZYtxgMLJGOcl)));
                            } else {
                                // The idle panel is shown when it is not yet visible and either no
                                // step is active or steps are not shown; otherwise the steps panel
                                // is shown if it is hidden, a step is active and
                                // Strings.showStrategySteps is set.
                                if ((itemHolder.idleLayout.getVisibility() != View.VISIBLE) && ((item.strategyIndex == -1) || !Strings.showStrategySteps)) {
                                    itemHolder.previewLayout.setVisibility(View.GONE);
                                    itemHolder.stepsLayout.setVisibility(View.GONE);
                                    itemHolder.idleLayout.setVisibility(View.VISIBLE);
                                    itemHolder.subtitleView.setText(item.subtitle);
                                } else if ((itemHolder.stepsLayout.getVisibility() != View.VISIBLE) && (item.strategyIndex != -1) && (Strings.showStrategySteps)) {
                                    itemHolder.previewLayout.setVisibility(View.GONE);
                                    itemHolder.idleLayout.setVisibility(View.GONE);
                                    itemHolder.stepsLayout.setVisibility(View.VISIBLE);
                                }

                                // previewPreparing is set while the preview is being prepared, before
                                // any buffering update arrives.
                                if (item.previewPreparing) {
                                    itemHolder.previewButton.setText(Strings.pendingLabel + " " + Strings.previewLabel);
                                    itemHolder.subtitleView.setText(CryptoHelper.getInstance().decrypt(getString(R.string.NZYtxgMLJGOcl)));
                                } else {
                                    itemHolder.subtitleView.setText(item.subtitle);
                                    itemHolder.previewButton.setText(Strings.openLabel + " " + Strings.previewIdleLabel);
                                }
                            }

                            // The steps panel appears only when a step is active and
                            // Strings.showStrategySteps is set; updateStepLabels then colours the
                            // labels.
                            if ((item.strategyIndex != -1) && (Strings.showStrategySteps)) {
                                if (itemHolder.stepsLayout.getVisibility() != View.VISIBLE)
                                    itemHolder.stepsLayout.setVisibility(View.VISIBLE);
                                updateStepLabels(itemHolder, item, position);
                            } else itemHolder.stepsLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    AdViewHolder adHolder = (AdViewHolder) holder;
                    // Ad rows hold the AdView object itself at their position.
                    AdView adView = (AdView) items.get(position);
                    ViewGroup parent = (ViewGroup) adHolder.itemView;
                    // The container is emptied so it holds only this ad.
                    if (parent.getChildCount() > 0)
                        parent.removeAllViews();
                    // A view can have only one parent, so the ad is detached from the holder that
                    // showed it before, since holders are recycled.
                    if (adView.getParent() != null)
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    parent.addView(adView);
                    break;
            }
        }

        /**
         * highlights the current step; once it is resolved, hides the step row after two seconds
         */
        private void updateStepLabels(final ItemViewHolder holder, final LinkResolver item, final int position) {
            // Set only when the current step is reached with item.resolved set, which schedules
            // the panel to close.
            boolean stepResolved = false;

            // Labels of steps listed before the current one are marked failed. The loop breaks at
            // the current step, so labels listed after it keep their previous background.
            for (int i = 0; i < Strings.stepIndices.length; i++) {
                if (Strings.stepIndices[i] != item.strategyIndex) {
                    holder.stepLabels[Strings.stepIndices[i]].setBackgroundDrawable(Strings.stepFailedDrawable);
                } else {
                    // stepActiveDrawable is one shared object, so stop followed by start restarts
                    // its animation on this row's label.
                    if ((Strings.stepIndices[i] == item.strategyIndex) && (!item.resolved)) {
                        Strings.stepActiveDrawable.stop();
                        holder.stepLabels[Strings.stepIndices[i]].setBackgroundDrawable(Strings.stepActiveDrawable);
                        Strings.stepActiveDrawable.start();
                        break;
                    } else if ((Strings.stepIndices[i] == item.strategyIndex) && (item.resolved)) {
                        holder.stepLabels[Strings.stepIndices[i]].setBackgroundDrawable(Strings.stepDoneDrawable);
                        Strings.stepActiveDrawable.stop();
                        stepResolved = true;
                        break;
                    }
                }
            }

            // If strategyIndex matches no entry in Strings.stepIndices, every label is marked
            // failed and nothing is scheduled.
            if (stepResolved)
                holder.stepsLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.stepsLayout.setVisibility(View.GONE);
                        item.strategyIndex = -1;
                        adapter.notifyItemChanged(position);
                    }
                }, 2000);
        }

        /**
         * Each of these six helpers shows exactly one button of its group (download, cancel or
         * open) and hides the other two.
         */
        private void showMp3DownloadButton(ItemViewHolder itemHolder) {
            itemHolder.mp3DownloadButton.setVisibility(View.VISIBLE);
            itemHolder.mp3CancelButton.setVisibility(View.GONE);
            itemHolder.mp3OpenButton.setVisibility(View.GONE);
        }

        private void showMp3CancelButton(ItemViewHolder itemHolder) {
            itemHolder.mp3DownloadButton.setVisibility(View.GONE);
            itemHolder.mp3CancelButton.setVisibility(View.VISIBLE);
            itemHolder.mp3OpenButton.setVisibility(View.GONE);
        }

        private void showMp3OpenButton(ItemViewHolder itemHolder) {
            itemHolder.mp3DownloadButton.setVisibility(View.GONE);
            itemHolder.mp3CancelButton.setVisibility(View.GONE);
            itemHolder.mp3OpenButton.setVisibility(View.VISIBLE);
        }

        private void showVideoDownloadButton(ItemViewHolder itemHolder) {
            itemHolder.videoDownloadButton.setVisibility(View.VISIBLE);
            itemHolder.videoCancelButton.setVisibility(View.GONE);
            itemHolder.videoOpenButton.setVisibility(View.GONE);
        }

        private void showVideoCancelButton(ItemViewHolder itemHolder) {
            itemHolder.videoDownloadButton.setVisibility(View.GONE);
            itemHolder.videoCancelButton.setVisibility(View.VISIBLE);
            itemHolder.videoOpenButton.setVisibility(View.GONE);
        }

        private void showVideoOpenButton(ItemViewHolder itemHolder) {
            itemHolder.videoDownloadButton.setVisibility(View.GONE);
            itemHolder.videoCancelButton.setVisibility(View.GONE);
            itemHolder.videoOpenButton.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Returns the result at position, or null for an ad or a position that cannot be read; the
         * exception is printed.
         */
        LinkResolver getItemAt(int position) {
            try {
                // With ads disabled the type is always 0, so an AdView here would fail the cast,
                // be caught and give null.
                if (getItemViewType(position) == 0)
                    return (LinkResolver) items.get(position);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        void clearItems() {
            // The list is emptied at once, while the change notice is posted to the RecyclerView's
            // queue so it runs after the current callback.
            items.clear();

            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Results are appended after any ads already in the list, and the whole list is redrawn.
         */
        void addItems(ArrayList<LinkResolver> arrayList) {
            for (LinkResolver item : arrayList)
                items.add(item);
            notifyDataSetChanged();
        }

        /**
         * The MP3 state consists of mp3Waiting, mp3Done and mp3Downloading, which these methods
         * keep mutually exclusive, with progressValue and mp3Path alongside. Setting mp3Waiting
         * clears the other two, and the row then shows mp3CancelButton with the pending label.
         */
        void markMp3Waiting(LinkResolver item) {
            // Counts every entry, ads included, so that i matches the adapter position passed to
            // notifyItemChanged.
            int i = 0;

            for (Object object : items) {
                if (object instanceof LinkResolver) {
                    // requestId is compared with ==; only the first matching entry is updated,
                    // because of the break.
                    if (((LinkResolver) object).requestId == item.requestId) {
                        ((LinkResolver) object).mp3Waiting = true;
                        ((LinkResolver) object).mp3Done = false;
                        ((LinkResolver) object).mp3Downloading = false;
                        notifyItemChanged(i);
                        break;
                    }
                }
                i++;
            }
        }

        /**
         * The video state consists of videoWaiting, videoDone and videoDownloading, kept mutually
         * exclusive, with videoProgress and videoPath alongside. Setting videoWaiting shows
         * videoCancelButton with the pending label.
         */
        void markVideoWaiting(LinkResolver item) {
            int i = 0;

            for (Object object : items) {
                if (object instanceof LinkResolver) {
                    if (((LinkResolver) object).requestId == item.requestId) {
                        ((LinkResolver) object).videoWaiting = true;
                        ((LinkResolver) object).videoDone = false;
                        ((LinkResolver) object).videoDownloading = false;
                        notifyItemChanged(i);
                        break;
                    }
                }
                i++;
            }
        }

        /**
         * mp3Downloading shows mp3CancelButton with progressValue as a percentage. The entry is
         * found by requestId rather than identity, so mp3Path, resolvedUrl and strategyIndex are
         * copied from the argument onto the listed entry.
         */
        void markMp3Downloading(LinkResolver item) {
            int i = 0;

            for (Object object : items) {
                if (object instanceof LinkResolver) {
                    if (((LinkResolver) object).requestId == item.requestId) {
                        ((LinkResolver) object).mp3Downloading = true;
                        ((LinkResolver) object).mp3Waiting = false;
                        ((LinkResolver) object).mp3Done = false;
                        ((LinkResolver) object).mp3Path = item.mp3Path;
                        ((LinkResolver) object).resolvedUrl = item.resolvedUrl;
                        ((LinkResolver) object).strategyIndex = item.strategyIndex;
                        notifyItemChanged(i);
                        break;
                    }
                }
                i++;
            }
        }

        /**
         * videoDownloading shows videoCancelButton with videoProgress as a percentage, and
         * videoPath is copied from the argument.
         */
        void markVideoDownloading(LinkResolver item) {
            int i = 0;

            for (Object object : items) {
                if (object instanceof LinkResolver) {
                    if (((LinkResolver) object).requestId == item.requestId) {
                        ((LinkResolver) object).videoDownloading = true;
                        ((LinkResolver) object).videoWaiting = false;
                        ((LinkResolver) object).videoDone = false;
                        ((LinkResolver) object).videoPath = item.videoPath;
                        notifyItemChanged(i);
                        break;
                    }
                }
                i++;
            }
        }

        /**
         * progressValue feeds the mp3CancelButton percentage shown while mp3Downloading is set.
         */
        void setMp3Progress(int requestId, int progress) {
            int i = 0;

            for (Object object : items) {
                if (object instanceof LinkResolver) {
                    // Example: progress 42 makes the next bind show the cancel button with the
                    // progress label, a space, 42 and the percent suffix.
                    if (((LinkResolver) object).requestId == requestId) {
                        ((LinkResolver) object).progressValue = progress;
                        notifyItemChanged(i);
                        break;
                    }
                }
                i++;
            }
        }

        /**
         * videoProgress feeds the videoCancelButton percentage shown while videoDownloading is set.
         */
        void setVideoProgress(int requestId, int progress) {
            int i = 0;

            for (Object object : items) {
                if (object instanceof LinkResolver) {
                    if (((LinkResolver) object).requestId == requestId) {
                        ((LinkResolver) object).videoProgress = progress;
                        notifyItemChanged(i);
                        break;
                    }
                }
                i++;
            }
        }

        /**
         * Clears the primary flags and progressValue, which leaves the row on mp3DownloadButton.
         * mp3Path and strategyIndex are copied from the argument.
         */
        void resetMp3AfterError(LinkResolver item) {
            int i = 0;

            for (Object object : items) {
                if (object instanceof LinkResolver) {
                    if (((LinkResolver) object).requestId == item.requestId) {
                        ((LinkResolver) object).progressValue = 0;
                        ((LinkResolver) object).mp3Downloading = false;
                        ((LinkResolver) object).mp3Done = false;
                        ((LinkResolver) object).mp3Waiting = false;
                        ((LinkResolver) object).mp3Path = item.mp3Path;
                        ((LinkResolver) object).strategyIndex = item.strategyIndex;
                        notifyItemChanged(i);
                        break;
                    }
                }
                i++;
            }
        }

        /**
         * Clears the secondary flags and videoProgress, which leaves the row on videoDownloadButton.
         * videoPath is copied from the argument.
         */
        void resetVideoAfterError(LinkResolver item) {
            int i = 0;

            for (Object object : items) {
                if (object instanceof LinkResolver) {
                    if (((LinkResolver) object).requestId == item.requestId) {
                        ((LinkResolver) object).videoProgress = 0;
                        ((LinkResolver) object).videoDownloading = false;
                        ((LinkResolver) object).videoDone = false;
                        ((LinkResolver) object).videoWaiting = false;
                        ((LinkResolver) object).videoPath = item.videoPath;
                        notifyItemChanged(i);
                        break;
                    }
                }
                i++;
            }
        }

        /**
         * Makes the same field changes as resetMp3AfterError.
         */
        void resetMp3OnCancel(LinkResolver item) {
            int i = 0;

            for (Object object : items) {
                if (object instanceof LinkResolver) {
                    if (((LinkResolver) object).requestId == item.requestId) {
                        ((LinkResolver) object).progressValue = 0;
                        ((LinkResolver) object).mp3Downloading = false;
                        ((LinkResolver) object).mp3Done = false;
                        ((LinkResolver) object).mp3Waiting = false;
                        ((LinkResolver) object).mp3Path = item.mp3Path;
                        ((LinkResolver) object).strategyIndex = item.strategyIndex;
                        notifyItemChanged(i);
                        break;
                    }
                }
                i++;
            }
        }

        /**
         * Makes the same field changes as resetVideoAfterError.
         */
        void resetVideoOnCancel(LinkResolver item) {
            int i = 0;

            for (Object object : items) {
                if (object instanceof LinkResolver) {
                    if (((LinkResolver) object).requestId == item.requestId) {
                        ((LinkResolver) object).videoProgress = 0;
                        ((LinkResolver) object).videoDownloading = false;
                        ((LinkResolver) object).videoDone = false;
                        ((LinkResolver) object).videoWaiting = false;
                        ((LinkResolver) object).videoPath = item.videoPath;
                        notifyItemChanged(i);
                        break;
                    }
                }
                i++;
            }
        }

        /**
         * mp3Done forces progressValue to 100 and shows mp3OpenButton, which opens the file at
         * mp3Path.
         */
        void markMp3Done(LinkResolver item) {
            int i = 0;

            for (Object object : items) {
                if (object instanceof LinkResolver) {
                    if (((LinkResolver) object).requestId == item.requestId) {
                        ((LinkResolver) object).progressValue = 100;
                        ((LinkResolver) object).mp3Downloading = false;
                        ((LinkResolver) object).mp3Done = true;
                        ((LinkResolver) object).mp3Waiting = false;
                        ((LinkResolver) object).mp3Path = item.mp3Path;
                        notifyItemChanged(i);
                        break;
                    }
                }
                i++;
            }
        }

        /**
         * videoDone forces videoProgress to 100 and shows videoOpenButton, which opens the file at
         * videoPath.
         */
        void markVideoDone(LinkResolver item) {
            int i = 0;

            for (Object object : items) {
                if (object instanceof LinkResolver) {
                    if (((LinkResolver) object).requestId == item.requestId) {
                        ((LinkResolver) object).videoProgress = 100;
                        ((LinkResolver) object).videoDownloading = false;
                        ((LinkResolver) object).videoDone = true;
                        ((LinkResolver) object).videoWaiting = false;
                        ((LinkResolver) object).videoPath = item.videoPath;
                        notifyItemChanged(i);
                        break;
                    }
                }
                i++;
            }
        }

        /**
         * Matches by identifier instead of requestId. Every LinkResolver in the list needs a
         * non-null identifier, or equals throws; a null argument matches nothing. mp3Path becomes
         * null, so mp3OpenButton would end in its error toast.
         */
        void clearMp3ByIdentifier(String identifier) {
            int i = 0;

            for (Object object : items) {
                if (object instanceof LinkResolver) {
                    if (((LinkResolver) object).identifier.equals(identifier)) {
                        ((LinkResolver) object).progressValue = 0;
                        ((LinkResolver) object).mp3Downloading = false;
                        ((LinkResolver) object).mp3Done = false;
                        ((LinkResolver) object).mp3Waiting = false;
                        ((LinkResolver) object).mp3Path = null;
                        notifyItemChanged(i);
                        break;
                    }
                }
                i++;
            }
        }

        /**
         * The secondary counterpart of clearMp3ByIdentifier; here videoPath becomes null.
         */
        void clearVideoByIdentifier(String identifier) {
            int i = 0;

            for (Object object : items) {
                if (object instanceof LinkResolver) {
                    if (((LinkResolver) object).identifier.equals(identifier)) {
                        ((LinkResolver) object).videoProgress = 0;
                        ((LinkResolver) object).videoDownloading = false;
                        ((LinkResolver) object).videoDone = false;
                        ((LinkResolver) object).videoWaiting = false;
                        ((LinkResolver) object).videoPath = null;
                        notifyItemChanged(i);
                        break;
                    }
                }
                i++;
            }
        }

        /**
         * strategyIndex and resolved are what updateStepLabels reads on the next bind.
         */
        void updateStrategy(LinkResolver item) {
            int i = 0;

            for (Object object : items) {
                if (object instanceof LinkResolver) {
                    // Only these two fields change; the download flags are left alone.
                    if (((LinkResolver) object).requestId == item.requestId) {
                        ((LinkResolver) object).strategyIndex = item.strategyIndex;
                        ((LinkResolver) object).resolved = item.resolved;
                        notifyItemChanged(i);
                        break;
                    }
                }
                i++;
            }
        }
    }

    /**
     * The item view is a container that onBindViewHolder fills with the AdView at that position.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Static, so it reaches the list and the player only through the fragment's static fields.
     * Each click handler looks up its item by getLayoutPosition at tap time rather than keeping a
     * reference.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView thumbnail;
        final Button mp3DownloadButton;
        final Button mp3CancelButton;
        final Button mp3OpenButton;
        final Button videoDownloadButton;
        final Button videoCancelButton;
        final Button videoOpenButton;
        final Button previewButton;
        final TextView[] stepLabels;
        final TextView subtitleView;
        final TextView titleView;
        final ProgressBar ratingBar;
        final TextView publishedView;
        final TextView artistView;
        final SeekBar seekBar;
        final LinearLayout previewLayout;
        final LinearLayout idleLayout;
        final LinearLayout stepsLayout;
        final Context context;

        ItemViewHolder(View itemView) {
            super(itemView);
            // Later casts to MainActivity need this to be the activity the row was inflated in.
            context = itemView.getContext();
            thumbnail = itemView.findViewById(R.id.AnTYLnfShq);
            mp3DownloadButton = itemView.findViewById(R.id.goheVyEk);
            mp3CancelButton = itemView.findViewById(R.id.AXIwvgJc);
            mp3OpenButton = itemView.findViewById(R.id.dpDHkpvjnodp);
            videoDownloadButton = itemView.findViewById(R.id.TxwmpcNYkOvh);
            videoCancelButton = itemView.findViewById(R.id.ITxtMrlpxzazmE);
            videoOpenButton = itemView.findViewById(R.id.gFBAfjcw);
            previewButton = itemView.findViewById(R.id.IQXGeelSxh);
            // Four step labels; every value in Strings.stepIndices indexes this array, so it must
            // lie from 0 to 3.
            stepLabels = new TextView[]{
                    itemView.findViewById(R.id.vWUMadXsZ),
                    itemView.findViewById(R.id.euPssFgEDXOrjK),
                    itemView.findViewById(R.id.qfurvFjxkJUeyq),
                    itemView.findViewById(R.id.tgLVNTVrFmFyFTZ)
            };

            // setAllCaps exists from API 14, so older devices keep the theme's caps.
            if (Build.VERSION.SDK_INT >= 14) {
                mp3DownloadButton.setAllCaps(false);
                mp3CancelButton.setAllCaps(false);
                mp3OpenButton.setAllCaps(false);
                videoDownloadButton.setAllCaps(false);
                videoCancelButton.setAllCaps(false);
                videoOpenButton.setAllCaps(false);
                previewButton.setAllCaps(false);
            }

            // All seven buttons use Strings.iconTypeface.
            mp3DownloadButton.setTypeface(Strings.iconTypeface);
            mp3CancelButton.setTypeface(Strings.iconTypeface);
            mp3OpenButton.setTypeface(Strings.iconTypeface);
            videoDownloadButton.setTypeface(Strings.iconTypeface);
            videoCancelButton.setTypeface(Strings.iconTypeface);
            videoOpenButton.setTypeface(Strings.iconTypeface);
            previewButton.setTypeface(Strings.iconTypeface);

            // Starting labels; onBindViewHolder later replaces the cancel labels with pending or
            // progress text.
            mp3OpenButton.setText(Strings.primaryPrefix + Strings.openLabel);
            videoOpenButton.setText(Strings.secondaryPrefix + Strings.openLabel);
            mp3CancelButton.setText(Strings.primaryPrefix + Strings.pendingLabel);
            videoCancelButton.setText(Strings.secondaryPrefix + Strings.pendingLabel);
            mp3DownloadButton.setText(Strings.primaryPrefix + Strings.downloadLabel);
            videoDownloadButton.setText(Strings.secondaryPrefix + Strings.downloadLabel);
            ((TextView) itemView.findViewById(R.id.hyBgXsHzG)).setText(Strings.stepsTitle);

            // Labels read Strings.stepLabelPrefix followed by 0 to 3 and start with the plain step
            // background.
            for (int i = 0; i < stepLabels.length; i++) {
                stepLabels[i].setText(Strings.stepLabelPrefix + i);
                stepLabels[i].setBackgroundDrawable(Strings.stepDrawable);
            }

            // Flagged devices lose mp3DownloadButton, videoDownloadButton and previewButton, and
            // tapping the row shows the title.
            if (DeviceInfo.getInstance(context).flagged) {
                mp3DownloadButton.setVisibility(View.GONE);
                videoDownloadButton.setVisibility(View.GONE);
                previewButton.setVisibility(View.GONE);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showItemDetails(getLayoutPosition());
                    }
                });
            }

        /*
         * @description open downloaded file
         */
            mp3OpenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a content URI for the file through FileProvider and grants read
                    // access to the viewer; any failure, such as a null path or no app for the
                    // type, ends in the toast.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // mp3Path is the file path, and a null path ends in the toast.
                        // The authority must match the FileProvider declared for this app.
                        File file = new File(adapter.getItemAt(getLayoutPosition()).mp3Path);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(FileProvider.getUriForFile(context, BuildConfig.APPLICATION_ID + Strings.providerSuffix, file), Strings.MP3);
                        v.getContext().startActivity(intent);
                    } catch (Exception ex) {
                        Toast.makeText(context, Strings.openPrimaryError, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Sends the row's whole item to DownloadService with type 9. This file sends 1 and 2
            // from the download buttons and 9 and 10 from the cancel buttons.
            mp3CancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent loadIntent = new Intent(v.getContext(), DownloadService.class);
                    // The item goes into the intent as an extra, so LinkResolver must be
                    // Serializable or Parcelable.
                    loadIntent.putExtra(Strings.songKey, adapter.getItemAt(getLayoutPosition()));
                    loadIntent.putExtra(Strings.typeKey, 9);
                    v.getContext().startService(loadIntent);
                }
            });

        /*
          * @description to download
         */
            mp3DownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if ((DeviceInfo.getInstance(context).flagged) && (!Strings.unrestricted)) {
                        SweetAlertDialog pDialog = new SweetAlertDialog(context);
                        pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText(CryptoHelper.getInstance().decrypt(context.getString(R.string.XTdpaRmGf)));
                        pDialog.setContentText(CryptoHelper.getInstance().decrypt(context.getString(R.string.MvDNQxYRzr)));
                    }

                    // Without storage permission it is requested with request code 3 and nothing
                    // is started; the user taps again once it is granted.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions((MainActivity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    } else if ((context instanceof MainActivity) && (((MainActivity) context).resourceFileHasMarker())) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        // Taken now, as the list may change during the countdown.
                        final LinkResolver item = adapter.getItemAt(getLayoutPosition());

                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Intent loadIntent = new Intent(context, DownloadService.class);
                                loadIntent.putExtra(Strings.songKey, item);
                                loadIntent.putExtra(Strings.typeKey, 1);
                                context.startService(loadIntent);
                            }
                        });
                        // Not cancelable, so back or an outside tap cannot close it; only the
                        // countdown's dismiss does, which then triggers the download.
                        alert.setCancelable(false);

                        alert.setTitle(CryptoHelper.getInstance().decrypt(context.getString(R.string.BVxdLCvavwIy)));
                        alert.setMessage(CryptoHelper.getInstance().decrypt(context.getString(R.string.hXMUynssrg)));

                        // No click listener is needed, since the button stays disabled until the
                        // dialog closes itself.
                        alert.setPositiveButton(context.getString(android.R.string.ok), null);

                        final AlertDialog dialog = alert.create();

                        // Trace: countdown starts at 10; ticks one second apart show 10 down to 1,
                        // and the eleventh tick finds 0 and dismisses, about 11 seconds after
                        // show.
                        final Runnable countDown = new Runnable() {
                            @Override
                            public void run() {
                                if (countdown <= 0)
                                    dialog.dismiss();
                                else {
                                    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                            .setText(context.getString(android.R.string.ok) +
                                                    Strings.cutMarkerA + countdown +
                                                    Strings.countdownSuffix);
                                    countdown--;
                                    handler.postDelayed(this, 1000);
                                }
                            }
                        };

                        // The positive button only exists once the dialog is shown, so it is
                        // disabled after show.
                        dialog.show();
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        // Reset just before the first tick, since the field is shared with any
                        // earlier dialog.
                        countdown = 10;
                        handler.postDelayed(countDown, 1000);
                    } else {
                        // The plain path sends the item to DownloadService with type 1, the MP3
                        // download.
                        Intent loadIntent = new Intent(v.getContext(), DownloadService.class);
                        loadIntent.putExtra(Strings.songKey, adapter.getItemAt(getLayoutPosition()));
                        loadIntent.putExtra(Strings.typeKey, 1);
                        v.getContext().startService(loadIntent);
                    }
                }
            });

            videoOpenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Here videoPath is the file path, opened with the secondary MIME type.
                        File file = new File(adapter.getItemAt(getLayoutPosition()).videoPath);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Same FileProvider authority as the MP3 button, with the Strings.MP4
                        // type.
                        intent.setDataAndType(FileProvider.getUriForFile(context, BuildConfig.APPLICATION_ID + Strings.providerSuffix, file), Strings.MP4);
                        v.getContext().startActivity(intent);
                    } catch (Exception ex) {
                        Toast.makeText(context, Strings.openSecondaryError, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            videoCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 10 cancels the video download of this row's item.
                    Intent loadIntent = new Intent(v.getContext(), DownloadService.class);
                    loadIntent.putExtra(Strings.songKey, adapter.getItemAt(getLayoutPosition()));
                    loadIntent.putExtra(Strings.typeKey, 10);
                    v.getContext().startService(loadIntent);
                }
            });

            videoDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Flagged devices without Strings.unrestricted get the error dialog and
                    // nothing else.
                    if ((DeviceInfo.getInstance(context).flagged) && (!Strings.unrestricted)) {
                        SweetAlertDialog pDialog = new SweetAlertDialog(context);
                        pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText(CryptoHelper.getInstance().decrypt(context.getString(R.string.XTdpaRmGf)));
                        pDialog.setContentText(CryptoHelper.getInstance().decrypt(context.getString(R.string.MvDNQxYRzr)));
                        pDialog.show();
                    } else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions((MainActivity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    } else if ((context instanceof MainActivity) && (((MainActivity) context).resourceFileHasMarker())) {
                        // Same countdown flow as the MP3 button, ending in a type 2 request.
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        // Taken now, as the list may change during the countdown.
                        final LinkResolver item = adapter.getItemAt(getLayoutPosition());

                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Intent loadIntent = new Intent(context, DownloadService.class);
                                loadIntent.putExtra(Strings.songKey, item);
                                loadIntent.putExtra(Strings.typeKey, 2);
                                context.startService(loadIntent);
                            }
                        });
                        alert.setCancelable(false);

                        alert.setTitle(CryptoHelper.getInstance().decrypt(context.getString(R.string.BVxdLCvavwIy)));
                        alert.setMessage(CryptoHelper.getInstance().decrypt(context.getString(R.string.hXMUynssrg)));

                        alert.setPositiveButton(context.getString(android.R.string.ok), null);

                        final AlertDialog dialog = alert.create();

                        final Runnable countDown = new Runnable() {
                            @Override
                            public void run() {
                                if (countdown <= 0)
                                    dialog.dismiss();
                                else {
                                    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                            .setText(context.getString(android.R.string.ok) +
                                                    Strings.cutMarkerA + countdown +
                                                    Strings.countdownSuffix);
                                    countdown--;
                                    handler.postDelayed(this, 1000);
                                }
                            }
                        };

                        dialog.show();
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        countdown = 10;
                        handler.postDelayed(countDown, 1000);
                    } else {
                        Intent loadIntent = new Intent(v.getContext(), DownloadService.class);
                        loadIntent.putExtra(Strings.songKey, adapter.getItemAt(getLayoutPosition()));
                        loadIntent.putExtra(Strings.typeKey, 2);
                        v.getContext().startService(loadIntent);
                    }
                }
            });

        /*
         * @description to start or stop playback
         */
            previewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Flagged devices get the error dialog instead of a preview; exceptions
                        // from togglePlayback are printed.
                        if ((DeviceInfo.getInstance(context).flagged)) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(context);
                            pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText(CryptoHelper.getInstance().decrypt(context.getString(R.string.XTdpaRmGf)));
                            pDialog.setContentText(CryptoHelper.getInstance().decrypt(context.getString(R.string.MvDNQxYRzr)));
                            pDialog.show();
                        } else
                            togglePlayback(getLayoutPosition());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the thumbnail shows the row's title in MainActivity's message
                    // dialog.
                    showItemDetails(getLayoutPosition());
                }
            });

            subtitleView = itemView.findViewById(R.id.xPPCWPljOrwBJi);
            titleView = itemView.findViewById(R.id.lmKqzwSY);
            ratingBar = itemView.findViewById(R.id.TBtxiWvUeLpv);
            // The rating bar uses the drawable built by MainApplication.
            ratingBar.setProgressDrawable(MainApplication.createProgressDrawable());
            publishedView = itemView.findViewById(R.id.xCbAqkzFjYYVtti);
            artistView = itemView.findViewById(R.id.LuDFACPK);
            seekBar = itemView.findViewById(R.id.jixDjkoPlflsG);
            previewLayout = itemView.findViewById(R.id.ctHkrAOpCU);
            idleLayout = itemView.findViewById(R.id.xOxxocyRjuPZvn);
            stepsLayout = itemView.findViewById(R.id.kEFlNgRpCUhPrW);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Divides before multiplying, so with a 215,999 ms duration, 50 percent seeks
                    // to 2,159 × 50 = 107,950 ms.
                    if (fromUser && mediaPlayer != null)
                        mediaPlayer.seekTo(mediaPlayer.getDuration() / 100 * progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Stops the ticker while the thumb is dragged so it does not move the thumb
                    // back.
                    handler.removeCallbacks(progressRunnable);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Restarts the ticker once the user lets go.
                    handler.post(progressRunnable);
                }
            });

            // Row clicks go to onClick below, which only acts on flagged devices.
            itemView.setOnClickListener(this);
        }

        /**
         * Safe to call when nothing is loaded; otherwise pauses, resets and releases the player,
         * then nulls the field.
         */
        private static void stopPlayback() {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        /**
         * Creates the player and its listeners; the data source is set later by togglePlayback,
         * either at once or after the URL has been resolved.
         */
        private static void startPlayback(final LinkResolver item) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts as soon as preparation finishes, and the ticker starts with
                    // it.
                    mp.start();
                    progressRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
                                // Example: 30,000 ms played of 120,000 gives 25; the whole list is
                                // redrawn each second.
                                item.playedPercent = (int) ((mediaPlayer.getCurrentPosition() / (double) mediaPlayer.getDuration()) * 100);
                                adapter.notifyDataSetChanged();
                                // Reschedules itself only while the player exists and is playing,
                                // so pausing or releasing ends the chain.
                                handler.postDelayed(progressRunnable, 1000);
                            }
                        }
                    };

                    handler.post(progressRunnable);
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the row returns to idle and the player is released.
                    if (mp.isPlaying())
                        mp.stop();

                    item.previewPlaying = false;
                    item.previewPreparing = false;
                    item.playedPercent = 0;
                    adapter.notifyDataSetChanged();
                    ItemViewHolder.stopPlayback();
                }
            });

            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    item.bufferedPercent = percent;
                    // The first buffering update clears previewPreparing and sets previewPlaying,
                    // which switches the row from the preparing label to the seek bar.
                    item.previewPlaying = percent >= 0;
                    item.previewPreparing = false;

                    // At 100 percent the listener is removed, so no further buffering updates
                    // change the row.
                    if (percent == 100)
                        mp.setOnBufferingUpdateListener(null);
                }
            });
        }

        private static void togglePlayback(int position) throws Exception {
            // The playing row is found again by its item, as a new search or an inserted ad may
            // have moved it since the preview started.
            playingPosition = adapter.items.indexOf(playingItem);
            // Tapping the row that is playing stops it: its flags are cleared, any resolve task is
            // cancelled and the player released.
            if ((playingPosition == position) && (mediaPlayer != null)) {
                LinkResolver playing = adapter.getItemAt(playingPosition);
                playing.previewPreparing = false;
                playing.previewPlaying = false;
                playing.playedPercent = 0;
                playing.bufferedPercent = 0;
                adapter.notifyDataSetChanged();

                if (playTask != null)
                    playTask.cancel(true);

                stopPlayback();
            } else {
                // Tapping a different row first clears the old row's preview state and cancels its
                // resolve task.
                if ((playingPosition > -1) && (playingPosition != position)) {
                    LinkResolver playing = adapter.getItemAt(playingPosition);
                    playing.previewPreparing = false;
                    playing.previewPlaying = false;
                    playing.playedPercent = 0;
                    playing.bufferedPercent = 0;
                    adapter.notifyDataSetChanged();

                    if (playTask != null)
                        playTask.cancel(true);
                }

                // Always released before a new player is made, so at most one MediaPlayer exists.
                stopPlayback();
                playingPosition = position;
                final LinkResolver item = adapter.getItemAt(position);
                playingItem = item;
                // Shows the pending label until the first buffering update arrives.
                item.previewPreparing = true;
                adapter.notifyDataSetChanged();

                startPlayback(item);

                // Without a resolved URL, resolve runs off the main thread first. On true,
                // the data source is taken from resolvedUrl.
                if ((item.resolvedUrl == null) || (item.resolvedUrl.equals(""))) {
                    playTask = new AsyncTask<Void, Void, Boolean>() {
                        // Runs item.resolve(null) on the AsyncTask's worker thread.
                        protected Boolean resolveInBackground(Void... params) {
                            return item.resolve(null);
                        }

                        @Override
                        protected Boolean doInBackground(Void... voids) {
                            return resolveInBackground(voids);
                        }

                        @Override
                        protected void onPostExecute(Boolean aBoolean) {
                            deliverResult(aBoolean);
                        }

                        protected void deliverResult(Boolean result) {
                            super.onPostExecute(result);
                            // A false result returns the row to idle; a cancelled task does
                            // nothing more.
                            if ((isCancelled()) || (!result)) {
                                if (!result) {
                                    item.previewPreparing = false;
                                    item.previewPlaying = false;
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                try {
                                    // Uses the static mediaPlayer as it is when the result
                                    // arrives.
                                    mediaPlayer.setDataSource(item.resolvedUrl);
                                    mediaPlayer.prepareAsync();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    };

                    playTask.execute();
                } else {
                    // With a URL already known, preparation starts at once and onPrepared begins
                    // playback.
                    mediaPlayer.setDataSource(item.resolvedUrl);
                    mediaPlayer.prepareAsync();
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Shows the item's title in MainActivity's message dialog.
         */
        private void showItemDetails(int position) {
            ((MainActivity) context).showMessageDialog(adapter.getItemAt(position).title);
        }

        @Override
        public void onClick(View v) {
            // Only flagged devices react to a tap on the row; others ignore it.
            if (DeviceInfo.getInstance(context).flagged)
                showItemDetails(getLayoutPosition());
        }
    }
}
