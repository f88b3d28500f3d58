/*
 * Runs after a page of search results is known. It joins the songs' video ids into one details
 * request, reads each returned item's statistics, and writes a rating and a views subtitle into
 * the matching songs in place. Back on the main thread it hands the same list to the callback and
 * ends loading. A failed request or malformed answer leaves the remaining songs unchanged, but
 * they are still reported.
 */
package com.solvirex.mp3down;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the statistics of a page of songs with the key SongSearcher used, and fills in the
 * rating bar and the views line of their rows.
 */
class SearchTask extends AsyncTask<ArrayList<LinkResolver>, Void, ArrayList<LinkResolver>> {

    private final String key;
    private final SearchCallback callback;

    SearchTask(String key, SearchCallback callback, Context context) {
        this.key = key;
        this.callback = callback;
    }

    @SafeVarargs
    @Override
    protected final ArrayList<LinkResolver> doInBackground(ArrayList<LinkResolver>... lists) {
        // Only the first list passed to execute is used, and all its ids go into a single request,
        // separated by the list separator.
        ArrayList<LinkResolver> songs = lists[0];
        StringBuilder ids = new StringBuilder();
        for (LinkResolver song : songs) {
            if (ids.length() > 0) {
                ids.append(Strings.listSeparator);
            }
            ids.append(song.videoId);
        }
        try {
            JSONObject json = new JSONObject(HttpUtil.downloadString(Strings.detailsUrl + key + Strings.PARAM_SEPARATOR
                    + Strings.KEY_ID + Strings.EQUALS + URLEncoder.encode(ids.toString(), Strings.charset)));
            JSONArray items = json.getJSONArray(Strings.KEY_ITEMS);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject statistics = item.getJSONObject(Strings.statisticsKey);
                // optLong gives 0 for a missing count. So 90 likes with no dislike field rate 100,
                // and 90 likes with 10 dislikes rate 90.
                long likes = statistics.optLong(Strings.likeCountKey);
                long dislikes = statistics.optLong(Strings.dislikeCountKey);
                // Every song is checked against each item's id, so songs sharing an id all get the
                // values. Songs the answer lacks keep their old rating and subtitle.
                for (LinkResolver song : songs) {
                    if (song.videoId.equals(item.getString(Strings.KEY_ID))) {
                        // The share of likes among all votes, 0 to 100, as the rating bar shows it.
                        song.rating = (likes + dislikes == 0) ? 0 : likes * 100f / (likes + dislikes);
                        // getString throws when the view count is absent. The catch then ends the
                        // whole loop, so later items are not applied.
                        song.subtitle = statistics.getString(Strings.viewCountKey) + Strings.viewsLabel;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return songs;
    }

    @Override
    protected void onPostExecute(ArrayList<LinkResolver> songs) {
        // onResults always comes before onLoadingStopped, even when the request failed.
        callback.onResults(songs);
        callback.onLoadingStopped();
    }
}
