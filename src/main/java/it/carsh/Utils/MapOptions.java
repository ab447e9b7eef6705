/*
 * Gathers fixed settings for the cluster map in one place: animation durations, the interpolator
 * used for transitions, what clicks on points, clusters and cluster info windows do, and how close
 * points must be to merge.
 */
package it.carsh.Utils;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.twotoasters.clusterkraf.Options;

/**
 * The Clusterkraf option values that ClusterMapFragment.initClusterkraf reads.
 */
public class MapOptions {
    /**
     * Durations in this class are milliseconds, the unit Android animations use.
     */
    public static final int transitionDuration = 500;
    public static final Interpolator transitionInterpolator = new AccelerateDecelerateInterpolator();
    public static final Options.SinglePointClickBehavior singlePointClickBehavior = Options.SinglePointClickBehavior.SHOW_INFO_WINDOW;
    public static final Options.ClusterClickBehavior clusterClickBehavior = Options.ClusterClickBehavior.ZOOM_TO_BOUNDS;
    public static final Options.ClusterInfoWindowClickBehavior clusterInfoWindowClickBehavior = Options.ClusterInfoWindowClickBehavior.ZOOM_TO_BOUNDS;
    /**
     * Points closer than this many density-independent pixels on screen are drawn as one cluster.
     */
    public static final int dipDistanceToJoinCluster = 40;
    public static final int zoomToBoundsAnimationDuration = 500;
    public static final int showInfoWindowAnimationDuration = 500;
    public static final double expandBoundsFactor = 0.5;
}
