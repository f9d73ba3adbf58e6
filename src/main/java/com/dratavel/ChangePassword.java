/*
 * Lets the driver enter an old password, a new one and a confirmation, then checks them locally
 * against the password held by MyPreferences. If the checks pass, the confirmation text is put in
 * MyProfile.pass and the screen closes; nothing is sent from here. HelperBean flags follow the
 * lifecycle: "in activity" is set in onCreate and cleared on every exit path, and "stopped" is
 * true only between onStop and the next onResume or onDestroy. A receiver registered in onCreate
 * and unregistered in onDestroy turns customer-request broadcasts into a dialog that leads to
 * SlidingMain.
 */
package com.dratavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.driver.bean.HelperBean;

public class ChangePassword extends Activity implements View.OnClickListener
{
	private Button back;
	private Button submit;
	private EditText old_pass;
	private EditText new_pass;
	private EditText conf_pass;
	private MyPreferences myPreferences;
	/**
	 * Created once with the activity, so onDestroy unregisters the same instance that onCreate
	 * registered.
	 */
	private MyBrodCastClass myBroadCast=new MyBrodCastClass();
	/**
	 * Holds at most one dialog shown by the receiver; each new broadcast replaces it, and
	 * onDestroy dismisses it.
	 */
	private AlertDialog alert = null;
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		// Registered before the views are set up, so a request can raise the dialog from this
		// point until onDestroy, even while the activity is stopped.
		registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_OTHERACTIGETRCUSTOMERREQUEST));
		HelperBean.setInChangePasswordActivity(true);
		HelperBean.setChangePasswordStop(false);
		myPreferences=new MyPreferences(getApplicationContext());
		
		
		old_pass=(EditText)findViewById(R.id.old_pass);
		new_pass=(EditText)findViewById(R.id.new_pass);
		conf_pass=(EditText)findViewById(R.id.conf_pass);
		
		back=(Button)findViewById(R.id.back11);
		submit=(Button)findViewById(R.id.submit11);
		
		back.setOnClickListener(this);
		submit.setOnClickListener(this);		
	}
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		HelperBean.setInChangePasswordActivity(false);
	}
	@Override
	protected void onResume() 
	{		
		super.onResume();
		// Clears the flag that onStop sets, so the stop flag is true only while the screen is not
		// visible.
		HelperBean.setChangePasswordStop(false);
	}
	@Override
	protected void onStop() {
		super.onStop();
		HelperBean.setChangePasswordStop(true);
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		HelperBean.setChangePasswordStop(false);
		HelperBean.setInChangePasswordActivity(false);
		// Unregistering runs before dismissing the dialog, and any exception from either step is
		// caught and dropped.
		try{
			unregisterReceiver(myBroadCast);
			if (alert != null) 
			{
				alert.dismiss();
				alert = null;
			}
		}catch(Exception re){}
	}
	public void onClick(View v) 
	{
		if(v.equals(back)){			
			// Cleared here because onDestroy, which also clears it, runs only later.
			HelperBean.setInChangePasswordActivity(false);
			finish();
		}
		else if(v.equals(submit))
		{
			// Each field is trimmed before the check, so a field holding only spaces counts as
			// empty.
			if(new_pass.getText().toString().trim().equals("") || conf_pass.getText().toString().trim().equals("")|| old_pass.getText().toString().trim().equals(""))
			{
				Toast.makeText(getApplicationContext(), "Sorry, Fill Password", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The old password is compared untrimmed and case-sensitively: stored "abc" and
				// typed "abc " do not match.
				if(myPreferences.getPassword().equals(old_pass.getText().toString()))
				{
					// Compared after trimming, so "new1 " and "new1" match, though the next
					// assignment keeps the confirmation text as typed.
					if(new_pass.getText().toString().trim().equals(conf_pass.getText().toString().trim()))
					{
						HelperBean.setInChangePasswordActivity(false);
						// The value is only handed over in memory; the caller of this screen
						// decides what to do with it.
						MyProfile.pass = conf_pass.getText().toString();
						finish();
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Sorry, Password Dosn't Match", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Sorry, Wrong Password", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	class MyBrodCastClass extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(intent.getAction().equals(Constant.BROADCAST_FOR_OTHERACTIGETRCUSTOMERREQUEST))
			{
				// Dismisses an earlier dialog first, so repeated requests leave one dialog on
				// screen, not a stack.
				if (alert != null) 
				{
					alert.dismiss();
					alert = null;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(ChangePassword.this);
				builder.setTitle(R.string.taxi_title);
				// With cancelable off, Back cannot close the dialog; only OK does, and OK leaves
				// this screen.
				builder.setMessage("You have a customer request").setCancelable(false)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) 
					{
						HelperBean.setInChangePasswordActivity(false);
						dialog.cancel();
						// The flag is cleared and this screen finishes before SlidingMain starts,
						// so the back stack no longer holds the password form.
						finish();
						Intent i = new Intent(ChangePassword.this, SlidingMain.class);
						startActivity(i);
					}
				});
				alert = builder.create();
				alert.show();
			}
		}
	}
}
