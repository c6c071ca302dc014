/*
 * Stand-in for Google Maps' MapView (no Maps SDK or Play services can be had here): a plain
 * background with no tiles, each marker's icon drawn with its bottom centre on its point. A tap on
 * a marker calls the click listener and, unless that consumed it, centres the camera on the marker
 * and shows the info window above it; a long press on a draggable marker drags it with the finger.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout implements Marker.Owner {
	private final GoogleMap map = new GoogleMap(this);
	boolean resumed;
	private Marker pressed;
	private boolean dragging;
	private Marker infoMarker;
	private View infoWindow;

	private final Runnable startDrag = new Runnable() {
		@Override
		public void run() {
			dragging = true;
			hideInfoWindow();
			if (map.markerDragListener != null) {
				map.markerDragListener.onMarkerDragStart(pressed);
			}
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(232, 228, 216));
	}

	/**
	 * Does nothing here. Google Maps' MapView needs onCreate forwarded to set up its map.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		resumed = true;
		map.listenToLocation();
	}

	public void onPause() {
		resumed = false;
		map.listenToLocation();
	}

	public void onDestroy() {
		onPause();
	}

	/**
	 * Like onCreate, this and onSaveInstanceState do nothing here, whereas the real MapView uses
	 * the forwarded calls.
	 */
	public void onLowMemory() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Always gives the same non-null map, whereas Google Maps' getMap gives null while the map is
	 * not ready.
	 */
	public GoogleMap getMap() {
		return map;
	}

	@Override
	public void markerMoved(Marker marker) {
		if (marker == infoMarker) {
			requestLayout();
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Marker marker : map.markers) {
			Drawable icon = icon(marker);
			icon.setBounds(bounds(marker, icon));
			icon.draw(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (infoWindow != null) {
			Rect marker = bounds(infoMarker, icon(infoMarker));
			int x = marker.centerX() - infoWindow.getMeasuredWidth() / 2;
			int y = marker.top - infoWindow.getMeasuredHeight();
			infoWindow.layout(x, y, x + infoWindow.getMeasuredWidth(), y + infoWindow.getMeasuredHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Point point = new Point((int) event.getX(), (int) event.getY());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pressed = markerAt(point);
			if (pressed != null && pressed.isDraggable()) {
				postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				pressed.setPosition(map.getProjection().fromScreenLocation(point));
				if (map.markerDragListener != null) {
					map.markerDragListener.onMarkerDrag(pressed);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(startDrag);
			if (dragging) {
				pressed.setPosition(map.getProjection().fromScreenLocation(point));
				if (map.markerDragListener != null) {
					map.markerDragListener.onMarkerDragEnd(pressed);
				}
			} else if (pressed != null && pressed == markerAt(point)) {
				tap(pressed);
			} else {
				hideInfoWindow();
			}
			pressed = null;
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(startDrag);
			pressed = null;
			dragging = false;
			break;
		default:
		}
		return true;
	}

	private void tap(Marker marker) {
		if (map.markerClickListener != null && map.markerClickListener.onMarkerClick(marker)) {
			return;
		}
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), map.zoom));
		View window = null;
		if (map.infoWindowAdapter != null) {
			window = map.infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = map.infoWindowAdapter.getInfoContents(marker);
			}
		}
		hideInfoWindow();
		if (window != null) {
			if (window.getParent() != null) {
				((ViewGroup) window.getParent()).removeView(window);
			}
			infoMarker = marker;
			infoWindow = window;
			addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	void hideInfoWindow() {
		if (infoWindow != null) {
			removeView(infoWindow);
			infoWindow = null;
			infoMarker = null;
		}
	}

	private Marker markerAt(Point point) {
		for (int i = map.markers.size() - 1; i >= 0; i--) {
			Marker marker = map.markers.get(i);
			if (bounds(marker, icon(marker)).contains(point.x, point.y)) {
				return marker;
			}
		}
		return null;
	}

	private Drawable icon(Marker marker) {
		return getContext().getDrawable(marker.getIcon().resourceId);
	}

	private Rect bounds(Marker marker, Drawable icon) {
		Point point = map.getProjection().toScreenLocation(marker.getPosition());
		int half = icon.getIntrinsicWidth() / 2;
		return new Rect(point.x - half, point.y - icon.getIntrinsicHeight(), point.x + half, point.y);
	}
}
