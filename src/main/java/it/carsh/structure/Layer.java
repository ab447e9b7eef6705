/*
 * Describes one map layer of a provider, holding its descriptive strings, links, passenger count
 * and POIs, and fetches its four images on demand. Each Get...Bmp method looks up its URL in the
 * application-wide bitmap memory cache. On a miss it calls the matching Set...Bmp, which requests
 * the image through WebServices and stores it in that cache under the same URL. So a Get call
 * returns null until an earlier call's download has finished, and later calls return the cached
 * bitmap.
 */
package it.carsh.structure;

import android.graphics.Bitmap;
import android.util.Log;

import it.carsh.WebServices.Handlers.LayerImgHttpImgRequestHandler;
import it.carsh.WebServices.WebServices;
import it.carsh.carsh.CarshApplication;

public class Layer{

	public City City;
	public String Type, Id, Provider, CarModel, FuelType, Cost, Color,
                Name, PoiIconUrl, PoiPictureUrl, ProviderLogoUrl, ProviderIconUrl;

	private Bitmap PoiIconBmp, PoiPictureBmp, ProviderLogoBmp, ProviderIconBmp;

	public String[] Link;

	public Integer PassengersNumber;
	public Poi[] Pois;
    public boolean HasBooking;

	/**
	 * Stores every argument as given; Pois is not a parameter and stays null until assigned
	 * directly.
	 */
	public Layer(City city, String id, String name, String type,
			String provider, String poiIconUrl, String[] link, String carModel,
			Integer passengersNumber, String cost, String fuelType, String poiPictureUrl,
			String providerLogoUrl, String providerIconUrl, String color, boolean hasBooking) {
		super();
		this.City = city;
		this.Id = id;
		this.Name = name;
		this.Type = type;
		this.Provider = provider;
        this.Link = link;
		this.CarModel = carModel;
		this.PassengersNumber = passengersNumber;
		this.Cost = cost;
        this.FuelType = fuelType;
        this.PoiIconUrl = poiIconUrl;
        this.PoiPictureUrl = poiPictureUrl;
        this.ProviderLogoUrl = providerLogoUrl;
        this.ProviderIconUrl = providerIconUrl;
        this.Color = color;
        this.HasBooking = hasBooking;
	}

    /**
     * Starts an asynchronous download and returns nothing; the bitmap only becomes reachable
     * through GetPoiPictureBmp once Success has put it in the cache. onError does nothing, so
     * after a failure the cache stays empty and the next Get call requests the image again.
     */
    public void SetPoiPictureBmp(){
        WebServices.getImage(this.PoiPictureUrl, new LayerImgHttpImgRequestHandler() {
            @Override
            public void Success(Bitmap res) {
                // The anonymous handler reads PoiPictureUrl when Success runs, not when the
                // request starts, so the cache key is the field's value at completion time.
                CarshApplication.addBitmapToMemoryCache(PoiPictureUrl, res);
                Log.d("img","Downloaded  layer");
            }
            @Override
            public void onStart() { }
            @Override
            public void onError(int code, String message) { }
        });
    }
    /**
     * Returns the cached picture or null. An empty URL returns null without any request. A cache
     * miss calls SetPoiPictureBmp and still returns null for this call. Example: the first call
     * with an uncached URL gives null and starts the download; a call after Success gives the
     * bitmap.
     */
    public Bitmap GetPoiPictureBmp(){
        if(!this.PoiPictureUrl.isEmpty()) {
            Bitmap bmp = CarshApplication.getBitmapFromMemCache(this.PoiPictureUrl);
            if (bmp == null)
                this.SetPoiPictureBmp();
            return bmp;
        }
        return null;
    }

    /**
     * Same download-and-cache pattern as SetPoiPictureBmp, keyed by PoiIconUrl.
     */
    public void SetPoiIconBmp(){
        WebServices.getImage(this.PoiIconUrl, new LayerImgHttpImgRequestHandler() {
            @Override
            public void Success(Bitmap res) {
                CarshApplication.addBitmapToMemoryCache(PoiIconUrl, res);
                Log.d("img","Downloaded  layer");
            }
            @Override
            public void onStart() { }
            @Override
            public void onError(int code, String message) { }
        });

    }
    /**
     * Same lookup as GetPoiPictureBmp for the icon: null for an empty URL, null plus a download on
     * a cache miss.
     */
    public Bitmap GetPoiIconBmp(){
        if(!this.PoiIconUrl.isEmpty()) {
            Bitmap bmp = CarshApplication.getBitmapFromMemCache(this.PoiIconUrl);
            if (bmp == null)
                this.SetPoiIconBmp();
            return bmp;
        }
        return null;
    }

    /**
     * Same download-and-cache pattern, keyed by ProviderLogoUrl.
     */
    public void SetProviderLogoBmp(){
        WebServices.getImage(this.ProviderLogoUrl, new LayerImgHttpImgRequestHandler() {
            @Override
            public void Success(Bitmap res) {
                CarshApplication.addBitmapToMemoryCache(ProviderLogoUrl, res);
                Log.d("img","Downloaded  layer");
            }
            @Override
            public void onStart() { }
            @Override
            public void onError(int code, String message) { }
        });
    }
    /**
     * Same lookup rule as the other getters, applied to the provider logo URL.
     */
    public Bitmap GetProviderLogoBmp(){
        if(!this.ProviderLogoUrl.isEmpty()) {
            Bitmap bmp = CarshApplication.getBitmapFromMemCache(this.ProviderLogoUrl);
            if (bmp == null)
                this.SetProviderLogoBmp();
            return bmp;
        }
        return null;
    }

    /**
     * Same download-and-cache pattern, keyed by ProviderIconUrl.
     */
    public void SetProviderIconBmp(){
        WebServices.getImage(this.ProviderIconUrl, new LayerImgHttpImgRequestHandler() {
            @Override
            public void Success(Bitmap res) {
                CarshApplication.addBitmapToMemoryCache(ProviderIconUrl, res);
                Log.d("img","Downloaded  layer");
            }
            @Override
            public void onStart() { }
            @Override
            public void onError(int code, String message) { }
        });
    }
    /**
     * Same lookup rule as the other getters, applied to the provider icon URL.
     */
    public Bitmap GetProviderIconBmp(){
        if(!this.ProviderIconUrl.isEmpty()) {
            Bitmap bmp = CarshApplication.getBitmapFromMemCache(this.ProviderIconUrl);
            if (bmp == null)
                this.SetProviderIconBmp();
            return bmp;
        }
        return null;
    }

}
