/*
 * Holds one reservation: an identifier, the booked vehicle and its city. The identifier can only
 * be set through the three-argument constructor, since there is no setter. The no-argument
 * constructor leaves all three fields null.
 */
package it.carsh.structure;

public class Booking {

    private static final String BOOKING_ID_KEY = "id";
    private static final String TARGA_KEY = "name";
    private static final String LOCATION_KEY = "indirizzo";

    private String bookingId;
    private Vehicle car;
    private City city;

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public String getBookingId() {
        return bookingId;
    }

    public Vehicle getCar() {
        return car;
    }

    public void setCar(Vehicle car) {
        this.car = car;
    }

    public Booking(String bookingId, Vehicle car, City city) {
        this.bookingId = bookingId;
        this.car = car;
        this.city = city;
    }

    public Booking() {
        super();
    }
}
