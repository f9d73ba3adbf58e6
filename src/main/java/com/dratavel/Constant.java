/*
 * Shared static values for the whole app. Endpoint URLs are built by adding a path to NEW_BASEURL,
 * or to BASEURL for the payment and coupon scripts. Key strings name preference entries and
 * request and response fields. Action strings tag broadcasts, int ids tag notifications, and
 * string codes tag push types. The non-final fields at the end act as process-wide state: one
 * component writes a value and others read it later, and every value goes back to its initial
 * value when the process restarts.
 */
package com.dratavel;

import android.app.NotificationManager;
import android.graphics.drawable.Drawable;

import com.driver.bean.FutureBean;

public class Constant 
{
	 /* *************************************************************************************
	 * *****************CONSTANT OF DISTANCE AND TIME****************************************
	 **************************************************************************************/
	public static final String UNLOAD_URL = Constant.NEW_BASEURL+"driverJourneyComplete";
	
	
	/**
	 * Qualifying the name makes the forward reference to NEW_BASEURL legal. Because NEW_BASEURL is
	 * a compile-time constant, the concatenation is folded, so these URLs hold the full address
	 * even though they are declared above it.
	 */
	public static final String LOGIN_URL = Constant.NEW_BASEURL+"login";
	public static final String LOGOUT_URL = Constant.NEW_BASEURL+"driverLogout";
	public static final String TRIP_STATUS_URL = Constant.NEW_BASEURL+"driverCheckTripStatus";
	/**
	 * The L suffixes keep the arithmetic in long: 1000 × 60 = 60000, so 5 × millisInMin is 300000.
	 */
	public final static long millisInMin=1000L * 60L;
	public final static long millisInSecond=1000L;
	
	/* *************************************************************************************
	 * *****************CONSTANT OF DISTANCE AND TIME****************************************
	 **************************************************************************************/
	
	/* *************************************************************************************
	 * *****************CONSTANTS OF PREFERENCE MANAGER***************************************
	 **************************************************************************************/
	public static final String ID="id"; 
	/**
	 * Each value is the exact key under which an entry is stored and read; changing the text
	 * orphans entries saved under the old key.
	 */
	public static final String FIRST_NAME="first_name"; 
	public static final String LAST_NAME="last_name"; 
	public static final String USER_NAME="user_name"; 
	public static final String PASSWORD="password"; 
	public static final String PHONE_NO="phone_number";
	public static final String LICENSE_NO="license_number";
	public static final String COMPANY_NAME="company_name";
	public static final String COMPANY_PHONE="company_phone";
	public static final String COMPANY_STATE="company_state";
	public static final String COMPANY_CITY="company_city";
	public static final String TAXI_NUMBER="taxi_number"; 
	public static final String ALERT="alert"; 
	public static final String AVAILABLE="available"; 
	/**
	 * Key text only; the live flags further down are separate fields.
	 */
	public static final String LOGIN="login";
	/**
	 * Not final, so it is mutable process state rather than a key, and it starts false.
	 */
	public static boolean PRESENT_IN_APPLICATION_CHANGE_MYPOSITION = false;
	/* *************************************************************************************
	 * *****************CONSTANTS OF PREFERENCE MANAGER***************************************
	 **************************************************************************************/
	
	/* *************************************************************************************
	 * *****************CONSTANTS OF REGISTRATION**************************************
	 **************************************************************************************/
	public static final String DRIVER_ID="driver_id";
	/**
	 * Registration field names; the values must match the field names the server accepts.
	 */
	public static final String EMAIL="email"; 
	public static final String STATE="state"; 
	public static final String CITY="city";
	public static final String CHAUFFLICCITY="chauffeur_lience_city";
	public static final String CHAUFFLICNO="chauffeur_lience_number";
	/**
	 * Key for the session value; the literal text is what travels, whatever the constant is
	 * called.
	 */
	public static final String DRIVER_SESSION_ID="driver_session_id";
	
	public static final String TAXI_LICENCE_NUMBER="taxi_license_number";
	public static final String DEVICE_ID="device_id"; 
	public static final String DEVICE_TOKEN="device_token";
	public static final String DEVICE_TYPE="device_type"; 
	/**
	 * Literal value sent for DEVICE_TYPE, not a key.
	 */
	public static final String ANDROID="android"; 

	/**
	 * Ends with "/", so each endpoint name is appended directly, as in NEW_BASEURL + "login".
	 */
	public static final String NEW_BASEURL="https://driver.example/new_web/index.php/driver_con/";
	public static final String REGISTRATION_OLD_URL=Constant.NEW_BASEURL+"registerNewDriver";
	public static final String REGISTRATION_EDIT_URL=Constant.NEW_BASEURL+"updateDriverProfile"; 
	
	/**
	 * Divisor for distance values. For example, 2500 / DISTANCE_CONVERSION = 2.5, which is shown
	 * as "2.5 Kms" once DISTANCE_UNIT is appended.
	 */
	public static final double DISTANCE_CONVERSION=1000;
	/**
	 * The leading space keeps the number and the unit apart when they are joined.
	 */
	public static final String DISTANCE_UNIT= " Kms";
	/**
	 * A different base from NEW_BASEURL; only the three payment and coupon URLs below are built
	 * from it.
	 */
	public static final String BASEURL = "https://203.0.113.24/~service/engine/admin/webservicesdev/";
	/**
	 * These image bases have no trailing slash, so any path appended to them needs its own leading
	 * "/".
	 */
	public static final String BASEURL_FORIMAGETAXI = "https://driver.example/new_web";
	public static final String BASEURL_FORIMAGEDRIVER = "https://driver.example/new_web";
	public static final String BASEURL_FORIMAGELICENSE = "https://driver.example/new_web";
	/**
	 * Built on BASEURL, so changing NEW_BASEURL does not move these three.
	 */
	public static final String DRIVER_PAYMENT_URL = Constant.BASEURL+"ng_driver_payment.php";
	public static final String DRIVER_PAYMENT_COUPON_URL = Constant.BASEURL+"ng_driver_payment_coupon.php";
	public static final String VERIFY_COUPON_URL = Constant.BASEURL+"verify_driver_coupon.php";
	
	/**
	 * Field names for the three uploaded images.
	 */
	public static final String TAXI_PHOTO="taxi_pic"; 
	public static final String DRIVER_PHOTO="driver_pic"; 
	public static final String LICENSE_PHOTO="license_pic"; 
	/**
	 * Response keys, spelled exactly as the server returns them.
	 */
	public static final String RESULT="result"; 
	public static final String RESPONCE="responce"; 
	/**
	 * Broadcast actions are matched by exact string equality, both in IntentFilter and in the
	 * equals checks of receivers, so sender and receiver must use the same constant.
	 */
	public static final String BROADCAST_FOR_MESSAGE= "fromC2DM_Message"; 
	public static final String BROADCAST_FOR_SYMBOL = "fromC2DM_symbol";
	public static final String BROADCAST_FOR_WORKSTATE = "fromC2DM_workstate";
	public static final String BROADCAST_FOR_CALLBACK = "fromC2DM_callback";

	public static final String BROADCAST_FOR_FUTURE_REQUEST = "fromC2DMfuture";
	public static final String BROADCAST_FOR_REQUEST_BY_CODE = "fromC2DM_byCode";

	public static final String BROADCAST_FOR_ACCEPTED_REJECTED_DRIVER_CANCEL = "fromC2DM_DispAcceptCancel";
	 
	/**
	 * Although "fromC2DM" begins several other actions, exact matching keeps the filters from
	 * overlapping.
	 */
	public static final String BROADCAST_FOR_REQUEST = "fromC2DM"; 
	public static final String BROADCAST_FOR_CUSTOMER_CANCEL = "fromC2DM_Cancel"; 
	public static final String BROADCAST_FOR_CUSTOMER_REACHED_DESTINATION = "fromC2DM_OffBoard"; 
	public static final String BROADCAST_FOR_CUSTOMER_NO_SHOW = "fromC2DM_NOSHOW"; 
	public static final String BROADCAST_FOR_CUSTOMER_ON_BOARD = "fromC2DM_ON_BOARD"; 
	public static final String BROADCAST_FOR_DRIVER_LOGOUT = "fromC2DM_LOGOUT";
	
	public static final String BROADCAST_FOR_DISPATCHER_CANCEL = "fromC2DM_DispatcherCancel";	

	
	/**
	 * Its text does not share the prefix used by the actions around it.
	 */
	public static final String BROADCAST_FOR_NO_SHOW = "no_show"; 
	public static final String BROADCAST_FOR_DISPATCHER_MESSAGE = "fromC2DM_DispatcherMessage"; 
	
	/**
	 * Each notification type has its own id. Posting again with the same id replaces the earlier
	 * notification of that type only, so all ids here must stay distinct.
	 */
	public static final int NOTIFICATION_ID_FOR_CUSTOMER_REQUEST = 1; 
	public static final int NOTIFICATION_ID_FOR_CUSTOMER_CANCEL_REQUEST = 2; 
	public static final int NOTIFICATION_ID_FOR_CUSTOMER_REACHED_DESTINATION = 3; 
	public static final int NOTIFICATION_ID_FOR_CUSTOMER_NO_SHOW = 4; 
	public static final int NOTIFICATION_ID_FOR_CUSTOMER_SEND_MESSAGE = 5; 
	public static final int NOTIFICATION_ID_FOR_CUSTOMER_ON_BOARD = 6; 
	public static final int NOTIFICATION_ID_FOR_DRIVER_LOGOUT = 7; 
	public static final int NOTIFICATION_ID_FOR_DISPATCHER_CANCEL_REQUEST = 9;
	public static final int NOTIFICATION_ID_FOR_FUTURE_REQUEST = 11; 
	public static final int NOTIFICATION_ID_FOR_CREDIT_PAYMENT_STATUS = 13;
	/**
	 * Every endpoint below is a path on NEW_BASEURL, folded at compile time like the ones above.
	 */
	public static final String DRIVER_STATUS_AVAIL__URL=Constant.NEW_BASEURL+"updateDriverStatus"; 
	public static final String DRIVER_ARRIVED_URL=Constant.NEW_BASEURL+"driverArrived"; 
	public static final String DRIVER_ACall_URL=Constant.NEW_BASEURL+"driverCallToCustomer";
	public static final String ONBOARD_URL=Constant.NEW_BASEURL+"driverOnBorad"; 
	public static final String NOTIFY_CUST_CREDIT_CARD_PAYMENT=Constant.NEW_BASEURL+"driverNotifyCustomerForCreditPayment"; 
	public static final String CREDIT_CARD_PAYMENT=Constant.NEW_BASEURL+"driverExecuteTripPayment";
	public static final String UPDATE_STATUS_TOPAYMENT=Constant.NEW_BASEURL+"driverTripUpdateStatusToPayment";
	public static final String DRIVER_PICK_UP_URL=Constant.NEW_BASEURL+"driverPickupResponce";
	/**
	 * Field and value names used in the no-show exchange.
	 */
	public static final String NO_SHOW_RESPONSE="noshow_response";
	public static final String NOT_SHOW="not_show";
	public static final String NO_Show_URL=Constant.NEW_BASEURL+"driverPickupNoShow";	
	public static final String NO_Show_Reply_URL=Constant.NEW_BASEURL+"driverNoShowResponse";
	public static final String DRIVER_CANCEL_CUSTOMER_URL= Constant.NEW_BASEURL+"driverPickupCancel"; 
	/**
	 * Field names of a trip request as exchanged with the server.
	 */
	public static final String REQUEST_ID="request_id";
	public static final String CUSTOMER_ID="customer_id";
	public static final String PICKUP_LOCATION="pickup_location";
	public static final String DROPUP_LOCATIN="dropup_location";
	public static final String REQUEST_TIME="request_time";
	public static final String PICKUP_TIME="pickup_time";
	public static final String TRIP_TYPE="trip_type";
	public static final String ESTIMATED_FARE="estimated_fare";
	public static final String NUMBER_OF_SEATS="no_of_seats";
	public static final String REQUEST_SOURCE="request_source";
	public static final String TIME="time";
	public static final String DURATION="duration";
	public static final String DISTANCE="distance";
	/**
	 * The field is named comment, but the key that travels is "additional_note".
	 */
	public static final String comment="additional_note";
	
	/**
	 * Keys for coordinates; the stored position values are the separate numeric fields further
	 * down.
	 */
	public static final String DESTIONAION_LAT="dest_latitude";  
	public static final String DESTIONAION_LONGI="dest_longitude";
	public static final String LATITUDE="latitude";  
	public static final String LONGITUDE="longitude"; 
		
	/**
	 * Mutable and empty until assigned.
	 */
	public static String CHILD_FOLDER = ""; 
	public static final String VERSION_NAME = "version_name";
	
	public static final String APP_ID="YOUR_GCM_SENDER_ID";
	
	/**
	 * Notification flags, all false at start; each is a plain static that any component can set or
	 * clear.
	 */
	public static boolean NOTIFY_FOR_FUTURE_REQUEST = false;
	public static boolean NOTIFY_FOR_CANCEL = false;
	public static boolean NOTIFY_FOR_AUDIO_MESSAGE = false;
	public static boolean NOTIFY_CUSTOMER_REACHED_DESTINATION = false;
	public static boolean NOTIFY_CUSTOMER_NO_SHOW = false;
	public static boolean NOTIFY_FOR_CUSTOMER_ONBOARD = false;
	public static boolean NOTIFY_FOR_DRIVER_LOGOUT = false;
	public static boolean NOTIFY_FOR_DISPATCHER_CANCEL_REQUEST = false;
	public static boolean NOTIFY_FOR_ACCEPTED_REJECTED_DRIVER_CANCEL = false;
	public static boolean NOTIFY_FOR_CREDIT_PAYMENT_STATUS = false;
	public static boolean NOTIFY_FOR_MESSAGE = false;
	
	public static final String STATES="states";
	/**
	 * Written in full rather than built from NEW_BASEURL, so it must be edited by hand if the base
	 * changes.
	 */
	public static final String SEND_AUDIO_MESSAGE_URL = "https://driver.example/new_web/index.php/driver_con/driverSendAudioMessage";
	public static final String MSG_SEND_URL=Constant.NEW_BASEURL+"driverSendChatMessage";
	public static final String MSG_RECEIVE_URL=Constant.NEW_BASEURL+"driverGetChatMessages";
	public static final String FORGOT_URL =Constant.NEW_BASEURL+"driverForgotPassword";
	public static final String PROFILE_URL=Constant.NEW_BASEURL+"getDriverProfileById";
	public static final String GET_SYMBOLS_URL=Constant.NEW_BASEURL+"driverGetSymbolsList";
	public static final String GET_SYMBOLS_COUNT_URL=Constant.NEW_BASEURL+"driverGetSymbolsCount";	
	public static final String GET_MY_FUTURE_ORDERS_URL=Constant.NEW_BASEURL+"driverGetMyFutureOrders";
	public static final String ZONE_ORDERS_URL=Constant.NEW_BASEURL+"checkZoneOrders";
	public static final String GET_FUTURE_ORDERS_URL=Constant.NEW_BASEURL+"driverGetFutureOrders";
	public static final String GET_AUDIO_MESSAGES_URL=Constant.NEW_BASEURL+"driverGetAudioMessages";
	public static final String GET_DRIVER_COMMISSIONS_URL=Constant.NEW_BASEURL+"driverGetCommissions";
	public static final String GET_FRIEND_DRIVERS_URL=Constant.NEW_BASEURL+"driverGetFriendDrivers";
	public static final String GET_ONLINE_DRIVERS_URL=Constant.NEW_BASEURL+"driverGetOnlineDrivers";
	public static final String GET_ALL_DRIVERS_URL=Constant.NEW_BASEURL+"driverGetAllDrivers";
	public static final String UPDATE_FRIEND_DRIVERS_URL=Constant.NEW_BASEURL+"driverUpdateFriendDrivers";
	public static final String GET_DRIVER_NAME_URL=Constant.NEW_BASEURL+"driverGetDriverName";
	public static final String UPDATE_SYMBOLS_URL=Constant.NEW_BASEURL+"driverUpdateSymbols";
	public static final String ACCEPT_FUTURE_URL=Constant.NEW_BASEURL+"driverAcceptFutureRequest";
	public static final String CANCEL_FUTURE_URL=Constant.NEW_BASEURL+"driverCancelFutureRequest";
	public static final String SERVICE_LOCATION_UPDATE_URL=Constant.NEW_BASEURL+"updateDriverLocation";
	public static final String UPDATE_TRIP_OPTIONS_URL=Constant.NEW_BASEURL+"driverUpdateTripOptions";
	public static final String CHECK_LOGIN_STATUS_URL=Constant.NEW_BASEURL+"checkLoginStatus";
	public static final String DRIVER_WORK_STATE_URL=Constant.NEW_BASEURL+"driverWorkState";
	public static final String UPDATE_DRIVER_STATUS_URL=Constant.NEW_BASEURL+"updateDriverAvailableStatus";
	public static final String GET_TRIP_HISTORY_URL=Constant.NEW_BASEURL+"driverPickupHistory";
	/**
	 * Also a literal, so it does not follow NEW_BASEURL either.
	 */
	public static final String UPDATE_AUDIO_READ_STATUS_URL = "https://driver.example/new_web/index.php/driver_con/driverUpdateAudioReadStatus";
	public static final String PUSH_ID="push_id"; 
	public static final String REASON="reason"; 
	public static final String TAXI_TYPE="taxi_type";
	public static final String Taxi_Type_And_Company_URL = Constant.NEW_BASEURL+"getCompanyDetails";
	
	/**
	 * Codes are strings compared as text, so "01" (future request) is distinct from both "0" and
	 * "1", and "22" is distinct from "2".
	 */
	public static final String PUSH_TYPE_FOR_CUSTOMER_REQUEST= "0"; 
	public static final String PUSH_TYPE_FOR_CUSTOMER_CANCEL_REQUEST= "1"; 
	public static final String PUSH_TYPE_FOR_MESSAGE= "2"; 
	public static final String PUSH_TYPE_FOR_REACHED_TO_DESTINATION= "3"; 
	public static final String PUSH_TYPE_FOR_CUSTOMER_NO_SHOW= "4"; 
	public static final String PUSH_TYPE_FOR_CUSTOMER_COMING_OUT= "5"; 
	public static final String PUSH_TYPE_FOR_DRIVER_LOGOUT= "6"; 
	public static final String PUSH_TYPE_FOR_DISPATCHER_CANCEL_REQUEST= "7"; 
	public static final String PUSH_TYPE_FOR_AUDIO_MESSAGE= "22";
	public static final String PUSH_TYPE_FOR_FUTURE_REQUEST= "01"; 
	
	/**
	 * The action ChangePassword registers for; its receiver shows the customer-request dialog when
	 * this action arrives.
	 */
	public static final String BROADCAST_FOR_OTHERACTIGETRCUSTOMERREQUEST="braodcastForOtherActi_request";
	
	public static final String BROADCAST_FOR_OTHERACTI_NOSHOW="braodcastForOtherActi_noshow";
	public static final String BROADCAST_FOR_OTHERACTI_ONBOARD="braodcastForOtherActi_onboard";
	public static final String BROADCAST_FOR_OTHERACTI_CALLBACK="braodcastForOtherActi_callback";
	public static final String BROADCAST_FOR_OTHERACTI_REACHDESTI="braodcastForOtherActi_ReachedDestination";
	public static final String BROADCAST_FOR_OTHERACTI_DIS_MESSAGE="broadcastOtherActiDisMsg";
	
	/**
	 * Its text is a prefix of the other actions in this group, but exact matching keeps them
	 * apart.
	 */
	public static final String BROADCAST_FOR_OTHERACTICANCEL="braodcastForOtherActi";
	public static final String BROADCAST_FOR_GALLERY="braodcastForGallery";
	
	public static final String BROADCAST_FOR_AUDIO_MESSAGE= "fromC2DMAudioMessage";
	
	/**
	 * Kept apart from the low ids above, so audio notifications never replace another type.
	 */
	public static final int NOTIFICATION_ID_FOR_AUDIO_MESSAGE = 55;
	
	public static final String BROADCAST_FOR_CREDIT_PAYMENT_STATUS = "fromC2DM_creditpayment";
	
	/**
	 * Static images, null until assigned, kept for the life of the process unless reset.
	 */
	public static Drawable d_taxi = null;
	public static Drawable d_driver = null;
	public static Drawable d_license = null;
	public static boolean START_MAIN_ACTIVITY = false;
	public static boolean COME_FROM_PUSH_MESSAGE = false;
	/**
	 * These look like constants but are not final, so an assignment anywhere changes the value for
	 * every reader.
	 */
	public static String OnBoard = "onboard";
	public static String TowardsCustomer = "tocustomer";
	
	/**
	 * Mutable index, starting at zero.
	 */
	public static int ROUTE_KEY_INDEX = 0;
	
	/**
	 * An int pair and a double pair, all starting at zero. Since 0,0 is also a valid coordinate,
	 * zero alone does not show that no position has been set.
	 */
	public static int LONGITUDE_VALUE = 0;
	public static int LATITUDE_VALUE = 0;
	public static double LONGITUDE_VALUE_IE6 = 0.0;
	public static double LATITUDE_VALUE_IE6 = 0.0;
	/**
	 * Empty until a path is assigned.
	 */
	public static String FILE_PATH_OF_DRIVER = "";
	public static String FILE_PATH_OF_TAXI = "";
	public static String FILE_PATH_OF_LICENSE = "";
	/**
	 * Status codes held as strings and starting at "0", so compare them as text.
	 */
	public static String CREDIT_PAYMENT_STATUS = "0";
	public static String CANCEL_APPROVED_STATUS = "0";
	/**
	 * Null until some component assigns it.
	 */
	public static NotificationManager mNotificationManager;
	/**
	 * Same value as millisInMin, one minute in milliseconds.
	 */
	public static long minTimeForGpsUpdates = 60000;
	/**
	 * Zero means no minimum distance.
	 */
	public static float minDistanceForGpsUpdates = 0; 
	public static String DISPATCHER_MESSGAE = "";
	
	public static final String STATE_NAME="state_name";
	
	/**
	 * Has its own trailing slash, so a file name can be appended directly.
	 */
	public static final String BASE_URL_AUDIO="https://driver.example/new_web/uploads/recordings/";
	
	/**
	 * Folder name only, with no path separator.
	 */
	public static final String AUDIO_RECORDER_FOLDER = "TaxiAppAudios";
	
	/**
	 * Raw response text held as static strings, empty until filled in and kept until overwritten
	 * or the process ends.
	 */
	public static String JSON_RESPONSE_OF_LOGIN_SUCCESS = "";
	public static String JSON_RESPONSE_OF_PROFILE_SUCCESS = "";
	public static String JSON_RESPONSE_OF_REGISTRATION_RESPONSE_STRING = "";
	public static String CUSTOMER_NOSHOW_RESPONSE = "";
	public static String JSON_RESPONSE_OF_COMMISSIONS_TOTAL = "";
	public static String PAYMENT_METHOD = "";
	public static String ESTIMATED_AMOUNT = "";
	public static String FLAT_AMOUNT = "";
	public static String COUPON_BALANCE = "";
	public static String COUPON_VERIFICATION_RESPONSE = "";
	
	/**
	 * Details of the current order as strings, empty until set.
	 */
	public static String ORDER_REQUEST_SRC = "";
	public static String ORDER_RATE = "";
	public static String ORDER_CUSTOMER_ID = "";
	public static String ORDER_REQUEST_ID = "";
	
	/**
	 * Payment status results, empty until set.
	 */
	public static String PAY_STATUS_RESP = "";
	public static String PAY_STATUS_SUCC = "";
	
	/**
	 * The only flag here that starts true.
	 */
	public static boolean doUpdate = true;
	public static int ORDER_STATUS = 0;
	
	/**
	 * Starts at "1", unlike the "0" defaults above.
	 */
	public static String CANCEL_ALERT = "1";
	
	/**
	 * Null until a future request is stored here.
	 */
	public static FutureBean FUTURE_REQUEST = null; 
	/**
	 * Message text and sender details, empty until filled in.
	 */
	public static String MESSAGE = "";
	public static String SENDER_ID = "";
	public static String SENDER_TYPE = ""; 
	public static final String CONTACT_US_MAIL="admin@driver.example";
	public static final String SUBJECT="Feedback";
	
}
