/*
 * Sends a driver registration to the given URL as one multipart POST and returns the text that
 * ParseInfo.getRegistrationInfo extracts from the reply, or an empty string. Up to three photo
 * parts and twenty trimmed text parts are added under the field names held in Constant. Whether
 * each photo is sent depends on the shared Constant.FILE_PATH_OF_* values, not on the path
 * arguments. Every request uses a fresh DefaultHttpClient, and its connections are shut down after
 * each call.
 */
package com.dratavel;

import android.util.Log;

import com.norbevik.ParseInfo;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Registeration_Parsing_Old {
	/**
	 * The result is an empty string if the reply body is empty or if anything inside the try
	 * throws. For example, a null text argument makes trim() throw, and the catch turns that into
	 * "". The image paths are wrapped in File objects before the try, so a null image path throws
	 * to the caller instead.
	 */
	public String getJsonInfo(String url, String firstname1, String email1, String lastname1, String username1, String creditCard1, String license1, String city1, String state1, String taxiLicsNo, String taxiNo, String no_of_seat, String taxiType, String payment_by, String pet_by, String echo_by, String driver_no, String company_name, String pass, String driverImg, String taxiImg, String licenseImg, String  zip_code, String street_name,String chauffeur_lience_number,String chauffeur_lience_city,String driverid,String company_ph, String company_state, String company_city,String ref_no,String refNumber) {

		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		// BROWSER_COMPATIBLE mode writes part headers the way a web form upload does. Each part
		// carries only its name, file name and content type.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		String response_edit = "";
		ContentBody taxiImage = new FileBody(new File(taxiImg), "image/jpg");
		ContentBody driverImage = new FileBody(new File(driverImg), "image/jpg");
		ContentBody licenseImage = new FileBody(new File(licenseImg), "image/jpg");

		try{
			ContentBody First_Name = new StringBody(firstname1.trim());
			ContentBody Email = new StringBody(email1.trim());
			ContentBody DriverId = new StringBody(driverid.trim());	
			ContentBody Last_Name = new StringBody(lastname1.trim());
			ContentBody User_Name = new StringBody(username1.trim());
			ContentBody Licence = new StringBody(license1.trim());
			ContentBody City = new StringBody(city1.trim());
			ContentBody State = new StringBody(state1.trim());
			ContentBody Taxi_License_no = new StringBody(taxiLicsNo.trim());
			ContentBody Taxi_No = new StringBody(taxiNo.trim());
			ContentBody No_Of_Seats = new StringBody(no_of_seat.trim());
			ContentBody Taxi_Type_Bus = new StringBody(taxiType.trim());
			ContentBody Driver_Number = new StringBody(driver_no.trim());
			ContentBody Company_Name = new StringBody(company_name.trim());
			ContentBody Password = new StringBody(pass.trim());
			ContentBody chaff_lic_no = new StringBody(chauffeur_lience_number.trim());
			ContentBody chaff_lic_city = new StringBody(chauffeur_lience_city.trim());
			ContentBody Company_State = new StringBody(company_state.trim());
			ContentBody Company_Ph= new StringBody(company_ph.trim());
			ContentBody Company_City = new StringBody(company_city.trim());

			// Each photo part is added only when the matching path in Constant is non-empty. The
			// FileBody itself always points at the path argument, so the two values must describe
			// the same file.
			if(!Constant.FILE_PATH_OF_TAXI.equals("")) {
				reqEntity.addPart(Constant.TAXI_PHOTO, taxiImage);
			}
			if(!Constant.FILE_PATH_OF_DRIVER.equals("")) {
				reqEntity.addPart(Constant.DRIVER_PHOTO, driverImage);
			}
			if(!Constant.FILE_PATH_OF_LICENSE.equals("")) {
				reqEntity.addPart(Constant.LICENSE_PHOTO, licenseImage);
			}

			reqEntity.addPart(Constant.FIRST_NAME, First_Name);
			reqEntity.addPart(Constant.USER_NAME, User_Name);
			reqEntity.addPart(Constant.EMAIL, Email);
			reqEntity.addPart(Constant.DRIVER_ID, DriverId);
			reqEntity.addPart(Constant.LAST_NAME, Last_Name);
			reqEntity.addPart(Constant.PASSWORD, Password);
			reqEntity.addPart(Constant.LICENSE_NO, Licence);
			reqEntity.addPart(Constant.STATE, State);
			reqEntity.addPart(Constant.CITY, City);
			reqEntity.addPart(Constant.NUMBER_OF_SEATS, No_Of_Seats);
			reqEntity.addPart(Constant.TAXI_LICENCE_NUMBER, Taxi_License_no);
			reqEntity.addPart(Constant.TAXI_NUMBER, Taxi_No);
			reqEntity.addPart(Constant.TAXI_TYPE, Taxi_Type_Bus);
			reqEntity.addPart(Constant.COMPANY_NAME, Company_Name);
			reqEntity.addPart(Constant.PHONE_NO, Driver_Number);
			reqEntity.addPart(Constant.CHAUFFLICNO, chaff_lic_no);
			reqEntity.addPart(Constant.CHAUFFLICCITY, chaff_lic_city);
			reqEntity.addPart(Constant.COMPANY_STATE, Company_State);
			reqEntity.addPart(Constant.COMPANY_PHONE, Company_Ph);
			reqEntity.addPart(Constant.COMPANY_CITY, Company_City);

			// client.execute blocks until the whole reply arrives, so callers must run this method
			// off the UI thread.
			post.setEntity(reqEntity);
			HttpResponse response = client.execute(post);
			HttpEntity resEntity = response.getEntity();
			response_edit= EntityUtils.toString(resEntity);
			Log.w("Reg Resp", "Reg Resp: " + response_edit);
			// An empty reply skips parsing and falls through to the final return of "".
			if(!response_edit.equals("")) {
				return new ParseInfo().getRegistrationInfo(response_edit);
			}
		}
		catch (Exception ex){
			ex.printStackTrace();	
		}
		finally {
			// The connection manager is shut down on every exit path, including the early return
			// of the parsed result. The client therefore cannot be reused after this call.
			client.getConnectionManager().shutdown();
		}
		return "";
	}	
}
