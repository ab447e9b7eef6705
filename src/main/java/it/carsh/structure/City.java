/*
 * Describes a map area by name, center point and two opposite corners, and derives a LatLngBounds
 * from them when constructed.
 */
package it.carsh.structure;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class City{
    public String name;
    public LatLng center, bottom_dx, top_sx;
    public LatLngBounds bounds;

    public City(String name, LatLng center, LatLng p_bottom_dx, LatLng p_top_sx){
        this.name = name;
        this.center = center;
        this.bottom_dx = p_bottom_dx;
        this.top_sx = p_top_sx;
        getLatLngBounds();
    }

    /**
     * Gives the builder all four rectangle corners: the two stored ones plus the two made by
     * crossing their latitudes and longitudes. The constructor calls this after assigning the
     * corners, since it reads them.
     */
    private void getLatLngBounds(){
        this.bounds = LatLngBounds.builder().
                include(this.top_sx).
                include(new LatLng(this.top_sx.latitude,this.bottom_dx.longitude)).
                include(this.bottom_dx).
                include(new LatLng(this.bottom_dx.latitude,this.top_sx.longitude)).
                build();
    }

    public boolean isEmpty(){
        return "".equals(this.name);
    }

    /**
     * Shared placeholder city whose name is empty, so isEmpty returns true for it.
     */
    public static City Empty= new City("", new LatLng(0,0), new LatLng(0,0),new LatLng(0,0));

}
