/* Stand-in for Google Maps (a renderer and Google's service, not served): the gestures a user may make; nothing here draws or takes touches. */
package com.google.android.gms.maps;

public final class UiSettings {
    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
