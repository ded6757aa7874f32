package com.belvalix.backgrounds.redwallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * The wait before a delayed interstitial: shows the "similarity" text for "specials" milliseconds,
 * then returns RESULT_OK. Leaving earlier returns RESULT_CANCELED.
 */
public class bearings extends Activity {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable done = new Runnable() {
		@Override
		public void run() {
			if (isFinishing())
				return;
			setResult(RESULT_OK);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("similarity"));
		setContentView(text);
		handler.postDelayed(done, getIntent().getLongExtra("specials", 0));
	}
}
