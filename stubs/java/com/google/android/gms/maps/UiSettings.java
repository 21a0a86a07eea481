// Stand-in for Google Maps' UiSettings: there are no zoom controls to show.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
