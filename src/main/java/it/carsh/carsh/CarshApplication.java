/*
 * Holds process-wide state in static fields that the activities read and write directly: the
 * selected city, the city and layer lists, points of interest, the last known position and a
 * bitmap cache. onCreate runs before any activity and must finish first, because it sets the
 * context that getApplicationCxt returns and builds the cache that the static bitmap methods use.
 * The selected city is kept in memory and mirrored to private shared preferences, so it can be
 * rebuilt after the process restarts. It also asks the location service for one fix at start,
 * which lands in lastLocation, and offers helpers that send a user who is not logged in to
 * LoginActivity.
 */
package it.carsh.carsh;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.widget.ImageView;
import android.widget.Toast;

import com.deploygate.sdk.DeployGate;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;

import it.carsh.WebServices.AuthenticationService;
import it.carsh.openUDID.OpenUDID_manager;
import it.carsh.structure.City;
import it.carsh.structure.LayerSet;
import it.carsh.structure.Poi;

public class CarshApplication extends Application implements LocationListener {
	/** Application context */
	private static Context ctx;
	public static Poi[] pois;
	public static Location myLocation;
    public static City[] cities; 
    public static LayerSet layers; 
    public static int density =1 ;
    /**
     * Edge length in pixels of the square cluster bitmap made by addPoiCluster.
     */
    public static int standardDimension = 40;
    public static String actualUser;
    public static LatLng lastLocation; 
    public static Bitmap mBitmap = null;
    public static Boolean inCity = false;

    public static Poi selectedPoi;
    
    public static final String LayerFilter = "LayerFilter";

    /**
     * Sized in kilobytes through sizeOf, so the limit counts memory rather than entries.
     */
    private static LruCache<String, Bitmap> mMemoryCache;

    private static City actualCity = City.Empty; 

    /**
     * Keys inside the preferences file named by CURRENT_CITY; coordinates are stored as strings
     * and parsed back as doubles.
     */
    private static final String CCITY_NAME = "ccity_name";
    private static final String CCITY_CENTER_LAT ="ccity_center_lat";
    private static final String CCITY_CENTER_LON = "ccity_center_lon";
    private static final String CCITY_TSX_LAT = "ccity_tsx_lat";
    private static final String CCITY_TSX_LON = "ccity_tsx_lon";
    private static final String CCITY_BDX_LAT = "ccity_bdx_lat";
    private static final String CCITY_BDX_LON = "ccity_bdx_lon";
    
    private static final String CURRENT_CITY = "city"; 

    /**
     * Returns the in-memory city when one is set; otherwise, if a name is stored, it rebuilds the
     * city from preferences and caches it. With no stored name it returns the empty city
     * unchanged, and a stored name with a missing coordinate gets 0 for that value through the "0"
     * default.
     */
    public static City GetActualCity(){
    	if(actualCity.isEmpty()||actualCity==null){
    		SharedPreferences pref  = getApplicationCxt().getSharedPreferences(CURRENT_CITY,Context.MODE_PRIVATE);
    		String cityName = pref.getString(CCITY_NAME, null);
    		if(cityName!=null){
    			LatLng center = new LatLng(Double.parseDouble(pref.getString(CCITY_CENTER_LAT,"0")),Double.parseDouble(pref.getString(CCITY_CENTER_LON,"0")));
    			LatLng topX = new LatLng(Double.parseDouble(pref.getString(CCITY_TSX_LAT,"0")),Double.parseDouble(pref.getString(CCITY_TSX_LON,"0")));
    			LatLng bottomDx = new LatLng(Double.parseDouble(pref.getString(CCITY_BDX_LAT,"0")),Double.parseDouble(pref.getString(CCITY_BDX_LON,"0")));
    			// The corner arguments are passed bottomDx before topX; keep this order matching
    			// the City constructor.
    			actualCity = new City(cityName,center,bottomDx,topX);
    			
    		}
    	}
    	
    	return actualCity;
    }
    
    /**
     * Updates memory and preferences together; commit writes synchronously, so the values are
     * saved before this returns. The city and its three points must be non-null, since each is
     * read here.
     */
    public static void SetActualCity(City city){
    	actualCity = city;
    	SharedPreferences pref  = getApplicationCxt().getSharedPreferences(CURRENT_CITY,Context.MODE_PRIVATE);
    	pref.edit()
    		.putString(CCITY_NAME, city.name)
    		.putString(CCITY_CENTER_LAT, String.valueOf(city.center.latitude))
    		.putString(CCITY_CENTER_LON, String.valueOf(city.center.longitude))
    		.putString(CCITY_TSX_LAT,  String.valueOf(city.top_sx.latitude))
    		.putString(CCITY_TSX_LON,  String.valueOf(city.top_sx.longitude))
    		.putString(CCITY_BDX_LAT,  String.valueOf(city.bottom_dx.latitude))
    		.putString(CCITY_BDX_LON,  String.valueOf(city.bottom_dx.longitude))
    		.commit();
    }
	
    
    private LocationManager locationManager;

	public static Context getApplicationCxt() {
		return ctx;
	}

	// Called when the application is starting, before any activity, service, or receiver objects (excluding content providers) have been created. 
	@Override
	public void onCreate() { 
		super.onCreate();
    	OpenUDID_manager.sync(this);
		// Must be set before anything calls getApplicationCxt or the static helpers that use ctx.
		ctx = getApplicationContext();                                                                 
		FlurryAgent.setCaptureUncaughtExceptions(true);
        FlurryAgent.setReportLocation(true);
        try {
            // The version name is attached to analytics reports only when the package lookup
            // succeeds; a failure is printed and startup goes on.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if(packageInfo != null) FlurryAgent.setVersionName(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DeployGate.install(this);
        
        this.locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        
        boolean gpsEnabled = this.locationManager
        	      .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = this.locationManager
      	      	.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        
        // GPS is preferred over the network provider; if neither is enabled no request is made and
        // lastLocation stays null.
        String provider=null;
        if(gpsEnabled)
        	provider = LocationManager.GPS_PROVIDER;
        else if(networkEnabled)
        	provider = LocationManager.NETWORK_PROVIDER;
        
        if(provider!=null){
            // Asks for a single fix delivered to onLocationChanged; the null looper means the
            // callback runs on the calling thread's looper.
            this.locationManager.requestSingleUpdate(provider, this, null);
        }
        
        
        // The cache budget is an eighth of the heap limit in kilobytes; for example a 64 MB heap
        // gives 65536 KB and an 8192 KB cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        final int cacheSize = maxMemory / 8;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Reports each entry in kilobytes to match the unit of the budget.
                return bitmap.getByteCount() / 1024;
            }
        };
	} 

    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }
    
    /**
     * Decodes the cluster drawable, scales it with filtering to a standardDimension square, and
     * caches it under the key "cluster".
     */
    public static void addPoiCluster() {
        

        if (getBitmapFromMemCache("cluster") == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.cluster);

            Bitmap bitmapReduced = Bitmap.createScaledBitmap(bitmap, standardDimension, standardDimension, true);
            mMemoryCache.put("cluster", bitmapReduced);
        }
    }

    public static Bitmap getBitmapFromMemCache(String key) {
        Bitmap temp = mMemoryCache.get(key);
        if (temp == null) {
            temp = BitmapFactory.decodeResource(Resources.getSystem(), R.drawable.cluster);
        }
        return temp;
    }

    public void loadBitmap(int resId, ImageView imageView) {
    }
    
    public static void ToastNotImplemented(Context ctx){
        Toast.makeText(ctx, ctx.getString(R.string.functionality_not_implemented), Toast.LENGTH_LONG).show();
    }
    
    public static boolean isLoggedIn(){
    	AuthenticationService auth = AuthenticationService.sharedService();
		return auth.hasLoggedUser();
    	
    }
    
    public static void goToLogin(Activity ctx){
		Intent i = new Intent(ctx, LoginActivity.class);
	    // The new-task flag lets the login screen start from a non-activity-stack context, and
	    // finish removes the calling screen so back does not return to it.
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    ctx.startActivity(i);
	    ctx.finish();

    }
    
    /**
     * Redirects and finishes the caller only when no user is logged in; callers should check
     * isFinishing afterwards, as CityDetails does.
     */
    public static void CheckAndGoToLogin(Activity ctx) {
    	if(!isLoggedIn()){
    		goToLogin(ctx);
    	}
    }

	@Override
	public void onLocationChanged(Location location) {
		
		// Each fix replaces the stored position; the other listener callbacks do nothing.
		CarshApplication.lastLocation = new LatLng(location.getLatitude(), location.getLongitude());
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}
}
