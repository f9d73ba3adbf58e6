/*
 * Keeps the driver app's profile, login session, current order, voice-message, location and fare
 * settings as key/value pairs in the application's default SharedPreferences, so they survive
 * process restarts. Most setters open a fresh editor, write one key and commit it at once; the
 * three fare setters use apply instead, and resetOrderPreferences chains five setters. Object
 * values (the order, the friends list, the audio position and the first location) are turned into
 * JSON text with Gson on write and parsed back on read, so their getters can return null. All
 * instances share one store, and an instance must be built with a Context before any accessor is
 * called.
 */
package com.dratavel;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.driver.bean.CustomerRequestBean;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Every getter supplies its own default, so an unset key and a cleared store read the same way.
 * Most string getters fall back to an empty string, but a few use "0", "1", "en" or fixed fare
 * numbers, and callers that compare against those defaults depend on them staying as written.
 */
public class MyPreferences {

    /**
     * Storage key for the language code; it is static, unlike the other keys, but is used the same
     * way.
     */
    private static final String DEFAULT_LANGUAGE = "default_lang";
    /**
     * Null when the no-argument constructor was used, and every accessor below dereferences it.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Reassigned by every setter to a new editor from edit(); nothing carries over between calls,
     * because each write finishes inside the method that created the editor.
     */
    private SharedPreferences.Editor mEditor;
    /**
     * The string values of these key fields are what the store is indexed by. Changing a value
     * makes data saved earlier unreachable, since the getter would look under the new key and
     * return its default.
     */
    private String STREET = "street";
    private String ZIPCODE = "zip_code";
    private String CHAUFF_CITY_LIC = "chauff_city_lic";
    private String CHAUFF_LIC_NO = "chauff_lic_no";
    private String FIRSTNAME = "dr_firstName";
    private String LASTNAME = "dr_lastName";
    private String USERNAME = "dr_userName";
    private String CREDITCARD = "dr_creditcard";
    private String EMAIL = "dr_email";
    private String PHONE_NO = "dr_phno";
    private String CITY = "dr_city";
    private String STATE = "dr_state";
    private String LICENCENO = "dr_licence";
    private String TAXILICENCENO = "dr_taxilicence";
    private String TAXINO = "dr_taxino";
    private String TAXITYPE = "dr_taxitype";
    private String NOOFSEATS = "dr_noseat";
    private String COMPANYNAME = "dr_companyname";

    private String ECHOTAXI = "dr_echo";
    private String ACCEPTCREDIT = "dr_acceptcredit";
    private String PETALLOWED = "dr_petallow";
    private String TAXIIMAGE = "dr_taximage";
    private String DRIVERIMAGE = "dr_image";
    private String LICENSEIMAGE = "lc_image";
    private String DRIVERID = "dr_id";
    private String POSITION = "position";
    private String ZONE = "zone";
    private String TRIPSTATUS = "trip_status";
    private String PROFILEEDIT = "profile_edit";
    private String ISLOGIN = "is_login";
    private String DRIVERSESSION = "driver_session";
    private String CURRENTTRIP = "current_trip";
    private String CURRENTTRIPPUSHID = "current_push_id";
    private String ACTIVITYSTATE = "activity_state";
    private String COMPANYSTATE = "dr_companystate";
    private String COMPANYCITY = "dr_companycity";
    private String COMPANYPH = "dr_companyph";
    private String IsFirstTime = "first_time";
    private String ISHIREME = "is_hireme";
    private String LOGGED_OUT = "logged_out";
    private String REFERENCE_NUMBER = "reference_number";
    private String REFERENCE_NAME = "reference_name";
    private String ORDER = "order";
    private String ORDER_STATUS = "order_status";
    /**
     * These lower-case key fields share their names with the parameters of setUserName and
     * setPassword, which is why those setters must write this.userName and this.password to reach
     * the key.
     */
    private String userName = "username";
    private String password = "password";
    private String RESTART = "_restart";
    private String REQUEST_SOURCE = "request_source";
    private String FRIENDS = "friends";
    private String AUDIO_SENDER = "a_sender";
    private String AUDIO_FILE = "a_file";
    /**
     * Declared final, unlike the key fields above; reads and writes behave the same either way.
     */
    private final String AUDIO_LOCATION = "aloc";
    private final String AUDIO_TIME = "atime";
    private final String AUDIO_FROM = "afrom";
    private final String AUDIO_PLAY = "playatOnce";
    private final String AUDIO_POSITION = "apos";
    private final String OLD_LOCATION = "oldLocation";
    /**
     * Key under which setFirstLocation and getFirstLocation keep the JSON form of a Location.
     */
    private final String NEW_LOCATION = "newLocation";

    /**
     * Leaves mSharedPreferences null, so any getter or setter called on an instance made this way
     * throws NullPointerException.
     */
    public MyPreferences() {

    }

    /**
     * The default preferences are one file per application, so instances built from different
     * Contexts of the same app see each other's writes.
     */
    public MyPreferences(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * An empty string here means the name was never saved or the store was cleared.
     */
    public String getFIRSTNAME() {
        return mSharedPreferences.getString(FIRSTNAME, "");
    }

    /**
     * commit() writes to disk synchronously on the calling thread and returns a success flag,
     * which is discarded here; the other plain setters follow the same edit, put, commit pattern.
     */
    public void setFIRSTNAME(String fIRSTNAME) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(FIRSTNAME, fIRSTNAME);
        mEditor.commit();
    }

    public String getLASTNAME() {
        return mSharedPreferences.getString(LASTNAME, "");
    }

    public void setLASTNAME(String lASTNAME) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(LASTNAME, lASTNAME);
        mEditor.commit();
    }

    public String getReferenceNo() {
        return mSharedPreferences.getString(REFERENCE_NUMBER, "");
    }

    public void setReferenceNo(String refNum) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(REFERENCE_NUMBER, refNum);
        mEditor.commit();
    }

    public String getReferenceName() {
        return mSharedPreferences.getString(REFERENCE_NAME, "");
    }

    public void setReferenceName(String refName) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(REFERENCE_NAME, refName);
        mEditor.commit();
    }

    public String getCreditCard() {
        return mSharedPreferences.getString(CREDITCARD, "");
    }

    public void setCreditCard(String credit) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(CREDITCARD, credit);
        mEditor.commit();
    }

    public String getEMAIL() {
        return mSharedPreferences.getString(EMAIL, "");
    }

    public void setEMAIL(String eMAIL) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(EMAIL, eMAIL);
        mEditor.commit();
    }

    public String getPHONE_NO() {
        return mSharedPreferences.getString(PHONE_NO, "");
    }

    public void setPHONE_NO(String pHONE_NO) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(PHONE_NO, pHONE_NO);
        mEditor.commit();
    }

    public String getCITY() {
        return mSharedPreferences.getString(CITY, "");
    }

    public void setCITY(String cITY) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(CITY, cITY);
        mEditor.commit();
    }

    public String getSTATE() {
        return mSharedPreferences.getString(STATE, "");
    }

    public void setSTATE(String sTATE) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(STATE, sTATE);
        mEditor.commit();
    }

    public String getLICENCENO() {
        return mSharedPreferences.getString(LICENCENO, "");
    }

    public void setLICENCENO(String lICENCENO) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(LICENCENO, lICENCENO);
        mEditor.commit();
    }

    public String getTAXILICENCENO() {
        return mSharedPreferences.getString(TAXILICENCENO, "");
    }

    public void setTAXILICENCENO(String tAXILICENCENO) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(TAXILICENCENO, tAXILICENCENO);
        mEditor.commit();
    }

    public String getTAXINO() {
        return mSharedPreferences.getString(TAXINO, "");
    }

    public void setTAXINO(String tAXINO) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(TAXINO, tAXINO);
        mEditor.commit();
    }

    public String getTAXITYPE() {
        // Defaults to "0" rather than an empty string, so a driver with no saved type reads as
        // type "0".
        return mSharedPreferences.getString(TAXITYPE, "0");
    }

    public void setTAXITYPE(String tAXITYPE) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(TAXITYPE, tAXITYPE);
        mEditor.commit();
    }

    public String getNOOFSEATS() {
        return mSharedPreferences.getString(NOOFSEATS, "");
    }

    public void setNOOFSEATS(String nOOFSEATS) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(NOOFSEATS, nOOFSEATS);
        mEditor.commit();
    }

    public String getCOMPANYNAME() {
        return mSharedPreferences.getString(COMPANYNAME, "");
    }

    public void setCOMPANYNAME(String cOMPANYNAME) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(COMPANYNAME, cOMPANYNAME);
        mEditor.commit();
    }

    public String getACCEPTCREDIT() {
        return mSharedPreferences.getString(ACCEPTCREDIT, "");
    }

    public void setACCEPTCREDIT(String aCCEPTCREDIT) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(ACCEPTCREDIT, aCCEPTCREDIT);
        mEditor.commit();
    }

    public String getPETALLOWED() {
        return mSharedPreferences.getString(PETALLOWED, "");
    }

    public void setPETALLOWED(String pETALLOWED) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(PETALLOWED, pETALLOWED);
        mEditor.commit();
    }

    public String getTAXIIMAGE() {
        return mSharedPreferences.getString(TAXIIMAGE, "");
    }

    public void setTAXIIMAGE(String tAXIIMAGE) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(TAXIIMAGE, tAXIIMAGE);
        mEditor.commit();
    }

    public String getDRIVERIMAGE() {
        return mSharedPreferences.getString(DRIVERIMAGE, "");
    }

    public void setDRIVERIMAGE(String dRIVERIMAGE) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(DRIVERIMAGE, dRIVERIMAGE);
        mEditor.commit();
    }

    public String getLICENSEIMAGE() {
        return mSharedPreferences.getString(LICENSEIMAGE, "");
    }

    public void setLICENSEIMAGE(String LIC) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(LICENSEIMAGE, LIC);
        mEditor.commit();
    }

    public void setDRIVERID(String dRIVERID) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(DRIVERID, dRIVERID);
        mEditor.commit();
    }

    public String getDRIVERID() {
        return mSharedPreferences.getString(DRIVERID, "");
    }

    /**
     * Position and zone are kept as plain strings; the matching getters are spelled
     * getDiverPosition and getDiverZone.
     */
    public void setDriverPosition(String position) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(POSITION, position);
        mEditor.commit();
    }

    public String getDiverPosition() {
        return mSharedPreferences.getString(POSITION, "");
    }

    public void setDriverZone(String zone) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(ZONE, zone);
        mEditor.commit();
    }

    public String getDiverZone() {
        return mSharedPreferences.getString(ZONE, "");
    }

    public void setTRIPSTATUS(String tRIPSTATUS) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(TRIPSTATUS, tRIPSTATUS);
        mEditor.commit();
    }

    public void setSTREET(String sTREET) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(STREET, sTREET);
        mEditor.commit();
    }

    public String getSTREET() {
        return mSharedPreferences.getString(STREET, "");
    }

    public void setZIPCODE(String zIPCODE) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(ZIPCODE, zIPCODE);
        mEditor.commit();
    }

    public String getZIPCODE() {
        return mSharedPreferences.getString(ZIPCODE, "");
    }

    public void setCHAUFF_CITY_LIC(String cHAUFF_CITY_LIC) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(CHAUFF_CITY_LIC, cHAUFF_CITY_LIC);
        mEditor.commit();
    }

    public String getCHAUFF_CITY_LIC() {
        return mSharedPreferences.getString(CHAUFF_CITY_LIC, "");
    }

    public void setCHAUFF_LIC_NO(String cHAUFF_LIC_NO) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(CHAUFF_LIC_NO, cHAUFF_LIC_NO);
        mEditor.commit();
    }

    public String getCHAUFF_LIC_NO() {
        return mSharedPreferences.getString(CHAUFF_LIC_NO, "");
    }

    public void setPROFILEEDIT(boolean pROFILEEDIT) {
        mEditor = mSharedPreferences.edit();
        mEditor.putBoolean(PROFILEEDIT, pROFILEEDIT);
        mEditor.commit();
    }

    /**
     * Defaults to true, so until a value is saved the profile reads as editable.
     */
    public boolean getPROFILEEDIT() {
        return mSharedPreferences.getBoolean(PROFILEEDIT, true);
    }

    /**
     * The login flag is stored as a String, not a boolean, so callers must compare it against the
     * exact text they saved.
     */
    public void setISLOGIN(String iSLOGIN) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(ISLOGIN, iSLOGIN);
        mEditor.commit();
    }

    public String getISLOGIN() {
        return mSharedPreferences.getString(ISLOGIN, "");
    }


    public void setDRIVERSESSION(String dRIVERSESSION) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(DRIVERSESSION, dRIVERSESSION);
        mEditor.commit();
    }

    /**
     * Empty when no session was saved or after clearPreferences.
     */
    public String getDRIVERSESSION() {
        return mSharedPreferences.getString(DRIVERSESSION, "");
    }

    public void setCURRENTTRIP(boolean cURRENTTRIP) {
        mEditor = mSharedPreferences.edit();
        mEditor.putBoolean(CURRENTTRIP, cURRENTTRIP);
        mEditor.commit();
    }

    /**
     * Reads false when no trip has been flagged and after clearPreferences.
     */
    public boolean getCURRENTTRIP() {
        return mSharedPreferences.getBoolean(CURRENTTRIP, false);
    }


    public void setCURRENTTRIPPUSHID(String cURRENTTRIPPUSHID) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(CURRENTTRIPPUSHID, cURRENTTRIPPUSHID);
        mEditor.commit();
    }

    /**
     * Defaults to "0", not an empty string.
     */
    public String getCURRENTTRIPPUSHID() {
        return mSharedPreferences.getString(CURRENTTRIPPUSHID, "0");
    }

    public void setACTIVITYSTATE(boolean aCTIVITYSTATE) {
        mEditor = mSharedPreferences.edit();
        mEditor.putBoolean(ACTIVITYSTATE, aCTIVITYSTATE);
        mEditor.commit();
    }

    /**
     * An unset key reads as false.
     */
    public boolean getACTIVITYSTATE() {
        return mSharedPreferences.getBoolean(ACTIVITYSTATE, false);
    }

    public void setCOMPANYSTATE(String cOMPANYSTATE) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(COMPANYSTATE, cOMPANYSTATE);
        mEditor.commit();
    }

    public String getCOMPANYSTATE() {
        return mSharedPreferences.getString(COMPANYSTATE, "");
    }

    public void setCOMPANYCITY(String cOMPANYCITY) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(COMPANYCITY, cOMPANYCITY);
        mEditor.commit();
    }

    public String getCOMPANYCITY() {
        return mSharedPreferences.getString(COMPANYCITY, "");
    }

    public void setCOMPANYPH(String cOMPANYPH) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(COMPANYPH, cOMPANYPH);
        mEditor.commit();
    }

    public String getCOMPANYPH() {
        return mSharedPreferences.getString(COMPANYPH, "");
    }

    public void setIsFirstTime(boolean isFirstTime) {
        mEditor = mSharedPreferences.edit();
        mEditor.putBoolean(IsFirstTime, isFirstTime);
        mEditor.commit();
    }

    /**
     * An unset key reads as false, so the flag is true only after setIsFirstTime(true) has been
     * saved.
     */
    public boolean getIsFirstTime() {
        return mSharedPreferences.getBoolean(IsFirstTime, false);
    }

    public void setISHIREME(boolean iSHIREME) {
        mEditor = mSharedPreferences.edit();
        mEditor.putBoolean(ISHIREME, iSHIREME);
        mEditor.commit();
    }

    /**
     * The primitive result is autoboxed into a Boolean, so it is never null; the default is true.
     */
    public Boolean getISHIREME() {
        return mSharedPreferences.getBoolean(ISHIREME, true);
    }

    public void setUserName(String userName) {
        mEditor = mSharedPreferences.edit();
        // this.userName is the key field, while the bare userName is the value being stored.
        mEditor.putString(this.userName, userName);
        mEditor.commit();
    }

    public String getUserName() {
        return mSharedPreferences.getString(userName, "");
    }


    public void setPassword(String password) {
        mEditor = mSharedPreferences.edit();
        // this.password is the key field, while the bare password is the value being stored.
        mEditor.putString(this.password, password);
        mEditor.commit();
    }

    public String getPassword() {
        return mSharedPreferences.getString(password, "");
    }

    /**
     * The key is a literal string rather than a field, so any other reader must use exactly the
     * same text.
     */
    public void setTwitterLogout(boolean value) {
        mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("twitter_logout", value);
        mEditor.commit();
    }

    public boolean getTwitterLogout() {
        return mSharedPreferences.getBoolean("twitter_logout", false);
    }

    public void setRequestSource(String source) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(REQUEST_SOURCE, source);
        mEditor.commit();
    }


    /**
     * Defaults to "1" when no source has been saved.
     */
    public String getRequestSource() {
        return mSharedPreferences.getString(REQUEST_SOURCE, "1");
    }

    /**
     * Removes every key in the app's default preferences, not only those named here. Afterwards
     * the fare rates read 25, 4 and 250 again, the language reads "en" and getOrderInfo returns
     * null.
     */
    public void clearPreferences() {
        mEditor = mSharedPreferences.edit();
        mEditor.clear();
        mEditor.commit();
    }

    public boolean getLoggedOut() {
        return mSharedPreferences.getBoolean(LOGGED_OUT, false);
    }

    public void setLoggedOut(boolean logged) {
        mEditor = mSharedPreferences.edit();
        mEditor.putBoolean(LOGGED_OUT, logged);
        mEditor.commit();
    }

    public void setLogoutMessage(String message) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString("logout_msg", message);
        mEditor.commit();
    }

    public String getLogoutMessage() {
        // Defaults to "1" when no message has been saved.
        return mSharedPreferences.getString("logout_msg", "1");
    }

    /**
     * Gson serializes the bean's fields by reflection. A null order becomes the text "null", which
     * getOrderInfo parses back to null, and resetOrderPreferences relies on this.
     */
    public void setOrderInfo(CustomerRequestBean order) {
        Gson gson = new Gson();
        String json = gson.toJson(order);
        mEditor = mSharedPreferences.edit();
        mEditor.putString(ORDER, json);
        mEditor.commit();
    }

    /**
     * Returns null when nothing is stored, because Gson yields null for empty input. Text that is
     * not valid JSON for the bean throws JsonSyntaxException, which is not caught here.
     */
    public CustomerRequestBean getOrderInfo() {
        Gson gson = new Gson();
        String json = mSharedPreferences.getString(ORDER, "");
        return gson.fromJson(json, CustomerRequestBean.class);
    }

    public void setOrderStatus(String status) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(ORDER_STATUS, status);
        mEditor.commit();
    }

    public String getOrderStatus() {
        // Defaults to "0", the same value resetOrderPreferences writes.
        return mSharedPreferences.getString(ORDER_STATUS, "0");
    }

    /**
     * Putting null removes the key, so getOrderInfo then reads the empty default and returns null.
     * Both clearOrder and setOrderInfo(null) make getOrderInfo return null, but only clearOrder
     * actually deletes the key.
     */
    public void clearOrder() {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(ORDER, null);
        mEditor.commit();
    }

    /**
     * Writes the whole list as one JSON array string; a later call replaces it entirely rather
     * than merging with it.
     */
    public void setFriendsList(ArrayList<Driver> list) {
        Gson gson = new Gson();
        String json = gson.toJson(list);
        mEditor = mSharedPreferences.edit();
        mEditor.putString(FRIENDS, json);
        mEditor.commit();
    }

    /**
     * Returns null either when no list was ever saved, because the default is null and Gson
     * returns null for null input, or when the stored text fails to parse. The TypeToken tells
     * Gson the element type, so entries come back as Driver objects instead of maps.
     */
    public ArrayList<Driver> getFriendsList() {
        ArrayList list = null;
        try {
            Gson gson = new Gson();
            String json = mSharedPreferences.getString(FRIENDS, null);
             list = gson.fromJson(json,
                    new TypeToken<ArrayList<Driver>>() {
                    }.getType());
        } catch (JsonSyntaxException e) {
            // A parse failure is only logged, and the method goes on to return null.
            e.printStackTrace();
        }

        return list;
    }

    public void setAudioSender(String sender) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(AUDIO_SENDER, sender);
        mEditor.commit();
    }

    public String getAudioSender() {
        return mSharedPreferences.getString(AUDIO_SENDER, "");
    }

    public void setAudioFile(String file) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(AUDIO_FILE, file);
        mEditor.commit();
    }

    public String getAudioFile() {
        return mSharedPreferences.getString(AUDIO_FILE, "");
    }

    /**
     * Stores a plain string under aloc; the LatLng form is kept separately under apos by
     * setAudioPosition.
     */
    public void setAudioLoc(String location) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(AUDIO_LOCATION, location);
        mEditor.commit();
    }

    /**
     * Returns null when setAudioPosition was never called; malformed text throws
     * JsonSyntaxException from this method.
     */
    public LatLng getAudioPosition() {
        Gson gson = new Gson();
        String json = mSharedPreferences.getString(AUDIO_POSITION, null);
        return gson.fromJson(json,
                new TypeToken<LatLng>() {
                }.getType());
    }

    /**
     * Gson writes the LatLng latitude and longitude doubles by reflection, so they keep double
     * precision, unlike the float-based old location below.
     */
    public void setAudioPosition(LatLng position) {
        Gson gson = new Gson();
        String json = gson.toJson(position);
        mEditor = mSharedPreferences.edit();
        mEditor.putString(AUDIO_POSITION, json);
        mEditor.commit();
    }

    public String getAudioLoc() {
        return mSharedPreferences.getString(AUDIO_LOCATION, "");
    }

    public void setAudioTime(String time) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(AUDIO_TIME, time);
        mEditor.commit();
    }

    public String getAudioTime() {
        return mSharedPreferences.getString(AUDIO_TIME, "");
    }

    /**
     * Stored as an int; an unset key reads 0.
     */
    public void setAudioFrom(int from) {
        mEditor = mSharedPreferences.edit();
        mEditor.putInt(AUDIO_FROM, from);
        mEditor.commit();
    }

    public int getAudioFrom() {
        return mSharedPreferences.getInt(AUDIO_FROM, 0);
    }

    public void setAudioPlayAtOnce(boolean playAtOnce) {
        mEditor = mSharedPreferences.edit();
        mEditor.putBoolean(AUDIO_PLAY, playAtOnce);
        mEditor.commit();
    }

    public boolean getAudioPlayAtOnce() {
        return mSharedPreferences.getBoolean(AUDIO_PLAY, false);
    }

    /**
     * resetOrderPreferences sets this back to 0.
     */
    public void setCreditPayResponse(int res) {
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("pay_resp", res);
        mEditor.commit();
    }

    public int getCreditPayResponse() {
        return mSharedPreferences.getInt("pay_resp", 0);
    }

    /**
     * Writes under the NEW_LOCATION key. A null loc is saved as the text "null", which
     * getFirstLocation parses back to null.
     */
    public void setFirstLocation(Location loc) {
        Gson gson = new Gson();
        String json = gson.toJson(loc);
        mEditor = mSharedPreferences.edit();
        mEditor.putString(NEW_LOCATION, json);
        mEditor.commit();
    }

    /**
     * Returns null when nothing was saved, and also when any exception is thrown while parsing;
     * that exception is logged and not rethrown.
     */
    public Location getFirstLocation() {
        try {
            Gson gson = new Gson();
            String json = mSharedPreferences.getString(NEW_LOCATION, "");
            if (!json.equals("")) {
                return gson.fromJson(json, Location.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * SharedPreferences has no double type, so the value is narrowed to float, which keeps about
     * seven significant digits: 12345.6789 is stored as roughly 12345.679.
     */
    public void setDistance(double distance) {
        mEditor = mSharedPreferences.edit();
        mEditor.putFloat("dist", (float) distance);
        mEditor.commit();
    }

    /**
     * Widens the stored float back to double, so the result carries float rounding: a saved 0.1
     * comes back as 0.10000000149011612.
     */
    public double getDistance() {
        return mSharedPreferences.getFloat("dist", 0f);
    }

    public void setCrashRestartCount(int count) {
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("crash_count", count);
        mEditor.commit();
    }

    /**
     * Reads 0 when no count has been saved.
     */
    public int getCrashRestartCount() {
        return mSharedPreferences.getInt("crash_count", 0);
    }

    /**
     * Stored as a long; an unset key reads 0.
     */
    public void setCrashRestartTime(long time) {
        mEditor = mSharedPreferences.edit();
        mEditor.putLong("crash_time", time);
        mEditor.commit();
    }

    public long getCrashRestartTime() {
        return mSharedPreferences.getLong("crash_time", 0);
    }

    /**
     * Resets the order-related keys in this order: onboard time to 0, status to "0", distance to
     * 0, payment response to 0, and the order to the text "null". Each setter commits on its own,
     * so these are five separate disk writes, and a reader in between can see some keys reset and
     * others not. Friends, audio and location keys are left untouched.
     */
    public void resetOrderPreferences() {
        setOnBoardTime(0);
        setOrderStatus("0");
        setDistance(0);
        setCreditPayResponse(0);
        setOrderInfo(null);
    }

    public void setOnBoardTime(long time) {
        mEditor = mSharedPreferences.edit();
        mEditor.putLong("onboard_time", time);
        mEditor.commit();
    }

    /**
     * Reads 0 when unset or after resetOrderPreferences.
     */
    public long getOnBoardTime() {
        return mSharedPreferences.getLong("onboard_time", 0);
    }

    /**
     * Splits the location into two float keys and keeps only latitude and longitude; loc must not
     * be null, because its getters are called directly. A latitude near 37 is stored to the
     * nearest 2^-18 degree (about 3.8e-6), and a longitude near -122 to the nearest 2^-17 (about
     * 7.6e-6).
     */
    public void setOldLocation(Location loc) {
        setOldLatitude(loc.getLatitude());
        setOldLongitude(loc.getLongitude());
    }

    public void setOldLatitude(double lat) {
        mEditor = mSharedPreferences.edit();
        mEditor.putFloat("old_lat", (float) lat);
        mEditor.commit();
    }

    public float getOldLatitude() {
        return mSharedPreferences.getFloat("old_lat", 0f);
    }

    public void setOldLongitude(double lon) {
        mEditor = mSharedPreferences.edit();
        mEditor.putFloat("old_lon", (float) lon);
        mEditor.commit();
    }

    public float getOldLongitude() {
        return mSharedPreferences.getFloat("old_lon", 0f);
    }

    /**
     * Always returns a new Location with provider "myloc", never null. If nothing was saved it
     * sits at latitude 0, longitude 0. Only the two coordinates are restored; time, speed and
     * accuracy keep Location's defaults.
     */
    public Location getOldLocation() {
        Location loc = new Location("myloc");
        loc.setLatitude(getOldLatitude());
        loc.setLongitude(getOldLongitude());
        return loc;
    }

    /**
     * Literal key "regId"; any other reader must use the same text.
     */
    public void setRegId(String regId) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString("regId", regId);
        mEditor.commit();
    }

    public String getRegId() {
        return mSharedPreferences.getString("regId", "");
    }

    public void setDefaultLanguage(String defaultLanguage) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(DEFAULT_LANGUAGE, defaultLanguage);
        mEditor.commit();
    }

    public String getDefaultLanguage() {
        // Returns "en" when no language has been saved.
        return mSharedPreferences.getString(DEFAULT_LANGUAGE, "en");
    }

    /**
     * Returns 25 when no rate is stored; the float is widened to double for callers.
     */
    public double getPerKmAmount() {
        return mSharedPreferences.getFloat("per_km", 25f);
    }

    /**
     * Parses the text with Float.parseFloat. Unparseable text such as "abc" stores the fallback
     * 25, replacing any earlier rate, while "30.5" stores 30.5. A null val makes parseFloat throw
     * NullPointerException, which is not the caught exception type. apply() updates the in-memory
     * values at once and writes to disk in the background, so a following getPerKmAmount already
     * sees the new value.
     */
    public void setPerKmAmount(String val) {
        mEditor = mSharedPreferences.edit();
        float amount = 25;
        try{
           amount = Float.parseFloat(val);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        mEditor.putFloat("per_km", amount);
        mEditor.apply();
    }

    public double getPerMinAmount() {
        // Returns 4 when no value is stored.
        return mSharedPreferences.getFloat("per_min", 4f);
    }

    /**
     * Same parse-and-apply scheme as setPerKmAmount, with fallback 4: "6" stores 6.0 and "six"
     * stores 4.
     */
    public void setPerMinAmount(String val) {
        mEditor = mSharedPreferences.edit();

        float amount = 4;
        try{
           amount = Float.parseFloat(val);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        mEditor.putFloat("per_min", amount);
        mEditor.apply();
    }

    public double getMinFareAmount() {
        // Returns 250 when no value is stored.
        return mSharedPreferences.getFloat("min_fare", 250f);
    }

    /**
     * Same scheme again, with fallback 250: "1,5" makes parseFloat throw NumberFormatException, so
     * 250 is stored.
     */
    public void setMinFareAmount(String val) {
        mEditor = mSharedPreferences.edit();
        float amount = 250;
        try{
           amount = Float.parseFloat(val);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        mEditor.putFloat("min_fare", amount);
        mEditor.apply();
    }
}
