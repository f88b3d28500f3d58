package com.solvirex.mp3down;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands a finished download to the media scanner, so players and the MediaStore see it.
 */
class MediaScanClient {

    MediaScanClient(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
