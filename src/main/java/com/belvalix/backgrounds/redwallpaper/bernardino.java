package com.belvalix.backgrounds.redwallpaper;

/**
 * One placement rule, parsed from eight comma-separated parts: daily impression cap, daily click
 * cap, startingAt, frequency, maxClicks, network, ad unit and delay in milliseconds. A rule with
 * fewer parts, such as the empty default, keeps numbers at 0 and strings empty, so no ad passes.
 */
public class bernardino {
	long rehan;
	long element;
	long tablets;
	long protects;
	long motivation;
	String laminate = "";
	String drainage = "";
	long rough;

	bernardino(String rule) {
		String[] parts = rule.split(",");
		if (parts.length < 8)
			return;
		rehan = Long.parseLong(parts[0].trim());
		element = Long.parseLong(parts[1].trim());
		tablets = Long.parseLong(parts[2].trim());
		protects = Long.parseLong(parts[3].trim());
		motivation = Long.parseLong(parts[4].trim());
		laminate = parts[5].trim();
		drainage = parts[6].trim();
		rough = Long.parseLong(parts[7].trim());
	}
}
