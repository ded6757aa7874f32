// Stand-in for the Unity Ads SDK, an ad service that is not rebuilt here. A placement that was
// asked about with isReady becomes ready when initialize runs, which reports it to the listener
// on the main thread; show() logs and tells the listener the ad started.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INTERNAL_ERROR }

    private static final Set<String> asked = new LinkedHashSet<>();
    private static final Set<String> ready = new LinkedHashSet<>();
    private static IUnityAdsListener listener;

    public static synchronized boolean isReady(String placementId) {
        asked.add(placementId);
        return ready.contains(placementId);
    }

    public static synchronized void initialize(Activity activity, String gameId,
            final IUnityAdsListener unityListener, boolean testMode) {
        listener = unityListener;
        for (final String placementId : asked) {
            if (ready.add(placementId)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        unityListener.onUnityAdsReady(placementId);
                    }
                });
            }
        }
    }

    public static void show(Activity activity, String placementId) {
        Log.i("Unity", "show " + placementId);
        if (listener != null) listener.onUnityAdsStart(placementId);
    }
}
