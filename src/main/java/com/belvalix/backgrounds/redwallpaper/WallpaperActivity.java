/*
 * Runs a wallpaper gallery screen and gates ad placements on settings held in one
 * SharedPreferences store. onCreate first fills that store from an encoded raw resource, then
 * reads its strings and numbers into fields and builds the gallery. It then compares a local step
 * count with one in Firebase, refreshing the stored JSON config when they differ, before
 * applyConfigRules checks the config against impression, click and flag limits. Gallery selection
 * decodes full images on a BitmapLoadTask. The buttons set, save or share the selected image, and
 * ad checks repeat as thumbnails are drawn and the screen resumes.
 */
package com.belvalix.backgrounds.redwallpaper;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class WallpaperActivity extends Activity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener {
	/**
	 * Resource ids of full-size images, resolved from R.array.spotlight; positions from the
	 * gallery index this list.
	 */
	private ArrayList<Integer> rawIds;
	/**
	 * Resource ids of thumbnails from R.array.argue; ImageAdapter takes its item count from this
	 * list's size.
	 */
	private ArrayList<Integer> thumbnailIds;

	private ImageView previewView;
	private Gallery gallery;
	/**
	 * The decode currently running, if any; onItemSelected cancels it before starting another and
	 * onDestroy cancels it when unfinished.
	 */
	private BitmapLoadTask loaderTask;
	/**
	 * Bitmap shown in the preview, kept so the next successful decode can recycle it.
	 */
	private Bitmap currentBitmap;

	String imageExtension;
	String nameSeparator;
	String pngExtension;
	String silkyValue;
	String resourceType;
	String selectedName;
	String baseName;
	String cacheDirName;
	String separator;

	/**
	 * Parsed in onCreate from the "akmal" setting.
	 */
	long secondLimit;

	FirebaseDatabase database;
	DatabaseReference childRef;

	ConfigNode localCache, remoteConfig;
	AdConfig localConfig, pendingConfig, currentConfig;

	/**
	 * Roll from 1 to maxRoll made once per onCreate; applyConfigRules clears the "relatives" flag
	 * when it exceeds the config's linn value.
	 */
	long randomSlot;
	/**
	 * Number of times getView has triggered checkSecondaryAd; zero selects the first trigger
	 * limit, anything else the repeat limit.
	 */
	long scrollCount;

	/**
	 * Set once either Firebase callback in onCreate has run.
	 */
	boolean dataLoaded;

	String defaultValue;
	String merrillValue;
	String humboldtTarget;
	String flawKey1;
	String flawKey2;
	String humboldtValue;
	String humboldtAlt;
	String primaryKey;
	String secondaryKey;
	String sheilaValue;
	String flawKey3;

	String flawKey4;
	String emphasizeValue;
	String flawKey5;
	String flawKey6;
	String devotionValue;
	String defaultResonance;
	String columnPrefix;
	String restoreKey;
	String chooserTitle;

	String remotePath;

	String emptyString;
	String jacobsValue;
	String debugResonance;
	String mimeTypeColumn;
	String dateAddedColumn;
	String dataColumn;

	/**
	 * Thumbnail views drawn since the last secondary ad check; reset to 0 each time a check fires.
	 */
	int viewCounter = 0;

	/**
	 * Counts onResume calls in this instance so the resume that follows onCreate can be told apart
	 * from later returns.
	 */
	long resumeCount;

	/**
	 * Step count written with default configs; a missing remote count is treated as equal to this
	 * value.
	 */
	long threshold;
	/**
	 * Step counts from Firebase and from the "holdem" preference; applyConfigRules runs directly
	 * when they agree.
	 */
	Long remoteSteps, localSteps;

	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	private static final int ACTION_SAVE = 1;
	private static final int ACTION_SHARE = 2;

	/**
	 * Remembers which button asked for storage permission so onRequestPermissionsResult can carry
	 * out that action.
	 */
	int pendingAction;
	boolean selectionLocked;

	int permissionRequestCode;

	/**
	 * Upper bound for the random rolls in onCreate; nextInt throws unless it is positive. It is
	 * also passed as the PNG quality in shareImage.
	 */
	int maxRoll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		resumeCount = 0;
		scrollCount = 0;

		// Every setting used below lives in the "cheltenham" store, so loadPreferencesFromRaw has
		// to fill it before any of the reads that follow.
		prefs = getSharedPreferences("cheltenham", Context.MODE_PRIVATE);
		editor = prefs.edit();
		this.loadPreferencesFromRaw();

		emptyString = "";

		defaultValue = prefs.getString("nevis", emptyString);
		merrillValue = prefs.getString("merrill", emptyString);
		humboldtTarget = prefs.getString("tour", emptyString);
		flawKey1 = prefs.getString("polling", emptyString);
		flawKey2 = prefs.getString("heritage", emptyString);
		humboldtValue = prefs.getString("plato", emptyString);
		primaryKey = prefs.getString("bears", emptyString);
		secondaryKey = prefs.getString("finding", emptyString);
		sheilaValue = prefs.getString("sheila", emptyString);
		flawKey3 = prefs.getString("denon", emptyString);
		flawKey4 = prefs.getString("tune", emptyString);
		emphasizeValue = prefs.getString("emphasize", emptyString);
		flawKey5 = prefs.getString("adway", emptyString);
		flawKey6 = prefs.getString("objects", emptyString);
		remotePath = prefs.getString("dialog", emptyString);
		devotionValue = prefs.getString("devotion", emptyString);
		humboldtAlt = prefs.getString("effected", emptyString);

		debugResonance = prefs.getString("nato", emptyString);
		defaultResonance = prefs.getString("extension", emptyString);

		silkyValue = prefs.getString("silky", emptyString);

		baseName = prefs.getString("bulldog", emptyString);

		cacheDirName = prefs.getString("harshad", emptyString);

		nameSeparator = prefs.getString("japan", emptyString);
		columnPrefix = prefs.getString("leak", emptyString);
		restoreKey = prefs.getString("restoring", emptyString);
		separator = prefs.getString("teerthankar", emptyString);
		pngExtension = prefs.getString("transexual", emptyString);
		imageExtension = prefs.getString("best", emptyString);
		dataColumn = prefs.getString("terms", emptyString);

		dateAddedColumn = prefs.getString("pmid", emptyString);
		mimeTypeColumn = prefs.getString("omswaroop", emptyString);

		jacobsValue = prefs.getString("jacobs", emptyString);

		resourceType = prefs.getString("leaning", emptyString);

		chooserTitle = prefs.getString("pentax", emptyString);

		// With no stored "nederland" or "akmal" value the default string is parsed instead, and
		// Long.parseLong throws NumberFormatException if that string is not a number.
		threshold = Long.parseLong(prefs.getString("nederland", defaultValue));

		secondLimit = Long.parseLong(prefs.getString("akmal", defaultValue));

		// maxRoll is parsed from the same key as threshold, so both hold the same number.
		maxRoll = Integer.parseInt(prefs.getString("nederland", defaultValue));

		try {
			this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		viewCounter = 0;

		AdHelper.init(this);

		// nextInt(maxRoll) returns 0 to maxRoll-1, so adding 1 gives 1 to maxRoll; with maxRoll
		// 100 the slot falls between 1 and 100.
		randomSlot = new Random().nextInt(maxRoll) + 1;

		editor = prefs.edit();
		// Each launch adds one to the "fibre" count and resets the "argos", "pressed" and
		// "brothers" counters to 0.
		editor.putString("humboldt", humboldtValue);
		editor.putLong("fibre", prefs.getLong("fibre", 0) + 1);
		editor.putLong("argos", 0);
		editor.putLong("pressed", 0);
		editor.putLong("brothers", 0);

		// Stores a fresh roll from 1 to maxRoll under "flaws" joined with each placement key, so
		// these values change on every launch.
		editor.putLong("flaws" + flawKey1, new Random().nextInt(maxRoll) + 1);
		editor.putLong("flaws" + flawKey2, new Random().nextInt(maxRoll) + 1);
		editor.putLong("flaws" + primaryKey, new Random().nextInt(maxRoll) + 1);
		editor.putLong("flaws" + secondaryKey, new Random().nextInt(maxRoll) + 1);
		editor.putLong("flaws" + flawKey3, new Random().nextInt(maxRoll) + 1);
		editor.putLong("flaws" + flawKey4, new Random().nextInt(maxRoll) + 1);
		editor.putLong("flaws" + flawKey5, new Random().nextInt(maxRoll) + 1);
		editor.putLong("flaws" + flawKey6, new Random().nextInt(maxRoll) + 1);

		// Ads start enabled and the debug toasts disabled; applyConfigRules may change either flag
		// later.
		editor.putBoolean("relatives", true);
		editor.putBoolean("leonard", false);
		editor.putString("similarity", prefs.getString("direct", emptyString));
		editor.apply();

		prefs = getSharedPreferences("cheltenham", Context.MODE_PRIVATE);

		// Views must exist before any ad rule runs, because the gallery adapter also reads the
		// stored config.
		setupViews();

		Gson gson = new Gson();
		String json = prefs.getString("pulin", emptyString);
		localCache = new ConfigNode();
		localSteps = 0L;
		// An empty "pulin" value means no config has been stored yet, so localSteps stays 0 and
		// the defaults are written below.
		if (!json.equals(emptyString)) {
			localCache.maintainer = gson.fromJson(json, AdConfig.class);
			localSteps = prefs.getLong("holdem", 0);
			localCache.celebrates = localSteps;
		}

		// On first run the default config is saved and its step count becomes threshold, so the
		// checks below treat it as current.
		if (localSteps == 0) {
			this.saveLocalConfig();
			localSteps = threshold;
		}

		boolean isOnline = isOnline();
		if (isOnline) {
			try {
				if (this.isPlayServicesAvailable(this)) {

					remoteSteps = null;
					database = FirebaseDatabase.getInstance();
					DatabaseReference myRef = database.getReference(remotePath
							+ prefs.getString("customise", emptyString));
					childRef = myRef.child("celebrates");
					dataLoaded = false;

					// Reads only the remote "celebrates" count first; the full config is fetched
					// only when that count does not match the local one.
					database.getReference(remotePath
							+ prefs.getString("customise", emptyString))
							.child("celebrates").addListenerForSingleValueEvent(
									new ValueEventListener() {

										@Override
										public void onDataChange(
												DataSnapshot dataSnapshot) {
											dataLoaded = true;
											remoteSteps = dataSnapshot
													.getValue(Long.class);
											// A node without a count is given the default config,
											// and the count is taken to equal threshold.
											if (remoteSteps == null) {
												pushRemoteConfig();
												remoteSteps = threshold;
											}

											// Equal counts mean the stored config is current. A
											// remote value of 999 also keeps the local config once
											// localSteps has reached threshold, and any other
											// mismatch downloads the remote config.
											if (remoteSteps.equals(localSteps)) {
												applyConfigRules();
											} else if (remoteSteps == 999 && localSteps >= threshold) {
												applyConfigRules();
											} else {
												fetchRemoteConfig();
											}

										}

										@Override
										public void onCancelled(
												DatabaseError error) {
											dataLoaded = true;
											SharedPreferences prefs = getSharedPreferences(
													"cheltenham",
													Context.MODE_PRIVATE);
											// Error toasts appear only while the "leonard" flag is
											// set, which applyConfigRules does when the config's
											// resonance matches debugResonance.
											if (prefs.getBoolean("leonard",
													false) == true) {
												Toast.makeText(
														WallpaperActivity.this,
														error.getMessage(),
														Toast.LENGTH_LONG)
														.show();
											}
											// On failure the stored config is still applied, but
											// only once its step count has reached threshold.
											if (localSteps >= threshold)
												applyConfigRules();
										}
									});

				} else {
					// Without Google Play services Firebase is skipped, and the stored config is
					// used under the same threshold rule.
					SharedPreferences prefs = getSharedPreferences(
							"cheltenham", Context.MODE_PRIVATE);
					if (prefs.getBoolean("leonard", false) == true) {
						Toast.makeText(WallpaperActivity.this, "dramas",
								Toast.LENGTH_LONG).show();
					}
					if (localSteps >= threshold)
						applyConfigRules();

				}
			} catch (Exception exception) {

				SharedPreferences prefs = getSharedPreferences("cheltenham",
						Context.MODE_PRIVATE);

				if (prefs.getBoolean("leonard", false) == true) {
					Toast.makeText(WallpaperActivity.this,
							exception.getMessage(), Toast.LENGTH_LONG).show();
				}
				if (localSteps >= threshold)
					applyConfigRules();
			}
		} else {
			// is offline
			if (localSteps >= threshold)
				applyConfigRules();
		}
	}

	private void requestStoragePermissions() {
		// The request code comes from permissionRequestCode, which is never assigned, so it holds
		// the int default of 0; onRequestPermissionsResult does not check it.
		ActivityCompat
				.requestPermissions(this, new String[] {
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE },
						permissionRequestCode);

	}

	/**
	 * Writes a ConfigNode with the default AdConfig and a step count of threshold to the Firebase
	 * node; each numeric setting read here must parse as a long or this throws.
	 */
	private void pushRemoteConfig() {
		pendingConfig = new AdConfig();
		pendingConfig.linn = Long.parseLong(prefs.getString("harrison",
				emptyString));
		pendingConfig.period = 0;
		pendingConfig.decides = Long.parseLong(prefs.getString("deependu",
				emptyString));
		pendingConfig.kittens = Long.parseLong(prefs.getString("rarely",
				emptyString));
		pendingConfig.judiciary = Long.parseLong(prefs.getString("abundance",
				emptyString));
		pendingConfig.savesave = prefs.getString("sukhdev", emptyString);
		pendingConfig.steele = prefs.getString("encarta", emptyString);
		pendingConfig.thread = prefs.getString("spike", emptyString);
		// The eight jayesh slots start empty; PlacementRule is built from them later.
		pendingConfig.resonance = defaultResonance;

		pendingConfig.jayesh11 = emptyString;
		pendingConfig.jayesh12 = emptyString;

		pendingConfig.jayesh21 = emptyString;
		pendingConfig.jayesh22 = emptyString;

		pendingConfig.jayesh31 = emptyString;
		pendingConfig.jayesh32 = emptyString;

		pendingConfig.jayesh41 = emptyString;
		pendingConfig.jayesh42 = emptyString;

		ConfigNode config = new ConfigNode();
		config.celebrates = threshold;
		config.maintainer = pendingConfig;

		DatabaseReference myRef = database.getReference(remotePath
				+ prefs.getString("customise", emptyString));

		// setValue replaces the whole node, including any existing "celebrates" child.
		myRef.setValue(config);
	}

	/**
	 * Builds the same default AdConfig as pushRemoteConfig but stores it locally as Gson JSON
	 * under "pulin", with threshold as the "holdem" step count.
	 */
	private void saveLocalConfig() {
		pendingConfig = new AdConfig();
		pendingConfig.linn = Long.parseLong(prefs.getString("harrison",
				emptyString));
		pendingConfig.period = 0;
		pendingConfig.decides = Long.parseLong(prefs.getString("deependu",
				emptyString));
		pendingConfig.kittens = Long.parseLong(prefs.getString("rarely",
				emptyString));
		pendingConfig.judiciary = Long.parseLong(prefs.getString("abundance",
				emptyString));
		pendingConfig.savesave = prefs.getString("sukhdev", emptyString);
		pendingConfig.steele = prefs.getString("encarta", emptyString);
		pendingConfig.thread = prefs.getString("spike", emptyString);
		pendingConfig.resonance = defaultResonance;

		pendingConfig.jayesh11 = emptyString;
		pendingConfig.jayesh12 = emptyString;

		pendingConfig.jayesh21 = emptyString;
		pendingConfig.jayesh22 = emptyString;

		pendingConfig.jayesh31 = emptyString;
		pendingConfig.jayesh32 = emptyString;

		pendingConfig.jayesh41 = emptyString;
		pendingConfig.jayesh42 = emptyString;

		Gson gson = new Gson();
		String json = gson.toJson(pendingConfig);

		editor.putLong("holdem", threshold);
		editor.putString("pulin", json);
		editor.apply();
		prefs = getSharedPreferences("cheltenham", Context.MODE_PRIVATE);
	}

	/**
	 * Downloads the whole config node and mirrors it locally: the maintainer object as JSON in
	 * "pulin" and the remote step count in "holdem". Rules are applied only when the node parses.
	 */
	private void fetchRemoteConfig() {

		database.getReference(remotePath
				+ prefs.getString("customise", emptyString))
				.addListenerForSingleValueEvent(new ValueEventListener() {

					@Override
					public void onDataChange(DataSnapshot dataSnapshot) {
						remoteConfig = null;
						// getValue returns null when the node is absent, and then nothing is
						// stored or applied.
						remoteConfig = dataSnapshot
								.getValue(ConfigNode.class);
						if (remoteConfig != null) {
							editor = prefs.edit();
							Gson gson = new Gson();
							String json = gson
									.toJson(remoteConfig.maintainer);

							editor.putString("pulin", json);
							editor.putLong("holdem", remoteConfig.celebrates);
							editor.apply();
							prefs = getSharedPreferences("cheltenham",
									Context.MODE_PRIVATE);
							applyConfigRules();
						}

					}

					@Override
					public void onCancelled(DatabaseError error) {
						Toast.makeText(WallpaperActivity.this, "merger",
								Toast.LENGTH_LONG).show();
					}
				});

	}

	/**
	 * Loads the stored config and decides whether ads run this session. The primary placement is
	 * loaded only when its impressions and clicks are under the caps in jayesh21, "soprano" is
	 * below 1, "relatives" is true and shouldShowAd agrees. The secondary placement uses jayesh22
	 * and is preloaded under the same gates, without shouldShowAd.
	 */
	private void applyConfigRules() {
		Gson gson = new Gson();
		String json = prefs.getString("pulin", emptyString);

		currentConfig = gson.fromJson(json,
				AdConfig.class);

		// For example, with linn 30 and randomSlot 45 the "relatives" flag becomes false, which
		// blocks every ad load that checks it.
		if (randomSlot > currentConfig.linn) {
			editor.putBoolean("relatives", false);
			editor.apply();
			prefs = getSharedPreferences("cheltenham", Context.MODE_PRIVATE);
		}

		// A resonance equal to debugResonance switches on error toasts and skips all ad loading in
		// this call.
		if (currentConfig.resonance.equals(debugResonance)) {
			editor.putBoolean("leonard", true);
			editor.apply();
			prefs = getSharedPreferences("cheltenham", Context.MODE_PRIVATE);
		} else {
			// jayesh21 and jayesh22 may be missing from stored or remote JSON. They are replaced
			// with an empty string so the PlacementRule constructor always gets a non-null value.
			if (currentConfig.jayesh21 == null)
				currentConfig.jayesh21 = emptyString;
			PlacementRule config = new PlacementRule(
					currentConfig.jayesh21);
			if (AdHelper.getImpressions(this, primaryKey) < config.impressionCap) {
				if (AdHelper.getClicks(this, primaryKey) < config.clickCap) {
					if (prefs.getLong("soprano", 0) < 1) {
						if (prefs.getBoolean("relatives", false)) {
							if (AdHelper.shouldShowAd(this, primaryKey,
									config.startingAt, config.frequency,
									config.maxClicks)) {
								AdHelper.setAdNetwork(config.network);
								AdHelper.loadAd(config.adUnit, this, config.delay,
										primaryKey);
							}
						}
					}
				}
			}

			// The secondary placement is only preloaded here with loadAdWithLog; checkSecondaryAd
			// and onResume decide when it is shown or reloaded.
			if (currentConfig.jayesh22 == null)
				currentConfig.jayesh22 = emptyString;
			config = new PlacementRule(
					currentConfig.jayesh22);
			if (AdHelper.getImpressions(this, secondaryKey) < config.impressionCap) {
				if (AdHelper.getClicks(this, secondaryKey) < config.clickCap) {
					if (prefs.getLong("soprano", 0) < 1) {
						if (prefs.getBoolean("relatives", false)) {
							AdHelper.setAdNetwork(config.network);
							AdHelper.loadAdWithLog(config.adUnit, this,
									secondaryKey);
						}
					}
				}
			}
		}

	}

	/**
	 * Only write access is checked; onClick uses it to choose between acting now and asking for
	 * permission.
	 */
	public boolean hasStoragePermission() {
		return ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Static setters that BitmapLoadTask calls to update the activity's bitmap and loader fields.
	 */
	static void setCurrentBitmap(WallpaperActivity activity, Bitmap bitmap) {
		activity.currentBitmap = bitmap;
	}

	static void setLoader(WallpaperActivity activity, BitmapLoadTask loaderTask) {
		activity.loaderTask = loaderTask;
	}

	/**
	 * Sets the full-size raw image at the gallery position as the system wallpaper. On success it
	 * reports RESULT_OK and calls recordWallpaperSet; an IOException is only logged.
	 */
	private void applyWallpaper(int position) {
		try {
			InputStream wallpaper = getResources().openRawResource(rawIds.get(position));
			setWallpaper(wallpaper);
			wallpaper.close();
			setResult(RESULT_OK);

			recordWallpaperSet();
		} catch (IOException e) {
			Log.e("shamindra", e.getMessage());
		}
	}

	/**
	 * Shows the preloaded secondary ad when the jayesh22 caps, the "soprano" and "relatives"
	 * flags, shouldShowAd and isAdReady all allow it. ImageAdapter.getView calls it as thumbnails
	 * scroll past.
	 */
	private void checkSecondaryAd() {
		Gson gson = new Gson();
		String json = prefs.getString("pulin", emptyString);
		currentConfig = gson.fromJson(json,
				AdConfig.class);

		if (currentConfig.jayesh22 == null)
			currentConfig.jayesh22 = emptyString;
		PlacementRule config = new PlacementRule(
				currentConfig.jayesh22);
		if (AdHelper.getImpressions(this, secondaryKey) < config.impressionCap) {
			if (AdHelper.getClicks(this, secondaryKey) < config.clickCap) {
				if (prefs.getLong("soprano", 0) < 1) {
					if (prefs.getBoolean("relatives", false)) {
						if (AdHelper.shouldShowAd(this, secondaryKey,
								config.startingAt, config.frequency,
								config.maxClicks)) {
							if (AdHelper.isAdReady(this)) {
								AdHelper.launchAd(this, config.delay, secondaryKey);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Looks up each name in the two string arrays as a resource of type resourceType. Names that
	 * do not resolve return 0 and are skipped, so each list can end up shorter than its array.
	 */
	private void collectIds(final Resources resources,
			final String packageName, final int full, final int thumbnail) {
		String[] strIds = resources.getStringArray(full);
		for (String strId : strIds) {
			int id = resources.getIdentifier(strId, resourceType,
					packageName);
			if (id != 0)
				rawIds.add(id);
		}
		strIds = resources.getStringArray(thumbnail);
		for (String strId : strIds) {
			int id = resources.getIdentifier(strId, resourceType,
					packageName);
			if (id != 0)
				thumbnailIds.add(id);
		}
	}

	/**
	 * Both lists are rebuilt empty before collectIds fills them; 24 is only the starting capacity.
	 */
	private void loadIds() {
		thumbnailIds = new ArrayList<>(24);
		rawIds = new ArrayList<>(24);
		collectIds(getResources(), getApplication().getPackageName(),
				R.array.spotlight, R.array.argue);
	}

	/**
	 * After a wallpaper is set, copies "unwrap" into "deluxe", adds one to the "argos" and
	 * "shields" counters, then opens the consulted activity.
	 */
	public void recordWallpaperSet() {
		editor = prefs.edit();
		editor.putString("deluxe", prefs.getString("unwrap", emptyString));
		editor.putLong("argos", prefs.getLong("argos", 0) + 1);
		editor.putLong("shields", prefs.getLong("shields", 0) + 1);
		editor.apply();
		prefs = getSharedPreferences("cheltenham", Context.MODE_PRIVATE);

		Intent intent = new Intent(this, consulted.class);
		startActivity(intent);
	}

	/**
	 * Stores in "deluxe" a path made of "algebra" followed by the same pieces saveImageToDownloads
	 * used for the file name, so selectedName must already be set by that save. It also adds one
	 * to the "pressed" and "classrooms" counters.
	 */
	public void recordSaveAndOpen() {
		editor = prefs.edit();
		editor.putString(
				"deluxe",
				prefs.getString("algebra", emptyString)
						+ prefs.getString("june", emptyString) + columnPrefix
						+ selectedName + nameSeparator + imageExtension);
		editor.putLong("pressed", prefs.getLong("pressed", 0) + 1);
		editor.putLong("classrooms", prefs.getLong("classrooms", 0) + 1);
		editor.apply();
		prefs = getSharedPreferences("cheltenham", Context.MODE_PRIVATE);
		Intent intent = new Intent(this, consulted.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.teenager:
			applyWallpaper(gallery.getSelectedItemPosition());
			break;
		case R.id.gangs:
			// From Android 6.0 storage access is granted at run time, so without it the action is
			// recorded in pendingAction and finished in onRequestPermissionsResult; older versions
			// grant it at install.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (this.hasStoragePermission()) {
					if (saveImageToDownloads(gallery.getSelectedItemPosition()))
						recordSaveAndOpen();
				} else {
					pendingAction = ACTION_SAVE;
					this.requestStoragePermissions();
				}
			} else {
				if (saveImageToDownloads(gallery.getSelectedItemPosition()))
					recordSaveAndOpen();
			}
			break;
		case R.id.buzz:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (this.hasStoragePermission()) {
					shareImage(gallery.getSelectedItemPosition());
				} else {
					pendingAction = ACTION_SHARE;
					this.requestStoragePermissions();
				}

			} else {
				shareImage(gallery.getSelectedItemPosition());
			}
			break;
		}
	}

	/**
	 * Decodes the selected full image, writes it as a PNG into a subfolder of the cache directory,
	 * and offers it to other apps through a chooser. Read access is granted to the receiver
	 * through the FileProvider URI.
	 */
	private void shareImage(int position) {

		InputStream rawStream = getResources().openRawResource(rawIds.get(position));
		Bitmap bitmap = BitmapFactory.decodeStream(rawStream);

		try {
			rawStream.close();
			File file = new File(this.getCacheDir(), cacheDirName);
			file.mkdirs();
			FileOutputStream out = new FileOutputStream(file + separator
					+ baseName + nameSeparator + pngExtension);
			// PNG is lossless, so Bitmap.compress ignores the quality argument here.
			bitmap.compress(Bitmap.CompressFormat.PNG, maxRoll, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// If writing fails, nothing is shared.
			return;
		}

		File file = new File(this.getCacheDir(), cacheDirName);
		// The URI must point to the same file written above; both paths are built from
		// cacheDirName, baseName, nameSeparator and pngExtension.
		Uri uri = FileProvider.getUriForFile(this,
				"com.belvalix.backgrounds.redwallpaper", new File(file, baseName
						+ nameSeparator + pngExtension));
		if (uri != null) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(uri, getContentResolver().getType(uri));
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(intent, chooserTitle));
		}
	}

	@Override
	protected void onDestroy() {
		// Ads are released first. An unfinished decode is then cancelled so it does not touch the
		// preview after the activity has gone.
		AdHelper.destroyAds(this);
		super.onDestroy();

		if (loaderTask != null
				&& loaderTask.getStatus() != AsyncTask.Status.FINISHED) {
			loaderTask.cancel(true);
			loaderTask = null;
		}
	}

	@Override
	public void onItemSelected(AdapterView parent, View v, int position,
			long id) {
		// Asks BitmapFactory to stop the earlier decode so that only the newest selection reaches
		// the preview.
		if (loaderTask != null
				&& loaderTask.getStatus() != AsyncTask.Status.FINISHED) {
			loaderTask.cancelDecode();
		}
		if (!selectionLocked) {
			loaderTask = (BitmapLoadTask) new BitmapLoadTask(this)
					.execute(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	protected void onResume() {
		// The store is fetched again on each resume because other screens may have changed it.
		super.onResume();

		prefs = getSharedPreferences("cheltenham", Context.MODE_PRIVATE);

		resumeCount++;
		// The first resume comes straight after onCreate and is skipped; from the second resume
		// on, the secondary ad is reloaded when none is ready or when the ready ad belongs to
		// another placement.
		if (resumeCount > 1) {
			boolean doTests = false;
			if (resumeCount == 2) {
				doTests = true;
			}
			if (resumeCount > 2) {
				doTests = true;
			}
			if (doTests) {
				if (currentConfig.jayesh22 == null)
					currentConfig.jayesh22 = emptyString;
				PlacementRule config = new PlacementRule(
						currentConfig.jayesh22);
				if (AdHelper.getImpressions(this, secondaryKey) < config.impressionCap) {
					if (AdHelper.getClicks(this, secondaryKey) < config.clickCap) {
						if (prefs.getLong("soprano", 0) < 1) {
							if (prefs.getBoolean("relatives", false) == true) {

								if (AdHelper.isAdReady(this) == true) {
									// A ready ad for a different placement is destroyed so the
									// secondary placement can load its own.
									if (!AdHelper.lastPlacement.equals(secondaryKey)) {
										AdHelper.destroyAds(this);
										AdHelper.setAdNetwork(config.network);
										AdHelper.loadAdWithLog(config.adUnit, this,
												secondaryKey);
									}
								} else {
									AdHelper.setAdNetwork(config.network);
									AdHelper.loadAdWithLog(config.adUnit, this,
											secondaryKey);
								}
							}
						}
					}
				}
			}

			if (!doTests) {
				this.finish();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		// Only the first result is checked, which is the write permission; denial leaves
		// pendingAction unused.
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (pendingAction == ACTION_SAVE) {
				if (saveImageToDownloads(gallery.getSelectedItemPosition()))
					recordSaveAndOpen();
			}
			if (pendingAction == ACTION_SHARE) {
				shareImage(gallery.getSelectedItemPosition());
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are handed to AdHelper only.
		AdHelper.handleResult(requestCode, resultCode, data);
	}

	/**
	 * Copies the selected raw image into the public Downloads folder under a name built from
	 * "june", columnPrefix, the array name, nameSeparator and imageExtension. It returns true only
	 * when the copy succeeds.
	 */
	private boolean saveImageToDownloads(int position) {

		InputStream rawStream = getResources().openRawResource(rawIds.get(position));
		Bitmap bitmap = BitmapFactory.decodeStream(rawStream);

		// The name is taken from the string array by gallery position and then resolved again by
		// name below to open the stream that is copied.
		selectedName = getResources().getStringArray(R.array.spotlight)[position];

		String path = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
				+ separator + prefs.getString("june", emptyString);
		String imageNo = columnPrefix + selectedName;
		String fileName = imageNo + nameSeparator + imageExtension;
		path += fileName;
		File file = new File(path);

		InputStream inputStream = getResources().openRawResource(
				getResources().getIdentifier(selectedName, resourceType,
						getPackageName()));
		try {
			// The stream from the first decode is closed here; only inputStream is written to the
			// file.
			rawStream.close();
			copyStream(inputStream, file);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Creates the target and its folders, copies in 1024-byte chunks until read returns no more
	 * bytes, and closes both streams even on failure. A media record is added only when the copy
	 * completes without an exception.
	 */
	public void copyStream(InputStream in, File dst) throws IOException {
		dst.getParentFile().mkdirs();
		dst.createNewFile();
		OutputStream out;
		out = new FileOutputStream(dst);
		try {
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
		insertMediaRecord(dst);
	}

	/**
	 * Adds the saved file to the MediaStore images table so it can be found by other apps. The
	 * column names and MIME prefix come from settings, and the time added is in milliseconds.
	 */
	private void insertMediaRecord(File dst) {
		ContentValues values = new ContentValues();

		values.put(columnPrefix + dataColumn,
				dst.getAbsolutePath());

		values.put(mimeTypeColumn, baseName + "/*");
		values.put(dateAddedColumn, System.currentTimeMillis());

		this.getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/*
	 * This method tests if a directory exists and creates it if it doesn't exist
	 */
	public static boolean ensureDirectory(String folder) {
		// Returns true when the folder already exists or mkdirs creates it, and false with a log
		// entry when creation fails.
		boolean result = true;
		File dir = new File(folder);
		// Make sure the path directory exists.
		if (!dir.exists()) {
			// Make it, if it doesn't exist
			result = dir.mkdirs();
			if (!result) {
				result = false;
				Log.e("kishorekumar :: ", "flavour");
			}
		}
		return result;
	}

	/**
	 * Supplies gallery thumbnails from thumbnailIds and uses the drawing of views as a scroll
	 * counter for ad checks.
	 */
	private class ImageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		WallpaperActivity activity;

		ImageAdapter(WallpaperActivity activity) {
			this.activity = activity;
			inflater = activity.getLayoutInflater();
		}

		public int getCount() {
			return activity.thumbnailIds.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Each view drawn counts toward the next check. With decides 10 the first check fires
			// on the 16th view, because 16 - 5 > 10. With kittens 20 later checks fire on the 21st
			// view after each reset.
			viewCounter++;
			Gson gson = new Gson();
			String json = prefs.getString("pulin", emptyString);
			currentConfig = gson.fromJson(json, AdConfig.class);
			if (currentConfig != null) {
				if (scrollCount == 0) {
					if (viewCounter - 5 > currentConfig.decides) {
						this.activity.checkSecondaryAd();
						viewCounter = 0;
						scrollCount++;
					}
				} else {
					if (viewCounter > currentConfig.kittens) {
						this.activity.checkSecondaryAd();
						viewCounter = 0;
						scrollCount++;
					}
				}
			}
			ImageView result;
			// Recycled views are reused, and a new one is inflated only when the gallery has none
			// to offer.
			if (convertView == null) {
				result = (ImageView) inflater.inflate(R.layout.jagadish,
						parent, false);
			} else {
				result = (ImageView) convertView;
			}
			final int id = activity.thumbnailIds.get(position);
			result.setImageResource(id);
			Drawable drawable = result.getDrawable();
			if (drawable != null) {
				drawable.setDither(true);
			} else {
				Log.e("strokes", String.format("albania", id, position));
			}

			return result;
		}
	}

	/**
	 * Fills the "cheltenham" store from raw resource timir. The file is hex text that decode XORs
	 * with a key produced by encode. Each line of the result that splits on double quotes into
	 * more than three parts stores its second part as a key and its fourth part as a value; the
	 * return value is empty in every case.
	 */
	private String loadPreferencesFromRaw() {
		BufferedReader reader = null;
		try {
			InputStream raw = getResources().openRawResource(R.raw.timir);
			reader = new BufferedReader(new InputStreamReader(raw));
			// The buffer is sized from available(), so one read call is expected to take in the
			// whole resource.
			char[] buffer = new char[raw.available()];
			reader.read(buffer);
			reader.close();

			String input = new String(buffer);
			String key = encode("com.belvalix.backgrounds.redwallpapergoogle",
					"repapllawder.sdnuorgkcab.der.moc");
			input = decode(input, key);

			editor = prefs.edit();

			String[] lines = input.split("\n");

			// each line holds a quoted key and a quoted value
			for (int i = 0; i < lines.length; i++) {
				// For example, the line "a" : "b" splits into an empty part, a, the text between
				// the quoted pairs, and b, so a is stored with the value b.
				String[] parts = lines[i].split("\"");
				if (parts.length > 3) {
					editor.putString(parts[1], parts[3]);
				}
			}
			editor.apply();
			prefs = getSharedPreferences("cheltenham", Context.MODE_PRIVATE);

		} catch (IOException e) {
			Log.e("ContentValues", e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.e("ContentValues", e.getMessage());
				}
			}
		}
		return "";
	}

	/**
	 * Inflates the layout, fills the id lists before the adapter is attached so getCount sees
	 * them, and wires the three buttons to onClick.
	 */
	private void setupViews() {
		viewCounter = 0;
		setContentView(R.layout.portugal);
		this.loadIds();

		gallery = findViewById(R.id.boot);
		gallery.setAdapter(new ImageAdapter(this));
		gallery.setOnItemSelectedListener(this);
		// With this set to false, the gallery reports a selection only once a fling settles, so a
		// fast scroll starts one decode rather than many.
		gallery.setCallbackDuringFling(false);

		findViewById(R.id.teenager).setOnClickListener(this);
		findViewById(R.id.gangs).setOnClickListener(this);
		findViewById(R.id.buzz).setOnClickListener(this);

		previewView = findViewById(R.id.pascal);
	}

	// XORs a hex-encoded string with a repeated key
	private static String decode(String str, String key) {
		StringBuilder sb = new StringBuilder();
		int strPos = 0;
		// Every two hex digits make one character code. For example, "4a" is 0x4a, and with key
		// character 'A' (0x41) it becomes 0x0b. An odd-length input makes the last substring call
		// throw.
		for (int i = 0; i < str.length(); i += 2) {
			strPos = Integer.parseInt(str.substring(i, i + 2), 16);
			// The key is doubled until it has at least one character for each decoded character.
			while (key.length() < str.length() / 2) {
				key += key;
			}
			strPos = strPos ^ (key.charAt(i / 2));
			sb.append(Character.toString((char) strPos));
		}
		return sb.toString();
	}

	// XORs a string with a repeated key and returns it hex-encoded
	private static String encode(String inputString, String encryptionKey) {
		String ret = "";
		// The key is doubled until it is at least as long as the input, so each position has a key
		// character.
		while (encryptionKey.length() < inputString.length()) {
			encryptionKey += encryptionKey;
		}
		int key = 0;
		int input = 0;
		for (int i = 0; i < inputString.length(); i++) {
			key = encryptionKey.charAt(i);
			input = inputString.charAt(i);
			// For example, 'a' (0x61) XOR 'b' (0x62) is 0x03, padded to "03". A result above 0xff
			// would give more than two digits.
			String temp = Integer.toHexString(input ^ key);
			if (temp.length() < 2)
				temp = "0" + temp;
			if (i == 0)
				ret = temp;
			else
				ret += temp;
		}
		return ret;
	}

	/**
	 * Counts the device as online only when an active network exists and reports that it is
	 * connected.
	 */
	private boolean isOnline() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS, so missing, outdated or disabled Play
	 * services all count as unavailable.
	 */
	public boolean isPlayServicesAvailable(Context context) {
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability
				.getInstance();
		int resultCode = googleApiAvailability
				.isGooglePlayServicesAvailable(context);
		if (resultCode == ConnectionResult.SUCCESS) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Decodes one full-size image off the main thread and shows it in the preview, keeping at most
	 * one live bitmap in currentBitmap.
	 */
	class BitmapLoadTask extends AsyncTask<Integer, Void, Bitmap> {
		WallpaperActivity activity;
		BitmapFactory.Options decodeOptions;

		BitmapLoadTask(WallpaperActivity activity) {
			this.activity = activity;
			decodeOptions = new BitmapFactory.Options();
			decodeOptions.inDither = false;
			// Decodes at 32 bits per pixel without dithering; the drawable is dithered when it is
			// shown.
			decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

		}

		/**
		 * requestCancelDecode sets mCancel, which onPostExecute checks, and cancel(true) also
		 * marks the task cancelled.
		 */
		void cancelDecode() {
			decodeOptions.requestCancelDecode();
			super.cancel(true);
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			if (this.isCancelled()) {
				return null;
			}
			try {
				return BitmapFactory.decodeResource(
						this.activity.getResources(),
						activity.rawIds.get(params[0]), decodeOptions);
			} catch (OutOfMemoryError e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap b) {
			if (b == null)
				return;
			// The previous bitmap is recycled only after a decode that was not cancelled. A
			// cancelled decode recycles its own result, so superseded images are not left in
			// memory.
			if (!this.isCancelled() && !decodeOptions.mCancel) {
				if (this.activity.currentBitmap != null)
					this.activity.currentBitmap.recycle();
				ImageView view = this.activity.previewView;
				view.setImageBitmap(b);
				WallpaperActivity.setCurrentBitmap(this.activity, b);
				Drawable drawable = view.getDrawable();
				drawable.setFilterBitmap(true);
				drawable.setDither(true);
				view.postInvalidate();
				// Clearing the loader shows onItemSelected and onDestroy that nothing is running.
				WallpaperActivity.setLoader(this.activity, null);
			} else {
				b.recycle();
			}
		}
	}
}
