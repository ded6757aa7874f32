/*
 * Loads and shows full-screen interstitial ads from one of three networks: AdMob, Facebook
 * Audience Network or Unity Ads. It also keeps per-day impression and click counters in the
 * "cheltenham" SharedPreferences file. All state is static: init must run first to read the
 * network names and request code, and setAdNetwork picks which network the branches follow. There
 * are two paths. loadAd loads into the private ad objects and shows the ad itself through
 * launchAdOnLoad once it loads. loadAdWithLog loads into the public objects; callers then poll
 * isAdReady and call launchAd. Both launch methods count an impression, then either call
 * showLoadedAd at once or start the bearings activity, whose result reaches showLoadedAd through
 * handleResult. fromAdLoaded records which launch method ran last, so showLoadedAd shows the
 * matching ad object.
 */
package com.belvalix.backgrounds.redwallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.sql.Date;

public class AdHelper
{
    /**
     * Unity placement id parsed from the adUnit passed to loadAdWithLog; isAdReady checks it and
     * showLoadedAd shows it when fromAdLoaded is false.
     */
    public static String unityPlacementPublic = "";
    /**
     * Unity placement id parsed by loadAd; onUnityAdsReady compares ready placements against it
     * and showLoadedAd shows it when fromAdLoaded is true.
     */
    public static String unityPlacement = "";
    /**
     * Game id taken from the part of loadAd's adUnit before '#'; reset to empty on every Unity
     * load, so a malformed unit leaves no id from an earlier call.
     */
    public static String unityGameId = "";
    /**
     * Game id taken from the part of loadAdWithLog's adUnit before '#'; reset to empty on every
     * Unity load in that method.
     */
    public static String unityGameIdPublic = "";
    /**
     * Placement of the most recent impression counted by launchAd or launchAdOnLoad.
     */
    public static String impressionPlacement;
    /**
     * Placement that clicks on loadAd's ad are credited to. Listeners read this field when the
     * click happens, so a later loadAd call moves the credit for clicks on an earlier ad.
     */
    public static String clickPlacement;
    /**
     * Placement that clicks on loadAdWithLog's ad are credited to; read when the click happens,
     * like clickPlacement.
     */
    public static String clickPlacementPublic;
    /**
     * Placement passed to whichever load method ran last.
     */
    public static String lastPlacement;
    /**
     * AdMob interstitial created by loadAd; showLoadedAd shows it when fromAdLoaded is true.
     */
    private static com.google.android.gms.ads.InterstitialAd admobAd;
    /**
     * AdMob interstitial created by loadAdWithLog; isAdReady reports its isLoaded state and
     * launchAd's path shows it.
     */
    public static com.google.android.gms.ads.InterstitialAd admobAdPublic;
    /**
     * Network name read from the "shelving" preference in init; when adNetwork equals it, every
     * method takes its AdMob branch.
     */
    private static String admobType;
    /**
     * Network name read from the "wonders" preference; init also uses it as its already-ran flag,
     * because it becomes non-null, even if empty, after the first run.
     */
    private static String facebookType;
    /**
     * Facebook interstitial created by loadAdWithLog and checked by isAdReady.
     */
    private static InterstitialAd facebookAd;
    /**
     * Facebook interstitial created by loadAd and shown when fromAdLoaded is true.
     */
    private static InterstitialAd facebookAdAlt;
    /**
     * Network name read from the "oval" preference; adNetwork equal to it selects the Unity Ads
     * branches.
     */
    private static String unityType;
    /**
     * AdMob request, rebuilt by each AdMob load in either load method.
     */
    private static AdRequest adRequest;

    // Activity the ads were loaded for - must be the current activity
    private static Activity currentActivity;

    // Activity used when launching ads
    private static Activity launchActivity;

    /**
     * Lower-cased by setAdNetwork and null until then. Any load or show call made before it is set
     * throws inside its try block, and the exception is only printed or toasted.
     */
    private static String adNetwork;
    /**
     * Request code for the bearings activity, parsed in init; handleResult only acts on results
     * that carry this code.
     */
    private static int activityRequestCode;

    /**
     * Fallback text for the "term" preference when init parses the request code.
     */
    private static String defaultTerm;
    /**
     * Incremented by both load methods and never reset here; isAdReady returns false while it is
     * still 0.
     */
    private static int loadCount;
    /**
     * Set to true by launchAdOnLoad and false by launchAd. showLoadedAd uses it to choose between
     * loadAd's ad objects and loadAdWithLog's.
     */
    private static boolean fromAdLoaded;

    /**
     * Text from the "silky" preference, appended to AdMob error codes and to logged exception
     * messages.
     */
    private static String errorSuffix;
    /**
     * Handle to the "cheltenham" file. Most methods reassign it from their activity argument
     * first, while handleResult, showLoadedAd and the catch blocks use whatever was stored last.
     * It is null until the first method that sets it runs.
     */
    private static SharedPreferences prefs;

    /**
     * Removed from java.sql.Date.toString() output, which has the form yyyy-mm-dd, to get the
     * yyyymmdd part of the daily counter keys.
     */
    private static String dateSeparator;

    // App context
    private static Context appContext;

    // Activity context
    private static Context activityContext;

    /**
     * Default for string preference reads and the replacement used when building date keys. It is
     * set only in init, so init must run before any counter key is built.
     */
    private static String emptyString;

    /**
     * Lower-casing means the network names stored in preferences must be lower case to ever match;
     * a null argument throws NullPointerException here.
     */
    public static void setAdNetwork(String adNetwork_) { adNetwork = adNetwork_.toLowerCase(); }

    /**
     * Reads the configuration only once: when facebookType is already non-null the whole block is
     * skipped, even when the call comes from a different activity.
     */
    public static void init(Activity activity)
    {
        if(facebookType == null)
        {
            prefs = activity.getSharedPreferences("cheltenham", Context.MODE_PRIVATE);

            loadCount = 0;
            emptyString = "";
            errorSuffix = prefs.getString("silky", emptyString);
            defaultTerm = prefs.getString("nevis", emptyString);
            facebookType = prefs.getString("wonders", emptyString);
            admobType = prefs.getString("shelving", emptyString);
            unityType = prefs.getString("oval", emptyString);
            // Parses the "term" preference, or the "nevis" text when "term" is absent. A
            // non-numeric value throws NumberFormatException out of init, since nothing here
            // catches it, and dateSeparator then stays unset.
            activityRequestCode = Integer.parseInt(prefs.getString("term", defaultTerm));

            dateSeparator = "-";
        }
    }

    // Return the number of impressions for the current date for the given placement
    public static long getImpressions(Activity activity, String placement)
    {
        // The key joins a prefix, the date digits and the placement: placement "home" on day
        // yyyy-mm-dd reads "liquor" + "yyyymmdd" + "home". A missing key yields 0, so each new day
        // starts from zero.
        String dateString = new Date(System.currentTimeMillis()).toString();
        String key = "liquor" + dateString.replace(dateSeparator, emptyString) + placement;
        // Fetches prefs from the given activity, so this works even before any load call has run.
        prefs = activity.getSharedPreferences("cheltenham", Context.MODE_PRIVATE);
        return prefs.getLong(key, 0);
    }

    // Return the number of clicks for the current date for the given placement
    public static long getClicks(Activity activity, String placement)
    {
        String key;
        String dateString = new Date(System.currentTimeMillis()).toString();
        // Uses the same daily key scheme as getImpressions, with the "cleaners" prefix that the
        // click callbacks in both load methods increment.
        key = "cleaners" + dateString.replace(dateSeparator, emptyString) + placement;
        prefs = activity.getSharedPreferences("cheltenham", Context.MODE_PRIVATE);
        return prefs.getLong(key, 0);
    }

    // Return a flag to indicate whether an ad should be shown or not
    // Ad is shown if number of impressions - startingAt - 1 is divisible by frequency
    // As well as if the stored number of clicks for the placement is lower than maxClicks
    public static Boolean shouldShowAd(Activity activity, String placement, Long startingAt, Long frequency, Long maxClicks)
    {
        // Increment impressions for specified placement
        prefs = activity.getSharedPreferences("cheltenham", Context.MODE_PRIVATE);
        // The "reminders" counter has no date in its key, so it keeps growing across days. Every
        // call counts itself once, whether or not it returns true.
        SharedPreferences.Editor editor = prefs.edit();

        String key = "reminders" + placement;
        Long length = prefs.getLong(key, 0);
        length++;
        editor.putLong(key, length);
        // apply updates the in-memory preference map at once, so this call and the next one see
        // the new count before the disk write finishes.
        editor.apply();

        prefs = activity.getSharedPreferences("cheltenham", Context.MODE_PRIVATE);
        key = "flaws" + placement;
        // Clicks are read from the undated "flaws" + placement key, defaulting to 0.
        Long clicks = prefs.getLong(key, 0);

        // Worked example with startingAt 2 and frequency 3: counts 1 and 2 fail the length check,
        // 3 gives remainder 0 and returns true, 4 and 5 give 1 and 2, and 6 gives 3 and returns
        // true, so every third call from the third on. A frequency of 0 makes % throw
        // ArithmeticException, and null Long arguments throw on unboxing; neither is caught here.
        Long remainder = length - startingAt - 1;

        if (length > startingAt)
        {
            if (remainder % frequency == 0)
            {
                // With maxClicks 0 this never returns true, because stored clicks start at 0.
                if (clicks < maxClicks)
                {
                    return true;
                }
            }
        }

        return false;
    }

    // Called to load AdMob, Facebook or Unity ad
    // Once the ad is loaded, launchAdOnLoad logs an impression and shows it, after the delay if it is not 0
    public static void loadAd(String adUnit, Activity activity, Long delay, String placement)
    {
        // prefs is fetched before the try block so the catch block can read the "leonard" flag.
        prefs = activity.getSharedPreferences("cheltenham", Context.MODE_PRIVATE);

        try
        {
            // Recorded before any branch runs; isAdReady and launchAd later compare their
            // activity's class name against this one.
            currentActivity = activity;
            activityContext = activity;
            clickPlacement = placement;
            lastPlacement = placement;
            // Counted even when the load later fails or no network branch matches.
            loadCount++;

            // The branches are tried in the order AdMob, Facebook, Unity, and the first stored
            // name equal to adNetwork wins. A name that matches none loads nothing and gives no
            // message in this method.
            if (adNetwork.equals(admobType))
            {
                admobAd = new com.google.android.gms.ads.InterstitialAd(activity);
                admobAd.setAdUnitId(adUnit);
                adRequest = new AdRequest.Builder().build();

                // The listener captures this call's delay and placement for use when the ad loads.
                admobAd.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdLoaded()
                    {
                        // Reads currentActivity at load time, so if another load ran in the
                        // meantime, the ad is launched against that newer activity.
                        if (admobAd != null) { launchAdOnLoad(currentActivity, delay, placement); }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode)
                    {
                        // Load errors are printed to standard output and shown as a toast only
                        // when the "leonard" preference is true.
                        System.out.println(errorCode + errorSuffix);

                        if (prefs.getBoolean("leonard", false)) { Toast.makeText(activityContext, errorCode + errorSuffix, Toast.LENGTH_LONG).show(); }
                    }

                    @Override
                    public void onAdLeftApplication()
                    {
                        // Leaving the app through the ad counts as a click. One editor increments
                        // two daily counters, one keyed by clickPlacement and one by the placement
                        // name stored in "perumal", so both are applied together.
                        SharedPreferences.Editor editor = prefs.edit();
                        String dateString = new Date(System.currentTimeMillis()).toString();
                        long clicks;
                        String clickString;

                        clickString = "cleaners" + dateString.replace(dateSeparator, emptyString) + clickPlacement;
                        clicks = prefs.getLong(clickString, 0) + 1;
                        editor.putLong(clickString, clicks);

                        clickString = "cleaners" + dateString.replace(dateSeparator, emptyString) + prefs.getString("perumal", emptyString);
                        clicks = prefs.getLong(clickString, 0) + 1;
                        editor.putLong(clickString, clicks);

                        editor.apply();
                        // prefs is re-fetched from currentActivity after the write.
                        prefs = currentActivity.getSharedPreferences("cheltenham", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onAdOpened() {}

                    @Override
                    public void onAdClosed() {}
                });

                admobAd.loadAd(adRequest);
            }
            else if (adNetwork.equals(facebookType))
            {
                // Each call creates a new Facebook ad and replaces the reference the listener
                // below checks.
                facebookAdAlt = new InterstitialAd(activity, adUnit);
                facebookAdAlt.setAdListener(new InterstitialAdListener()
                {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {}

                    @Override
                    public void onInterstitialDismissed(Ad ad) {}

                    @Override
                    public void onError(Ad ad, AdError adError)
                    {
                        System.out.println(adError.getErrorMessage());

                        if (prefs.getBoolean("leonard", false)) { Toast.makeText(activityContext, adError.getErrorMessage(), Toast.LENGTH_LONG).show(); }
                    }

                    // Launches through currentActivity with the delay and placement captured from
                    // this call.
                    @Override
                    public void onAdLoaded(Ad ad) { if (facebookAdAlt != null) { launchAdOnLoad(currentActivity, delay, placement); } }

                    @Override
                    public void onAdClicked(Ad ad)
                    {
                        // A Facebook click increments the same two daily counters as the AdMob
                        // branch does.
                        SharedPreferences.Editor editor = prefs.edit();
                        String dateString = new Date(System.currentTimeMillis()).toString();
                        long clicks;
                        String clickString;

                        clickString = "cleaners" + dateString.replace(dateSeparator, emptyString) + clickPlacement;
                        clicks = prefs.getLong(clickString, 0) + 1;
                        editor.putLong(clickString, clicks);

                        clickString = "cleaners" + dateString.replace(dateSeparator, emptyString) + prefs.getString("perumal", emptyString);
                        clicks = prefs.getLong(clickString, 0) + 1;
                        editor.putLong(clickString, clicks);

                        editor.apply();
                        prefs = currentActivity.getSharedPreferences("cheltenham", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {}
                });

                facebookAdAlt.loadAd();
            }
            else if (adNetwork.equals(unityType))
            {
                // adUnit must have the form gameId#placement: "abc#video" gives game id "abc" and
                // placement "video". Text without '#', with more than one '#', or like "abc#"
                // (split drops the trailing empty part) fails the length check, so both ids stay
                // empty.
                String[] unityIds = adUnit.split("#");
                unityGameId = "";
                unityPlacement = "";

                if (unityIds.length == 2)
                {
                    unityGameId = unityIds[0];
                    unityPlacement = unityIds[1];

                    // If the placement is already ready, initialize is skipped, so no
                    // onUnityAdsReady callback arrives and this call does not launch the ad.
                    if (!UnityAds.isReady(unityPlacement))
                    {
                        // The "leonard" flag is also passed as the last initialize argument, which
                        // is Unity's test-mode switch.
                        UnityAds.initialize(currentActivity, unityGameId,new IUnityAdsListener()
                        {
                            @Override
                            public void onUnityAdsStart(String placement) {}

                            @Override
                            public void onUnityAdsReady(String placement)
                            {
                                // Ready events for other placements of the same game are ignored.
                                // The launch uses clickPlacement, which equals this call's
                                // placement unless another loadAd call has run since.
                                if(placement.equals(unityPlacement))
                                {
                                    launchAdOnLoad(currentActivity, delay, clickPlacement);
                                }
                            }

                            @Override
                            public void onUnityAdsFinish(String placement, UnityAds.FinishState finishState)
                            {
                                SharedPreferences.Editor editor;
                                String dateString;
                                long clicks;
                                String clickString;

                                // A COMPLETED or ERROR finish both increment the two daily click
                                // counters; SKIPPED changes nothing.
                                if (finishState == UnityAds.FinishState.COMPLETED)
                                {
                                    editor = prefs.edit();
                                    dateString = new Date(System.currentTimeMillis()).toString();

                                    clickString = "cleaners" + dateString.replace(dateSeparator, emptyString) + clickPlacement;
                                    clicks = prefs.getLong(clickString, 0) + 1;
                                    editor.putLong(clickString, clicks);

                                    clickString = "cleaners" + dateString.replace(dateSeparator, emptyString) + prefs.getString("perumal", emptyString);
                                    clicks = prefs.getLong(clickString, 0) + 1;
                                    editor.putLong(clickString, clicks);

                                    editor.apply();
                                    prefs = currentActivity.getSharedPreferences("cheltenham", Context.MODE_PRIVATE);
                                }
                                else if (finishState == UnityAds.FinishState.SKIPPED) {}
                                else if (finishState == UnityAds.FinishState.ERROR)
                                {
                                    editor = prefs.edit();
                                    dateString = new Date(System.currentTimeMillis()).toString();

                                    clickString = "cleaners" + dateString.replace(dateSeparator, emptyString) + clickPlacement;
                                    clicks = prefs.getLong(clickString, 0) + 1;
                                    editor.putLong(clickString, clicks);

                                    clickString = "cleaners" + dateString.replace(dateSeparator, emptyString) + prefs.getString("perumal", emptyString);
                                    clicks = prefs.getLong(clickString, 0) + 1;
                                    editor.putLong(clickString, clicks);

                                    editor.apply();
                                    prefs = currentActivity.getSharedPreferences("cheltenham", Context.MODE_PRIVATE);
                                }
                            }

                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message)
                            {
                                System.out.println(message);

                                if (prefs.getBoolean("leonard", false)) { Toast.makeText(activityContext, message, Toast.LENGTH_LONG).show(); }
                            }
                        }, prefs.getBoolean("leonard", false));
                    }
                }
                else { if (prefs.getBoolean("leonard", false)) { Toast.makeText(activityContext, prefs.getString("citrus", emptyString), Toast.LENGTH_LONG).show(); } }
            }
        }
        catch (Exception e)
        {
            // Exceptions, such as a null adNetwork or SDK failures, are printed and optionally
            // toasted, never rethrown.
            System.out.println(e.getMessage());
            if (prefs.getBoolean("leonard", false)) { Toast.makeText(activityContext, e.getMessage(), Toast.LENGTH_LONG).show(); }
        }
    }

    // Loads an ad without showing it; clicks on it are counted for the given placement
    public static void loadAdWithLog(String adUnit, Activity activity, String placement)
    {
        // Mirrors loadAd but stores everything in the public fields, and its listeners never
        // launch the ad; showing is left to isAdReady and launchAd.
        prefs = activity.getSharedPreferences("cheltenham", Context.MODE_PRIVATE);

        try
        {
            currentActivity = activity;
            activityContext = activity;
            clickPlacementPublic = placement;
            lastPlacement = placement;
            loadCount++;

            if (adNetwork.equals(admobType))
            {
                admobAdPublic = new com.google.android.gms.ads.InterstitialAd(activity);
                admobAdPublic.setAdUnitId(adUnit);
                adRequest = new AdRequest.Builder().build();

                admobAdPublic.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdLoaded() {}

                    @Override
                    public void onAdFailedToLoad(int errorCode)
                    {
                        // Errors on this path go to Log.e with errorSuffix instead of standard
                        // output.
                        Log.e("AdHelper", errorCode + errorSuffix);

                        if (prefs.getBoolean("leonard", false)) { Toast.makeText(activityContext, errorCode + errorSuffix, Toast.LENGTH_LONG).show(); }
                    }

                    @Override
                    public void onAdOpened() {}

                    @Override
                    public void onAdClosed() {}

                    @Override
                    public void onAdLeftApplication()
                    {
                        SharedPreferences.Editor editor = prefs.edit();
                        String dateString = new Date(System.currentTimeMillis()).toString();
                        long clicks;
                        String clickString;

                        // Clicks here are credited to clickPlacementPublic as well as the
                        // "perumal" placement.
                        clickString = "cleaners" + dateString.replace(dateSeparator, emptyString) + clickPlacementPublic;
                        clicks = prefs.getLong(clickString, 0) + 1;
                        editor.putLong(clickString, clicks);

                        clickString = "cleaners" + dateString.replace(dateSeparator, emptyString) + prefs.getString("perumal", emptyString);
                        clicks = prefs.getLong(clickString, 0) + 1;
                        editor.putLong(clickString, clicks);

                        editor.apply();
                        prefs = currentActivity.getSharedPreferences("cheltenham", Context.MODE_PRIVATE);
                    }
                });

                admobAdPublic.loadAd(adRequest);
            }
            else if (adNetwork.equals(facebookType))
            {
                facebookAd = new InterstitialAd(activity, adUnit);

                facebookAd.setAdListener(new InterstitialAdListener()
                {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {}

                    @Override
                    public void onInterstitialDismissed(Ad ad) {}

                    @Override
                    public void onError(Ad ad, AdError adError)
                    {
                        Log.e("AdHelper", adError.getErrorMessage() + errorSuffix);

                        if (prefs.getBoolean("leonard", false)) { Toast.makeText(activityContext, adError.getErrorMessage(), Toast.LENGTH_LONG).show(); }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {}

                    @Override
                    public void onAdClicked(Ad ad)
                    {
                        // Log click
                        SharedPreferences.Editor editor = prefs.edit();
                        String dateString = new Date(System.currentTimeMillis()).toString();
                        long clicks;
                        String clickString;

                        clickString = "cleaners" + dateString.replace(dateSeparator, emptyString) + clickPlacementPublic;
                        clicks = prefs.getLong(clickString, 0) + 1;
                        editor.putLong(clickString, clicks);

                        clickString = "cleaners" + dateString.replace(dateSeparator, emptyString) + prefs.getString("perumal", emptyString);
                        clicks = prefs.getLong(clickString, 0) + 1;
                        editor.putLong(clickString, clicks);

                        editor.apply();
                        prefs = currentActivity.getSharedPreferences("cheltenham", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {}
                });

                facebookAd.loadAd();
            }
            else if (adNetwork.equals(unityType))
            {
                // Uses the same gameId#placement split rules as loadAd, writing the public Unity
                // fields.
                String[] unityIds = adUnit.split("#");
                unityGameIdPublic = "";
                unityPlacementPublic = "";

                if (unityIds.length == 2)
                {
                    unityGameIdPublic = unityIds[0];
                    unityPlacementPublic = unityIds[1];

                    // If the placement is already ready, initialize is skipped and isAdReady
                    // reports true straight away.
                    if (!UnityAds.isReady(unityPlacementPublic))
                    {
                        UnityAds.initialize(currentActivity, unityGameIdPublic, new IUnityAdsListener()
                        {
                            @Override
                            public void onUnityAdsStart(String placement) {}

                            // The ready callback does nothing; readiness on this path is found
                            // only by calling isAdReady.
                            @Override
                            public void onUnityAdsReady(String placement) {}

                            @Override
                            public void onUnityAdsFinish(String placement, UnityAds.FinishState finishState)
                            {
                                SharedPreferences.Editor editor;
                                String dateString;
                                long clicks;
                                String clickString;

                                // As in loadAd, COMPLETED and ERROR each count a click for today
                                // and SKIPPED does not.
                                if (finishState == UnityAds.FinishState.COMPLETED)
                                {
                                    editor = prefs.edit();
                                    dateString = new Date(System.currentTimeMillis()).toString();

                                    clickString = "cleaners" + dateString.replace(dateSeparator, emptyString) + clickPlacementPublic;
                                    clicks = prefs.getLong(clickString, 0) + 1;
                                    editor.putLong(clickString, clicks);

                                    clickString = "cleaners" + dateString.replace(dateSeparator, emptyString) + prefs.getString("perumal", emptyString);
                                    clicks = prefs.getLong(clickString, 0) + 1;
                                    editor.putLong(clickString, clicks);

                                    editor.apply();
                                    prefs = currentActivity.getSharedPreferences("cheltenham", Context.MODE_PRIVATE);
                                }
                                else if (finishState == UnityAds.FinishState.SKIPPED) {}
                                else if (finishState == UnityAds.FinishState.ERROR)
                                {
                                    editor = prefs.edit();
                                    dateString = new Date(System.currentTimeMillis()).toString();

                                    clickString = "cleaners" + dateString.replace(dateSeparator, emptyString) + clickPlacementPublic;
                                    clicks = prefs.getLong(clickString, 0) + 1;
                                    editor.putLong(clickString, clicks);

                                    clickString = "cleaners" + dateString.replace(dateSeparator, emptyString) + prefs.getString("perumal", emptyString);
                                    clicks = prefs.getLong(clickString, 0) + 1;
                                    editor.putLong(clickString, clicks);

                                    editor.apply();
                                    prefs = currentActivity.getSharedPreferences("cheltenham", Context.MODE_PRIVATE);
                                }
                            }

                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message)
                            {
                                System.out.println(message);

                                if (prefs.getBoolean("leonard", false)) { Toast.makeText(activityContext, message, Toast.LENGTH_LONG).show(); }
                            }
                        }, prefs.getBoolean("leonard", false));
                    }
                }
            }
            else { if (prefs.getBoolean("leonard", false)) { Toast.makeText(activityContext, activityContext.getSharedPreferences("cheltenham", Context.MODE_PRIVATE).getString("citrus", emptyString), Toast.LENGTH_LONG).show(); } }
        }
        catch (Exception e)
        {
            // Exceptions are both printed and logged, then optionally toasted.
            System.out.println(e.getMessage());
            Log.e("AdHelper", e.getMessage() + errorSuffix);
            if (prefs.getBoolean("leonard", false)) { Toast.makeText(activityContext, e.getMessage(), Toast.LENGTH_LONG).show(); }
        }
    }

    // Check if the ad is ready for the relevant ad network
    public static boolean isAdReady(Activity activity)
    {
        // Returns false when either activity is missing, before prefs is touched.
        if (currentActivity == null) { return false; }
        if (activity == null) { return false; }

        prefs = activity.getSharedPreferences("cheltenham", Context.MODE_PRIVATE);

        // Compares getLocalClassName values, so a different instance of the same activity class
        // still counts as a match.
        if (!currentActivity.getLocalClassName().equals(activity.getLocalClassName()))
        {
            return false;
        }

        try
        {
            // Returns false until at least one load method has run.
            if (loadCount == 0) { return false; }

            // Only the objects from loadAdWithLog are checked; whether loadAd's ads are loaded
            // does not affect the result.
            if (adNetwork.equals(admobType))
            {
                if (admobAdPublic == null) { return false; }
                return admobAdPublic.isLoaded();
            }
            else if (adNetwork.equals(facebookType))
            {
                if (facebookAd == null) { return false; }
                return facebookAd.isAdLoaded();
            }
            else if (adNetwork.equals(unityType))
            {
                // For Unity the SDK is asked directly about the placement parsed by loadAdWithLog.
                return UnityAds.isReady(unityPlacementPublic);
            }
            else { if (prefs.getBoolean("leonard", false)) { Toast.makeText(appContext, prefs.getString("citrus", emptyString), Toast.LENGTH_LONG).show(); } }
        }
        catch (Exception e)
        {
            // Exceptions are logged and optionally toasted through appContext, which launchAd
            // sets.
            Log.e("AdHelper", e.getMessage() + errorSuffix);
            if (prefs.getBoolean("leonard", false)) { Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show(); }
        }

        // Reached for an unknown network or after an exception.
        return false;
    }

    // Called to show ad
    // If delay parameter is not 0, the bearings activity is started with it first and the ad is shown on its result
    public static void launchAd(Activity activity, long delay, String placement)
    {
        // fromAdLoaded is cleared before the try block, so showLoadedAd picks loadAdWithLog's
        // objects, whether it runs now or later through handleResult.
        prefs = activity.getSharedPreferences("cheltenham", Context.MODE_PRIVATE);
        fromAdLoaded = false;

        try
        {
            launchActivity = activity;
            // appContext is stored here and reused by the toasts in isAdReady and showLoadedAd.
            appContext = launchActivity.getApplicationContext();

            // Current must be same as Activity - otherwise return
            if (!currentActivity.getLocalClassName().equals(launchActivity.getLocalClassName()))
            {
                // On an activity mismatch the method toasts the "namely" text and returns without
                // counting an impression. A null currentActivity throws instead and is caught
                // below.
                if (prefs.getBoolean("leonard", false)) { Toast.makeText(appContext, prefs.getString("namely", emptyString), Toast.LENGTH_LONG).show(); }
                return;
            }

            impressionPlacement = placement;

            // Increment impressions for the specified placement
            SharedPreferences.Editor editor = prefs.edit();
            String dateString = new Date(System.currentTimeMillis()).toString();
            long impressions;
            String impressionString;

            // Counts an impression for today under the placement and under the "perumal"
            // placement, using getImpressions' key scheme. The count happens before, and whether
            // or not, an ad is actually shown.
            impressionString = "liquor" + dateString.replace(dateSeparator, emptyString) + placement;
            impressions = prefs.getLong(impressionString, 0) + 1;
            editor.putLong(impressionString, impressions);

            impressionString = "liquor" + dateString.replace(dateSeparator, emptyString) + prefs.getString("perumal", emptyString);
            impressions = prefs.getLong(impressionString, 0) + 1;
            editor.putLong(impressionString, impressions);

            editor.apply();
            prefs = activity.getSharedPreferences("cheltenham", Context.MODE_PRIVATE);

            // A non-zero delay starts bearings for a result, passing the delay as "specials" and
            // the "similarity" preference, and the show waits for handleResult. A zero delay shows
            // the ad at once.
            if (delay != 0)
            {
                Intent intent = new Intent(appContext, bearings.class);
                intent.putExtra("specials", delay);
                intent.putExtra("similarity", prefs.getString("similarity", emptyString));
                // Started from launchActivity, so that activity's result callback receives the
                // outcome.
                launchActivity.startActivityForResult(intent, activityRequestCode);
            }
            else { showLoadedAd(); }
        }
        catch (Exception e)
        {
            Log.e("AdHelper", e.getMessage() + errorSuffix);
            if (prefs.getBoolean("leonard", false)) { Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show(); }
        }
    }

    // Logs an impression and, if delay is not 0, starts the bearings activity before the ad is shown
    public static void launchAdOnLoad(Activity activity, long delay, String placement)
    {
        prefs = activity.getSharedPreferences("cheltenham", Context.MODE_PRIVATE);
        // Set to true so that showLoadedAd picks the objects created by loadAd, which is where
        // this method is called from.
        fromAdLoaded = true;

        try
        {
            // Increment impressions for the specified placement
            impressionPlacement = placement;
            SharedPreferences.Editor editor = prefs.edit();
            String dateString = new Date(System.currentTimeMillis()).toString();
            long impressions;
            String impressionString;

            // Counts impressions with the same two daily keys as launchAd; no activity-class check
            // is made on this path.
            impressionString = "liquor" + dateString.replace(dateSeparator, emptyString) + placement;
            impressions = prefs.getLong(impressionString, 0) + 1;
            editor.putLong(impressionString, impressions);

            impressionString = "liquor" + dateString.replace(dateSeparator, emptyString) + prefs.getString("perumal", emptyString);
            impressions = prefs.getLong(impressionString, 0) + 1;
            editor.putLong(impressionString, impressions);

            editor.apply();
            prefs = activity.getSharedPreferences("cheltenham", Context.MODE_PRIVATE);

            if (delay != 0)
            {
                // Copies the "effected" value into "humboldt" before starting bearings;
                // showLoadedAd later overwrites "humboldt" with the "devotion" value just before
                // showing.
                prefs.edit().putString("humboldt", prefs.getString("effected", emptyString)).apply();
                // Starts bearings from activityContext and currentActivity rather than the
                // activity argument.
                Intent intent = new Intent(activityContext, bearings.class);
                intent.putExtra("specials", delay);
                intent.putExtra("similarity", prefs.getString("similarity", emptyString));
                currentActivity.startActivityForResult(intent, activityRequestCode);
            }
            else { showLoadedAd(); }
        }
        catch (Exception e)
        {
            // Exceptions here are only toasted when "leonard" is true, not logged.
            if (prefs.getBoolean("leonard", false)) { Toast.makeText(activityContext, e.getMessage(), Toast.LENGTH_LONG).show(); }
        }
    }

    // Releases the loaded ads
    public static void destroyAds(Activity activity)
    {
        try
        {
            // Does nothing when adNetwork was never set.
            if (adNetwork != null)
            {
                if (adNetwork.equals(admobType))
                {
                    // AdMob ads are only dereferenced, which makes isAdReady return false and
                    // showLoadedAd skip them.
                    if (admobAdPublic != null) { admobAdPublic = null; }
                    if (admobAd != null) { admobAd = null; }
                }
                else if (adNetwork.equals(facebookType))
                {
                    // Facebook ads are destroyed but their references are kept; the Unity branch
                    // does nothing.
                    if (facebookAd != null) { facebookAd.destroy(); }
                    if (facebookAdAlt != null) { facebookAdAlt.destroy(); }
                }
                else if (adNetwork.equals(unityType)) {}
                else { if (prefs.getBoolean("leonard", false)) { Toast.makeText(activity, prefs.getString("citrus", emptyString), Toast.LENGTH_LONG).show(); } }
            }
        }
        catch (Exception e)
        {
            Log.e("AdHelper", e.getMessage());
            if (prefs.getBoolean("leonard", false)) { Toast.makeText(activity, e.getMessage(),Toast.LENGTH_LONG).show(); }
        }
    }

    // Called when an activity result is received
    static void handleResult(int requestCode, int resultCode, Intent data)
    {
        // When result is from activity with the defined request code and the result is RESULT_OK, then show the ad
        if (requestCode == activityRequestCode)
        {
            // Only RESULT_OK shows the ad; any other result code for this request leaves it
            // unshown with no message.
            if (resultCode == Activity.RESULT_OK)
            {
                showLoadedAd();
            }
        }
    }

    /**
     * Picks the ad object by network and fromAdLoaded, writes the "devotion" value into
     * "humboldt", then shows it. A null ad object is skipped silently. It relies on prefs,
     * adNetwork and appContext set by earlier calls.
     */
    static void showLoadedAd()
    {
        try
        {
            // Read once, before branching, from whichever prefs instance was stored last.
            String devotionValue = prefs.getString("devotion",emptyString);

            if (adNetwork.equals(admobType))
            {
                if (fromAdLoaded)
                {
                    if (admobAd != null)
                    {
                        prefs.edit().putString("humboldt",devotionValue).apply();
                        admobAd.show();
                    }
                }
                else
                {
                    if (admobAdPublic != null)
                    {
                        prefs.edit().putString("humboldt",devotionValue).apply();
                        admobAdPublic.show();
                    }
                }
            }
            else if (adNetwork.equals(facebookType))
            {
                if (fromAdLoaded)
                {
                    if (facebookAdAlt != null)
                    {
                        prefs.edit().putString("humboldt",devotionValue).apply();
                        facebookAdAlt.show();
                    }
                }
                else
                {
                    if (facebookAd != null)
                    {
                        prefs.edit().putString("humboldt",devotionValue).apply();
                        facebookAd.show();
                    }
                }
            }
            else if (adNetwork.equals(unityType))
            {
                // Unity is shown with no readiness check, using the placement from the load path
                // that matches fromAdLoaded.
                if (fromAdLoaded)
                {
                    prefs.edit().putString("humboldt",devotionValue).apply();
                    UnityAds.show(currentActivity, unityPlacement);
                }
                else
                {
                    prefs.edit().putString("humboldt",devotionValue).apply();
                    UnityAds.show(currentActivity, unityPlacementPublic);
                }
            }
            else { if (prefs.getBoolean("leonard", false)) { Toast.makeText(appContext, prefs.getString("citrus", emptyString), Toast.LENGTH_LONG).show(); } }
        }
        catch (Exception e)
        {
            // Exceptions, including a null adNetwork or prefs, are logged and optionally toasted
            // through appContext.
            Log.e("AdHelper", e.getMessage());
            if (prefs.getBoolean("leonard", false)) { Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show(); }
        }
    }
}
