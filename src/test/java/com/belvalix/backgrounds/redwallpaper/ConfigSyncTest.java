/*
 * Checks how a launch reconciles the stored "pulin" config with the remote node. A remote count
 * other than the one stored under "holdem" replaces the local config and count, while a matching
 * count or 999 leaves both. An empty node gets the local config and "nederland" pushed to it. With
 * no active network nothing is written remotely, yet the stored config still takes effect through
 * "relatives" and "leonard".
 */
package com.belvalix.backgrounds.redwallpaper;

import static com.belvalix.backgrounds.redwallpaper.AppRun.launch;
import static com.belvalix.backgrounds.redwallpaper.AppRun.localConfig;
import static com.belvalix.backgrounds.redwallpaper.AppRun.number;
import static com.belvalix.backgrounds.redwallpaper.AppRun.prefs;
import static com.belvalix.backgrounds.redwallpaper.AppRun.readRemote;
import static com.belvalix.backgrounds.redwallpaper.AppRun.seedRemote;
import static com.belvalix.backgrounds.redwallpaper.AppRun.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigSyncTest {
	@After
	public void clearRemote() {
		AppRun.remote().setValue(null);
	}

	/** A first launch, then a remote config with another count that turns the debug flag on. */
	private static AdConfig fetchDebugConfig() {
		// The first launch stores the settings. The remote then gets resonance "nato" and a count
		// one above "nederland", which the next launch adopts.
		launch().pause().stop().destroy();
		AdConfig remote = localConfig();
		remote.resonance = setting("nato");
		seedRemote(number("nederland") + 1, remote);
		return remote;
	}

	@Test
	public void anotherRemoteCountReplacesTheLocalConfig() {
		launch().pause().stop().destroy();
		AdConfig remote = localConfig();
		// linn 0 and resonance "nato" make the adopted config visible as "relatives" off and
		// "leonard" on.
		remote.linn = 0;
		remote.resonance = setting("nato");
		seedRemote(number("nederland") + 1, remote);

		launch();
		// Compared as Gson JSON, the stored config must equal exactly what was seeded.
		assertEquals(new Gson().toJson(remote), setting("pulin"));
		assertEquals(number("nederland") + 1, prefs().getLong("holdem", 0));
		assertFalse(prefs().getBoolean("relatives", true));
		assertTrue(prefs().getBoolean("leonard", false));
	}

	@Test
	public void anEmptyNodeGetsTheDefaultsPushed() {
		launch();
		// The first launch on an empty node writes its defaults back with count "nederland".
		ConfigNode pushed = readRemote();
		assertEquals(number("nederland"), pushed.celebrates);
		assertEquals(setting("pulin"), new Gson().toJson(pushed.maintainer));
	}

	@Test
	public void aMatchingOr999RemoteCountKeepsTheLocalConfig() {
		AdConfig fetched = fetchDebugConfig();
		// This launch adopts the debug config and stores nederland + 1 under "holdem".
		launch().pause().stop().destroy();
		String stored = setting("pulin");

		AdConfig changed = localConfig();
		changed.resonance = setting("extension");
		changed.linn = 0;
		// Neither the count just stored nor 999 replaces the config. "pulin" keeps its text and
		// "leonard" stays on, though changed has linn 0 and another resonance.
		for (long count : new long[] { number("nederland") + 1, 999 }) {
			seedRemote(count, changed);
			launch();
			assertEquals(stored, setting("pulin"));
			assertEquals(fetched.resonance, localConfig().resonance);
			assertTrue(prefs().getBoolean("leonard", false));
		}
	}

	@Test
	public void offlineTouchesNothingRemoteAndAppliesTheLocalConfig() {
		fetchDebugConfig();
		launch().pause().stop().destroy();
		// Empties the node, so any write made while offline would show up in readRemote.
		AppRun.remote().setValue(null);

		ConnectivityManager connectivity = RuntimeEnvironment.getApplication()
				.getSystemService(ConnectivityManager.class);
		// With no active network info, the next launch runs offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launch();
		assertNull(readRemote());
		assertTrue(prefs().getBoolean("leonard", false));
	}
}
