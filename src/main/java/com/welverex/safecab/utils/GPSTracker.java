/*
 * Tracks the device position by registering for updates with each enabled provider and seeding
 * latitude and longitude from the last known fixes. Incoming updates then overwrite the
 * coordinates. The constructor runs getLocation once, and calling it again re-registers and
 * re-reads the last fixes. getAddressLine reverse-geocodes whatever coordinates are held at that
 * moment.
 */
package com.welverex.safecab.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.LocationSource;

import java.util.List;
import java.util.Locale;

/**
 * The device's location from the GPS or the network provider: the last known fix at once, then
 * each update. A context that is a LocationSource.OnLocationChangedListener gets every update.
 */
public class GPSTracker implements LocationListener {
	/**
	 * One minute between updates. The distance below is the minimum movement in metres.
	 */
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
	private final Context mContext;
	LocationManager locationManager;
	public boolean canGetLocation = false;
	public double latitude;
	public double longitude;

	public GPSTracker(Context context) {
		mContext = context;
		getLocation();
	}

	public Location getLocation() {
		Location location = null;
		try {
			locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			// This is reset first so that it ends true only if this call finds at least one
			// enabled provider.
			canGetLocation = false;
			// Network is read before GPS, so when both have a last fix the GPS one wins because it
			// is written last.
			for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
				if (locationManager.isProviderEnabled(provider)) {
					canGetLocation = true;
					locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
							MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
					Location last = locationManager.getLastKnownLocation(provider);
					if (last != null) {
						location = last;
						latitude = last.getLatitude();
						longitude = last.getLongitude();
					}
				}
			}
		} catch (Exception e) {
			// Failures such as a SecurityException from a missing permission are only logged. The
			// method then returns null, or the fix read before the throw.
			Log.e("GPSTracker", "" + e.toString());
		}
		return location;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * The address lines at the current latitude and longitude, or "" when none is found.
	 */
	public String getAddressLine(Context context) {
		try {
			// At most one address is requested.
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				StringBuilder line = new StringBuilder();
				// getMaxAddressLineIndex is inclusive, hence the <=. For example, lines "Street
				// 12.5" and "Town" join to "Street 12.5, Town".
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					line.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
				}
				return line.toString();
			}
		} catch (Exception e) {
			Log.e("GPSTracker", "" + e.toString());
		}
		return "";
	}

	@Override
	public void onLocationChanged(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		// The update is forwarded only when the context implements the map's listener interface;
		// otherwise only the fields change.
		if (mContext instanceof LocationSource.OnLocationChangedListener) {
			((LocationSource.OnLocationChangedListener) mContext).onLocationChanged(location);
		}
	}

	/**
	 * Status and provider changes are ignored, and canGetLocation is recomputed only in
	 * getLocation.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
