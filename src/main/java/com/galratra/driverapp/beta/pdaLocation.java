package com.galratra.driverapp.beta;

import android.content.Context;

/**
 * One position of the device with the plot it falls in. Accuracy, time and bearing are taken as
 * the location gives them; nothing reads them.
 */
public class pdaLocation {
    private double oLat;
    private double oLon;
    private double oSpeed;
    private plot oPlot;

    public pdaLocation(Context _c, double _lat, double _lon, double _speed, double _accuracy, long _time, double _bearing, plot _plot) {
        oLat = _lat;
        oLon = _lon;
        oSpeed = _speed;
        oPlot = _plot;
    }

    public double getLat() {
        return oLat;
    }

    public double getLon() {
        return oLon;
    }

    public double getSpeed() {
        return oSpeed;
    }

    public plot getPlot() {
        return oPlot;
    }
}
