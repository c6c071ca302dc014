/*
 * Stand-in for Google Maps' GoogleMap (no Maps SDK or Play services can be had here): the markers,
 * the camera and the listeners of one MapView. With my location enabled it listens to the device's
 * GPS fixes while its view is resumed.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final MapView view;
	final List<Marker> markers = new ArrayList<Marker>();
	private LatLng target = new LatLng(0, 0);
	float zoom = 2;
	private boolean myLocationEnabled;
	private LocationListener locationListener;
	OnMarkerClickListener markerClickListener;
	OnMyLocationChangeListener myLocationChangeListener;
	OnMarkerDragListener markerDragListener;
	InfoWindowAdapter infoWindowAdapter;

	GoogleMap(MapView view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(view, options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public void clear() {
		markers.clear();
		view.hideInfoWindow();
		view.invalidate();
	}

	public void moveCamera(CameraUpdate update) {
		target = update.target;
		zoom = update.zoom;
		view.requestLayout();
		view.invalidate();
	}

	/**
	 * Moves the camera at once, unlike Google Maps, whose animateCamera animates the move over
	 * time.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Projection getProjection() {
		return new Projection(target, zoom, view.getWidth(), view.getHeight());
	}

	/** The stand-in draws one plain map, whatever the type. */
	public void setMapType(int mapType) {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		listenToLocation();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationChangeListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** Listens to GPS fixes while my location is enabled and the view is resumed. */
	void listenToLocation() {
		boolean listen = myLocationEnabled && view.resumed;
		if (listen == (locationListener != null)) {
			return;
		}
		LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		if (listen) {
			locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (myLocationChangeListener != null) {
						myLocationChangeListener.onMyLocationChange(location);
					}
				}
			};
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
		} else {
			manager.removeUpdates(locationListener);
			locationListener = null;
		}
	}
}
