/*
 * Stand-in for Google Maps' Marker: a point on the stand-in map with its title, snippet, icon and
 * whether it may be dragged. Moving it redraws the map that holds it.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	/** Told when the marker moves, so that the map redraws it. */
	public interface Owner {
		void markerMoved(Marker marker);
	}

	private final Owner owner;
	private LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private final boolean draggable;

	public Marker(Owner owner, MarkerOptions options) {
		this.owner = owner;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
		this.draggable = options.draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		owner.markerMoved(this);
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isDraggable() {
		return draggable;
	}
}
