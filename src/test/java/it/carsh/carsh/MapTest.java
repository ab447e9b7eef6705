package it.carsh.carsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;

public class MapTest extends AppTest {

    @Test
    public void carsOfTheCityComeOnTheMap() {
        Carsh carsh = openMap("Milano");
        GoogleMap map = mapOf(carsh);
        await(() -> CarshApplication.pois != null && !map.getMarkers().isEmpty());
        assertEquals(5, CarshApplication.pois.length);
        System.out.println("markers " + map.getMarkers().size() + " zoom " + map.getCameraPosition().zoom);
    }
}
