/*
 * Clusterkraf calls choose for each marker it places. A one-point cluster takes the Poi from that
 * point's tag. A larger cluster gets a numbered copy of a pin bitmap decoded once in the
 * constructor. The titles set here are what the map later shows as marker titles.
 */
package it.carsh.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.twotoasters.clusterkraf.ClusterPoint;
import com.twotoasters.clusterkraf.MarkerOptionsChooser;

import it.carsh.carsh.R;
import it.carsh.structure.Poi;

/**
 * One car: its layer's POI icon and its name. A group: the cluster pin with the number of cars on it.
 */
public class ToastedMarkerOptionsChooser extends MarkerOptionsChooser {
    private final Context context;
    /**
     * Never drawn on directly; choose copies it each time so that counts never pile up on the
     * shared bitmap.
     */
    private final Bitmap clusterPin;

    public ToastedMarkerOptionsChooser(Context context) {
        this.context = context;
        this.clusterPin = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_map_pin_cluster);
    }

    @Override
    public void choose(MarkerOptions markerOptions, ClusterPoint clusterPoint) {
        if (clusterPoint.size() == 1) {
            Poi poi = (Poi) clusterPoint.getPointAtOffset(0).getTag();
            Bitmap icon = poi.Layer.GetPoiIconBmp();
            // If the layer's icon is not available yet this is null, and the marker keeps the
            // map's default pin.
            if (icon != null) {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
            }
            markerOptions.title(poi.Name);
        } else {
            String size = String.valueOf(clusterPoint.size());
            // The copy is made mutable because a Canvas can only draw into a mutable bitmap.
            Bitmap pin = clusterPin.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            // The text size is half the pin's height. The baseline is then shifted by minus half
            // of ascent plus descent to centre the glyphs vertically. For example, ascent -30 and
            // descent 8 move the baseline down by 11 pixels.
            paint.setTextSize(pin.getHeight() / 2f);
            new Canvas(pin).drawText(size, pin.getWidth() / 2f, pin.getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(pin)).title(size + " " + context.getString(R.string.cars));
        }
    }
}
