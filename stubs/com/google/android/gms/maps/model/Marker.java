// Stand-in for Google Play services maps: a marker that the map keeps; removing it takes it off
// the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final String id;
    private final List<Marker> markers;
    private final MarkerOptions options;
    private Object tag;
    private boolean infoWindowShown;

    public Marker(String id, List<Marker> markers, MarkerOptions options) {
        this.id = id;
        this.markers = markers;
        this.options = options;
    }

    public String getId() { return id; }
    public LatLng getPosition() { return options.position; }
    public String getTitle() { return options.title; }
    public String getSnippet() { return options.snippet; }
    public float getAlpha() { return options.alpha; }
    public float getRotation() { return options.rotation; }
    public float getZIndex() { return options.zIndex; }
    public boolean isDraggable() { return options.draggable; }
    public boolean isFlat() { return options.flat; }
    public boolean isVisible() { return options.visible; }
    public Object getTag() { return tag; }
    public boolean isInfoWindowShown() { return infoWindowShown; }

    /**
     * Setters write into the MarkerOptions given to addMarker, so markers built from one options
     * object change together; in Play services each marker keeps its own state.
     */
    public void setPosition(LatLng position) { options.position = position; }
    public void setTitle(String title) { options.title = title; }
    public void setSnippet(String snippet) { options.snippet = snippet; }
    public void setIcon(BitmapDescriptor icon) { options.icon = icon; }
    public void setAnchor(float u, float v) { options.anchor(u, v); }
    public void setInfoWindowAnchor(float u, float v) { options.infoWindowAnchor(u, v); }
    public void setAlpha(float alpha) { options.alpha = alpha; }
    public void setRotation(float rotation) { options.rotation = rotation; }
    public void setZIndex(float zIndex) { options.zIndex = zIndex; }
    public void setDraggable(boolean draggable) { options.draggable = draggable; }
    public void setFlat(boolean flat) { options.flat = flat; }
    public void setVisible(boolean visible) { options.visible = visible; }
    public void setTag(Object tag) { this.tag = tag; }
    /**
     * Other markers' info windows stay shown; Play services shows one at a time.
     */
    public void showInfoWindow() { infoWindowShown = true; }
    public void hideInfoWindow() { infoWindowShown = false; }

    public void remove() {
        markers.remove(this);
    }
}
