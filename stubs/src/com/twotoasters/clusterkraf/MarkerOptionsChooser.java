/* Stand-in for Clusterkraf (not served): the caller's choice of how a cluster's marker looks. */
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.MarkerOptions;

public abstract class MarkerOptionsChooser {
    public abstract void choose(MarkerOptions markerOptions, ClusterPoint clusterPoint);
}
