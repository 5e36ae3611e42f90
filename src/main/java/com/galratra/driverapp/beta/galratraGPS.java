package com.galratra.driverapp.beta;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.galratra.driverapp.beta.autoplot.cdAutoPlot;
import com.galratra.driverapp.beta.services.DataService;

/**
 * Location updates from the LocationManager, started and stopped by the data service. Each
 * accepted fix becomes the STATUSMANAGER location with its plot (cdAutoPlot over the zone file's
 * plots) and is broadcast (LOCATION_UPDATED), announced when the plot changes, reported to the
 * dispatch server (LOCATION|lat~lon~speed~plot) and, with the local meter on a job, given to
 * UnfairMeterLocal. While LOCATION_REPORT_SOURCE picks a fixed location (1 or 2, the debug
 * selector) real fixes are passed over: DataService.pushFakeLocation applies the fixed one.
 * Speeds are as the fix gives them, in metres per second.
 */
public class galratraGPS implements LocationListener {

	// With ENFORCE_MINIMUM_MOVEMENT_CRITERIA fixes come no closer together than this
	private static final long MIN_TIME_MS = 5000;
	private static final float MIN_DISTANCE_M = 10;
	// GPS_NO_FIX is broadcast while no fix has come for this long
	private static final long NO_FIX_MS = 60000;

	private static galratraGPS oInstance;
	private static boolean oMockLocation = false;
	private static plot oCurrentPlot;

	private final Context oContext;
	private final LocationManager oLocationManager;
	private final HandlerThread oThread;
	private final Handler oHandler;
	private long oLastFixTime;

	public static synchronized void start(Context _c) {
		if (oInstance == null && SETTINGSMANAGER.SETTINGS.ENABLE_GPS.parseBoolean(_c)) {
			oInstance = new galratraGPS(_c.getApplicationContext());
		}
	}

	public static synchronized void stop() {
		if (oInstance != null) {
			oInstance.end();
			oInstance = null;
		}
	}

	public static boolean isLocationFromMockSource() {
		return oMockLocation;
	}

	/**
	 * Applies a location that is not a fix (a fixed debug location) the same way a fix is applied.
	 */
	public static void applyLocation(Context _c, double _lat, double _lon, float _speed) {
		applyLocation(_c, _lat, _lon, _speed, 0, System.currentTimeMillis(), -1);
	}

	private static synchronized void applyLocation(Context _c, double _lat, double _lon, double _speed, double _accuracy, long _time, double _bearing) {
		if (oCurrentPlot == null) {
			oCurrentPlot = plot.errorPlot();
		}
		pdaLocation l = new pdaLocation(_c, _lat, _lon, _speed, _accuracy, _time, _bearing, oCurrentPlot);
		plot found = cdAutoPlot.getAutoPlot(SETTINGSMANAGER.getPlotsNormal(_c), SETTINGSMANAGER.getPlotsRank(_c), l, oCurrentPlot);
		boolean plotChanged = !found.equals(oCurrentPlot);
		oCurrentPlot = found;

		STATUSMANAGER.setCurrentLocation(_c, new pdaLocation(_c, _lat, _lon, _speed, _accuracy, _time, _bearing, found));
		BROADCASTERS.LocationUpdated(_c);

		if (plotChanged && !found.getShortName().equals(plot.ERROR_PLOT)) {
			SOUNDMANAGER.announcePlot(_c, found);
		}

		DataService.sendLocationReport("LOCATION|" + _lat + "~" + _lon + "~" + _speed + "~" + found.getShortName());

		if (SETTINGSMANAGER.SETTINGS.METER_TYPE.getValue(_c).equals(SETTINGSMANAGER.METER_TYPE.LOCAL_UNFAIR_METER)) {
			galratraJob.JOB_STATUS status = STATUSMANAGER.getCurrentJob(_c).getJobStatus();
			// the meter runs while a passenger is on board
			if (status == galratraJob.JOB_STATUS.POB || status == galratraJob.JOB_STATUS.STC) {
				UnfairMeterLocal.addPosition(_c, _lat, _lon);
			} else {
				UnfairMeterLocal.stop();
			}
		}
	}

	private static void broadcastNoFix(Context _c) {
		Intent i = new Intent(BROADCASTERS.GPS_NO_FIX);
		i.setPackage(_c.getPackageName());
		_c.sendBroadcast(i);
	}

	private final Runnable oNoFixCheck = new Runnable() {
		@Override
		public void run() {
			if (System.currentTimeMillis() - oLastFixTime >= NO_FIX_MS) {
				broadcastNoFix(oContext);
			}
			oHandler.postDelayed(this, NO_FIX_MS);
		}
	};

	private galratraGPS(Context _c) {
		oContext = _c;
		oLocationManager = (LocationManager) _c.getSystemService(Context.LOCATION_SERVICE);
		oThread = new HandlerThread("galratraGPS");
		oThread.start();
		oHandler = new Handler(oThread.getLooper());
		oLastFixTime = System.currentTimeMillis();

		long minTime = 0;
		float minDistance = 0;
		if (SETTINGSMANAGER.SETTINGS.ENFORCE_MINIMUM_MOVEMENT_CRITERIA.parseBoolean(_c)) {
			minTime = MIN_TIME_MS;
			minDistance = MIN_DISTANCE_M;
		}

		requestUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance);
		if (SETTINGSMANAGER.SETTINGS.USE_ALTERNATIVE_LOCATION_PROVIDERS.parseBoolean(_c)) {
			requestUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance);
		}

		oHandler.postDelayed(oNoFixCheck, NO_FIX_MS);
	}

	private void requestUpdates(String _provider, long _minTime, float _minDistance) {
		try {
			if (oLocationManager.getAllProviders().contains(_provider)) {
				oLocationManager.requestLocationUpdates(_provider, _minTime, _minDistance, this, oThread.getLooper());
			}
		} catch (SecurityException e) {
			// no location permission yet: no fixes come, and the no-fix check tells of it
			DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_WARN, "galratraGPS", e.toString());
		}
	}

	private void end() {
		oLocationManager.removeUpdates(this);
		oHandler.removeCallbacks(oNoFixCheck);
		oThread.quit();
	}

	@Override
	public void onLocationChanged(Location _location) {
		oLastFixTime = System.currentTimeMillis();

		if (SETTINGSMANAGER.SETTINGS.LOCATION_REPORT_SOURCE.parseInteger(oContext) != 0) {
			return;
		}
		// fixes less accurate than the threshold (metres) are passed over
		if (_location.hasAccuracy() && _location.getAccuracy() > SETTINGSMANAGER.SETTINGS.GPS_BEST_ACCURACY_THRESH.parseDouble(oContext)) {
			return;
		}

		oMockLocation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && _location.isFromMockProvider();
		applyLocation(oContext, _location.getLatitude(), _location.getLongitude(), _location.getSpeed(),
				_location.getAccuracy(), _location.getTime(), _location.hasBearing() ? _location.getBearing() : -1);
	}

	@Override
	public void onStatusChanged(String _provider, int _status, Bundle _extras) {
	}

	@Override
	public void onProviderEnabled(String _provider) {
	}

	@Override
	public void onProviderDisabled(String _provider) {
		if (_provider.equals(LocationManager.GPS_PROVIDER)) {
			broadcastNoFix(oContext);
		}
	}
}
