/*
 * Drives WallpaperActivity under Robolectric to check when interstitials are shown, counted,
 * preloaded and released. Most tests seed the remote node with a config whose jayesh21 and
 * jayesh22 carry a launch rule and a browse rule, then launch. Each seed uses a new step count, so
 * the launch adopts that config. Shows are counted by the log lines that each network's show()
 * writes under its own tag. Daily counters are read from the prefs under a prefix, today's date
 * without dashes and a placement name. The remote node is emptied after every test, so no test
 * sees another's config.
 */
package com.belvalix.backgrounds.redwallpaper;

import static com.belvalix.backgrounds.redwallpaper.AppRun.idle;
import static com.belvalix.backgrounds.redwallpaper.AppRun.launch;
import static com.belvalix.backgrounds.redwallpaper.AppRun.localConfig;
import static com.belvalix.backgrounds.redwallpaper.AppRun.number;
import static com.belvalix.backgrounds.redwallpaper.AppRun.prefs;
import static com.belvalix.backgrounds.redwallpaper.AppRun.rule;
import static com.belvalix.backgrounds.redwallpaper.AppRun.seedRemote;
import static com.belvalix.backgrounds.redwallpaper.AppRun.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.sql.Date;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
	/**
	 * Last step count written to the remote node. It starts at the local "nederland" value, and
	 * each launchWith raises it by one, because a count equal to the stored one leaves the local
	 * config in place.
	 */
	private long remoteCount;

	/** The first launch reads the settings and pushes the default config. */
	@Before
	public void firstLaunch() {
		// A full first-launch lifecycle stores the settings and "nederland" in the prefs before
		// any helper or test reads them.
		launch().pause().stop().destroy();
		remoteCount = number("nederland");
	}

	@After
	public void clearRemote() {
		// Empties the node, so the next test's first launch finds no remote config and pushes the
		// defaults again.
		AppRun.remote().setValue(null);
	}

	/** Launches after the remote config got these rules and a linn that keeps "relatives" on. */
	private ActivityController<WallpaperActivity> launchWith(String launchRule, String browseRule) {
		// Starts from the stored "pulin" config, so every field other than the two rules and linn
		// keeps the value that the first launch wrote.
		AdConfig config = localConfig();
		// With linn at "nederland", "relatives" stays on. configsThatLetNoAdThrough shows that
		// linn 0 turns it off.
		config.linn = number("nederland");
		config.jayesh21 = launchRule;
		config.jayesh22 = browseRule;
		// Pre-increment gives each call a count one above the last. With "nederland" at 5, the
		// first call writes 6 and the next writes 7, so every launch adopts the changed config.
		seedRemote(++remoteCount, config);
		return launch();
	}

	/** A rule that passes every check: no daily cap reached, every call, every roll. */
	private static String open(String network, String adUnit, long delay) {
		// startingAt 0 and frequency 1 let the very first call through. Impression and click caps
		// of 10 stay above the at most three impressions any test makes.
		return rule(10, 10, 0, 1, number("nederland") + 1, network, adUnit, delay);
	}

	/**
	 * The AdMob and Facebook InterstitialAd classes each write one log line per show() under their
	 * tag, so the number of lines is the number of shows.
	 */
	private static int shows(String tag) {
		return ShadowLog.getLogsForTag(tag).size();
	}

	private static long today(String prefix, String name) {
		// java.sql.Date.toString gives yyyy-mm-dd, and dropping the dashes yields the yyyymmdd day
		// that sits between prefix and placement in the counter keys.
		String date = new Date(System.currentTimeMillis()).toString().replace("-", "");
		return prefs().getLong(prefix + date + name, 0);
	}

	/**
	 * Each getView call counts as one gallery view, without scrolling.
	 */
	private static void viewGalleryItems(WallpaperActivity activity, long count) {
		Gallery gallery = activity.findViewById(R.id.boot);
		for (int i = 0; i < count; i++) {
			// The modulo keeps positions valid when count exceeds the item count: 9 views over 7
			// items ask for 0 to 6, then 0 and 1.
			gallery.getAdapter().getView(i % gallery.getCount(), null, gallery);
		}
		// Runs ad loads and shows posted to the main looper before the caller asserts.
		idle();
	}

	@Test
	public void launchAdWaitsForBearingsThenShows() {
		WallpaperActivity activity = launchWith(open(setting("shelving"), "unit-launch", 1500),
				"").get();
		// Both impression counters are already at 1 while the ad still waits, so counting happens
		// before the show.
		assertEquals(1, today("liquor", setting("bears")));
		assertEquals(1, today("liquor", setting("perumal")));

		// A delay above 0 starts bearings for a result instead of showing the ad.
		Intent wait = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(bearings.class.getName(), wait.getComponent().getClassName());
		assertEquals(setting("direct"), wait.getStringExtra("similarity"));
		Activity waiting = Robolectric.buildActivity(bearings.class, wait).setup().get();
		// bearings finishes after its "specials" delay of 1500 ms. At 1000 ms it is still open;
		// after 600 ms more it has finished with RESULT_OK.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(waiting.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(waiting.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(waiting).getResultCode());

		// A second bearings left with back before its delay ends returns RESULT_CANCELED. Its
		// posted runnable then finds it finishing and sets nothing.
		Activity left = Robolectric.buildActivity(bearings.class, wait).setup().get();
		left.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());

		// Only a RESULT_OK from the wait shows the ad. The cancelled result leaves the AdMob count
		// at 0, and the OK result raises it to 1.
		shadowOf(activity).receiveResult(wait, Activity.RESULT_CANCELED, null);
		assertEquals(0, shows("AdMob"));
		shadowOf(activity).receiveResult(wait, Activity.RESULT_OK, null);
		assertEquals(1, shows("AdMob"));
		assertEquals(setting("devotion"), setting("humboldt"));
	}

	@Test
	public void launchAdWithoutDelayShowsAtOnceOnEachNetwork() {
		// Gives the Unity unit a name unique to this run. The later "-checked" unit is derived
		// from it.
		String unityUnit = "game#launch" + System.nanoTime();
		String[][] networks = { { "shelving", "unit-launch", "AdMob" },
				{ "wonders", "unit-launch", "Facebook" }, { "oval", unityUnit, "Unity" } };
		for (String[] network : networks) {
			// Delay 0 skips bearings, so each network's ad shows during its own launch.
			launchWith(open(setting(network[0]), network[1], 0), "");
			assertEquals(1, shows(network[2]));
		}
		// Three launches, one per network, add up to three impressions on "bears".
		assertEquals(3, today("liquor", setting("bears")));

		// A network name that matches none of the three shows nothing and counts no impression, so
		// the counter stays at 3.
		WallpaperActivity activity = launchWith(open("other", "unit-launch", 0), "").get();
		assertEquals(3, today("liquor", setting("bears")));

		// A ready check while a Unity launch ad loads leaves that ad's placement alone.
		AdHelper.setAdNetwork(setting("oval"));
		// The ad is loaded for "bears" with delay 0L, and isAdReady is called before the looper
		// runs its load.
		AdHelper.loadAd(unityUnit + "-checked", activity, 0L, setting("bears"));
		AdHelper.isAdReady(activity);
		idle();
		// The second Unity show means the ready check did not take the ad off its launch
		// placement.
		assertEquals(2, shows("Unity"));
	}

	@Test
	public void browseAdShowsAfterEnoughGalleryViews() {
		WallpaperActivity activity = launchWith("",
				open(setting("shelving"), "unit-browse", 0)).get();
		assertEquals(0, shows("AdMob"));
		// With decides taken from the stored config, decides + 6 views bring the first browse ad
		// and count one impression on "finding".
		viewGalleryItems(activity, localConfig().decides + 6);
		assertEquals(1, shows("AdMob"));
		assertEquals(1, today("liquor", setting("finding")));

		// After an ad has shown, kittens + 1 more views bring the next one.
		viewGalleryItems(activity, localConfig().kittens + 1);
		assertEquals(2, shows("AdMob"));
	}

	@Test
	public void browseAdIsPreloadedOnReturn() {
		ActivityController<WallpaperActivity> controller = launchWith("",
				open(setting("shelving"), "unit-browse", 0));
		// Loading another unit for "bears" replaces admobAdPublic. Its old value is kept to show
		// that the return loads a fresh ad.
		AdHelper.loadAdWithLog("unit-other", controller.get(), setting("bears"));
		idle();
		Object other = AdHelper.admobAdPublic;

		// A pause and resume must load a new ad for "finding", so the browse ad is ready on
		// return.
		controller.pause().resume();
		idle();
		assertEquals(setting("finding"), AdHelper.lastPlacement);
		assertNotSame(other, AdHelper.admobAdPublic);
		assertTrue(AdHelper.isAdReady(controller.get()));
	}

	@Test
	public void clickIsCountedAndTheClickCapStopsTheNextAd() {
		// A click cap of 1: one counted click on "finding" today stops later browse ads, though
		// the impression cap of 10 is far off.
		WallpaperActivity activity = launchWith("", rule(10, 1, 0, 1,
				number("nederland") + 1, setting("shelving"), "unit-browse", 0)).get();
		viewGalleryItems(activity, localConfig().decides + 6);
		assertEquals(1, shows("AdMob"));

		// The AdMob class simulates no click, so calling onAdLeftApplication on its listener acts
		// as the click.
		AdHelper.admobAdPublic.getAdListener().onAdLeftApplication();
		// The click is counted under "cleaners", both for the browse placement and for "perumal".
		assertEquals(1, today("cleaners", setting("finding")));
		assertEquals(1, today("cleaners", setting("perumal")));

		// The same number of views brings a second ad in browseAdShowsAfterEnoughGalleryViews.
		// Here the click cap keeps the count at 1.
		viewGalleryItems(activity, localConfig().kittens + 1);
		assertEquals(1, shows("AdMob"));
	}

	@Test
	public void destroyingTheActivityReleasesTheAds() {
		ActivityController<WallpaperActivity> controller = launchWith("",
				open(setting("shelving"), "unit-browse", 0));
		// The browse rule has an ad loaded at launch; destroying the activity must set it to null.
		assertNotNull(AdHelper.admobAdPublic);
		controller.pause().stop().destroy();
		assertNull(AdHelper.admobAdPublic);
	}

	@Test
	public void shouldShowAdCountsFromStartAtFrequencyBelowMaxClicks() {
		WallpaperActivity activity = launch().get();
		// For the "rules" key, read as startingAt 2 and frequency 3, calls 0 and 1 come before the
		// start. Call 2 passes, and after it every third call passes, so call 5 does too.
		boolean[] expected = { false, false, true, false, false, true };
		for (boolean show : expected) {
			assertEquals(show, AdHelper.shouldShowAd(activity, "rules", 2L, 3L, 1L));
		}
		for (int i = 0; i < 3; i++) {
			// A maxClicks of 0 refuses the "capped" key on every call, even with startingAt 0 and
			// frequency 1. Each key keeps its own call count.
			assertFalse(AdHelper.shouldShowAd(activity, "capped", 0L, 1L, 0L));
		}
	}

	@Test
	public void dailyImpressionCapStopsTheLaunchAd() {
		String capped = rule(1, 10, 0, 1, number("nederland") + 1, setting("shelving"),
				"unit-launch", 0);
		// Impression cap 1. The second launch keeps the same remote count and so the same config,
		// and it shows no ad, so the counter stays at 1.
		launchWith(capped, "");
		launch();
		assertEquals(1, shows("AdMob"));
		assertEquals(1, today("liquor", setting("bears")));
	}

	@Test
	public void configsThatLetNoAdThrough() {
		String launchAd = open(setting("shelving"), "unit-launch", 0);
		// Empty rules show nothing but leave "relatives" on.
		launchWith("", "");
		assertTrue(prefs().getBoolean("relatives", false));

		AdConfig config = localConfig();
		config.jayesh21 = launchAd;
		// linn 0 turns "relatives" off, so even a launch rule that passes every check shows no ad.
		config.linn = 0;
		seedRemote(++remoteCount, config);
		launch();
		assertFalse(prefs().getBoolean("relatives", true));

		config.linn = number("nederland");
		// A resonance of "nato" sets "leonard". With it, the launch rule again shows no ad.
		config.resonance = setting("nato");
		seedRemote(++remoteCount, config);
		launch();
		assertTrue(prefs().getBoolean("leonard", false));

		// None of the three configs showed an ad or counted an impression.
		assertEquals(0, shows("AdMob"));
		assertEquals(0, today("liquor", setting("bears")));
	}
}
