package com.belvalix.backgrounds.redwallpaper;

/**
 * One placement rule, parsed from eight comma-separated parts: daily impression cap, daily click
 * cap, startingAt, frequency, maxClicks, network, ad unit and delay in milliseconds. A rule with
 * fewer parts, such as the empty default, keeps numbers at 0 and strings empty, so no ad passes.
 */
public class PlacementRule {
	long impressionCap;
	long clickCap;
	long startingAt;
	long frequency;
	long maxClicks;
	String network = "";
	String adUnit = "";
	long delay;

	PlacementRule(String rule) {
		String[] parts = rule.split(",");
		if (parts.length < 8)
			return;
		impressionCap = Long.parseLong(parts[0].trim());
		clickCap = Long.parseLong(parts[1].trim());
		startingAt = Long.parseLong(parts[2].trim());
		frequency = Long.parseLong(parts[3].trim());
		maxClicks = Long.parseLong(parts[4].trim());
		network = parts[5].trim();
		adUnit = parts[6].trim();
		delay = Long.parseLong(parts[7].trim());
	}
}
