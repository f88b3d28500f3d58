/*
 * Opens as an error-style dialog showing the message passed in by a download error notification,
 * and finishes when the dialog is dismissed.
 */
package com.solvirex.mp3down;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class ErrorDialogActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SweetAlertDialog pDialog = new SweetAlertDialog(this);
        pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
        // The extra's key is the same decrypted string that showError uses, and it also serves as
        // the dialog title.
        pDialog.setContentText(getIntent().getStringExtra(CryptoHelper.getInstance().decrypt(getString(R.string.error_title))));
        pDialog.setTitleText(CryptoHelper.getInstance().decrypt(getString(R.string.error_title)));
        pDialog.setConfirmText(CryptoHelper.getInstance().decrypt(getString(R.string.confirm_text)));
        pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Finishing on dismiss leaves no empty activity behind.
                finish();
            }
        });
        pDialog.show();
    }
}
