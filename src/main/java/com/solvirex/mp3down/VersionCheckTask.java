package com.solvirex.mp3down;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Asks the update server for the newest version and tells whether it is newer than this app.
 * Any failure counts as no update.
 */
class VersionCheckTask extends AsyncTask<Void, Void, Boolean> {

    interface VersionCallback {
        void onStart();

        void onFinished(boolean upgradeAvailable);
    }

    private final Context context;
    private final VersionCallback callback;

    VersionCheckTask(Context context, VersionCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            String[] newest = HttpUtil.downloadString(Strings.versionUrl).trim().split("\\.");
            String[] own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.split("\\.");
            // Compared part by part as numbers, so 1.10 is newer than 1.9.
            for (int i = 0; i < Math.max(newest.length, own.length); i++) {
                int a = i < newest.length ? Integer.parseInt(newest[i]) : 0;
                int b = i < own.length ? Integer.parseInt(own[i]) : 0;
                if (a != b) {
                    return a > b;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean upgradeAvailable) {
        callback.onFinished(upgradeAvailable);
    }
}
