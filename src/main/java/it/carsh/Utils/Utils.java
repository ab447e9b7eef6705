/*
 * Static helpers used by the screens, holding no state of their own. Location helpers work in
 * metres and against city boxes. The image helper decodes twice, once for the size and once for
 * the pixels. The dialog helpers build, show and return a Dialog, so the caller can dismiss it
 * later. The city dialog reads CarshApplication.cities when it is called, so that array must
 * already be loaded.
 */
package it.carsh.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import it.carsh.Adapter.CityAdapter;
import it.carsh.carsh.CarshApplication;
import it.carsh.carsh.R;
import it.carsh.structure.City;

public class Utils {

    /**
     * Distance in metres between two points.
     */
    public static float calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        // distanceBetween writes the distance into results[0], so a one-slot array is enough.
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    /**
     * The first city whose box holds the location, or City.Empty when none does.
     */
    public static City getCityFromLocation(Location location, City[] cities) {
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        // Cities are tried in array order, so where boxes overlap the earlier city wins; an empty
        // array gives City.Empty.
        for (City city : cities) {
            if (city.bounds.contains(position)) {
                return city;
            }
        }
        return City.Empty;
    }

    public static int convertDeviceIndependentPixelsToPixels(Context context, int dip) {
        // Example: 40 dip at density 1.5 gives 60 pixels; Math.round rounds halves up.
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Decodes the image at the largest power-of-two reduction that keeps it at least the requested size.
     */
    public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        // Example: a 2000x1500 image requested at 400x300 goes to sample size 2, then 4 (500x375).
        // Size 8 would give 250x187, below the request, so the loop stops at 4.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Shows the cities of CarshApplication.cities; a tap goes to the listener with the City as the row's tag.
     */
    public static Dialog createDialogListCities(Activity activity, AdapterView.OnItemClickListener listener) {
        ListView list = new ListView(activity);
        list.setAdapter(new CityAdapter(activity, R.layout.list_cities, CarshApplication.cities));
        list.setOnItemClickListener(listener);
        Dialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.cities).setView(list).create();
        dialog.show();
        return dialog;
    }

    /**
     * Offers the provider's website and app; the chosen button closes the dialog and goes to the listener.
     */
    public static Dialog createDialogListProviderBooking(Activity activity, final View.OnClickListener listener) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_provider_booking, null);
        final Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.provider_dialog_booking_unvalaible_title)
                .setMessage(R.string.provider_dialog_booking_unvalaible_description)
                .setView(view).create();
        String[] modes = activity.getResources().getStringArray(R.array.layer_booking_mode_array);
        int[] buttons = {R.id.provider_booking_website, R.id.provider_booking_app};
        // Button i takes string i of the array, so the array needs at least two entries: website
        // first, then app.
        for (int i = 0; i < buttons.length; i++) {
            Button button = (Button) view.findViewById(buttons[i]);
            button.setText(modes[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs. The listener receives the
                    // pressed button and can tell the two options apart by its id.
                    dialog.dismiss();
                    listener.onClick(v);
                }
            });
        }
        dialog.show();
        return dialog;
    }
}
