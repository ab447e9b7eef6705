/*
 * Shows the chosen city's name and its layer list while a background task downloads the layers,
 * then opens the Carsh screen. The task reports through three callbacks: start builds the list
 * adapter from the shared layer set, each progress step moves the bar and refreshes the list, and
 * finish launches the intent prepared in onStart. A user who is not logged in is sent to login
 * instead.
 */
package it.carsh.carsh;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import it.carsh.Adapter.CityDetailsAdapter;
import it.carsh.Tasks.DownloadLayers;
import it.carsh.structure.City;
import it.carsh.structure.Layer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CityDetails extends Activity implements DownloadLayers.IDownloadLayersTask {
    private Intent intent;
    private CityDetailsAdapter adapterContent;
    private DownloadLayers task;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Skips ahead to the Carsh screen and closes this one.
        	Intent intent = new Intent(CityDetails.this, Carsh.class);
    		startActivity(intent);
    		finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_details);

        // Falls back to the city saved in preferences, so a restarted process still shows the last
        // choice.
        City actual = CarshApplication.GetActualCity();
        TextView cityTitle = (TextView)findViewById(R.id.CityName);
        cityTitle.setText(actual.name);

        getActionBar().setTitle(getString(R.string.app_name));
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurryApiKey));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // This may finish the activity; then nothing is downloaded. The download starts on the
        // first start only, so coming back to the screen does not start a second one.
        CarshApplication.CheckAndGoToLogin(this);
        if (isFinishing() || task != null)
            return;

        task = new DownloadLayers(this);
        // The thread pool executor lets this task run in parallel rather than queued behind other
        // serial tasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        
        /*Prepare Intent for Carsh Screen*/
		intent = new Intent(this, Carsh.class);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

	@Override
	public void onDownloadLayersStart() {
		ListView list = (ListView) findViewById(R.id.list_layers);
		
		List<Layer> layers = new ArrayList<Layer>();
		// Copies the shared set into an array for the adapter; the array holds the same layer
		// objects, so later refreshes show their changes.
		Iterator<Layer> layerIterator = CarshApplication.layers.iterator();
		while(layerIterator.hasNext())
			layers.add(layerIterator.next());
				
		Layer[] layersArray = new Layer[layers.size()];
		layers.toArray(layersArray);
		
		ProgressBar loadingLayersProgress = (ProgressBar) findViewById(R.id.cityLoadingProgress);
		// Switches the bar to determinate so the progress and max from onDownloadLayersExecute are
		// drawn.
		loadingLayersProgress.setIndeterminate(false);
		
		/* Create adapter */
        adapterContent = new CityDetailsAdapter(this,
        		R.layout.list_city_layers, layersArray);
        
		list.setAdapter(adapterContent);
	}

	@Override
	public void onDownloadLayersExecute(int progress, int max) {
		ProgressBar loadingLayersProgress = (ProgressBar) findViewById(R.id.cityLoadingProgress);
		// Max is set before progress so the value is not clamped to an old total; for example 3 of
		// 12 fills a quarter of the bar.
		loadingLayersProgress.setMax(max);
		loadingLayersProgress.setProgress(progress);
		adapterContent.notifyDataSetChanged();
	}

	@Override
	public void onDownloadLayersFinish() {
        // Opens the Carsh screen and removes this one from the back stack.
        startActivity(intent);
        finish();
	}
}
