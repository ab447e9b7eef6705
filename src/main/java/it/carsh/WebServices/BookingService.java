/*
 * Singleton that sends booking create and delete requests through WebServices and reports each
 * outcome to one optional delegate. createBooking posts the vehicle's JSON, and doPost adds the
 * authentication fields to it. deleteBooking sends a DELETE whose query carries the booking id and
 * the current city, and doDELETE adds authentication to it. Responses come back through
 * JsonHttpAsync, so the anonymous BookingHandler callbacks run after the background request has
 * finished, and every callback checks the delegate for null first.
 */
package it.carsh.WebServices;

import android.util.Log;

import it.carsh.WebServices.Handlers.BookingHandler;
import it.carsh.carsh.CarshApplication;
import it.carsh.structure.Booking;
import it.carsh.structure.Vehicle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gestisce le richieste di Booking
 */
public class BookingService {

    /**
     * Each path is appended to WebServices.ENDPOINT, so changing that base moves all of these
     * requests together.
     */
    protected final static String CREATE_BOOKING_URL = WebServices.ENDPOINT + "create_booking";
    protected final static String BROWSE_BOOKINGS_URL = WebServices.ENDPOINT + "get_bookings";
    protected final static String DELETE_BOOKING_URL = WebServices.ENDPOINT + "cancel_booking";

    protected final static String BOOKING_ID_KEY = "id_booking";
    private static final String LOCATION_KEY = "location";
    private static BookingService sharedInstance;
    private BookingServiceDelegate delegate;

    // CONSTRUCTION

    /**
     * Restituisce la shared instance
     * @return l'istanza condivisa
     */
    public static BookingService sharedService() {
        // The instance is created on the first call, and later calls return it, so one delegate
        // set through any caller is seen by all.
        if (sharedInstance == null)
            sharedInstance = new BookingService();
        return sharedInstance;
    }

    private BookingService() {
    }

    //DELEGATE

    public interface BookingServiceDelegate {
        /**
         * Called only when a create response is an error that carries a non-empty login URL, which
         * is passed as redirectUrl.
         */
        public void bookingServiceWillPresentProviderCustomLoginForProvider(String redirectUrl);

        public void bookingServiceDidCreateBooking(Booking booking);

        public void bookingServiceFailedToCreateBooking(String error);

        public void bookingServiceDidDeleteBooking(String bookingId);

        public void bookingServiceFailedToDeleteBooking(String error);
    }

    /**
     * Gestisce la creazione dell'ordine
     *
     * @param car macchina scelta
     */
    public void createBooking(Vehicle car) {
        try {
            // If building the JSON throws JSONException, nothing is sent and no delegate method is
            // called.
            JSONObject postData = car.postData();
            WebServices.doPost(postData, new BookingHandler() {
                @Override
                public void onSuccess(JSONObject response) {

                    Log.d("Booking : ", response.toString());

                    // The handler's isResponseJSONError decides success, so an HTTP success can
                    // still lead to the login or failure branches.
                    if (!isResponseJSONError(response)) {
                        // The delegate receives a newly constructed Booking, not one filled from
                        // the response.
                        Booking bookingCreated = new Booking();
                        if (getDelegate() != null)
                            getDelegate().bookingServiceDidCreateBooking(bookingCreated);
                    } else {

                        //Controllo se è un errore di login

                        if (!getLoginUrl(response).isEmpty() && getLoginUrl(response) != null && !getLoginUrl(response).equals(""))
                        {
                            if (getDelegate() != null) {
                                getDelegate().bookingServiceWillPresentProviderCustomLoginForProvider(getLoginUrl(response));
                            }
                        }
                        else
                        {
                            // Reached when the error response has no login URL; the text from
                            // getError is both logged and forwarded.
                            String error = getError(response);
                            Log.d("Booking error: ", error);
                            if (getDelegate() != null)
                                getDelegate().bookingServiceFailedToCreateBooking(error);
                        }
                    }
                }

                // Transport or HTTP failures land here; the numeric code is dropped and only the
                // message reaches the delegate.
                @Override
                public void onError(int code, String error) {
                    Log.d("Booking error: ", error);
                    if (getDelegate() != null)
                        getDelegate().bookingServiceFailedToCreateBooking(error);
                }
            }, CREATE_BOOKING_URL);
        } catch (JSONException e) {
        }
    }

    /**
     * Convenience overload that reduces the booking to its id and reuses the string version.
     */
    public void deleteBooking(Booking booking) {
        String bookingID = booking.getBookingId();
        this.deleteBooking(bookingID);
    }

    public void deleteBooking(final String bookingID) {

        NameValuePair bookingIDPair = new BasicNameValuePair(BOOKING_ID_KEY, bookingID);
        // doDELETE appends only authentication, not language or location, so the current city name
        // is added here by hand.
        NameValuePair location = new BasicNameValuePair(LOCATION_KEY, CarshApplication.GetActualCity().name);

        // The list must stay mutable because doDELETE adds the authentication pairs to it before
        // encoding the query.
        List<NameValuePair> data = new ArrayList<NameValuePair>(2);

        data.add(bookingIDPair);
        data.add(location);

        WebServices.doDELETE(DELETE_BOOKING_URL, data, new BookingHandler() {
            @Override
            public void onSuccess(JSONObject response) {

                Log.d("Booking : ", response.toString());

                // The response body is not inspected; any successful response reports the captured
                // bookingID as deleted.
                if (getDelegate() != null)
                    getDelegate().bookingServiceDidDeleteBooking(bookingID);

            }

            @Override
            public void onError(int code, String error) {

                Log.d("Booking error: ", error);
                if (getDelegate() != null)
                    getDelegate().bookingServiceFailedToDeleteBooking(error);

            }
        });
    }

    public void listBookings() {
    }

    //GET AND SETTERS

    public BookingServiceDelegate getDelegate() {
        return delegate;
    }

    /**
     * Replaces any previous delegate, because only one is held at a time.
     */
    public void setDelegate(BookingServiceDelegate delegate) {
        this.delegate = delegate;
    }
}
