// Stand-in for Google Maps' Marker, which the app only declares.
package com.google.android.gms.maps.model;

public final class Marker {
}
