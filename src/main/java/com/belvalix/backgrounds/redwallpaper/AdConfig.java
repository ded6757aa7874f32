package com.belvalix.backgrounds.redwallpaper;

/**
 * The ad config stored as JSON under "pulin" and under the remote "maintainer". The jayesh fields
 * hold placement rules that PlacementRule parses.
 */
public class AdConfig {
	public long linn;
	public long period;
	public long decides;
	public long kittens;
	public long judiciary;
	public String savesave;
	public String steele;
	public String thread;
	public String resonance;

	public String jayesh11;
	public String jayesh12;
	public String jayesh21;
	public String jayesh22;
	public String jayesh31;
	public String jayesh32;
	public String jayesh41;
	public String jayesh42;

	public AdConfig() {
	}
}
