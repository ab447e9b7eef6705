/*
 * Downloads and caches the four images of every layer in the application-wide layer set, keyed by
 * each image's URL, and then builds the POI cluster. The varargs parameter is ignored; the layers
 * come from CarshApplication.layers, which must be set before the task runs. Each request reports
 * its start and, on success or error alike, its finish to the delegate, so the delegate's counts
 * balance once every request has answered. Any exception thrown while issuing requests is caught
 * and kept in a field rather than passed on.
 */
package it.carsh.Tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import it.carsh.WebServices.Handlers.LayerImgHttpImgRequestHandler;
import it.carsh.WebServices.WebServices;
import it.carsh.carsh.CarshApplication;
import it.carsh.structure.Layer;

public class DownloadLayersImages extends AsyncTask<Layer, Void, Void> {

    //region Fields
    private IDownloadLayersImagesTask delegate;
    private Exception exception;
    //endregion

    //region Constructors
    public DownloadLayersImages(IDownloadLayersImagesTask delegate) { this.delegate = delegate; }
    //endregion

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Layer... layers) {

        try {

            // Each layer issues four requests, so with 3 layers the delegate sees 12 starts and,
            // once all have answered, 12 finishes.
            for (final Layer layer : CarshApplication.layers) {
                WebServices.getImage(layer.PoiIconUrl, new LayerImgHttpImgRequestHandler() {
                    @Override
                    public void onError(int statusCode, String error) {
                        // An error still counts as finished, so the delegate's finished count can
                        // reach its started count.
                        delegate.onDownloadLayersImagesFinish();
                    }

                    @Override
                    public void onStart() {
                        delegate.onDownloadLayersImagesStart();
                    }

                    @Override
                    public void Success(Bitmap imgResponse) {
                        // Only the POI icon is scaled, with filtering, to a square of
                        // standardDimension on each side, ignoring its aspect ratio. For example,
                        // a 96x64 image with standardDimension 48 becomes 48x48.
                        int leftBarStdIconRezise = CarshApplication.standardDimension;
                        Bitmap imgResponseReduced =  Bitmap.createScaledBitmap(imgResponse, leftBarStdIconRezise, leftBarStdIconRezise, true);

                        // The cache key is the source URL, so the same URL in several layers
                        // shares one entry, and a later download overwrites it.
                        CarshApplication.addBitmapToMemoryCache(layer.PoiIconUrl, imgResponseReduced);
                        delegate.onDownloadLayersImagesFinish();
                        Log.d("img", "Downloaded  layer");
                    }
                });

                WebServices.getImage(layer.PoiPictureUrl, new LayerImgHttpImgRequestHandler() {
                    @Override
                    public void onError(int statusCode, String error) {
                        delegate.onDownloadLayersImagesFinish();
                    }

                    @Override
                    public void onStart() {
                        delegate.onDownloadLayersImagesStart();
                    }

                    @Override
                    public void Success(Bitmap imgResponse) {
                        // This image is kept at full size, unlike the icon above.
                        CarshApplication.addBitmapToMemoryCache(layer.PoiPictureUrl, imgResponse);
                        delegate.onDownloadLayersImagesFinish();
                        Log.d("img", "Downloaded  layer");
                    }
                });

                WebServices.getImage(layer.ProviderIconUrl, new LayerImgHttpImgRequestHandler() {
                    @Override
                    public void onError(int statusCode, String error) {
                        delegate.onDownloadLayersImagesFinish();
                    }

                    @Override
                    public void onStart() {
                        delegate.onDownloadLayersImagesStart();
                    }

                    @Override
                    public void Success(Bitmap imgResponse) {
                        CarshApplication.addBitmapToMemoryCache(layer.ProviderIconUrl, imgResponse);
                        delegate.onDownloadLayersImagesFinish();
                        Log.d("img", "Downloaded  layer");
                    }
                });

                WebServices.getImage(layer.ProviderLogoUrl, new LayerImgHttpImgRequestHandler() {
                    @Override
                    public void onError(int statusCode, String error) {
                        delegate.onDownloadLayersImagesFinish();
                    }

                    @Override
                    public void onStart() {
                        delegate.onDownloadLayersImagesStart();
                    }

                    @Override
                    public void Success(Bitmap imgResponse) {
                        CarshApplication.addBitmapToMemoryCache(layer.ProviderLogoUrl, imgResponse);
                        delegate.onDownloadLayersImagesFinish();
                        Log.d("img", "Downloaded  layer");
                    }
                });
            }


            // This is called once, after the loop has issued the requests for every layer.
            CarshApplication.addPoiCluster();

        } catch (Exception e) {
            this.exception = e;
        }

        return null;
    }

    protected void onPostExecute(Bitmap bmp) {
    }

    /**
     * Each image request drives this callback pair: start when it begins, and finish once on
     * either success or error.
     */
    public interface IDownloadLayersImagesTask {
        void onDownloadLayersImagesFinish();
        void onDownloadLayersImagesStart();
    }

}
