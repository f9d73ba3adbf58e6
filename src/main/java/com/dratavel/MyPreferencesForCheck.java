/*
 * Stores a set of boolean flags and one string in the app's default shared preferences, keyed by
 * the string fields below. Every setter opens a fresh editor and commits at once, and every getter
 * supplies its own default when the key is absent. Because all instances use the same preference
 * file, a value set through one instance is read by any other. One extra value,
 * reqPushIdForPrevCheck, lives only in a static field, is shared in memory by all instances and is
 * never written to preferences.
 */
package com.dratavel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MyPreferencesForCheck {

	/**
	 * The app-wide default preference file, shared by every instance of this class and by any
	 * other code that opens it.
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * Reassigned by every setter, each of which opens its own editor.
	 */
	private SharedPreferences.Editor mEditor;
	private String ONBOARDC2DM="from_c2dm_on_board";
	private String REQUESTPUSHCOMES="request_push_comes";
	private String CANCELTRIPPUSHCOMES="cancel_push_comes";
	private String checkCancelTripPushComes="check_cancel_push_comes";
	/**
	 * Each key belongs to the setter and getter of matching name. Defaults are not uniform: most
	 * check-style flags read true when unset, and the others read false.
	 */
	private String acceptCustomerRequest="accept_request", checkBroadCastNoShow = "check_accept_request"
						, checkTripComplete="trip_complete"
						, pushNoShowResponse="no_show_resp", checkForRequest="check_for_request"
						, checkForRequest_by_code_handle="check_for_request_bycode"
						, checkForRequest_for_not_parse_bcs_erlyparse="check_for_not_parse_bcs_early_parse"
						, checkForOnBoard="chech_on_board"
						, logout="logout", checkForLogout="check_logout"
						, oneTimeViewContacting = "continue_contacting"
						, tripComplete = "trip_completed"
						, onBoard = "on_board"
						, checkReset = "check_reset"
						, requestPushId = "request_push_id";
	/**
	 * Not persisted, so it is empty again each time the process starts, whatever was set before.
	 */
	private static String reqPushIdForPrevCheck="";

	public MyPreferencesForCheck(Context context) {
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
	}

	public void setONBOARDC2DM(boolean oNBOARDC2DM){
		mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(ONBOARDC2DM, oNBOARDC2DM);
		// commit writes synchronously and returns only after storing, so the next getter call on
		// any instance sees the new value.
		mEditor.commit();
	}
	public boolean getONBOARDC2DM(){
		return mSharedPreferences.getBoolean(ONBOARDC2DM, false);
	}

	public void setREQUESTPUSHCOMES(boolean rEQUESTPUSHCOMES){
		mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(REQUESTPUSHCOMES, rEQUESTPUSHCOMES);
		mEditor.commit();
	}
	public boolean getREQUESTPUSHCOMES(){
		return mSharedPreferences.getBoolean(REQUESTPUSHCOMES, false);
	}
	
	public void setCANCELTRIPPUSHCOMES(boolean cANCELTRIPPUSHCOMES){
		mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(CANCELTRIPPUSHCOMES, cANCELTRIPPUSHCOMES);
		mEditor.commit();
	}
	public boolean getCANCELTRIPPUSHCOMES(){
		return mSharedPreferences.getBoolean(CANCELTRIPPUSHCOMES, false);
	}
	public void setCheckCancelTripPushComes(boolean checkCancelTripPushComes) {
		mEditor = mSharedPreferences.edit();
		// The parameter shadows the field: this.checkCancelTripPushComes is the key, and the bare
		// name is the value being stored.
		mEditor.putBoolean(this.checkCancelTripPushComes, checkCancelTripPushComes);
		mEditor.commit();
	}
	public boolean getCheckCancelTripPushComes() {
		// Reads true until it is first set.
		return mSharedPreferences.getBoolean(checkCancelTripPushComes, true);
	}

	public void setAcceptCustomerRequest(boolean acceptCustomerRequest) {
		mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(this.acceptCustomerRequest, acceptCustomerRequest);
		mEditor.commit();
	}
	public boolean getAcceptCustomerRequest() {
		// Reads true until set, so a request counts as accepted by default.
		return mSharedPreferences.getBoolean(acceptCustomerRequest, true);
	}

	public void setCheckBroadCastNoShow(boolean checkBroadCastNoShow) {
		mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(this.checkBroadCastNoShow, checkBroadCastNoShow);
		mEditor.commit();
	}
	public boolean getCheckBroadCastNoShow() {
		return mSharedPreferences.getBoolean(checkBroadCastNoShow, true);
	}
	
	public void setCheckTripComplete(boolean checkTripComplete) {
		mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(this.checkTripComplete, checkTripComplete);
		mEditor.commit();
	}
	public boolean getCheckTripComplete() {
		return mSharedPreferences.getBoolean(checkTripComplete, true);
	}
	
	public void setPushNoShowResponse(boolean pushNoShowResponse) {
		mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(this.pushNoShowResponse, pushNoShowResponse);
		mEditor.commit();
	}
	public boolean getPushNoShowResponse() {
		// Unlike most of the flags around it, this one reads false until set.
		return mSharedPreferences.getBoolean(pushNoShowResponse, false);
	}
	
	public void setCheckForRequest(boolean checkForRequest) {
		mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(this.checkForRequest, checkForRequest);
		mEditor.commit();
	}
	public boolean getCheckForRequest() {
		return mSharedPreferences.getBoolean(checkForRequest, true);
	}
	
	public void setCheckForRequest_by_code_handle(boolean checkForRequest_by_code_handle) {
		mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(this.checkForRequest_by_code_handle, checkForRequest_by_code_handle);
		mEditor.commit();
	}
	public boolean getCheckForRequest_by_code_handle() {
		// Unlike the other request checks, this one defaults to false.
		return mSharedPreferences.getBoolean(checkForRequest_by_code_handle, false);
	}
	
	public void setCheckForRequest_for_not_parse_bcs_erlyparse(boolean checkForRequest_for_not_parse_bcs_erlyparse) {
		mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(this.checkForRequest_for_not_parse_bcs_erlyparse, 
				checkForRequest_for_not_parse_bcs_erlyparse);
		mEditor.commit();
	}
	public boolean getCheckForRequest_for_not_parse_bcs_erlyparse() {
		// Defaults to true, the same as checkForRequest.
		return mSharedPreferences.getBoolean(checkForRequest_for_not_parse_bcs_erlyparse, true);
	}
	
	public void setCheckForOnBoard(boolean checkForOnBoard) {
		mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(this.checkForOnBoard, checkForOnBoard);
		mEditor.commit();
	}
	public boolean getCheckForOnBoard() {
		return mSharedPreferences.getBoolean(checkForOnBoard, true);
	}
	
	
	public void setLogout(boolean logout) {
		mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(this.logout, logout);
		mEditor.commit();
	}
	public boolean getLogout() {
		// Reads false until set, while its check counterpart below reads true.
		return mSharedPreferences.getBoolean(logout, false);
	}
	
	public void setCheckForLogout(boolean checkForLogout) {
		mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(this.checkForLogout, checkForLogout);
		mEditor.commit();
	}
	public boolean getCheckForLogout() {
		return mSharedPreferences.getBoolean(checkForLogout, true);
	}
	
	public void setOneTimeViewContacting(boolean oneTimeViewContacting) {
		mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(this.oneTimeViewContacting, oneTimeViewContacting);
		mEditor.commit();
	}
	public boolean getOneTimeViewContacting() {
		// Defaults to true on a fresh install.
		return mSharedPreferences.getBoolean(oneTimeViewContacting, true);
	}
	
	public void setTripComplete(boolean tripComplete) {
		mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(this.tripComplete, tripComplete);
		mEditor.commit();
	}
	public boolean getTripComplete() {
		return mSharedPreferences.getBoolean(tripComplete, false);
	}
	
	public void setOnBoard(boolean onBoard) {
		mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(this.onBoard, onBoard);
		mEditor.commit();
	}
	public boolean getOnBoard() {
		return mSharedPreferences.getBoolean(onBoard, false);
	}
	
	public void setRequestPushId(String requestPushId) {
		mEditor = mSharedPreferences.edit();
		mEditor.putString(this.requestPushId, requestPushId);
		mEditor.commit();
	}
	public String getRequestPushId() {
		// The id is stored as a string and reads "0" until one has been stored.
		return mSharedPreferences.getString(requestPushId, "0");
	}
	
	public void setCheckReset(boolean checkReset) {
		mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(this.checkReset, checkReset);
		mEditor.commit();
	}
	public boolean getCheckReset() {
		return mSharedPreferences.getBoolean(checkReset, false);
	}
	
	public void setReqPushIdForPrevCheck(String reqPushIdForPrevCheck) {
		// Only the in-memory static changes and nothing is committed, so every instance sees the
		// new value until the process ends.
		MyPreferencesForCheck.reqPushIdForPrevCheck= reqPushIdForPrevCheck;
	}
	public String getReqPushIdForPrevCheck() {
		return reqPushIdForPrevCheck;
	}
}
