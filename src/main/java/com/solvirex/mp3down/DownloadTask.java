/*
 * Runs one LinkResolver strategy in the background. The caller's button is disabled while it runs,
 * then enabled again, and a status line is written at each end. The button and statusText fields
 * have no null check, so they must be set before execute is called. Every status line starts with
 * the same decrypted prefix, followed by a working text, the platform OK text or a failure text.
 */
package com.solvirex.mp3down;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.TextView;

class DownloadTask extends AsyncTask<Integer, Void, Boolean> {
  private Context context;
  public Button button;
  TextView statusText;

  DownloadTask(Context context) {
    this.context = context;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    button.setEnabled(false);
    statusText.setText(CryptoHelper.getInstance().decrypt(context.getString(R.string.nBSvDlWkJNsmE)) + CryptoHelper.getInstance().decrypt(context.getString(R.string.iMSCTFPQyljbW)));
  }

  @Override
  protected Boolean doInBackground(Integer[] ints) {
    // Both the resolver's argument and the prefix of its sourceUrl are decrypted resource strings,
    // and sourceUrl ends with the resolver's videoId.
    LinkResolver target = new LinkResolver(CryptoHelper.getInstance().decrypt(context.getString(R.string.aStFSoypbpk)));
    target.sourceUrl = CryptoHelper.getInstance().decrypt(context.getString(R.string.DvSHPzmVd)) + target.videoId;
    // Only the first Integer argument is read, so execute must be given at least one or this line
    // throws.
    boolean success = target.attemptStrategy(ints[0]);
    return success;
  }

  @Override
  protected void onPostExecute(Boolean success) {
    super.onPostExecute(success);
    button.setEnabled(true);
    if (success) {
      statusText.setText(CryptoHelper.getInstance().decrypt(context.getString(R.string.nBSvDlWkJNsmE)) + context.getString(android.R.string.ok));
    } else {
      statusText.setText(CryptoHelper.getInstance().decrypt(context.getString(R.string.nBSvDlWkJNsmE)) + CryptoHelper.getInstance().decrypt(context.getString(R.string.chlpSvQbSn)));
    }
  }
}
