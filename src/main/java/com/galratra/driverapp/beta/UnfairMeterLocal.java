package com.galratra.driverapp.beta;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The local unfair meter (METER_TYPE "t"). galratraGPS hands it each position while a passenger
 * is on board; it adds up the crude mileage between them, logs each one, and asks the server for a
 * fare update (METERUPDATE) each time another tenth of a mile has been driven. The first position
 * after a stop starts a new job's meter and log.
 */
public class UnfairMeterLocal extends MileageTool {

	private static final double UPDATE_STEP_MILES = 0.1;

	private static final UnfairMeterLocal oMeter = new UnfairMeterLocal();
	private static final List<String> aLog = new ArrayList<String>();
	private static boolean oRunning = false;
	private static double oMiles = 0;
	private static double oLastLat = 0;
	private static double oLastLon = 0;
	private static int iPositions = 0;
	private static int iUpdateSteps = 0;
	private static long oStartTime = 0;

	public static synchronized void addPosition(Context _c, double _lat, double _lon) {
		if (!oRunning) {
			aLog.clear();
			oRunning = true;
			oMiles = 0;
			iPositions = 0;
			iUpdateSteps = 0;
			oStartTime = System.currentTimeMillis();
			log("START " + _lat + "," + _lon);
		} else {
			double step = oMeter.getCrudeMileage(oLastLat, oLastLon, _lat, _lon);
			oMiles += step;
			log(_lat + "," + _lon + " +" + String.format(Locale.UK, "%.3f", step) + " = " + String.format(Locale.UK, "%.3f", oMiles) + " miles");
		}
		oLastLat = _lat;
		oLastLon = _lon;
		iPositions++;

		int steps = (int) (oMiles / UPDATE_STEP_MILES);
		if (steps > iUpdateSteps) {
			iUpdateSteps = steps;
			BROADCASTERS.meterRequestUpdate(_c);
		}
	}

	/**
	 * The passenger is off board: the meter stops, keeping its total and log until the next job.
	 */
	public static synchronized void stop() {
		if (oRunning) {
			oRunning = false;
			log("STOP " + String.format(Locale.UK, "%.3f", oMiles) + " miles");
		}
	}

	public static synchronized String getSummary() {
		String s = "Local meter " + (oRunning ? "running" : "stopped") + ": "
				+ String.format(Locale.UK, "%.2f", oMiles) + " miles from " + iPositions + " positions";
		if (oStartTime > 0) {
			s += " since " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.UK).format(new Date(oStartTime));
		}
		return s;
	}

	public static synchronized String getLog() {
		StringBuilder b = new StringBuilder();
		for (String line : aLog) {
			b.append(line).append("\n");
		}
		return b.toString();
	}

	private static void log(String _entry) {
		aLog.add(new SimpleDateFormat("HH:mm:ss", Locale.UK).format(new Date()) + " " + _entry);
	}
}
