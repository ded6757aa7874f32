package com.belvalix.backgrounds.redwallpaper;

/**
 * The remote config node: its step count and the config itself. Public fields and a no-argument
 * constructor, as Gson and Firebase need.
 */
public class ConfigNode {
	public long celebrates;
	public AdConfig maintainer;

	public ConfigNode() {
	}
}
