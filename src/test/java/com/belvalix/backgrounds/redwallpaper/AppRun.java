/*
 * Helpers the tests share to launch WallpaperActivity under Robolectric, run its main looper and
 * read the "cheltenham" preferences it writes. They also write and read the remote config node.
 * Expected values come from those prefs rather than constants, so tests follow whatever values the
 * app stores. The node's path is built from the stored "dialog" and "customise" settings, which a
 * launch writes first.
 */
package com.belvalix.backgrounds.redwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Launches the app as a user would and reads what it stores; shared by the tests. */
final class AppRun {
	private AppRun() {
	}

	static ActivityController<WallpaperActivity> launch() {
		ActivityController<WallpaperActivity> controller = Robolectric
				.buildActivity(WallpaperActivity.class).setup();
		// setup() runs the activity up to visible. Idling then runs the work the launch posted to
		// the main looper, such as ad loads and the remote config callback.
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("cheltenham", Context.MODE_PRIVATE);
	}

	static String setting(String key) {
		return prefs().getString(key, "");
	}

	static long number(String key) {
		return Long.parseLong(setting(key));
	}

	static AdConfig localConfig() {
		// Parses the stored "pulin" JSON into a new AdConfig on each call, so a test may change
		// the result without touching the prefs.
		return new Gson().fromJson(setting("pulin"), AdConfig.class);
	}

	/** A rule in the eight-part form that PlacementRule reads. */
	static String rule(long impressionCap, long clickCap, long startingAt, long frequency,
			long maxClicks, String network, String adUnit, long delay) {
		// Parts are joined as given, so no part may contain a comma; a comma would shift the parts
		// PlacementRule reads by position.
		return impressionCap + "," + clickCap + "," + startingAt + "," + frequency + ","
				+ maxClicks + "," + network + "," + adUnit + "," + delay;
	}

	static DatabaseReference remote() {
		return FirebaseDatabase.getInstance().getReference(
				setting("dialog") + setting("customise"));
	}

	static void seedRemote(long celebrates, AdConfig config) {
		ConfigNode node = new ConfigNode();
		node.celebrates = celebrates;
		node.maintainer = config;
		// The app reads this node, with its count and config, on its next launch.
		remote().setValue(node);
	}

	static ConfigNode readRemote() {
		// The one-element array lets the anonymous listener hand its result out.
		final ConfigNode[] result = new ConfigNode[1];
		remote().addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				result[0] = snapshot.getValue(ConfigNode.class);
			}

			@Override
			public void onCancelled(DatabaseError error) {
			}
		});
		// Idling gives the listener, run on the main looper, a chance to fire. The result stays
		// null for an empty node.
		idle();
		return result[0];
	}

	/** Runs the looper until the preview shows a bitmap other than the given one. */
	static Bitmap previewOtherThan(WallpaperActivity activity, Bitmap old) throws Exception {
		ImageView preview = activity.findViewById(R.id.pascal);
		// Up to 500 rounds of idle plus a 10 ms sleep, about 5 s, wait for the decode off the UI
		// thread. Returns null if no new bitmap appears.
		for (int i = 0; i < 500; i++) {
			idle();
			if (preview.getDrawable() instanceof BitmapDrawable) {
				Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
				// Compares identity, so a new bitmap object counts even if its pixels match.
				if (shown != old)
					return shown;
			}
			Thread.sleep(10);
		}
		return null;
	}
}
