/*
 * Exercises the wallpaper screen through its views: browsing the gallery, whose preview is decoded
 * off the UI thread, and setting the selected image as the system wallpaper. It also covers saving
 * the image to a folder under Downloads with a content resolver insert, asking for the storage
 * permission first, and sharing a PNG through a content URI. Expected values come from the app's
 * resources and stored settings. Each action is checked by its result, its counters in the prefs
 * and the message that consulted then shows.
 */
package com.belvalix.backgrounds.redwallpaper;

import static com.belvalix.backgrounds.redwallpaper.AppRun.launch;
import static com.belvalix.backgrounds.redwallpaper.AppRun.prefs;
import static com.belvalix.backgrounds.redwallpaper.AppRun.previewOtherThan;
import static com.belvalix.backgrounds.redwallpaper.AppRun.setting;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {
	@After
	public void clearRemote() {
		AppRun.remote().setValue(null);
	}

	private static byte[] bytesOf(InputStream in) throws Exception {
		// Closes the stream after reading it fully, for comparing a file with a resource.
		try (InputStream stream = in) {
			return stream.readAllBytes();
		}
	}

	private static int drawableId(WallpaperActivity activity, int position) {
		// Gallery position N is expected to show the drawable named by entry N of spotlight, with
		// the resource type taken from the "leaning" setting.
		String name = activity.getResources().getStringArray(R.array.spotlight)[position];
		return activity.getResources().getIdentifier(name, setting("leaning"),
				activity.getPackageName());
	}

	/** Starts consulted as the app asked and reads the message it shows. */
	private static String shownText(Intent intent) {
		// setup() runs consulted, which reads "deluxe" from the prefs. Its text view is the only
		// child of the content view.
		Activity shown = Robolectric.buildActivity(consulted.class, intent).setup().get();
		ViewGroup content = shown.findViewById(android.R.id.content);
		return ((TextView) content.getChildAt(0)).getText().toString();
	}

	@Test
	public void startReadsSettingsAndBrowsesTheGallery() throws Exception {
		WallpaperActivity activity = launch().get();
		// A first launch has already stored the settings and a step count of at least 1.
		assertFalse(setting("bears").isEmpty());
		assertTrue(AppRun.number("nederland") >= 1);

		Gallery gallery = activity.findViewById(R.id.boot);
		// The gallery holds one item per entry of argue.
		assertEquals(activity.getResources().getStringArray(R.array.argue).length,
				gallery.getCount());
		// Passing null accepts any bitmap, so this waits for the first decode.
		Bitmap first = previewOtherThan(activity, null);
		assertNotNull(first);

		gallery.setSelection(2);
		Bitmap third = previewOtherThan(activity, first);
		assertNotNull(third);
		// Different top-left pixels show the preview switched to another image, not just another
		// bitmap object.
		assertNotEquals(first.getPixel(0, 0), third.getPixel(0, 0));
	}

	@Test
	public void setMakesTheSelectedImageTheWallpaper() throws Exception {
		WallpaperActivity activity = launch().get();
		((Gallery) activity.findViewById(R.id.boot)).setSelection(1);
		activity.findViewById(R.id.teenager).performClick();

		// One pixel of the second drawable, decoded directly, must match the system wallpaper
		// after the set click.
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity))
				.getBitmap(WallpaperManager.FLAG_SYSTEM);
		Bitmap expected = BitmapFactory.decodeResource(activity.getResources(),
				drawableId(activity, 1));
		assertEquals(expected.getPixel(0, 0), wallpaper.getPixel(0, 0));
		// A set finishes with RESULT_OK and raises "argos" and "shields" once each.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(1, prefs().getLong("argos", 0));
		assertEquals(1, prefs().getLong("shields", 0));

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(consulted.class.getName(), next.getComponent().getClassName());
		// consulted then shows the "unwrap" message that the set stored under "deluxe".
		assertEquals(setting("unwrap"), shownText(next));
	}

	@Test
	public void saveCopiesEachSelectedImageToDownloads() throws Exception {
		// Granting up front lets save write at once, without a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		WallpaperActivity activity = launch().get();
		Gallery gallery = activity.findViewById(R.id.boot);
		File downloads = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS), setting("june"));
		String[] names = activity.getResources().getStringArray(R.array.spotlight);

		// Saving position 1 twice writes the same file name again, yet both counters rise on every
		// save and reach 3.
		for (int position : new int[] { 1, 3, 1 }) {
			gallery.setSelection(position);
			activity.findViewById(R.id.gangs).performClick();
			String fileName = setting("leak") + names[position] + setting("japan")
					+ setting("best");
			File saved = new File(downloads, fileName);
			// The saved bytes must equal the raw resource, so the image is copied, not re-encoded.
			assertArrayEquals(bytesOf(activity.getResources().openRawResource(
					drawableId(activity, position))), Files.readAllBytes(saved.toPath()));

			ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
			// The last insert belongs to this save. Its values hold the file's absolute path under
			// "leak" + "terms".
			ContentValues values = resolver.getInsertStatements()
					.get(resolver.getInsertStatements().size() - 1).getContentValues();
			assertEquals(saved.getAbsolutePath(), values.getAsString(setting("leak")
					+ setting("terms")));
			// The message is "algebra", the folder setting and the file name joined.
			assertEquals(setting("algebra") + setting("june") + fileName,
					shownText(shadowOf(activity).getNextStartedActivity()));
		}
		assertEquals(3, prefs().getLong("pressed", 0));
		assertEquals(3, prefs().getLong("classrooms", 0));
	}

	@Test
	public void saveWithoutPermissionAsksAndGoesOnWhenGranted() throws Exception {
		WallpaperActivity activity = launch().get();
		File downloads = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS), setting("june"));
		// Without the permission, the click only requests it: no folder is created and nothing is
		// counted.
		activity.findViewById(R.id.gangs).performClick();

		ShadowActivity.PermissionsRequest request = shadowOf(activity)
				.getLastRequestedPermission();
		assertTrue(java.util.Arrays.asList(request.requestedPermissions)
				.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
		assertFalse(downloads.exists());
		assertEquals(0, prefs().getLong("pressed", 0));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The save goes on from onRequestPermissionsResult once the permission is granted. One
		// file appears and "pressed" reaches 1.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
						PackageManager.PERMISSION_GRANTED });
		assertEquals(1, downloads.list().length);
		assertEquals(1, prefs().getLong("pressed", 0));
	}

	@Test
	public void shareSendsThePngThroughTheFileProvider() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		WallpaperActivity activity = launch().get();
		activity.findViewById(R.id.buzz).performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Share wraps an ACTION_SEND in a chooser titled with "pentax".
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(setting("pentax"), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The read grant flag lets the receiving app open the URI, whose authority is the app's
		// package name.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(activity.getPackageName(), uri.getAuthority());

		byte[] png = bytesOf(activity.getContentResolver().openInputStream(uri));
		// Bytes 1 to 3 of the PNG signature spell "PNG", and the bytes must also decode to a
		// bitmap.
		assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
		assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
	}
}
