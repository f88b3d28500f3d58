package com.solvirex.mp3down;

import java.util.ArrayList;

/**
 * What SongSearcher and SearchTask report while a page of results loads.
 */
interface SearchCallback {

    /**
     * A page starts loading; clearItems is true for a new search.
     */
    void onSuccess(boolean clearItems);

    void onLoaded(ArrayList<LinkResolver> list);

    /**
     * SearchTask filled in the details of the page's songs.
     */
    void onResults(ArrayList<LinkResolver> result);

    /**
     * Nothing more is loading: the details are in, or there is no page left.
     */
    void onLoadingStopped();
}
