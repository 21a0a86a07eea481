// Stand-in for Google Maps' LocationSource: only the listener that takes location fixes.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
