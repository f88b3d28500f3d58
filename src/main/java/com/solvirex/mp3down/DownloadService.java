/*
 * Runs audio and video downloads requested through start intents, one at a time on a background
 * HandlerThread, and reports each stage both as a status-bar notification and as a local broadcast
 * on Strings.serviceAction. onStartCommand sends modes 1 and 2 to enqueueDownload, which posts a
 * message whose what is +requestId for audio or -requestId for video, and sends modes 9 and 10 to
 * cancelDownload, which removes that message or flags the running job. DownloadHandler resolves
 * the link, streams it into a file with a free name, records it in SongDatabase and, for MP3s, can
 * tag a cover before handing the file to MediaScanClient. cancelRequested, busy and runningId are
 * shared between the main thread and the handler thread. Broadcast type codes are 1/2 preparing,
 * 11/12 pending, 3/4 progress, 5/6 complete, 7/8 error and 9/10 cancelled, audio first.
 */
package com.solvirex.mp3down;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.acra.ACRA;
import org.json.JSONObject;

public class DownloadService extends Service {

    /**
     * Posts to the background looper. Its queue holds at most one waiting message per signed
     * download id, which enqueueDownload and cancelDownload query and edit.
     */
    private DownloadHandler handler;

    private NotificationManager notificationManager;

    /**
     * Looper of the HandlerThread started in onCreate. Every job runs on this one thread, so
     * downloads run one after another in arrival order.
     */
    Looper looper;

    private ConnectivityManager connectivityManager;

    /**
     * Options for the cover fetch in the tagging step: the image is not kept in the memory cache
     * and EXIF orientation is applied.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Set by cancelDownload on the main thread and polled by the handler thread at checkpoints and
     * on each pass of the read loop; volatile makes the write visible there. It is cleared in
     * handleMessage's finally block.
     */
    private volatile boolean cancelRequested = false;

    /**
     * True only while handleMessage is inside a job, whose signed id runningId holds;
     * cancelDownload uses both to decide whether to raise cancelRequested.
     */
    private volatile boolean busy = false;

    private volatile int runningId;

    /**
     * Creates the services and image options, then starts the worker thread and builds the handler
     * on its looper. onStartCommand uses the handler, and Android always calls onCreate before it.
     */
    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false)
                .cacheInMemory(false)
                .considerExifParams(true)
                .build();
        // When Strings.threadName is null, the thread name is decrypted from a resource instead,
        // and in that case every notification this app has posted is also cleared.
        String base = Strings.threadName;

        if(base == null) {
            base = CryptoHelper.getInstance().decrypt(getString(R.string.download_thread_name));
            notificationManager.cancelAll();
        }

        // Background priority keeps the download thread from competing with the UI thread.
        HandlerThread thread = new HandlerThread(base, android.os.Process.THREAD_PRIORITY_BACKGROUND);

        thread.start();

        looper = thread.getLooper();
        handler = new DownloadHandler(looper);
    }

    /**
     * Started-only service: returning null refuses binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system passes a null intent when it restarts the service after its process was
        // killed; nothing is queued then.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }

        // Modes are 1 audio, 2 video, 9 cancel audio and 10 cancel video; any other value,
        // including the default 0, falls through the switch and is ignored.
        LinkResolver song = (LinkResolver) intent.getSerializableExtra(Strings.songKey);

        int downloadMode = intent.getIntExtra(Strings.typeKey, 0);

        switch (downloadMode) {
            case 1:
                enqueueDownload(song, 1, startId);
                break;
            case 2:
                enqueueDownload(song, 2, startId);
                break;

            case 9:
                cancelDownload(song, 9);
                break;

            case 10:
                cancelDownload(song, 10);
                break;
        }

        // The default result lets the system restart the service with a null intent, which the
        // check above handles.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Shows the preparing notification right away, then posts a job carrying the song and type in
     * its Bundle. startId travels in arg1 so the job can call stopSelf(startId) when it ends, and
     * the type is kept in arg2 as well.
     */
    private void enqueueDownload(LinkResolver song, int type, int startId) {

        Message msg;

        showPreparing(song, type);

        msg = handler.obtainMessage();

        Bundle args = new Bundle();

        args.putSerializable(Strings.songKey, song);
        args.putSerializable(Strings.typeKey, type);

        msg.setData(args);
        // Example: requestId 42 gives what 42 for audio and -42 for video, so both formats of one
        // song can be queued, cancelled and notified separately.
        msg.what = (type == 1 ? song.requestId
                : -1 * song.requestId);
        msg.arg1 = startId;
        msg.arg2 = type;

        // A message with the same id still waiting in the queue makes this request a duplicate, so
        // it is dropped; the preparing notification shown above stays. Once the handler has taken
        // a message off the queue, hasMessages no longer sees it.
        if (!handler.hasMessages(msg.what)) {
            handler.sendMessage(msg);
        }

    }

    /**
     * Cancel type 9 maps to the audio id (+requestId) and 10 to the video id (-requestId). A
     * queued request is removed outright. A running one with that id is flagged and stops at its
     * next checkpoint. The notification is cleared and the broadcast sent in both cases.
     */
    private void cancelDownload(LinkResolver song, int type) {
        try {
            if (song != null) {
                // Same lock as the finally block in handleMessage, so busy and runningId cannot be
                // cleared between the check and setting the flag.
                synchronized (this) {
                    if (handler.hasMessages((type == 9 ? song.requestId
                            : -1 * song.requestId))) {
                        handler.removeMessages((type == 9 ? song.requestId
                                : -1 * song.requestId));
                    } else if (busy && runningId == (type == 9 ? song.requestId
                            : -1 * song.requestId)) {
                        cancelRequested = true;
                    }
                    // Sends the cancel type, 9 or 10, as the broadcast type.
                    cancelNotification(song, type);
                }
            }
        } catch(Exception ex) {
            // The second argument false reports the exception without ending the app.
            ACRA.getErrorReporter().handleException(ex, false);
        }
    }

    /**
     * Swaps the download notification for a finished one that opens the file when tapped, then
     * broadcasts 5 for audio or 6 for video with the song.
     */
    private void showCompletion(NotificationCompat.Builder builder, File file,
                                LinkResolver song, int type) {
        // The ongoing notification is removed before the finished one is posted under the same id.
        notificationManager.cancel(type == 1 ? song.requestId
                : -1 * song.requestId);
        builder.setContentText(Strings.completedText)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setProgress(0, 0, false);

        Intent tapIntent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the viewing app open the content URI; NEW_TASK is needed to start an
        // activity from a service.
        tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The authority is this class's package name plus providerSuffix; getUriForFile throws
        // unless it matches a configured FileProvider covering the download folder. The MIME type
        // follows the request type.
        tapIntent.setDataAndType(FileProvider.getUriForFile(this, DownloadService.class.getPackage().getName() + Strings.providerSuffix, file),
                (type == 1 ? Strings.MP3 : Strings.MP4));

        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                tapIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        notificationManager.notify(type == 1 ? song.requestId : -1 * song.requestId,
                builder.build());

        Intent completeIntent = new Intent(
                Strings.serviceAction);
        completeIntent.putExtra(Strings.songKey, song);
        completeIntent.putExtra(Strings.typeKey,
                type == 1 ? 5 : 6);

        LocalBroadcastManager.getInstance(this).sendBroadcast(completeIntent);
    }

    /**
     * Text reads as downloading text, size and the percent between cutMarkerA and closingMarker.
     * The broadcast carries the unsigned requestId, the percent, the size text under the key
     * Strings.sizeUnit, and type 3 for audio or 4 for video.
     */
    private void updateProgress(NotificationCompat.Builder builder, int progress, LinkResolver song, int type, String sizeText) {
        builder.setProgress(100, progress, false).setContentText(
                Strings.downloadingText + sizeText + " " + Strings.cutMarkerA + progress
                        + Strings.progressSuffix + Strings.closingMarker);

        notificationManager.notify(type == 1 ? song.requestId
                : -1 * song.requestId, builder.build());

        Intent progressIntent = new Intent(
                Strings.serviceAction);
        progressIntent.putExtra(Strings.requestIdKey,
                song.requestId);
        progressIntent.putExtra(Strings.progressKey, progress);
        progressIntent.putExtra(Strings.sizeUnit, sizeText);

        progressIntent.putExtra(Strings.typeKey,
                type == 1 ? 3 : 4);

        LocalBroadcastManager.getInstance(this).sendBroadcast(progressIntent);
    }

    /**
     * Posted twice per job: before the link is resolved and again once it is found. Broadcasts 11
     * for audio or 12 for video.
     */
    private void showPending(LinkResolver song, int type) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        notificationManager.notify(type == 1 ? song.requestId : -1 * song.requestId,
                builder.setContentTitle(song.title).setContentText(Strings.pendingText)
                        .setContentIntent(pendingIntent).setSmallIcon(android.R.drawable.stat_notify_sync)
                        .build());

        Intent serviceIntent = new Intent(Strings.serviceAction);
        serviceIntent.putExtra(Strings.songKey, song);
        serviceIntent.putExtra(Strings.typeKey,
                (type == 1 ? 11 : 12));

        LocalBroadcastManager.getInstance(this).sendBroadcast(serviceIntent);
    }

    /**
     * Replaces the notification with an error one, deletes the partial file and broadcasts 7 for
     * audio or 8 for video with the message.
     */
    private void showError(LinkResolver song, File file, String message, int type) {
        int notificationId = type == 1 ? song.requestId : -1 * song.requestId;
        // Using notificationId as request code keeps one PendingIntent per download, so
        // FLAG_UPDATE_CURRENT does not overwrite another download's message; the extras are
        // ignored when PendingIntents are matched. ErrorDialogActivity reads the message with the
        // same decrypted key.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, new Intent(this,
                ErrorDialogActivity.class).putExtra(CryptoHelper.getInstance().decrypt(getString(R.string.error_title)), message), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        notificationManager.notify(notificationId,
                builder.setContentTitle(song.title).setContentText(Strings.errorText + Strings.errorSeparator + " " + message)
                        .setContentIntent(pendingIntent).setSmallIcon(android.R.drawable.stat_notify_error)
                        .build());

        try {
            // A delete that fails is only logged; the error path carries on.
            if (file != null && file.exists() && !file.delete()) {
                Log.e("55", file.getAbsolutePath());
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        Intent serviceIntent = new Intent(Strings.serviceAction);
        serviceIntent.putExtra(Strings.songKey, song);
        serviceIntent.putExtra(Strings.typeKey,
                (type == 1 ? 7 : 8));
        serviceIntent.putExtra(Strings.errorMessageKey, message);

        LocalBroadcastManager.getInstance(this).sendBroadcast(serviceIntent);
    }

    /**
     * First notification of a request, with an indeterminate bar. Its broadcast type is the
     * request type itself, 1 or 2.
     */
    private void showPreparing(LinkResolver song, int type) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        notificationManager.notify(type == 1 ? song.requestId : -1 * song.requestId,
                builder.setContentTitle(song.title).setContentText(Strings.preparingText)
                        .setProgress(100, 0, true).setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .build());

        Intent serviceIntent = new Intent(Strings.serviceAction);
        serviceIntent.putExtra(Strings.songKey, song);
        serviceIntent.putExtra(Strings.typeKey, type);

        LocalBroadcastManager.getInstance(this).sendBroadcast(serviceIntent);
    }

    /**
     * Expects 9 or 10 and maps them to the same signed ids the downloads use.
     */
    private void cancelNotification(LinkResolver song, int type) {
        notificationManager.cancel((type == 9 ? song.requestId : -1 * song.requestId));
        Intent serviceIntent = new Intent(Strings.serviceAction);

        serviceIntent.putExtra(Strings.songKey, song);
        serviceIntent.putExtra(Strings.typeKey, type);

        LocalBroadcastManager.getInstance(this).sendBroadcast(serviceIntent);
    }

    /**
     * Executes one job per message on the worker thread. The job resolves the link, opens the
     * connection, copies the bytes with progress updates, and then does the completion work. Any
     * exception becomes a single showError call after cleanup.
     */
    private final class DownloadHandler extends Handler {
        DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Locks the handler object, not the service; the lock shared with cancelDownload is
            // taken in finally.
            synchronized(this) {

                // From here cancelDownload treats this id as running and sets the flag instead of
                // removing a message.
                busy = true;
                runningId = msg.what;

                String videoApiUrl;
                Exception ex = null;
                NotificationCompat.Builder builder;
                File file = null;
                final LinkResolver song = (LinkResolver) msg.getData().getSerializable(
                        Strings.songKey);

                String sizeText;

                if(song == null) {
                    return;
                }

                // putSerializable stored the type as an Integer, which getInt reads back.
                int type = msg.getData().getInt(Strings.typeKey);
                InputStream input = null;
                OutputStream output = null;
                try {

                    // First cancel checkpoint, before any file work.
                    if(cancelRequested)
                        return;

                    String downloadFolder = Strings.downloadFolder;
                    String fileName = song.title + Strings.extensionSeparator
                            + (type == 1 ? Strings.mp3Extension : Strings.mp4Extension);

                    // Each of | ? * < " : > + [ ] / ' and backslash in the title becomes
                    // invalidCharReplacement.
                    fileName = fileName.replaceAll("[|\\?*<\":>+\\[\\]/'\\\\]",
                            Strings.invalidCharReplacement);
                    file = new File(downloadFolder + Strings.pathSeparator + fileName);

                    // Picks the first unused name. If fileName exists, it tries fileName minus its
                    // last four characters, plus cutMarkerA, i, closingMarker, the separator and
                    // the extension, for i = 1, 2 and so on.
                    int i = 0;
                    while(file.exists())
                    {
                        i ++;
                        file = new File(
                                downloadFolder + Strings.pathSeparator
                                        + fileName.substring(0, fileName.length() - 4) + Strings.cutMarkerA + i
                                        + Strings.closingMarker + Strings.extensionSeparator
                                        + (type == 1 ? Strings.mp3Extension : Strings.mp4Extension));
                    }

                    // A folder that cannot be created is only logged; the FileOutputStream below
                    // then throws, and that becomes the reported error.
                    File parent = file.getParentFile();
                    try {
                        if (!parent.exists()) {
                            if (!parent.mkdirs()) {
                                Log.e("55", parent.getAbsolutePath());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    URL url;
                    if(cancelRequested)
                        return;
                    showPending(song, type);

                    String songLink = null;

                    // Audio reuses a link already resolved on the song. Otherwise resolve() is
                    // called, and songLink stays null when it returns false.
                    if (type == 1) {
                        if(song.resolvedUrl != null && !song.resolvedUrl.equals("")) {
                            songLink = song.resolvedUrl;
                        }
                        else {
                            if(song.resolve(LocalBroadcastManager.getInstance(DownloadService.this))) {
                                songLink = song.resolvedUrl;
                                Log.e("55", song.resolvedUrl);
                            }
                        }
                    } else if (type == 2) {
                        // The video API gets the source URL Base64-encoded without line breaks.
                        // The JSON reply gives altLinkKey when the Wi-Fi or mobile switch matches
                        // the active network and the key exists; otherwise it gives linkKey.
                        videoApiUrl = Strings.apiBaseUrl + Strings.apiPath + Strings.apiQuery
                                + Base64.encodeToString(song.sourceUrl.getBytes(), Base64.NO_WRAP);

                        String apiResults = HttpUtil.downloadString(videoApiUrl);

                        JSONObject doc = new JSONObject(apiResults);

                        // An empty JSON object leaves songLink null.
                        if (doc.length() > 0) {
                            if (Strings.useAltOnWifi && isOnWifi() && doc.has(Strings.altLinkKey)) {
                                songLink = doc.getString(Strings.altLinkKey);
                            } else if (Strings.useAltOnMobile && isOnMobile() && doc.has(Strings.altLinkKey)) {
                                songLink = doc.getString(Strings.altLinkKey);
                            } else {
                                songLink = doc.getString(Strings.linkKey);
                            }
                        }
                    }

                    if(cancelRequested)
                        return;
                    // A missing link turns into an error notification carrying noLinkMessage.
                    if (songLink == null) {
                        throw new Exception(Strings.noLinkMessage);
                    }
                    showPending(song, type);
                    url = new URL(songLink);

                    // 10 s to connect and 60 s per read; both headers go on every connection.
                    URLConnection conn = url.openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(60000);
                    conn.setRequestProperty(Strings.firstHeaderName, Strings.firstHeaderValue);
                    conn.setRequestProperty(Strings.secondHeaderName, Strings.secondHeaderValue);
                    conn.connect();

                    // Only songs with strategyIndex 2 get the retries below; others keep the first
                    // connection whatever length it reports.
                    if(song.strategyIndex == 2) {
                        int tryCount = 0;
                        // Retries up to 5 times while the length is unknown (-1) or zero. Each
                        // retry is a new connection, with the same timeouts and headers.
                        while(tryCount < 5 && conn.getContentLength() < 1)
                        {
                            conn = url.openConnection();
                            conn.setConnectTimeout(10000);
                            conn.setReadTimeout(60000);
                            conn.setRequestProperty(Strings.firstHeaderName, Strings.firstHeaderValue);
                            conn.setRequestProperty(Strings.secondHeaderName, Strings.secondHeaderValue);
                            conn.connect();
                            tryCount ++;
                        }
                    }

                    int lengthOfFile = conn.getContentLength();
                    // Whole MiB by integer division; 10,485,760 bytes gives " 10 " followed by the
                    // unit. Anything under 1 MiB, and an unknown length of -1, show 0.
                    sizeText = " " + (lengthOfFile / 1024 / 1024) + " "
                            + Strings.sizeUnit;

                    /* Defining InputStream to read from the URLConnection. */
                    input = new BufferedInputStream(conn.getInputStream());
                    /* Defining OutputStream here to write to the File. */
                    output = new FileOutputStream(file);

                    long total = 0;
                    int count;

                    // The path is stored on the song before any bytes arrive, so it is set even
                    // when the copy later fails.
                    if (type == 1){
                        song.mp3Path = file.getAbsolutePath();
                    }
                    else {
                        song.videoPath = file.getAbsolutePath();
                    }

                    // This builder is reused by updateProgress and showCompletion, so the title,
                    // icon and tap target stay the same across updates.
                    builder = new NotificationCompat.Builder(getApplicationContext());
                    builder.setContentTitle(song.title)
                            .setContentText(
                                    Strings.downloadingText + sizeText + " " + Strings.cutMarkerA
                                            + 0 + Strings.progressSuffix + Strings.closingMarker)
                            .setProgress(100, 0, true).setSmallIcon(android.R.drawable.stat_sys_download);

                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                            new Intent(), 0);

                    builder.setContentIntent(pendingIntent);

                    // -1 makes the first pass always post an update, even at 0 %.
                    int lastProgress = -1;
                    // 100 KiB read buffer.
                    byte data[] = new byte[102400];

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Computed in long arithmetic, so total * 100 cannot overflow int for
                        // large files. For example, 2,621,440 of 10,485,760 bytes gives 25. A
                        // server that gives no length (-1) leaves the progress at 0.
                        int progress = lengthOfFile > 0 ? (int) (total * 100 / lengthOfFile) : 0;
                        // Cancel during the copy: sends the cancel notice, deletes the partial
                        // file and closes both streams. The finally block still clears the flags.
                        if(cancelRequested)
                        {
                            cancelNotification(song, type == 1 ? 9 : 10);

                            if (!file.delete()) {
                                Log.e("55", file.getAbsolutePath());
                            }

                            output.flush();
                            output.close();
                            input.close();
                            return;
                        }
                        // Posts only when the percent changes, so at most 101 updates for a known
                        // length.
                        if(lastProgress != progress) {
                            lastProgress = progress;
                            updateProgress(builder, progress, song, type, sizeText);
                        }
                        output.write(data, 0, count);
                    }

                    output.flush();

                    /* Closing all connection after downloading file successfully */
                    output.close();
                    input.close();

                    // Audio files are saved through saveUrl and video files through saveAltUrl,
                    // both keyed by videoId.
                    if(type == 1)
                    {
                        SongDatabase.getInstance(getApplication()).saveUrl(song.videoId, file.getAbsolutePath(),
                                song.title);
                    }
                    else
                    {
                        SongDatabase.getInstance(getApplication()).saveAltUrl(song.videoId, file.getAbsolutePath(),
                                song.title);
                    }

                    // Completion is reported before the cover tagging, which finishes
                    // asynchronously after this job has returned.
                    showCompletion(builder, file, song, type);

                    // Cover embedding applies only to MP3s; otherwise the file goes to
                    // MediaScanClient as it is.
                    if(Strings.embedCover) {
                        if(type == 1) {
                            try {
                                final File sourceFile = file;
                                ImageLoader.getInstance().loadImage(song.coverUrl,
                                        imageOptions, new ImageLoadingListener() {

                                            @Override
                                            public void onLoadingStarted(String s, View view) {

                                            }

                                            @Override
                                            public void onLoadingFailed(String s, View view, FailReason b) {

                                            }

                                            @Override
                                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                                try {
                                                    // Moves the file aside to its path plus progressKey,
                                                    // reads that copy with mp3agic and saves the tagged
                                                    // result at the original path. Mp3File.save refuses
                                                    // to write over the file it was read from.
                                                    String newPath = sourceFile.getAbsolutePath();
                                                    File musicFile = new File(newPath + Strings.progressKey);
                                                    if(!sourceFile.renameTo(musicFile)) {
                                                        Log.e("55", musicFile.getAbsolutePath());
                                                    }

                                                    ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();

                                                    // PNG is lossless, so the quality argument of 100
                                                    // has no effect.
                                                    loadedImage.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOS);

                                                    byte[] thumb = byteArrayOS.toByteArray();

                                                    Mp3File audioFile = new Mp3File(musicFile.getAbsolutePath());

                                                    ID3v2 tag;

                                                    // An existing ID3v2 tag keeps its other fields;
                                                    // otherwise a new v2.4 tag is used.
                                                    if (audioFile.hasId3v2Tag()) {
                                                        tag = audioFile.getId3v2Tag();
                                                    }
                                                    else {
                                                        tag = new ID3v24Tag();
                                                    }

                                                    // Title, album and album artist all get the file
                                                    // name, extension and any counter suffix included.
                                                    String fileName = sourceFile.getName();

                                                    tag.setAlbumImage(thumb, Strings.coverMimeType);
                                                    tag.setTitle(fileName);
                                                    tag.setAlbum(fileName);
                                                    tag.setArtist(song.artist);
                                                    tag.setComment(CryptoHelper.getInstance().decrypt(getString(R.string.id3_tag_text)));
                                                    tag.setAlbumArtist(fileName);

                                                    audioFile.setId3v2Tag(tag);
                                                    audioFile.save(sourceFile.getAbsolutePath());

                                                    // The temporary copy is deleted only after a
                                                    // successful save.
                                                    if(!musicFile.delete()) {
                                                        Log.e("55", musicFile.getAbsolutePath());
                                                    }

                                                    new MediaScanClient(getApplicationContext(), sourceFile);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onLoadingCancelled(String s, View view) {
                                                // A cancelled image load still hands the untagged
                                                // file to MediaScanClient.
                                                new MediaScanClient(getApplicationContext(), sourceFile);
                                            }
                                        });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            new MediaScanClient(getApplicationContext(), file);
                        }
                    }
                    else {
                        new MediaScanClient(getApplicationContext(), file);
                    }

                } catch (Exception e) {
                    // Kept for reporting after the finally block, so the error notice goes out
                    // only once the flags are cleared and the streams are closed.
                    ex = e;
                } finally {
                    // Runs on every exit from the try, including the cancel returns, so neither
                    // flag outlives this job. It holds cancelDownload's lock, so a cancel comes
                    // wholly before or after it.
                    synchronized (DownloadService.this) {
                        cancelRequested = false;
                        busy = false;
                    }
                    // A failed read or write leaves the streams open; a second close is harmless.
                    try {
                        if (output != null) output.close();
                        if (input != null) input.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (ex != null) {
                    ex.printStackTrace();
                    // Uses the exception's message, or its top stack frame as text when the
                    // message is null; for example, a NullPointerException with no message reports
                    // its first frame as class.method(File:line).
                    String errorMessage = ((ex.getCause() != null) ? ex.getMessage() : null);
                    errorMessage = (errorMessage == null) ? ex.getMessage() : errorMessage;
                    errorMessage = (errorMessage == null) ? ex.getStackTrace()[0].toString() : errorMessage;
                    showError(song, file, errorMessage, type);
                }

                // stopSelf(startId) stops the service only if no later start has arrived, so
                // queued downloads keep it alive.
                stopSelf(msg.arg1);
            }
        }

    }

    /**
     * Compares the active network's type with Wi-Fi; isOnMobile does the same with the mobile
     * type.
     */
    private boolean isOnWifi() {
        return connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
    }

    private boolean isOnMobile() {
        return connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
