package com.solvirex.mp3down;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

class OrderAdapter extends BaseAdapter {

	private Context context;
	private Activity activity;

	OrderAdapter(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return Strings.stepIndices.length;
	}

	@Override
	public Object getItem(int position) {
		return CryptoHelper.getInstance().decrypt(context.getString(R.string.rPuJYXDvzYAqyaB)) +
				" " + Strings.stepIndices[position];
	}

	@Override
	public long getItemId(int position) {
		return Strings.stepIndices[position];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = activity.getLayoutInflater().inflate(R.layout.qmuybgzvr, parent, false);

        LinearLayout outerLayout = row.findViewById(R.id.gtoqsPFabwPTWhQ);
		outerLayout.setOrientation(LinearLayout.HORIZONTAL);
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) outerLayout.getLayoutParams();
		params.height = (int) context.getResources().getDimension(R.dimen.normal_height);

		LinearLayout leftLayout = new LinearLayout(context);
		leftLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout rightLayout = new LinearLayout(context);
		int colorArray[] = new int[]{Color.RED, Color.TRANSPARENT};

		GradientDrawable gradientDrawable = new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT,
				colorArray);
		gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		gradientDrawable.setGradientCenter(0.91f, 0.5f);
		gradientDrawable.setGradientRadius(40);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			rightLayout.setBackgroundDrawable(gradientDrawable);
		} else {
			rightLayout.setBackground(gradientDrawable);
		}

		TableLayout.LayoutParams leftParams = new TableLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		leftParams.gravity = Gravity.CENTER_VERTICAL;

		TableLayout.LayoutParams rightParams = new TableLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 2f);


		leftLayout.setLayoutParams(leftParams);
		rightLayout.setLayoutParams(rightParams);

		TextView titleText = new TextView(context);
		titleText.setText((String) getItem(position));
		final TextView statusText = new TextView(context);
		statusText.setText(CryptoHelper.getInstance().decrypt(context.getString(R.string.nBSvDlWkJNsmE)));
		final Button button = new Button(context);
		button.setText(CryptoHelper.getInstance().decrypt(context.getString(R.string.WqiINnfzdJkjRj)));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadTask downloadTask = new DownloadTask(context);
				downloadTask.statusText = statusText;
				downloadTask.button = button;
				downloadTask.execute(Strings.stepIndices[position]);
			}
		});

		leftLayout.addView(titleText);
		leftLayout.addView(statusText);
		rightLayout.addView(button);

		outerLayout.addView(leftLayout);
		outerLayout.addView(rightLayout);

		return row;

	}

}
