package com.solvirex.mp3down;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

class ReorderDialog extends AlertDialog {

    ReorderDialog(final Context context) {

        super(context);

        Builder builder = new Builder(context);
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.qmuybgzvr, null);
        LinearLayout parentLayout = dialogView.findViewById(R.id.gtoqsPFabwPTWhQ);

        TextView headerText = new TextView(context);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(10, 10, 10, 10);

        headerText.setLayoutParams(rowParams);
        headerText.setText(CryptoHelper.getInstance().decrypt(context.getString(R.string.vSXZhqEbT)));

        final DragListView dragListView = new DragListView(context, null);
        dragListView.setDropListener(new DragListView.DropListener() {
            @Override
            public void onDrop(int from, int to) {
                int direction = (from < to ? 1 : -1);
                int sourceValue = Strings.stepIndices[from];
                for (int i=from; i!=to; i+=direction) {
                    Strings.stepIndices[i] = Strings.stepIndices[i+direction];
                }
                Strings.stepIndices[to] = sourceValue;
                if (Strings.stepIndices[Strings.stepIndices.length-1] != 0) {
                    for (int i=0; i<Strings.stepIndices.length; i++) {
                        if (Strings.stepIndices[i] == 0) {
                            for (int j=i; j<Strings.stepIndices.length; j++) {
                                if (j < Strings.stepIndices.length - 1) {
                                    Strings.stepIndices[j] = Strings.stepIndices[j + 1];
                                } else {
                                    Strings.stepIndices[j] = 0;
                                }
                            }
                        }
                    }
                    Toast.makeText(context, CryptoHelper.getInstance().decrypt(context.getString(R.string.IsbrFdbePc)), Toast.LENGTH_SHORT).show();
                }
                String orderStr = Arrays.toString(Strings.stepIndices);
                orderStr = orderStr.substring(1, orderStr.length()-1);
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                settings.edit().putString(CryptoHelper.getInstance().decrypt(context.getString(R.string.elWFDieFajdydJZ)), orderStr).apply();
                ((BaseAdapter) dragListView.getAdapter()).notifyDataSetChanged();
            }
        });

        dragListView.setAdapter(new OrderAdapter(context, (Activity) context));
        dragListView.setLayoutParams(rowParams);

        final Button button = new Button(context);
        button.setLayoutParams(rowParams);
        button.setText(CryptoHelper.getInstance().decrypt(context.getString(R.string.qngtNdWeytLlWRo)));
        if (Build.VERSION.SDK_INT >= 14) {
            button.setAllCaps(false);
        }

        parentLayout.addView(headerText);
        parentLayout.addView(dragListView);
        parentLayout.addView(button);

        builder.setView(dialogView);
        builder.setPositiveButton(android.R.string.ok, null);
        final AlertDialog dialog = builder.create();
        dialog.show();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VersionCheckTask.VersionCallback callback = new VersionCheckTask.VersionCallback() {

                    @Override
                    public void onStart() {
                        button.setText(CryptoHelper.getInstance().decrypt(context.getString(R.string.nfCpEVDv)));
                        button.setEnabled(false);
                    }

                    @Override
                    public void onFinished(boolean upgradeAvailable) {

                        button.setEnabled(true);

                        if (upgradeAvailable) {

                            button.setText(CryptoHelper.getInstance().decrypt(context.getString(R.string.wTRqnjRKpE)));
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(CryptoHelper.getInstance().decrypt(context.getString(R.string.EXvmVseece))));
                                    context.startActivity(browserIntent);
                                    dialog.dismiss();
                                }
                            });

                        } else {
                            button.setText(CryptoHelper.getInstance().decrypt(context.getString(R.string.CKDqUaBmZbGPw)));
                        }

                    }

                };
                new VersionCheckTask(context, callback)
                        .execute();

            }
        });

    }

}
