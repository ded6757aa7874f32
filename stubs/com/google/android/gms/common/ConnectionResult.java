// Stand-in for Google Play services (com.google.android.gms:play-services-basement): the result
// code that means the services are available.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
