package com.belvalix.backgrounds.redwallpaper;

import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start example of the README: launches the app under Robolectric and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		ActivityController<WallpaperActivity> controller = Robolectric
				.buildActivity(WallpaperActivity.class).create().start().resume().visible();
		WallpaperActivity activity = controller.get();
		// The preview is decoded off the UI thread; run the looper until it is shown.
		AppRun.previewOtherThan(activity, null);

		Gallery gallery = activity.findViewById(R.id.boot);
		ImageView preview = activity.findViewById(R.id.pascal);
		System.out.println("title: " + activity.getTitle());
		System.out.println("gallery items: " + gallery.getCount());
		System.out.println("selected item: " + gallery.getSelectedItemPosition());
		System.out.println("preview holds an image: " + (preview.getDrawable() != null));
		for (int id : new int[] { R.id.teenager, R.id.gangs, R.id.buzz }) {
			System.out.println("button: " + ((Button) activity.findViewById(id)).getText());
		}
		controller.pause().stop().destroy();
	}
}
