package com.solvirex.mp3down;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * One song: what the search found, the state of its row and downloads, and the resolution of its
 * MP3 link through the converters (the strategies, tried in the order the user saved).
 */
class LinkResolver implements Serializable {

    /**
     * typeKey code of the broadcast sent for each strategy step while a link is resolved.
     */
    static final int STRATEGY_STEP = 13;

    /**
     * Where the song was found; the downloads page shows its status text here.
     */
    String server;
    String videoId;
    /**
     * The video id, which a deleted download is matched by.
     */
    String identifier;
    /**
     * When the video was published, relative to now.
     */
    String published;
    String title;
    /**
     * The channel, also written as the MP3's artist.
     */
    String artist;
    /**
     * The video's address, which the video API takes.
     */
    String sourceUrl;
    String thumbnail;
    /**
     * The address of the large thumbnail, embedded as the MP3's cover.
     */
    String coverUrl;
    String subtitle;
    float rating;
    /**
     * Derived from the video id, so the search row and the downloads page agree on it.
     */
    int requestId;

    /**
     * MP3 download: progress, then waiting, downloading or done; the file is at mp3Path.
     */
    int progressValue;
    boolean mp3Waiting;
    boolean mp3Downloading;
    boolean mp3Done;
    String mp3Path;

    /**
     * Video download: progress, then waiting, downloading or done; the file is at videoPath.
     */
    int videoProgress;
    boolean videoWaiting;
    boolean videoDownloading;
    boolean videoDone;
    String videoPath;

    /**
     * Preview: preparing, then playing, with the played and buffered percentages.
     */
    boolean previewPreparing;
    boolean previewPlaying;
    int playedPercent;
    int bufferedPercent;

    /**
     * The strategy being tried, -1 when none; resolved once it gave the link.
     */
    int strategyIndex = -1;
    boolean resolved;
    String resolvedUrl;

    LinkResolver(String videoId) {
        this.videoId = videoId;
        this.identifier = videoId;
        this.requestId = videoId.hashCode() & Integer.MAX_VALUE;
    }

    LinkResolver(String server, String videoId, String published, String title, String artist, String sourceUrl,
                 String thumbnail, int progressValue, String subtitle, String coverUrl, boolean mp3Done, boolean videoDone) {
        this(videoId);
        this.server = server;
        this.published = published;
        this.title = title;
        this.artist = artist;
        this.sourceUrl = sourceUrl;
        this.thumbnail = thumbnail;
        this.progressValue = progressValue;
        this.subtitle = subtitle;
        this.coverUrl = coverUrl;
        this.mp3Done = mp3Done;
        this.videoDone = videoDone;
    }

    /**
     * A finished download from SongDatabase: the MP3 one under the song's id, the video one under
     * the negated id.
     */
    LinkResolver(String videoId, String title, String url, String altUrl) {
        this(videoId);
        this.title = title;
        this.mp3Path = url;
        this.videoPath = altUrl;
        this.progressValue = 100;
        this.server = Strings.completedStatus;
        if (url == null) {
            requestId = -requestId;
        }
    }

    LinkResolver(LinkResolver other) {
        server = other.server;
        videoId = other.videoId;
        identifier = other.identifier;
        published = other.published;
        title = other.title;
        artist = other.artist;
        sourceUrl = other.sourceUrl;
        thumbnail = other.thumbnail;
        coverUrl = other.coverUrl;
        subtitle = other.subtitle;
        rating = other.rating;
        requestId = other.requestId;
        progressValue = other.progressValue;
        mp3Waiting = other.mp3Waiting;
        mp3Downloading = other.mp3Downloading;
        mp3Done = other.mp3Done;
        mp3Path = other.mp3Path;
        videoProgress = other.videoProgress;
        videoWaiting = other.videoWaiting;
        videoDownloading = other.videoDownloading;
        videoDone = other.videoDone;
        videoPath = other.videoPath;
        previewPreparing = other.previewPreparing;
        previewPlaying = other.previewPlaying;
        playedPercent = other.playedPercent;
        bufferedPercent = other.bufferedPercent;
        strategyIndex = other.strategyIndex;
        resolved = other.resolved;
        resolvedUrl = other.resolvedUrl;
    }

    /**
     * Tries the strategies in the saved order until one gives the MP3 link, broadcasting each
     * step (when a manager is given) so the row can show it.
     */
    boolean resolve(LocalBroadcastManager manager) {
        resolved = false;
        for (int strategy : Strings.stepIndices) {
            strategyIndex = strategy;
            broadcastStep(manager);
            if (attemptStrategy(strategy)) {
                resolved = true;
                broadcastStep(manager);
                return true;
            }
        }
        return false;
    }

    private void broadcastStep(LocalBroadcastManager manager) {
        if (manager != null) {
            manager.sendBroadcast(new Intent(Strings.serviceAction).putExtra(Strings.songKey, new LinkResolver(this))
                    .putExtra(Strings.typeKey, STRATEGY_STEP));
        }
    }

    /**
     * Asks one converter for the song's MP3 link; each converter answers in its own form. A refusal
     * answers without a link.
     */
    boolean attemptStrategy(int strategy) {
        try {
            String answer = HttpUtil.downloadString(Strings.converterUrl + strategy + Strings.converterQuery
                    + URLEncoder.encode(videoId, Strings.charset));
            String link;
            if (strategy == 1) {
                link = new JSONObject(answer).getString(Strings.linkKey);
            } else if (strategy == 2) {
                // An HTML page that links to the file.
                int start = answer.indexOf(Strings.hrefMarker) + Strings.hrefMarker.length();
                link = answer.substring(start, answer.indexOf('"', start));
            } else if (strategy == 3) {
                // A form-encoded answer.
                link = Uri.parse("?" + answer).getQueryParameter(Strings.linkKey);
            } else {
                link = answer.trim();
            }
            resolvedUrl = new URL(link).toString();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
