/*
 * Follows the same flow as DownloadLayers. It fetches the current city's layer list, stores it as
 * the application-wide layer set, and starts a DownloadLayersImages task. It counts that task's
 * image starts and finishes to report progress and completion to its own delegate type. The images
 * task is started with execute(), which runs it on AsyncTask's shared serial executor, so it
 * queues behind other tasks started the same way.
 */
package it.carsh.Tasks;

import android.os.AsyncTask;
import android.util.Log;

import it.carsh.WebServices.Handlers.LayerListHttpRequestHandler;
import it.carsh.WebServices.WebServices;
import it.carsh.carsh.CarshApplication;
import it.carsh.structure.LayerSet;

public class DownloadLeftBar extends AsyncTask<Void, Void, Void> implements DownloadLayersImages.IDownloadLayersImagesTask {

    //region Fields
    private static final String TAG = "DownloadLayers";
    private IDownloadLayersTask delegate;
    int imagesToDownload = 0;
    int imagesDownloaded = 0;
    //endregion

    //region Constructors
    public DownloadLeftBar(IDownloadLayersTask delegate) {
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
                // On error nothing is forwarded, so the delegate receives neither start nor
                // finish.
                Log.d(TAG, "Download error "  + error);
            }

            @Override
            public void onSuccess(LayerSet layers) {

                CarshApplication.layers = layers;
                delegate.onDownloadLayersStart();
                new DownloadLayersImages(DownloadLeftBar.this).execute();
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
        // Completion is signalled each time the finished count catches up with the started count,
        // for example at 4 of 4. A later start followed by its finish signals it again.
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
