/*
 * Looks up lyrics for a song title in the background and reports the outcome through a Callback.
 * onPreExecute fires onStart; doInBackground hands its parameters to fetchLyrics, which trims and
 * URL-encodes the title, fetches a search page, cuts out a result link, requests that page and
 * slices out a title and a body. onPostExecute passes the text to deliverResult, which picks
 * onResult or onFailure. Parsing failures are caught inside fetchLyrics, so the caller only ever
 * sees a null or non-null string.
 */
package com.solvirex.mp3down;

import android.os.AsyncTask;
import android.util.Log;

import java.net.URLEncoder;

class LyricsSearchTask extends AsyncTask {

    /**
     * Set once in the constructor and invoked from onPreExecute and deliverResult, which AsyncTask
     * runs on the main thread.
     */
    private Callback callback;

    LyricsSearchTask(Callback callback) {
        this.callback = callback;
    }

    interface Callback {
        void onStart();
        void onResult(String result);
        void onFailure();
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... objects) {
        return fetchLyrics((String[]) objects);
    }

    protected String fetchLyrics(String... sourceParts) {

        String text = null;

        try {

            // Only the first parameter is read, and it is lowercased first, so every marker below
            // is matched against lowercase text.
            String songKey = sourceParts[0].toLowerCase();

            // If the marker is absent, indexOf returns -1 and substring(0, -1) throws; the catch
            // keeps the key as it was, so "abc" with no marker stays "abc".
            try {
                songKey = songKey.substring(0, songKey.indexOf(Strings.cutMarkerA));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs on the key already cut at cutMarkerA, so the key ends up cut at whichever of
            // the two markers comes first.
            try {
                songKey = songKey.substring(0, songKey.indexOf(Strings.cutMarkerB));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The two plusToken combinations are replaced before the bare spaceTokenC and
            // spaceTokenD, each by one space.
            songKey = songKey.replace(
                    Strings.spaceTokenA
                            + Strings.plusToken,
                    " ").replace(
                    Strings.spaceTokenB
                            + Strings.plusToken,
                    " ").replace(
                    Strings.spaceTokenC,
                    " ").replace(
                    Strings.spaceTokenD,
                    " ");

            songKey = URLEncoder.encode(songKey, Strings.charset);

            Log.e(String.valueOf(55), songKey);

            String pageContent = HttpUtil.downloadString(
                    Strings.baseUrl +
                            Strings.searchPath +
                            Strings.pathSeparator
                            + songKey);

            if (pageContent != null) {

                // A missing marker gives index -1, substring(-1) throws, and the outer catch
                // returns null.
                pageContent = pageContent.substring(pageContent.indexOf(Strings.htmlStartMarker
                        + Strings.spaceTokenC
                        + Strings.htmlMidMarker));

                // Keeps the text from the start of the opening pattern up to, but not including,
                // the closing pattern; an end index before the start throws.
                pageContent = pageContent.substring(pageContent.indexOf(Strings.tagCloseMarker
                        + Strings.lyricsTagA
                        + " "
                        + Strings.lyricsTagB), pageContent.indexOf(Strings.tagCloseMarker
                        + Strings.pathSeparator
                        + Strings.lyricsTagA
                        + Strings.tagEndMarker));

                // Empty only when both patterns are found at the same index.
                if (!pageContent.equals("")) {

                    String lyricsPageAddress = pageContent.substring(pageContent.indexOf(Strings.lyricsStartMarker
                            + Strings.lyricsStartPart));

                    // Skips six characters, and the next line drops one more, so the address
                    // starts seven characters past the match and ends just before linkEndMarker.
                    lyricsPageAddress = lyricsPageAddress.substring(6);

                    lyricsPageAddress = lyricsPageAddress.substring(1, lyricsPageAddress.indexOf(Strings.linkEndMarker));

                    // The second request is a form post with a null body to baseUrl plus the
                    // extracted address.
                    pageContent = HttpUtil.postForm(
                            Strings.baseUrl
                                    + lyricsPageAddress, null);

                    if (pageContent != null && !pageContent.equals("")) {

                        String preTitle = pageContent.substring(pageContent.indexOf(Strings.textStartMarker));

                        // The title starts right after the first '>' that follows textStartMarker
                        // and ends before the next tagCloseMarker.
                        preTitle = preTitle.substring(preTitle.indexOf(">") + 1);

                        String title = preTitle.substring(0, preTitle.indexOf(Strings.tagCloseMarker)) + "\n";

                        // preTitle already starts past the first textStartMarker, so this finds
                        // the following occurrence; the body then starts one character after where
                        // tagEndMarker begins.
                        String lyricsText = preTitle.substring(preTitle.indexOf(Strings.textStartMarker));

                        lyricsText = lyricsText.substring(lyricsText.indexOf(Strings.tagEndMarker) + 1);

                        text = title + lyricsText.substring(0, lyricsText.indexOf(Strings.tagCloseMarker));

                        // Every non-null result ends with two newlines.
                        text += "\n\n";

                    }

                }


            }

        } catch (Exception e) {

            // text is only assigned at the end of the chain, so any exception leaves it null,
            // which deliverResult turns into onFailure.
            e.printStackTrace();

        }

        return text;
    }

    protected void deliverResult(String text) {
        // Both null and empty text count as failure.
        if (text != null && text.length() != 0){
            callback.onResult(text);
        } else {
            callback.onFailure();
        }
        super.onPostExecute(text);
    }

    protected void onPostExecute(Object o) {
        deliverResult((String) o);
    }

}
