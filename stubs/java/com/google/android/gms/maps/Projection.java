// Stand-in for Google Maps' Projection, which the app only declares.
package com.google.android.gms.maps;

public final class Projection {
}
