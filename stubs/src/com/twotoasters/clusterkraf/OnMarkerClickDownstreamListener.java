/* Stand-in for Clusterkraf (not served): hears a marker tap first; true consumes it. */
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.Marker;

public interface OnMarkerClickDownstreamListener {
    boolean onMarkerClick(Marker marker, ClusterPoint clusterPoint);
}
