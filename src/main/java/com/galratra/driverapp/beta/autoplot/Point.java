package com.galratra.driverapp.beta.autoplot;

/**
 * A point of a plot's rim; x holds the latitude and y the longitude.
 */
public class Point {

	public final float x;
	public final float y;

	public Point(float _x, float _y) {
		x = _x;
		y = _y;
	}
}
