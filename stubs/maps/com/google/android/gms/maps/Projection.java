/*
 * Stand-in for Google Maps' Projection: Web Mercator at the camera's target and zoom, the target
 * at the centre of the view, 256 pixels for the whole world at zoom 0.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
	private final double worldSize;
	private final double[] centre;
	private final int width;
	private final int height;

	Projection(LatLng target, float zoom, int width, int height) {
		this.worldSize = 256 * Math.pow(2, zoom);
		this.centre = world(target);
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng location) {
		double[] w = world(location);
		return new Point((int) Math.round(w[0] - centre[0] + width / 2.0),
				(int) Math.round(w[1] - centre[1] + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = point.x - width / 2.0 + centre[0];
		double y = point.y - height / 2.0 + centre[1];
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
		return new LatLng(latitude, x / worldSize * 360 - 180);
	}

	private double[] world(LatLng location) {
		double sin = Math.sin(Math.toRadians(location.latitude));
		return new double[] { (location.longitude + 180) / 360 * worldSize,
				(0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize };
	}
}
