package com.solvirex.mp3down;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.SearchManager;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.acra.ACRA;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * Starts the app as the launcher does, against the stand-in server, and plays the host's part:
 * a fresh process for each test, the started activities and services delivered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static StandInServer server;
    /** The services the app started, one instance a class, as the system keeps them. */
    private static final Map<String, Service> services = new HashMap<>();

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(StandInServer.PORT);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void grantStorage() {
        services.clear();
        server.requests().clear();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Robolectric keeps static fields between tests; a new process would start without them. Run
     * after the test, when the app has loaded its settings and classes.
     */
    @After
    public void freshProcess() throws Exception {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        reset(SearchFragment.class, "adapter", null);
        reset(SearchFragment.class, "mediaPlayer", null);
        reset(SearchFragment.class, "playingPosition", -1);
        reset(DownloadsFragment.class, "adapter", null);
        reset(SongDatabase.class, "instance", null);
        reset(DeviceInfo.class, "instance", null);
        reset(LocalBroadcastManager.class, "mInstance", null);
        reset(ACRA.class, "mApplication", null);
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Launches LaunchActivity with the given intent and opens the MainActivity it forwards to. */
    MainActivity launch(Intent intent) {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        Intent forwarded = shadowOf(launcher).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, forwarded).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Runs what the main looper has queued, and hands the services the app started their intents. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, name.equals(DownloadService.class.getName())
                        ? Robolectric.buildService(DownloadService.class, intent).create().get()
                        : Robolectric.buildService(ResourceDownloadService.class, intent).create().get());
            }
            services.get(name).onStartCommand(intent, 0, services.size());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds, while the app's threads and the server work. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Submits a search as the search field does, and waits until its rows show their details and
     * the ad has taken the first slot, which puts the first result at position 1.
     */
    void search(String query) throws Exception {
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        waitFor(() -> results().getAdapter().getItemCount() > 1 && results().getAdapter().getItemViewType(0) == 1
                && text(1, R.id.xPPCWPljOrwBJi).endsWith("views"));
    }

    /** The text of a view in a row the list shows. */
    String text(int position, int id) {
        RecyclerView.ViewHolder holder = results().findViewHolderForAdapterPosition(position);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    View rowView(int position, int id) {
        return results().findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    RecyclerView downloads() {
        return (RecyclerView) activity.findViewById(R.id.NZynygeHmy);
    }

    View downloadsView(int position, int id) {
        return downloads().findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    RecyclerView results() {
        return (RecyclerView) activity.getSearchFragment().getView().findViewById(R.id.koBzaIDHObdi);
    }

    /** Lays out the list so every row has a view, and returns the view of row n. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return list.getLayoutManager().findViewByPosition(position);
    }
}
