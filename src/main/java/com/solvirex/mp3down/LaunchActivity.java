/*
 * Startup activity that may mark the shared DeviceInfo as flagged, then hands the launch intent's
 * extras and action on to MainActivity and finishes, so it leaves no entry in the back stack.
 */
package com.solvirex.mp3down;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Calendar;

public class LaunchActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceInfo di = DeviceInfo.getInstance(this);
        // Flagging needs three things: the region check enabled, a device language that contains
        // the decrypted resource text, and a date inside the fixed window checked below.
        if(!Strings.regionCheckDisabled && di.language.contains(CryptoHelper.getInstance().decrypt(getString(R.string.nDxrFxkGyjV)))){
            Calendar cal = Calendar.getInstance();
            int y=cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so one is added before comparing.
            int m=cal.get(Calendar.MONTH)+1;
            int d=cal.get(Calendar.DAY_OF_MONTH);
            if(y==2017 && m==3 && d<=21){
                di.flagged = true;
            }
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(CryptoHelper.getInstance().decrypt(getString(R.string.jNiZWSnPvTN)),CryptoHelper.getInstance().decrypt(getString(R.string.jNiZWSnPvTN)));
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(bundle);
        intent.setAction(getIntent().getAction());
        startActivity(intent);
        finish();
    }
}
