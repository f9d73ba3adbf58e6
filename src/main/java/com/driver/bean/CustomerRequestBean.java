/*
 * Carries one customer's ride request as strings: pickup and drop-off places and coordinates, fare
 * figures, payment choice, trip options, and tip, tax and discount. Besides its own fields, the
 * long constructor writes into Constant's static fields. So do the setters for customer id,
 * estimated cost, flat rate, payment method and request source. Whichever bean touched those
 * shared values last decides what readers of Constant see. Most fields start as empty strings, so
 * their getters return "" rather than null until set.
 */
package com.driver.bean;

import com.dratavel.Constant;

import java.io.Serializable;

public class CustomerRequestBean implements Serializable {
    /**
     * Coordinates default to "0.0" rather than empty, so they hold a numeric string even when
     * never set.
     */
    private String lat = "0.0";
    private String lng = "0.0";
    private String firstName = "";
    private String lastName = "";
    private String pickUpLocation = "";
    private String pickUpTime = "";
    private String duration = "";
    private String dropOffLocation = "";
    private String phNo = "";
    private String customerId = "";
    private String id = "";
    private String requestId = "";
    private String distance = "";
    private String totalPickUp = "";
    private String noShow = "";
    private String comment = "";
    private String estimatedCost = "";
    private String flatRate = "";
    private String paymentMethod = "";
    private String payMethodVal = "";
    private String request_source = "";
    private String trip_id = "";
    private String is_future = "";
    private String account_number = "";
    private String baby_seat = "";
    private String stops = "";
    private String round_trip = "";
    private String requestTime = "";
    /**
     * No initializer, so account_name and order_rate stay null until set; the long constructor
     * sets order_rate but never account_name.
     */
    private String account_name;
    private String order_rate;
    private String tip = "";
    /**
     * Tip percent and discount default to "0" so a bean that never sets them still holds a numeric
     * string; getDiscount parses the discount.
     */
    private String tip_percent= "0";
    private String discount="0";

    /**
     * Set only by the short constructor or setNoOfCustomers, and null otherwise.
     */
    private String no_of_customers;

    /**
     * Only setTaxAmount changes this; neither constructor sets it.
     */
    private String tax = "0";

    /**
     * Null until set by the long constructor or the setters, unlike the origin coordinates, which
     * default to "0.0".
     */
    private String destLat;
    private String destLong;

    public CustomerRequestBean() {
    }

    /**
     * Besides filling the fields, this writes the estimated cost, flat rate, customer id, request
     * source and order rate into the static fields of Constant. The last bean built this way
     * therefore sets what every reader of Constant sees. The payment method goes through
     * setPayMethod, which sets Constant's too. Account, tax and customer count are not set here.
     */
    public CustomerRequestBean(String lati, String lngi, String firstName, String lastName,
		    String pickUpLocation, String pickUpTime, String duration, String dropLocation,
		    String phNo, String customerId, String id, String requestId, String distance,
		    String totalPickUp, String noShow, String comment, String requestTime,
		    String estimatedCost, String destLat, String destLong, String flatRate,
		    String payMethod, String req_src, String trip_id, String is_future,
		    String baby_seat, String stop,
		    String round_trip, String order_rate, String tip,String tip_percent,String discount) {
	    this.lat = lati;
	    this.lng = lngi;
	    this.firstName = firstName;
	    this.lastName = lastName;
	    this.pickUpLocation = pickUpLocation;
	    this.pickUpTime = pickUpTime;
	    this.duration = duration;
	    this.dropOffLocation = dropLocation;
	    this.phNo = phNo;
	    this.customerId = customerId;
	    this.id = id;
	    this.requestId = requestId;
	    this.distance = distance;
	    this.totalPickUp = totalPickUp;
	    this.noShow = noShow;
	    this.requestTime = requestTime;
	    this.estimatedCost = estimatedCost;
	    this.comment = comment;
	    this.destLat = destLat;
	    this.destLong = destLong;
	    this.flatRate = flatRate;
	    request_source = req_src;
	    this.trip_id = trip_id;
	    this.is_future = is_future;
	    this.baby_seat = baby_seat;
	    this.stops = stop;
	    this.round_trip = round_trip;
	    this.order_rate = order_rate;
	    this.discount = discount;
	    Constant.ESTIMATED_AMOUNT = estimatedCost;
	    Constant.FLAT_AMOUNT = flatRate;
	    Constant.ORDER_CUSTOMER_ID = customerId;
	    Constant.ORDER_REQUEST_SRC = req_src;
	    Constant.ORDER_RATE = order_rate;
	    // Runs after the Constant writes above. A null payMethod makes setPayMethod throw
	    // NullPointerException, leaving Constant already updated and the tip fields unset.
	    setPayMethod(payMethod);

	    this.tip = tip;
	    this.tip_percent = tip_percent;
    }

    /**
     * Fills eight fields for a request listing and, unlike the long constructor, writes nothing
     * into Constant. Every other field keeps its default, so the coordinates read "0.0" and the
     * payment label is empty.
     */
    public CustomerRequestBean(String reqId, String pickup, String time, String destination,
		    String tripId, String comment, String phone, String noOfCustomer) {
	    requestId = reqId;
	    pickUpLocation = pickup;
	    pickUpTime = time;
	    dropOffLocation = destination;
	    trip_id = tripId;
	    this.comment = comment;
	    phNo = phone;
	    this.no_of_customers = noOfCustomer;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lati) {
        this.lat = lati;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lngi) {
        this.lng = lngi;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPickUpLocation() {
        return pickUpLocation;
    }

    public void setPickUpLocation(String pickUpLocation) {
        this.pickUpLocation = pickUpLocation;
    }

    public String getPickUpTime() {
        return pickUpTime;
    }

    public void setPickUpTime(String pickUpTime) {
	    this.pickUpTime = pickUpTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
	    this.duration = duration;
    }

    public String getDropOffLocation() {
        return dropOffLocation;
    }

    public void setDropOffLocation(String dropLocation) {
        this.dropOffLocation = dropLocation;
    }

    public String getPhNo() {
        return phNo;
    }

    public void setPhNo(String phNo) {
        this.phNo = phNo;
    }

    public String getCustomerId() {
        return customerId;
    }

    /**
     * Also overwrites the shared Constant.ORDER_CUSTOMER_ID, so calling this on any bean changes
     * the value every reader of Constant sees.
     */
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
        Constant.ORDER_CUSTOMER_ID = customerId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTotalPickUp() {
        return totalPickUp;
    }

    public void setTotalPickUp(String totalPickUp) {
        this.totalPickUp = totalPickUp;
    }

    public String getNoShow() {
        return noShow;
    }

    public void setNoShow(String noShow) {
        this.noShow = noShow;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setRequestTime(String realTime) {
	    requestTime = realTime;
    }

    public String getRequestTime() {
        return requestTime;
    }

    /**
     * Mirrors the cost into Constant.ESTIMATED_AMOUNT as well as this bean.
     */
    public void setEstimatedCost(String cost) {
        estimatedCost = cost;
	    Constant.ESTIMATED_AMOUNT = estimatedCost;
    }

    public String getEstimatedCost() {
        return estimatedCost;
    }

    public void setDestLat(String latitude) {
        destLat = latitude;
    }

    public String getDestLat() {
        return destLat;
    }

    public void setDestLong(String longitude) {
        destLong = longitude;
    }

    public String getDestLong() {
        return destLong;
    }

    /**
     * Mirrors the rate into Constant.FLAT_AMOUNT as well as this bean.
     */
    public void setFlatRate(String cost) {
        flatRate = cost;
	    Constant.FLAT_AMOUNT = flatRate;
    }

    public String getFlatRate() {
        return flatRate;
    }

    /**
     * Returns the display label chosen by setPayMethod, not the raw code; getPayMethodVal returns
     * the code.
     */
    public String getPayMethod() {
        return paymentMethod;
    }

    public String getPayMethodVal() {
        return payMethodVal;
    }

    /**
     * Keeps the raw code in payMethodVal and Constant.PAYMENT_METHOD, and maps it to a display
     * label in paymentMethod. "1" gives PayPal, "2" the saved card, "3" Cash and "4" the swiped
     * card. Any other code, including "" or "5", falls to the on-time card label. For example,
     * setPayMethod("3") gives getPayMethodVal() "3" and getPayMethod() "Cash". The argument must
     * be non-null, since equals is called on it.
     */
    public void setPayMethod(String method) {
	    payMethodVal = method;
	    Constant.PAYMENT_METHOD = method;
        if (method.equals("1")) {
            paymentMethod = "PayPal";
        } else if (method.equals("2")) {
            paymentMethod = "Saved Credit Card";
        } else if (method.equals("3")) {
            paymentMethod = "Cash";
        } else if (method.equals("4")) {
            paymentMethod = "Swipe Credit Card";
        } else {
            paymentMethod = "On-Time Credit Card";
        }
    }

    /**
     * Writes Constant.ORDER_REQUEST_SRC too; the long constructor sets the field directly and
     * writes Constant itself, with the same result.
     */
    public void setRequestSource(String reqSrc) {
	    request_source = reqSrc;
	    Constant.ORDER_REQUEST_SRC = reqSrc;
    }

    public String getRequestSource() {
        return request_source;
    }

    public void setTripId(String tripId) {
	    trip_id = tripId;
    }

    public String getTripId() {
        return trip_id;
    }

    public void setIsFuture(String isFuture) {
	    is_future = isFuture;
    }

    public String getIsFuture() {
        return is_future;
    }

    public void setAccountNo(String accNo) {
	    account_number = accNo;
    }

    public String getAccountNo() {
        return account_number;
    }

    public void setAccountName(String accountName) {
	    account_name = accountName;
    }

    public String getAccountName() {
        return account_name;
    }

    public void setBabySeats(String seat) {
	    baby_seat = seat;
    }

    public String getBabySeats() {
        return baby_seat;
    }

    public void setStops(String stop) {
	    stops = stop;
    }

    public String getStops() {
        return stops;
    }

    public void setRoundTrip(String round) {
	    round_trip = round;
    }

    public String getRoundTrip() {
        return round_trip;
    }

    /**
     * Changes only this bean; unlike the long constructor, it leaves Constant.ORDER_RATE as it
     * was.
     */
    public void setOrderRate(String rate) {
	    order_rate = rate;
    }

    public String getOrderRate() {
        return order_rate;
    }

    public void setTipAmount(String amount) {
        tip = amount;
    }

    public String getTipAmount() {
        return tip;
    }

    public void setTaxAmount(String amount) {
	    tax = amount;
    }

    public String getTaxAmount() {
        return tax;
    }

    public String getTip_percent() {
        return tip_percent;
    }

    public void setTip_percent(String tip_percent) {
        this.tip_percent = tip_percent;
    }

    /**
     * Parses the stored string on each call: the default "0" gives 0 and "15" gives 15, but null,
     * "" or a decimal such as "12.5" throws NumberFormatException.
     */
    public int getDiscount() {
        return Integer.parseInt(discount);
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }


    public String getNoOfCustomers() {
	    return no_of_customers;
    }

    public void setNoOfCustomers(String noOfCustomers) {
	    no_of_customers = noOfCustomers;
    }
}
