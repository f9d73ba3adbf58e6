/*
 * Shows the app's information screen as a fragment. It inflates the info layout, fills in the
 * installed version, and wires taps on its entries to an about dialog, a feedback e-mail intent, a
 * store page and a share dialog. While the fragment is alive it sets the HelperBean in-app-info
 * flag and listens for the customer-request broadcast. When that broadcast arrives, it shows a
 * blocking alert whose OK button leaves for SlidingMain. The receiver is registered in
 * onActivityCreated and unregistered in onDestroy.
 */
package com.dratavel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.bean.HelperBean;

import java.util.List;

public class AppInfo extends Fragment{

	Context context;
	View view;
	/**
	 * Set by Disable_user_Intration and kept as a field so the progress dialog outlives the click
	 * handler that created it.
	 */
	private ProgressDialog dialog; 
	private MyPreferences myPreferences;
	/**
	 * One receiver instance is created with the fragment, so the object registered in
	 * onActivityCreated is the same one unregistered in onDestroy.
	 */
	private MyBrodCastClass myBroadCast = new MyBrodCastClass();
	/**
	 * The customer-request alert currently on screen, or null; a new broadcast replaces it and
	 * onDestroy dismisses it.
	 */
	private AlertDialog alert = null;
	private Dialog shareDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.info, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These fields are valid only from here on, and every listener below reads them; getView
		// works because onCreateView has already returned the layout.
		context = getActivity();
		view = getView();
		myPreferences = new MyPreferences(context);
		// Marks the info screen as active in shared HelperBean state; onResume sets it again, and
		// onDestroy or the alert's OK button clears it.
		HelperBean.setInAppInfoActivity(true);
		context.registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_OTHERACTIGETRCUSTOMERREQUEST));

		TextView about = (TextView) view.findViewById(R.id.textView_about);
		TextView rate = (TextView) view.findViewById(R.id.textView_rate);
		rate.setVisibility(View.GONE);
		TextView provider = (TextView) view.findViewById(R.id.textView_fb);
		TextView let = (TextView) view.findViewById(R.id.textView_let);
		let.setVisibility(View.GONE);
		TextView version = (TextView)view.findViewById(R.id.textRegTitle);
		TextView poweredby = (TextView)view.findViewById(R.id.txtPowered);
		
		// The cast requires the powered-by text to be stored as Spannable; otherwise a
		// ClassCastException escapes onActivityCreated, because this line is outside the try
		// below.
		HelperBean.removeUnderlines((Spannable) poweredby.getText());
		
		try {
			// A versionName of "2.3" shows "Version 2.3"; any failure, such as
			// NameNotFoundException, falls back to the fixed label "Version 1.0".
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			
			 version.setText("Version "+versionName);
		} catch (Exception e) {
			e.printStackTrace();
			version.setText("Version 1.0");
		}
		
		
		about.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				// A new dialog is built on each tap; both its cancel button and the back key
				// (setCancelable(true)) close it.
				final Dialog dialog = new Dialog(context,R.style.cust_dialog);
				dialog.setTitle(R.string.about_app);
				dialog.setContentView(R.layout.about);
				dialog.setCancelable(true);
				Button cancel = (Button) dialog.findViewById(R.id.button1_cancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		
		rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String rateUrlApp = "https://play.google.com/store/apps/details?id=com.taxi123driver";
				rateYourApp(rateUrlApp);
			}
		});
		
		provider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMail();
			}
		});
		
		let.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap stores a fresh dialog in the field, so the cancel row's listener
				// dismisses the dialog currently shown.
				shareDialog = new Dialog(context);
				shareDialog.setTitle("Share App");  
				shareDialog.setContentView(R.layout.dialogview);
				
				RelativeLayout FBLayout = (RelativeLayout) shareDialog.findViewById(R.id.dia_linearLayout2);
				RelativeLayout layout = (RelativeLayout) shareDialog.findViewById(R.id.dia_linearLayout3);
				RelativeLayout cancelLayout = (RelativeLayout) shareDialog.findViewById(R.id.dia_linearLayout4);
				
				FBLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The first row's only effect is the non-cancelable progress dialog;
							// any exception from it is printed and ignored.
							Disable_user_Intration();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				cancelLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						shareDialog.dismiss();
					}
				});
				shareDialog.show();
			}
		});
		
	}

	/**
	 * Builds a plain-text ACTION_SEND intent with the feedback address and Constant.SUBJECT, then
	 * asks the package manager which activities can handle it. Every match that passes the
	 * package-suffix or class-name test overwrites best, so the last such match is pinned as the
	 * explicit target. If nothing passes the test, the intent stays implicit and the system
	 * resolves it.
	 */
	private void sendMail()
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, Constant.SUBJECT);
		final PackageManager pm = context.getPackageManager();

		// Prefer a Gmail client when one is installed
		final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
		ResolveInfo best = null;
		for (final ResolveInfo info : matches)
			if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
				best = info;
		if (best != null)
			intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
		startActivity(intent);
				
	}
	
	/**
	 * Opens the URL with ACTION_VIEW, so whichever installed app claims that link handles it.
	 */
	private void rateYourApp(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse(url));
		startActivity(browserIntent);
			
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Clears the flag and dismisses any pending customer-request alert, then unregisters. Any
	 * exception from unregistering, such as for a receiver that was never registered, is ignored.
	 */
	public void onDestroy() {
		super.onDestroy();
		HelperBean.setInAppInfoActivity(false);
		if(alert!=null)
			alert.dismiss();
		try{
			context.unregisterReceiver(myBroadCast);
		}catch (Exception e) {
		}
	}
	/**
	 * Re-asserts the flag on every resume, not only when the fragment is created.
	 */
	public void onResume() {
		HelperBean.setInAppInfoActivity(true);
		super.onResume();
	}
	/**
	 * Removes the fragment tagged "other" when this view goes away, but only while the host
	 * activity is neither finishing nor destroyed. On API 17 and later, Activity.isDestroyed is
	 * checked; older versions lack that method, so SlidingMain.mDestroyed is checked instead. Any
	 * exception is printed, and super.onDestroyView still runs.
	 */
	public void onDestroyView() {
        try 
        {
            FragmentManager fm = getActivity().getFragmentManager();
            Fragment f = getFragmentManager().findFragmentByTag("other");
            if(Build.VERSION.SDK_INT >= 17){
          	if(null != f && !getActivity().isFinishing() && 
                !getActivity().isDestroyed()){
              FragmentTransaction ft = fm.beginTransaction();
              ft.remove(f);
              ft.commit();
          }}
            else{
           	if(null != f && getActivity() !=null && !getActivity().isFinishing() && 
           			SlidingMain.mDestroyed != true)                 
           	{
           		FragmentTransaction ft = fm.beginTransaction();
           		ft.remove(f);
           		ft.commit();
           	}                 
            }
        } catch (Exception e) 
        {
            e.printStackTrace();
        }
        super.onDestroyView();
    }
	
	/*Blocks user interaction with a non-cancelable progress dialog*/
	private void Disable_user_Intration() {
		dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage("wait...");
		dialog.show();
	}
	/**
	 * Handles only the customer-request action; it dismisses any alert already shown, so at most
	 * one is on screen, and makes the new alert non-cancelable so OK is the only way out.
	 */
	class MyBrodCastClass extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals(Constant.BROADCAST_FOR_OTHERACTIGETRCUSTOMERREQUEST)) {
				if(alert!=null){
					alert.dismiss();
					alert=null;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.taxi_title);
				builder.setMessage("You have a customer request").setCancelable(false)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) 
							{
								// Clears the flag before finishing the host activity and starting
								// SlidingMain with the receiver's context.
								HelperBean.setInAppInfoActivity(false);
								dialog.cancel();
								getActivity().finish();
								startActivity(new Intent(context, SlidingMain.class));
									
							}
						});

				alert = builder.create();
				alert.show();
			}
		}
	}

}
