/*
 * Models a shared vehicle: plate, location, address, coordinates, descriptive fields and the
 * layer's link array. setPoi fills plate, address, coordinates, location and links from a Poi and
 * its layer. postData sends the location and plate as JSON. The three link methods each pick one
 * entry of the links array by fixed index and return null when it is absent. The remaining fields
 * are plain values changed only through their setters.
 */
package it.carsh.structure;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class Vehicle {

    /**************************************************************************
     * Costanti
     **************************************************************************/

    private static final String TARGA_KEY = "targa";
    /**
     * TARGA_KEY and LOCATION_KEY are the only JSON names postData writes.
     */
    private static final String LOCATION_KEY = "location";

    private static final String POI_ADDRESS_KEY = "Indirizzo";
    private static final String POI_COORDINATES_KEY = "Coordinate";
    private static final String POI_OTHERS_EXTERNALS_KEY="exterior";
    private static final String POI_OTHERS_INTERNALS_KEY="interior";
    private static final String POI_OTHERS_ENGINE_TYPE_KEY="engineType";
    private static final String POI_OTHERS_VIN_KEY="vin";
    private static final String POI_OTHERS_FUEL_KEY="fuel";

    /**
     * Positions in the links array: website first, then the two store links.
     */
    private static final int WEB_SITE_LINK=0;
    private static final int APP_STORE_SITE_LINK=1;
    private static final int GOOGLE_PLAY_SITE_LINK=2;

    /**************************************************************************
     * Variabili d'istanza
     **************************************************************************/

    private String targa;
    private String location;
    private Providers provider;
    private Boolean isAvailable;
    private String type;
    private Integer numberOfPassengers;
    private String internalDescription;
    private String externalsDescription;
    private String icon;
    private String indirizzo;
    private LatLng coordinates;
    private String vin;
    private String engineType;
    private Poi poi;
    private String[] links;

    /**************************************************************************
     * Utility
     **************************************************************************/

    public JSONObject postData() throws JSONException {

        /*
        * Ritorna un oggetto JSON con location e targa
        * della macchina
        */

        JSONObject data = new JSONObject();

        // A null location or plate is left out of the object, since JSONObject.put removes a key
        // whose value is null.
        data.put(LOCATION_KEY, getLocation());
        data.put(TARGA_KEY, getTarga());

        return  data;

    }

    public String webSiteLink() {
        return link(WEB_SITE_LINK);
    }

    public String AppStoreSiteLink() {
        return link(APP_STORE_SITE_LINK);
    }

    public String GooglePlaySiteLink() {
        return link(GOOGLE_PLAY_SITE_LINK);
    }

    /**
     * Handles both a null array and a short one. Example: with links of length 2,
     * GooglePlaySiteLink asks for index 2, fails the length check and gets null, while the other
     * two methods get the first and second entries.
     */
    private String link(int type) {
        String[] links=getLinks();
        String urlString=null;
        if (links != null) {
            if (links.length > type) {
                urlString=links[type];
            }
        }
        return urlString;
    }

    /**************************************************************************
     * Getter/Setter
     **************************************************************************/

    public String getTarga() {
        return targa;
    }

    public void setTarga(String targa) {
        this.targa = targa;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Providers getProvider() {
        return provider;
    }

    public void setProvider(Providers provider) {
        this.provider = provider;
    }

    /**
     * Boxed, so it returns null until setAvailable has been called.
     */
    public Boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(Boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getNumberOfPassengers() {
        return numberOfPassengers;
    }

    public void setNumberOfPassengers(Integer numberOfPassengers) {
        this.numberOfPassengers = numberOfPassengers;
    }

    public String getInternalDescription() {
        return internalDescription;
    }

    public void setInternalDescription(String internalDescription) {
        this.internalDescription = internalDescription;
    }

    public String getExternalsDescription() {
        return externalsDescription;
    }

    public void setExternalsDescription(String externalsDescription) {
        this.externalsDescription = externalsDescription;
    }

    public Double getGasolineLevel() {
        return gasolineLevel;
    }

    public void setGasolineLevel(Double gasolineLevel) {
        this.gasolineLevel = gasolineLevel;
    }

    public Double getCostPerMinute() {
        return costPerMinute;
    }

    public void setCostPerMinute(Double costPerMinute) {
        this.costPerMinute = costPerMinute;
    }

    private Double gasolineLevel;
    private Double costPerMinute;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Poi getPoi(){
        return this.poi;
    }

    public String getIndirizzo(){
        return this.indirizzo;
    }

    public void setIndirizzo(String Indirizzo){
        this.indirizzo=Indirizzo;
    }

    public LatLng getCoordinates(){
        return this.coordinates;
    }

    public void setCoordinates(LatLng coordinates){
        this.coordinates=coordinates;
    }

    /**
     * Needs a non-null poi whose Layer and that layer's City are set, or a NullPointerException is
     * thrown partway through. The plate comes from the POI name and the location from the city
     * name. links is set to the layer's own array, with no copy made.
     */
    public void setPoi(Poi poi){
        this.poi=poi;
        setTarga(poi.Name);
        setIndirizzo(poi.Indirizzo);
        setCoordinates(poi.Coordinate);
        setLocation(poi.Layer.City.name);
        setLinks(poi.Layer.Link);
    }

    public String getVin(){
        return this.vin;
    }

    public void setVin(String vin){
        this.vin=vin;
    }

    public String getEngineType(){
        return this.engineType;
    }

    public void setEngineType(String engineType){
        this.engineType=engineType;
    }

    /**
     * Returns the stored array itself; after setPoi, this is the layer's Link array.
     */
    public String[] getLinks() {
        return links;
    }

    public void setLinks(String[] links) {
        this.links = links;
    }
}
