/*
 * Handles device location updates and accepts only fixes that report an accuracy under 100 metres.
 * Each accepted fix is copied into Constant's shared coordinates. While the order status is "3"
 * and the fix comes from GPS, it is added to a running trip distance kept in preferences, and the
 * rest of the work is limited to once per 10 seconds. The coordinates then go to LoginActivity's
 * statics; otherwise they feed a "drawMap" broadcast and a server location post whose reply
 * ParseInfo applies to preferences. Static helpers start and end a trip log file whose path is
 * shared with writeDataToFile.
 */
package com.dratavel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.connection.ServerConnection;
import com.driver.bean.CustomerRequestBean;
import com.welnoVan.MyGPSService;
import com.norbevik.ParseInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

public class MyLocationListener implements LocationListener {
	private Context context;
	 /**
	  * Replaced by the stored order info whenever preferences hold one; the map broadcast reads
	  * its coordinates.
	  */
	 private CustomerRequestBean customerRequestBean = new CustomerRequestBean();
	/**
	 * Time of the last fix that got past the throttle; 0 means none yet.
	 */
	private long lastUpdateTime;
	DateFormat format = DateFormat.getDateTimeInstance();
	
	
	private MyPreferences myPreferences;
	private MyPreferencesForCheck myPreferencesForCheck;
	
	/*for distance test*/
	
		 String s = "";
		 DecimalFormat df = new DecimalFormat("#0.##");
		 /**
		  * Static running total in metres, reloaded from preferences at the start of each
		  * calculation.
		  */
		 static double DISTANCE = 0;
		 /**
		  * Set by startFile and then appended to by writeDataToFile and endFile.
		  */
		 static String filePath = "";
		 String data = "";
		 Location prevLocation;
		 Location startLocation;
	
	 
	 
	 
	public MyLocationListener(Context c)
	{
		context = c;
		myPreferences = new MyPreferences(c);
		myPreferencesForCheck = new MyPreferencesForCheck(c);
		
		lastUpdateTime = 0;
		}
	
	public void onLocationChanged(final Location newLocation) {

		// Fixes without an accuracy value, or at 100 metres or worse, are dropped entirely.
		try {  if(newLocation.hasAccuracy() && newLocation.getAccuracy() < 100.0F) {
		Constant.LATITUDE_VALUE_IE6 = newLocation.getLatitude();
		Constant.LONGITUDE_VALUE_IE6 = newLocation.getLongitude();
		        // Stored as whole microdegrees, with the cast cutting off any fraction: 12.3456789
		        // becomes 12345678.
		        Constant.LATITUDE_VALUE = (int) (newLocation.getLatitude() * 1E6);
			    Constant.LONGITUDE_VALUE = (int) (newLocation.getLongitude() * 1E6);

								// Distance is counted for every status-"3" GPS fix, but the rest
								// runs at most once per 10 seconds. First fix: the time is 0, so
								// it is set and work continues. A fix 4 s later returns after
								// counting its distance, and one 12 s later continues. Other fixes
								// are never throttled.
								if(myPreferences.getOrderStatus().equals("3") && newLocation.getProvider().equals(LocationManager.GPS_PROVIDER))
									{calculateDistance(newLocation); //distance calculation for off boarding time
										if(lastUpdateTime == 0)
										lastUpdateTime = System.currentTimeMillis();
										else if (System.currentTimeMillis() - lastUpdateTime < 10000)
											return;
									}
							lastUpdateTime = System.currentTimeMillis();
					// While this flag is set, fixes only update LoginActivity's coordinates, with
					// no map broadcast or server post.
					if(LoginActivity.lat_long_check_for_first_class)
					{
						LoginActivity.latitu = newLocation.getLatitude() ;
						LoginActivity.longit = newLocation.getLongitude() ;
					}
							else if(myPreferences!=null)			{
							
							if(myPreferences.getOrderInfo()!=null)
							{
								 customerRequestBean = myPreferences.getOrderInfo();
							}
								if(Constant.PRESENT_IN_APPLICATION_CHANGE_MYPOSITION && myPreferencesForCheck.getAcceptCustomerRequest() )
									{
										
										
									// Once on board, the map targets the destination in green
									// unless both destination values are the string "0.0"; before
									// boarding it targets the pickup point in blue.
									if(myPreferencesForCheck.getONBOARDC2DM())
									{
										if(!(customerRequestBean.getDestLat().equals("0.0") && customerRequestBean.getDestLong().equals("0.0")))
										{
											Intent broadcastIntent = new Intent();
											broadcastIntent.setAction("drawMap");
											broadcastIntent.putExtra("lat", customerRequestBean.getDestLat());
											broadcastIntent.putExtra("long", customerRequestBean.getDestLong());
											broadcastIntent.putExtra("color", Color.GREEN);
											
												context.sendBroadcast(broadcastIntent);
										}
									}
									
									else
										{Intent broadcastIntent = new Intent();
											broadcastIntent.setAction("drawMap");
											broadcastIntent.putExtra("lat", customerRequestBean.getLat());
											broadcastIntent.putExtra("long", customerRequestBean.getLng());
											broadcastIntent.putExtra("color", Color.BLUE);
											context.sendBroadcast(broadcastIntent);
											
										}
									
									}
									/* FOR LOCATION UPDATES*/
									 
										new AsyncTask<Void, Void, Void>(){
											protected Void doInBackground(Void... params) {

												String responce = new ServerConnection(
														context)
														.doPost_Location_Update(
																"https://driverapp.example/new_web/index.php/driver_con/updateDriverLocation",
																String.valueOf(newLocation.getLongitude()),
																String.valueOf(newLocation.getLatitude()),
																myPreferences.getDRIVERID(),
																"",myPreferences.getDRIVERSESSION(),"0","0");

												new ParseInfo().get_preferences(responce,myPreferences);
												
												return null;
											}
											
										}.execute();
									/*FOR LOCATION UPDATES END*/
									}}}catch(Exception ex){Log.e("Location Exception",ex.toString());}
	}
	/**
	 * Any provider change makes MyGPSService drop its requests and register them again.
	 */
	public void onProviderDisabled(String provider) {
		Toast.makeText(context, "Disabled: " + provider, Toast.LENGTH_SHORT)
				.show();

		MyGPSService.removeUpdates();
		MyGPSService.updateRequests();
	}

	public void onProviderEnabled(String provider) {
		Toast.makeText(context, "Enabled: " + provider, Toast.LENGTH_SHORT)
				.show();

		MyGPSService.removeUpdates();
		MyGPSService.updateRequests();
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	 /**
	  * Loads the running total and previous fix from preferences, adds the gap to the new fix, and
	  * saves both back. The first fix has no previous location and is only stored. With speed
	  * present, the raw distance is added and the speed estimate is only logged. Without speed, a
	  * jump is capped: 400 m adds 250, while 180 m adds 180.
	  */
	 void calculateDistance(final Location newLocation)
	{
		 
		try
		{
			DISTANCE = myPreferences.getDistance();
	
	prevLocation = myPreferences.getOldLocation();
	startLocation = myPreferences.getFirstLocation();
		
	 data = "\n new coming location details\n\n";
	
	if(prevLocation !=null)
	{
		double distance = prevLocation.distanceTo(newLocation);
		if(distance<0)
		{
			distance = distance *-1;
		}
		
		data+="raw distance: "+df.format(distance);
		
		if(newLocation.hasSpeed() )
		{
			double speed = newLocation.getSpeed();
			data+="\n Has Speed..."+ speed;
			if(speed!=0.0)
			{
				// Seconds since the last throttled update, read before onLocationChanged resets
				// that time.
				double time = (System.currentTimeMillis() - lastUpdateTime)/1000.0;
				double distanceBySpeed = speed * time;
				
				data+="\n Distance by Speed..."+ distanceBySpeed;
				data+="\nDifference: "+ (distance - distanceBySpeed) ;
			}
		}
		else if(distance>250)
		{
			data+="\nNo Speed...distance more then 250";
			distance = 250;
			data+="\ndistance : "+ df.format(distance);
		}
			
			DISTANCE += distance;
			myPreferences.setDistance(DISTANCE);
		}
		
		prevLocation = newLocation;
		myPreferences.setOldLocation(newLocation);
		}catch(Exception ex)
		{
			ex.printStackTrace();
			Toast.makeText(context,ex.toString(),Toast.LENGTH_SHORT).show();
			}
	 
	 		
	}

	 /**
	  * Appends the text collected by calculateDistance plus a summary to the log file. It needs
	  * prevLocation and startLocation; if either is null, the exception text is written instead of
	  * the summary.
	  */
	 void writeDataToFile(final Location newLocation) {
		
		
		
		String s = "";
		
		try{
			float distance = prevLocation.distanceTo(newLocation);
			float distanceFromStart = startLocation.distanceTo(newLocation);
			String strDISTANCE = df.format(DISTANCE);
		s+="\nCurrent Distance : \t"+ df.format(distance)+" meters";
		s+="\nTotal Distance : \t"+ strDISTANCE +" meters";
		s+="\nFrom Start Distance : \t"+ df.format(distanceFromStart)+" meters";
		String time = format.format(new Date());
		s+="\nTime : " + time;
		s+="\nOld Location : \t"+ prevLocation.toString();
		s+="\nNew Location : \t"+ newLocation.toString();
		s+="\n\n\n";
		prevLocation= newLocation;
		} catch(Exception t){
			s+=t.toString();
			t.printStackTrace();
			}
		
		data+=s;
		byte[] bytes = data.getBytes();

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath, true);//true for append file
			fos.write(bytes);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			try { if (fos != null) fos.close(); } catch (Exception ignore) { }
		}
	}
	
	
	 public static void endFile()
{
		
		String s = "-------END TRIP---------";
		byte[] data = s.getBytes();

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath, true);//true for append file
			fos.write(data);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			try { if (fos != null) fos.close(); } catch (Exception ignore) { }
		}
	}
	
	
	/**
	 * Creates the DistanceTest folder on external storage and picks the first free name. If
	 * myfile.txt and myfile0.txt already exist, it uses myfile1.txt.
	 */
	public static void startFile()
	{
		
		String s = "-------START TRIP---------";
		File file = new File(Environment.getExternalStorageDirectory(),
				"DistanceTest");
		if (!file.isDirectory()) {
			file.mkdir();
		}
		
		filePath = file.getAbsolutePath() + "/myfile.txt";
		if (new File(filePath).isFile()) {
			int i = 0;
			do {
				filePath = file.getAbsolutePath() + "/myfile" + i + ".txt";
				i++;
			} while (new File(filePath).isFile());
		}
		
		byte[] data = s.getBytes();

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath, true);//true for append file
			fos.write(data);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			try { if (fos != null) fos.close(); } catch (Exception ignore) { }
		}
	
	}

}
