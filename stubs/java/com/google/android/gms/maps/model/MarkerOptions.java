// Stand-in for Google Maps' MarkerOptions, which the app only declares.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
}
