/*
 * Shows the point of interest held in CarshApplication.selectedPoi: its name, its provider, a
 * fixed sample car picture and one row for each extra attribute. onCreate finds the views and
 * builds a DetailsPoiAdapter over listValues once. Each onStart refills that list from the POI and
 * calls reloadListContent, which adds the adapter's row views straight into a LinearLayout. The
 * two booking buttons pass a Vehicle wrapping the POI to the shared BookingService, with this
 * activity as delegate. The two navigation buttons open a google.navigation intent at the POI's
 * coordinates. A Flurry session runs from onStart to onStop.
 */
package it.carsh.carsh;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import it.carsh.Adapter.DetailsPoiAdapter;
import it.carsh.WebServices.BookingService;
import it.carsh.structure.Booking;
import it.carsh.structure.Poi;
import it.carsh.structure.Vehicle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PoiDetails extends Activity implements View.OnClickListener,BookingService.BookingServiceDelegate{
	Poi poi;
	private String[] adapterFrom = {"name","value"};
	private int[] adapterTo = {android.R.id.text1,android.R.id.text2};
	private TextView nome,provider;
	private ImageView image,providerImage;
	private LinearLayout content;
	/**
	 * Backs adapterContent. The adapter is built over this same list object, so onStart clears and
	 * refills it in place rather than assigning a new list.
	 */
	private ArrayList<Map<String, Object>> listValues;
	private DetailsPoiAdapter adapterContent;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_details);
		content = (LinearLayout) findViewById(R.id.linearContent);
		nome = (TextView) findViewById(R.id.txtNome);
		provider = (TextView) findViewById(R.id.txtProvider);
		image = (ImageView) findViewById(R.id.carImage);
		providerImage = (ImageView)findViewById(R.id.providerImage);

		Button btn = (Button)findViewById(R.id.btnNavigation);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.btnNavigation2);
		btn.setOnClickListener(this);

		btn = (Button)findViewById(R.id.BtnPrenota);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.btnPrenota2);
		btn.setOnClickListener(this);
		listValues = new ArrayList<Map<String,Object>>();
		
		// The adapter starts over an empty list. Rows appear only after onStart fills listValues
		// and calls reloadListContent.
		adapterContent = new DetailsPoiAdapter(this, R.layout.detail_item_poi, listValues,null);
		
		this.getActionBar().setTitle(getString(R.string.app_name));	
	}



	@Override
	protected void onStart() {
		super.onStart();
    	FlurryAgent.onStartSession(this, getString(R.string.flurryApiKey));
    	this.getActionBar().setDisplayHomeAsUpEnabled(true);
    	CarshApplication.CheckAndGoToLogin(this);
    	
		// The POI is read on every start, not once in onCreate, so coming back shows whatever was
		// selected last. Each start rebuilds the rows, one per entry of poi.others, with the key
		// upper-cased.
		poi = CarshApplication.selectedPoi;
		nome.setText(poi.Name);
		provider.setText(poi.Layer.Provider);
		image.setImageResource(R.drawable.car_example);
		listValues.clear();
		for (String key : poi.others.keySet()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("key", key.toUpperCase());
			map.put("value", poi.others.get(key));
			listValues.add(map);
		}
		// Set before the reload so every row view is built against the POI being shown now.
		adapterContent.poi = poi;
		reloadListContent();
	}

	
	public void reloadListContent(){
		// Without this, rows from an earlier start would pile up. For example, a POI with 3
		// entries would show 6 rows after one return to this screen.
		if(content.getChildCount() > 0 ){
			content.removeAllViews();
		}
		for(int i=0; i < adapterContent.getCount();i++){
				// A null convertView and parent make the adapter build a fresh view for each
				// position, and the LinearLayout then holds them all at once.
				content.addView(adapterContent.getView(i, null, null));
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.poi_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The home arrow, enabled in onStart, behaves exactly like the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	
	// #### onClick Implementation - Init #### //
	@Override
	public void onClick(View v) {
		Vehicle car = new Vehicle();
		Uri uri = null;
		// Reads selectedPoi at click time, not the poi field captured in onStart.
		car.setPoi(CarshApplication.selectedPoi);
		switch (v.getId()) {
			case R.id.BtnPrenota:
			case R.id.btnPrenota2:
				// The delegate is set just before the request, so the outcome comes back to this
				// activity's delegate methods.
				BookingService.sharedService().setDelegate(this);
				BookingService.sharedService().createBooking(car);
				break;
				
			case R.id.btnNavigation:
			case R.id.btnNavigation2:
				// Builds a URI such as google.navigation:q=45.46,9.19 from the latitude and
				// longitude.
				uri = Uri.parse(new StringBuilder("google.navigation:q=").append(CarshApplication.selectedPoi.Coordinate.latitude)
						.append(",")
						.append(CarshApplication.selectedPoi.Coordinate.longitude)
						.toString());
				Intent navigationIntent = new Intent(Intent.ACTION_VIEW, uri);
				navigationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(navigationIntent);
				break;
			default:
				// Only the four buttons wired in onCreate use this listener, so this branch runs
				// only for some other view given this listener.
				bookingServiceWillPresentProviderURL(car);
				break;
		}
	}
	// #### onClick Implementation - End #### //
	
	// #### Delegate Implementation - Init #### //
	@Override
	public void bookingServiceFailedToCreateBooking(String errorMessage) {
		
	}

	@Override
	public void bookingServiceDidCreateBooking(Booking booking) {
		Toast.makeText(getApplicationContext(), "Prenotazione avvenuta con successo", Toast.LENGTH_LONG).show();	
	}

	public void bookingServiceWillPresentProviderURL(Vehicle selectedVehicle) {
		 // Logs and shows the vehicle's web link, then shows a second toast saying booking is not
		 // available for this provider.
		 Log.d("Booking service links", selectedVehicle.webSiteLink());
		 Toast.makeText(getApplicationContext(), selectedVehicle.webSiteLink(), Toast.LENGTH_LONG).show();
		 Toast.makeText(getApplicationContext(), "Prenotazione non disponibile per questo provider", Toast.LENGTH_LONG).show();	
		
	}

	@Override
	public void bookingServiceWillPresentProviderCustomLoginForProvider(String providerName) {
		
	}

	@Override
	public void bookingServiceDidDeleteBooking(String bookingID) {
		Toast.makeText(getApplicationContext(), "Prenotazione avvenuta con successo", Toast.LENGTH_LONG).show();	
		
	}

	@Override
	public void bookingServiceFailedToDeleteBooking(String bookingID) {
		
	}

	public void bookingServiceDidDeleteBooking(Booking booking) {
		
	}
	// #### Delegate Implementation - End #### //

	
}
