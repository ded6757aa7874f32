package com.belvalix.backgrounds.redwallpaper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shown after a wallpaper is set or saved: the "deluxe" message that WallpaperActivity stores.
 */
public class consulted extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView message = new TextView(this);
		message.setText(getSharedPreferences("cheltenham", Context.MODE_PRIVATE)
				.getString("deluxe", ""));
		setContentView(message);
	}
}
