/*
 * Newer detail screen for CarshApplication.selectedPoi. onCreate finds the views and wires only
 * the booking image to the click listener. onStart reads the POI and sets isBooked from the
 * provider name and hasBooking from the layer. It then fills every view and tints labels and icons
 * with the layer's colour. A click on the booking image deletes a booking, creates one, or opens
 * the provider-booking dialog from Utils. The BookingService callbacks show a toast, and on
 * success they close the screen. onClick also handles navigation and provider website/app ids,
 * opening a view intent for each.
 */
package it.carsh.carsh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.GoogleMap;

import it.carsh.Utils.Utils;
import it.carsh.WebServices.BookingService;
import it.carsh.structure.Booking;
import it.carsh.structure.Poi;
import it.carsh.structure.Vehicle;

import java.util.ArrayList;
import java.util.Map;

public class PoiDetailsNew extends Activity implements View.OnClickListener,BookingService.BookingServiceDelegate{
	Poi poi;
	private String[] adapterFrom = {"name","value"};
	private int[] adapterTo = {android.R.id.text1,android.R.id.text2};
	private TextView poiName,carType,poiAddress,poiTxtInternal,poiTxtExternal,poiFuel,poiUseCost,poiUseCostTxt,poiPassengers,poiPassengersTxt,poiDistance;
	private ImageView carImage,providerImage,poiInternalQuality,poiExternalQuality,poiBookBtn;
	private ProgressBar poiFuelLevel;
	private ArrayList<Map<String, Object>> listValues;
	private GoogleMap map;
	/**
	 * Recomputed on each onStart. Together with hasBooking, it picks the branch taken by the
	 * booking button.
	 */
	private Boolean isBooked = false;
	private Boolean hasBooking = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_details_new);
		carImage = (ImageView)findViewById(R.id.carImage);
		providerImage = (ImageView)findViewById(R.id.providerImage);
		poiInternalQuality = (ImageView)findViewById(R.id.poiInternalQuality);
		poiExternalQuality = (ImageView)findViewById(R.id.poiExternalQuality);
		poiTxtExternal = (TextView)findViewById(R.id.textExternal);
		poiTxtInternal = (TextView)findViewById(R.id.textInternal);
		poiName = (TextView)findViewById(R.id.poiNome);
		carType = (TextView)findViewById(R.id.carType);
		poiAddress = (TextView)findViewById(R.id.poiIndirizzo);
		poiDistance = (TextView)findViewById(R.id.poiDistanza);
		poiFuel = (TextView)findViewById(R.id.textPoiCarburante);
		poiFuelLevel = (ProgressBar)findViewById(R.id.poiCarburante);
		poiBookBtn = (ImageView)findViewById(R.id.BookingBtn);
		poiUseCost = (TextView)findViewById(R.id.poiTariffa);
		poiUseCostTxt = (TextView)findViewById(R.id.txtLabelTariffa);
		poiPassengers = (TextView)findViewById(R.id.poiPasseggeri);
		poiPassengersTxt = (TextView)findViewById(R.id.txtLabelPasseggeri);


		// Booking button
		ImageView btn = (ImageView)findViewById(R.id.BookingBtn);
		// Only the booking image gets this listener here.
		btn.setOnClickListener(this);

		getActionBar().setTitle(getString(R.string.app_name));	

	}



	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurryApiKey));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		CarshApplication.CheckAndGoToLogin(this);

		poi = CarshApplication.selectedPoi;
		
		// The match is case-insensitive, and each start sets isBooked again for the current poi.
		isBooked = poi.Layer.Provider.equalsIgnoreCase("booking");
		
		hasBooking = poi.Layer.HasBooking;
		
		// ########################################## Binding
		int colore = Color.parseColor(poi.Layer.Color);
		
		// The same image view serves as a cancel button or a book button, depending on isBooked.
		if(isBooked)
			poiBookBtn.setImageResource(R.drawable.pulsante_cancella_it);
		else
			poiBookBtn.setImageResource(R.drawable.pulsante_prenota_it);
		
		// Only GOOD and UNACCEPTABLE swap the icon. Any other non-null status keeps the layout's
		// icon but still gets the label and tint. A missing or null status leaves the label and
		// tint unset.
		if(poi.others.containsKey("interior")){
			String status = poi.others.get("interior");
			if(status != null){
				if(status.equalsIgnoreCase("GOOD")){  
					poiInternalQuality.setImageResource(R.drawable.smile_grey);
				}else if(status.equalsIgnoreCase("UNACCEPTABLE")){
					poiInternalQuality.setImageResource(R.drawable.bad_grey);
				}
				poiTxtInternal.setText(getString(R.string.internal));
				poiInternalQuality.setColorFilter(colore);
			}
		}
		
		if(poi.others.containsKey("exterior")){
			String status = poi.others.get("exterior");
			if(status != null){
				if(status.equalsIgnoreCase("GOOD")){
					poiExternalQuality.setImageResource(R.drawable.smile_grey);
				}else if(status.equalsIgnoreCase("UNACCEPTABLE")){
					poiExternalQuality.setImageResource(R.drawable.bad_grey);
				}
				poiTxtExternal.setText(getString(R.string.external));
				poiExternalQuality.setColorFilter(colore);
			}
		}
		
		// The layout's default images stay whenever a bitmap comes back null.
		Bitmap bmp = poi.Layer.GetPoiPictureBmp();
		if(bmp != null){
			carImage.setImageBitmap(bmp);
		}
		
		Bitmap pBmp = poi.Layer.GetProviderLogoBmp();
		if(pBmp != null){
			providerImage.setImageBitmap(pBmp);
		}
		
		poiName.setText(poi.Name);
		carType.setText(poi.Layer.CarModel);
		poiAddress.setText(poi.Indirizzo);
		String s = "";
		
		// Make in some util class
		Location myLocation = CarshApplication.myLocation;
		if(myLocation != null){
			// The value is truncated to whole metres, as the division by 1000 for km shows.
			int distancia = (int)Utils.calculateDistance(poi.Coordinate.latitude, poi.Coordinate.longitude, myLocation.getLatitude(), myLocation.getLongitude());
			int km = distancia/1000;
			// walking time in seconds, at 0.8 m/s
			int secondi = (int)(distancia/0.8f);
			// Worked example for 3000 m: km is 3, secondi is 3750, minuti is 62, ore is 1, and
			// minuti becomes 2. The text reads roughly "Distante: 1 h 2 min - 3 km da te". Integer
			// division drops fractions, so 1500 m shows as 1 km.
			int minuti = secondi/60;
			int ore = minuti/60;
			minuti = minuti%60;
			secondi = secondi%60;
			
			s += "Distante: ";
			if(ore > 0)
				s += ore + " "+getString(R.string.time_hours_small)+" ";
			// Minutes always appear, even when 0; hours appear only when above 0. Distances under
			// 1000 m are shown in metres.
			s += minuti + getString(R.string.time_minutes_small)+" ";
			if(km > 0)
				s += "- "+km+" " + getString(R.string.km_distance_small);
			else
				s += "- "+distancia+" " + getString(R.string.mt_distance_small);
			
			s += " da te";
			poiDistance.setText(s);
		}else
			poiDistance.setText(getString(R.string.map_my_location_missing));
		
		// Fuel defaults to 0 when absent. Integer.parseInt throws NumberFormatException for text
		// that is not a whole number.
		int carburante = 0;
		if(poi.others.get("fuel") != null)
			carburante = Integer.parseInt(poi.others.get("fuel"));
		poiFuelLevel.setProgress(carburante);
		poiFuel.setText(poi.Layer.FuelType);
		poiUseCost.setText(poi.Layer.Cost);
		poiPassengers.setText(poi.Layer.PassengersNumber.toString());
		//Set Color
		poiName.setTextColor(colore);
		poiDistance.setTextColor(colore);
		poiBookBtn.setColorFilter(colore);
		poiUseCostTxt.setTextColor(colore);
		poiPassengersTxt.setTextColor(colore);
		
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu stays empty. The home arrow is
		// still handled below.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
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
		// This empty intent is used by the provider branch, which sets its action and data. The
		// navigation branch replaces it.
		Intent intent =  new Intent();
		car.setPoi(poi);

		switch (v.getId()) {
		case R.id.BookingBtn:
			// isBooked is tested first, so a booked POI always goes to deletion, even when
			// hasBooking is also true.
			if(isBooked){
				// DELETE BOOKING
				BookingService.sharedService().setDelegate(this);
				BookingService.sharedService().deleteBooking(poi.ID);
			}else if(hasBooking){
				// CREATE BOOKING
				BookingService.sharedService().setDelegate(this);
				BookingService.sharedService().createBooking(car);
			}else
				// LINK TO PROVIDER WEBSITE
				bookingServiceWillPresentProviderURL(car);
			break;
		case R.id.btnNavigation:
		case R.id.btnNavigation2:
			intent = new Intent(Intent.ACTION_VIEW, 
			  Uri.parse("google.navigation:q="+poi.Coordinate.latitude+","+poi.Coordinate.longitude));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
			
		case R.id.provider_booking_website:
		case R.id.provider_booking_app:
			// The website link is Link[0] and the app link is Link[2]. The app case needs at least
			// three entries, or it throws ArrayIndexOutOfBoundsException.
			switch (v.getId()) {
			case R.id.provider_booking_website:
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(poi.Layer.Link[0]));
				break;

			case R.id.provider_booking_app:
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(poi.Layer.Link[2]));
				break;
				
			}
			// startActivity throws ActivityNotFoundException if no installed app handles the URI.
			startActivity(intent);
			break;
		default:
			// If we are here then the started action is not implemented yet.
			CarshApplication.ToastNotImplemented(this);
			break;
		}

	}
	// #### onClick Implementation - End #### //


	// #### Delegate Implementation - Init #### //
	@Override
	public void bookingServiceFailedToCreateBooking(String errorMessage) {
		Toast.makeText(getApplicationContext(), "Prenotazione non avvenuta: " + errorMessage, Toast.LENGTH_LONG).show();
	}

	@Override
	public void bookingServiceDidCreateBooking(Booking theBooking) {
		Toast.makeText(getApplicationContext(), "Prenotazione avvenuta con successo", Toast.LENGTH_LONG).show();
		// Closing right after success means this screen never goes on showing the isBooked state
		// from before the change.
		finish();
	}

	@Override
	public void bookingServiceDidDeleteBooking(String bookingID) {
		Toast.makeText(getApplicationContext(), "Cancellazione avvenuta con successo", Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void bookingServiceWillPresentProviderCustomLoginForProvider(final String link) {
		// Opens WebViewActivity with the link passed under the "URI" extra.
		Intent webViewIntent = new Intent(this,WebViewActivity.class);
		webViewIntent.putExtra("URI", link);
		
		startActivity(webViewIntent);
		
	}

	public void bookingServiceWillPresentProviderURL(Vehicle selectedVehicle) {
		// The vehicle is not used. The dialog is given this activity as both context and second
		// argument.
		Utils.createDialogListProviderBooking(PoiDetailsNew.this,this);

	}

	@Override
	public void bookingServiceFailedToDeleteBooking(String errorMessage) {
		Toast.makeText(getApplicationContext(), "Cancellazione non avvenuta: " + errorMessage, Toast.LENGTH_LONG).show();
	}

	// #### Delegate Implementation - End #### //


}
