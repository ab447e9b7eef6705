/*
 * Downloads the layer list for the current city and stores it as the application-wide layer set.
 * It then starts a DownloadLayersImages task on the thread pool to fetch each layer's images. It
 * acts as that task's delegate: it counts image requests started and finished, reports progress on
 * each finish and signals completion once the finished count catches up. On a layer-list error
 * only a log line is written, and the delegate hears nothing.
 */
package it.carsh.Tasks;

import android.os.AsyncTask;
import android.util.Log;

import it.carsh.WebServices.Handlers.LayerListHttpRequestHandler;
import it.carsh.WebServices.WebServices;
import it.carsh.carsh.CarshApplication;
import it.carsh.structure.LayerSet;

public class DownloadLayers extends AsyncTask<Void, Void, Void> implements DownloadLayersImages.IDownloadLayersImagesTask {

    //region Fields
    private static final String TAG = "DownloadLayers";
    private IDownloadLayersTask delegate;
    /**
     * Each counter is raised once per image request, one when the request starts and the other
     * when it finishes.
     */
    int imagesToDownload = 0;
    int imagesDownloaded = 0;
    //endregion

    //region Constructors
    public DownloadLayers(IDownloadLayersTask delegate) {
        this.delegate = delegate;
    }
    //endregion

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        WebServices.getLayersByLocations(CarshApplication.GetActualCity().name, new LayerListHttpRequestHandler() {
            @Override
            public void onError(int statusCode, String error) {
                Log.d(TAG, "Download error "  + error);
            }

            @Override
            public void onSuccess(LayerSet layers) {

                CarshApplication.layers = layers;
                delegate.onDownloadLayersStart();
                new DownloadLayersImages(DownloadLayers.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                Log.d(TAG, "Downloaded "  + layers.layerByID.size() + " Layers");
            }
        });

        return null;
    }

    @Override
    public void onDownloadLayersImagesStart() {
        imagesToDownload++;
    }

    @Override
    public void onDownloadLayersImagesFinish() {
        imagesDownloaded++;
        delegate.onDownloadLayersExecute(imagesDownloaded, imagesToDownload);
        // With 8 started and 8 finished, 8 <= 8 triggers completion. With 8 started and 7
        // finished, only progress is reported. If further starts follow, completion can fire
        // again.
        if (imagesToDownload <= imagesDownloaded) {
            delegate.onDownloadLayersFinish();
        }
    }

    public interface IDownloadLayersTask {
        void onDownloadLayersExecute(int imagesDownloaded, int imagesToDownload);
        void onDownloadLayersFinish();
        void onDownloadLayersStart();
    }

}
