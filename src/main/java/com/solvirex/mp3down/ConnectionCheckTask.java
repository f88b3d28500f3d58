/*
 * Checks whether a server can be reached, in the background. onPreExecute reports onStarted first.
 * doInBackground then sends one request to Strings.checkUrl with a 4-second connect timeout. On
 * the UI thread, onPostExecute calls onSuccess only for an HTTP 200 reply and onFailure for
 * anything else.
 */
package com.solvirex.mp3down;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class ConnectionCheckTask extends AsyncTask<String, Void, Integer> {
  interface ConnectionCallback {
    void onStarted();

    void onSuccess();

    void onFailure();
  }

  private final ConnectionCallback callback;

  ConnectionCheckTask(ConnectionCallback callback) {
    this.callback = callback;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    callback.onStarted();
  }

  @Override
  protected Integer doInBackground(String[] objects) {
    try {
      URL url = new URL(Strings.checkUrl);
      HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setRequestMethod(Strings.requestMethod);
      urlConnection.setConnectTimeout(4000);
      try {
        urlConnection.connect();
        return urlConnection.getResponseCode();
      } finally {
        urlConnection.disconnect();
      }
    } catch (IOException e) {
    }
    // Any IOException ends here with null, which onPostExecute treats as a failure, the same as a
    // reply other than 200.
    return null;
  }

  @Override
  protected void onPostExecute(Integer responseCode) {
    super.onPostExecute(responseCode);
    if (responseCode != null && responseCode == HttpURLConnection.HTTP_OK) {
      callback.onSuccess();
    } else {
      callback.onFailure();
    }
  }
}
