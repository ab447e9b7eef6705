/* Stand-in for Clusterkraf (not served): hears an info window tap first; true consumes it. */
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.Marker;

public interface OnInfoWindowClickDownstreamListener {
    boolean onInfoWindowClick(Marker marker, ClusterPoint clusterPoint);
}
