/*
 * Runs the driver's end-of-trip payment screen. onCreate loads the stored order from
 * MyPreferences, pre-fills the fare from the flat rate or the dollar estimate, and calls
 * createView to pick which payment widgets show for the order's pay method. Submit adds amount and
 * tip, asks for confirmation, then posts the payment on a background thread. Verify checks a
 * coupon on a background thread and, if it is accepted, posts a coupon payment. Both network paths
 * report back through myhandler with a Message whose obj is "payment", and the handler shows the
 * result dialogs on the UI thread. The fields amount, tip, couponNumber, totalAmt and payMethod
 * are written on the UI thread before each thread starts and are read again from inside it.
 */
package com.dratavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.connection.ServerConnection;
import com.driver.bean.CustomerRequestBean;
import com.norbevik.ParseInfo;

import java.util.StringTokenizer;

public class Payment extends Activity{
	
	Button btn_submit,btn_verify,btn_back;
	EditText et_amount,et_credit_no,et_coupon,et_tip,tvTotalAmount;
	Spinner sp_credit_type,sp_type; 
	TextView tvAccName,tvAccNumber,tvpayType;
	/**
	 * Counts spinner callbacks so that the first one, fired when the spinner is first laid out,
	 * does not rebuild the layout chosen from the order.
	 */
	int typeSelectionCount=0;
	
	RelativeLayout layoutAccount;
	public LinearLayout layoutCreditCardNumber;
	public LinearLayout layoutCreditCardType;
	public LinearLayout layoutCoupon;
	
	/**
	 * Text values as read from the fields; onClick handlers replace them with trimmed field text,
	 * and they are sent to the server as strings, not numbers.
	 */
	String amount="0", credit_no="",credit_type="",tip="0",couponNumber="0";
	/**
	 * Starts from Constant.PAYMENT_METHOD and is overwritten by every createView call; it is the
	 * code posted with the payment and tested as "4" or "5" in the coupon dialogs.
	 */
	String payMethod = Constant.PAYMENT_METHOD;
	private CustomerRequestBean customerRequestBean;
	/**
	 * Stays 0 if the order's request source cannot be parsed; showPaymentInfo only treats the
	 * value 1 specially.
	 */
	int request_source;
	
	private MyPreferences myPreferences;
	private Context context;
	
	/**
	 * Holds amount plus tip as a double string, e.g. "53" and "5" give "58.0"; set to "" when
	 * submit cannot parse them.
	 */
	private String totalAmt="";
	
	boolean isFirst = true;
	
	
	/** Called when the activity is first created. */
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment);
		
		context = this;
		
		myPreferences = new MyPreferences(this);
		
		// Every later step reads this bean through its getters without null checks, so a stored
		// order must exist before this screen opens.
		customerRequestBean  = myPreferences.getOrderInfo();
		
		// Marks order status "4" as soon as the screen opens; the success dialog later sets it
		// back to "0".
		myPreferences.setOrderStatus("4");
		
		
		btn_submit = (Button)findViewById(R.id.btn_submit_p);
		btn_verify = (Button)findViewById(R.id.btn_verify_p);
		et_amount=(EditText)findViewById(R.id.et_amount_p);
		et_tip=(EditText)findViewById(R.id.et_tip_p);
		et_credit_no=(EditText)findViewById(R.id.et_credit_no_p);
		et_coupon=(EditText)findViewById(R.id.etCouponNumbr);
		tvTotalAmount = (EditText)findViewById(R.id.tvTotalAmt);
		tvAccName = (TextView)findViewById(R.id.tvAccountName);
		tvAccNumber = (TextView)findViewById(R.id.tvAccountNumber);
		tvpayType = (TextView)findViewById(R.id.txtPaymentType);
		
		
		sp_credit_type=(Spinner)findViewById(R.id.sp_credit_type_p);
		sp_type=(Spinner)findViewById(R.id.sp_amount_type_p);
		
		layoutCreditCardNumber = (LinearLayout) findViewById(R.id.layout_credit_no);
		layoutCreditCardType = (LinearLayout) findViewById(R.id.layout_credit_type);
		layoutCoupon = (LinearLayout) findViewById(R.id.layoutCoupon);
		layoutAccount = (RelativeLayout)findViewById(R.id.layoutAccount);
		
		btn_verify.setVisibility(View.GONE);
		sp_type.setEnabled(true);
		
		tvpayType.setVisibility(View.GONE);
		sp_type.setVisibility(View.VISIBLE);
		

		Log.e("flat ", "flat "+customerRequestBean.getFlatRate());
		Log.e("estimate ", "estimate "+customerRequestBean.getEstimatedCost());
		
		// On a parse failure request_source keeps 0, so a credit payment later shows the
		// swipe-card prompt.
		try {
			request_source = Integer.parseInt(customerRequestBean.getRequestSource());
			  
		} catch (Exception e) {
			 Log.e("Payment", "Error in getting request source:::"+e.toString());	
		}
		
		// A flat rate other than "0" wins and locks the amount field, e.g. "25" shows 25 and
		// cannot be edited.
		if(!customerRequestBean.getFlatRate().equals("0")){
			
			et_amount.setText(customerRequestBean.getFlatRate());
			et_amount.setEnabled(false);
			tvTotalAmount.setText(customerRequestBean.getFlatRate());
		}
		else{
			
			try {
				          //This would extract the dollar value from 53$
			
				StringTokenizer  tokens = new StringTokenizer(customerRequestBean.getEstimatedCost(),"$");
			
				String first = tokens.nextToken();
				Log.e("String", first+"   ");
				
				 et_amount.setText(first);
				 et_amount.setEnabled(true);
				 tvTotalAmount.setText(first);
			} catch (Exception e) {
				Log.e("Amount", e.toString());
			}
		}
		
		
		// Guarantees the amount field is never empty after setup, whichever branch ran above.
		if(et_amount.getText().toString().equals("")){
			et_amount.setText("0");
			tvTotalAmount.setText("0");
		}
		
		
		// The order's pay method may be stored as a numeric code or as its label. A value matching
		// neither leaves the layout as the XML defines it and payMethod at its default.
		if(customerRequestBean.getPayMethod().equals("1")||customerRequestBean.getPayMethod().equals("Cash")){
			
			createView("1");
		}
		
		else if(customerRequestBean.getPayMethod().equals("2")|| customerRequestBean.getPayMethod().equals("Credit")){
			
				createView("2");
		}
		
		else if(customerRequestBean.getPayMethod().equals("3") || customerRequestBean.getPayMethod().equals("Account")){
			
				createView("3");
		}
		
		else if(customerRequestBean.getPayMethod().equals("4") || customerRequestBean.getPayMethod().equals("Cash + Coupon")){
			
			createView("4");
		}
		
		
		else if(customerRequestBean.getPayMethod().equals("5")|| customerRequestBean.getPayMethod().equals("Credit + Coupon")){
			
			createView("5");
		}
		
		
		sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	

			@Override
			public void onItemSelected(AdapterView<?> parentView,View selectedItemView, int position, long id) {
				
				
				
				// The counter is raised twice per callback: the first call sees 1 and is skipped,
				// leaving 2; later calls see 3, 5 and so on, so every later selection is acted on.
				typeSelectionCount++;
			    
				if(typeSelectionCount==1)
				{
					Log.e("first time", "first time payment");
				}
				else
				{
					
					Log.e("not first time", "not first time payment");
					
					// Spinner positions 0, 1, 2 map to codes "1", "2", "3"; choosing through the
					// spinner never sets the coupon codes "4" or "5".
					if (position ==0) { 
						
					
					  createView("1");
					} 
					
					else if(position == 1){
						
				      createView("2");
						
					} 
					else if(position == 2){
						
							createView("3");
							
					}
				}
				typeSelectionCount++;  
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				
			}
		});
		
		
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				amount=et_amount.getText().toString().trim();
				credit_no=et_credit_no.getText().toString().trim();
				// The card type is read on every submit, even when the card fields are hidden.
				credit_type=sp_credit_type.getSelectedItem().toString().trim();
				tip= et_tip.getText().toString().trim();
				
				// An empty tip becomes "0" in both the variable and the field, so the later parse
				// and the server post always get a number.
				if(tip.equals("")){
					
					tip = "0"; 
					et_tip.setText("0");
				}
				
				// An empty amount is reset to "0" and the click ends with a toast, without any
				// dialog or post.
				if(amount.equals("")){
					amount = "0";
					et_amount.setText("0");
					Toast.makeText(Payment.this, "Please Enter Amount...!", Toast.LENGTH_SHORT).show();
					
				}
				else{
					
					
					
					couponNumber= et_coupon.getText().toString().trim();
					
					try{
						double tipValue = 0.0;
						
						if(!tip.equals(""))
							tipValue = Double.parseDouble(tip);
					
						// A non-numeric amount or tip throws here; totalAmt is then "", which
						// sends the click to the "Please Enter Trip Amount" toast below.
						totalAmt = String.valueOf(Double.parseDouble(amount) + tipValue);

					}catch(Exception e)
					{ 
						Log.e("Exception1",e.toString());
						totalAmt = "";
						}
					
					Log.v("Total Amount", "Total Amount: "+totalAmt);
					
					tvTotalAmount.setText(totalAmt);
					
					// The confirmation dialog appears only when the computed total is non-empty
					// and not the literal string "0".
					if(!tvTotalAmount.getText().toString().equals("") && !tvTotalAmount.getText().toString().equals("0")){
						
						AlertDialog.Builder builder = new AlertDialog.Builder(Payment.this);
						builder.setTitle("Please Confirm!")
								.setMessage("Total Amount : "+totalAmt)
						       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						           @Override
						           public void onClick(DialogInterface dialog, int which) {

						        	   dialog.dismiss();

						        	   // The network post must run off the UI thread. amount, tip
						        	   // and payMethod are read from the fields when the thread
						        	   // runs, not when the dialog was built.
						        	   Thread mThread = new Thread(){

											@Override
											public void run() {
												super.run();

												String res = new ServerConnection(context).doPost_Payment_cash(
														"https://203.0.113.24/~user/app_engine/admin/webservicesdev/ng_driver_payment.php",
														myPreferences.getDRIVERID(),customerRequestBean.getRequestId(),amount,tip, payMethod);
												// A null response or a null parsed success code ends
												// the thread silently; only a non-null code reaches
												// myhandler.
												if (res != null) {
													Log.e("values", res);
								
													String rep = new ParseInfo().getSuccess(res);
								
													if (rep != null) {
														Message message = Message.obtain();
														message.obj = "payment";
														Bundle bundle = new Bundle();
														bundle.putString("paymentReply",rep);
														message.setData(bundle);
														myhandler.sendMessage(message);
													}
								
												}
											
											}
						        	   };
						        	   mThread.start();
						        	   
						           }
						       })
						       .setNegativeButton("No", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int which) { 
						               
						        	   dialog.dismiss();
						        	   
						           }
						       });
						      			
						AlertDialog alert = builder.create();
						alert.show();	
					}
					else
					{
						Toast.makeText(Payment.this, "Please Enter Trip Amount...", Toast.LENGTH_SHORT).show();
					}  
						
				}
			}
		});
		
		
		// Unlike submit, an empty tip is not defaulted here, so the parse throws and totalAmt
		// keeps whatever value it held before.
		btn_verify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				amount=et_amount.getText().toString().trim();
				tip= et_tip.getText().toString().trim();
				couponNumber= et_coupon.getText().toString().trim();
				
				try{
					
					totalAmt = String.valueOf(Double.parseDouble(amount) + Double.parseDouble(tip));
				
				} catch(Exception e) { Log.e("Exception2",e.toString()); };
				
				Log.v("Total Amount", "Total Amount: "+totalAmt);
				
				tvTotalAmount.setText(totalAmt);
				
				if(couponNumber.equals("")){
					
					Toast.makeText(Payment.this, "Enter Coupon Number", Toast.LENGTH_SHORT).show();
				}
				else{
					
					verify_coupon();
				}
				
			}
		});
		
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may build dialogs for results posted from worker threads.
	 */
	Handler myhandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			// Replies are dispatched on msg.obj; within each branch only "1" (success) and "0"
			// (failure) produce a dialog, and other codes are ignored.
			if(msg.obj.equals("payment"))
			{
				String res = msg.getData().getString("paymentReply");
				
				if(res.equals("1"))
				{
					
					Log.e("res", "Every thing is well");
					
					AlertDialog.Builder alert = new AlertDialog.Builder(Payment.this);
					alert.setTitle(R.string.taxi_title);
					alert.setMessage("Payment Successful. Trip Completed!!!!");
					alert.setCancelable(false);
					alert.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									
										// Journey completion is posted on its own thread and its
										// parsed result is discarded; the activity finishes
										// without waiting for it.
										Thread mThread = new Thread() {

											@Override
											public void run() {
												super.run();
												String res = new ServerConnection(
														context).doPost_UnLoad(
														"https://driver.taxiservice.example/new_web/index.php/driver_con/driverJourneyComplete",
														myPreferences.getDRIVERID(),
														customerRequestBean.getRequestId(),
														myPreferences.getDRIVERSESSION());

												if (res != null) {

													new ParseInfo().getSuccess(res);
												}

											}
										};
										mThread.start();
									
									// Resets order status to "0" before leaving, then replaces
									// this screen with SlidingMain.
									myPreferences.setOrderStatus("0");

									finish();

									Intent intent = new Intent(Payment.this,SlidingMain.class);
									startActivity(intent);
								}
							});
							
					AlertDialog alert1 = alert.create();
					alert1.show();
					
					
				}
				
				
				
				else if(res.equals("0")){
					
					Log.e("res", "something went wrong");
					AlertDialog.Builder alert = new AlertDialog.Builder(Payment.this);
					alert.setTitle(R.string.taxi_title);
					alert.setMessage("Something went wrong");
					alert.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								
								}
							});
							
					AlertDialog alert1 = alert.create();
					alert1.show();
					
				}
			}
			else if(msg.obj.equals("coupon"))
			{
				// Coupon replies use the same "paymentReply" bundle key as payment replies.
				String res = msg.getData().getString("paymentReply");
				
				if(res.equals("1"))
				{
					
					Log.e("res", "Every thing is well");
					
					AlertDialog.Builder alert = new AlertDialog.Builder(Payment.this);
					alert.setTitle(R.string.taxi_title);
					alert.setMessage("Funds are transfered to driver!");
					alert.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									finish();

									Intent intent = new Intent(Payment.this,SlidingMain.class);
									startActivity(intent);
								}
							});
							
					AlertDialog alert1 = alert.create();
					alert1.show();
					
					
				}
				
				
				
				else if(res.equals("0")){
					
					Log.e("res", "something went wrong");
					
					String balance = "";
					
					try{
						
						  
						// Remaining balance is the total minus Constant.COUPON_BALANCE, e.g.
						// "58.0" minus 40 gives "18.0". If either value does not parse, balance
						// stays "" and the message shows no amount.
						balance = String.valueOf(Double.valueOf(totalAmt) - Double.valueOf(Constant.COUPON_BALANCE));	
						
					}catch(Exception e)
					{ 
						Log.e("Casting Exception7",e.toString());
						
					}
					
					AlertDialog.Builder alert = new AlertDialog.Builder(Payment.this);
					alert.setTitle(R.string.taxi_title);
					alert.setMessage("Dont have sufficient balance in coupon... Use other payment method for "+balance+" ");
					alert.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									
									
									// For cash plus coupon the driver is told to collect cash; for
									// any other code the credit card fields are revealed so the
									// rest can be charged.
									if(payMethod.equals("4"))   // CASH + COUPON
									{
										Toast.makeText(Payment.this, "Please take cash." , Toast.LENGTH_SHORT).show();
									}else
									{
										layoutCreditCardNumber.setVisibility(View.VISIBLE);
										layoutCreditCardType.setVisibility(View.VISIBLE);
									}
									
								}
							});
							
					AlertDialog alert1 = alert.create();
					alert1.show();
					
				}
			}
			
		 }
	};
	
	/**
	 * Runs coupon verification and, on acceptance, the coupon payment, one after the other on a
	 * single worker thread, so the payment post only starts after verification has answered.
	 */
	private void verify_coupon() {
	
		Thread mThread = new Thread() {

			@Override
			public void run() {
				super.run();

				// Sends the coupon number with the totalAmt last computed on the UI thread, along
				// with the request source and customer id held in Constant.
				String res = new ServerConnection(context).doPost_Verify_Coupon("https://203.0.113.24/~user/app_engine/admin/webservicesdev/verify_driver_coupon.php",couponNumber, totalAmt, Constant.ORDER_REQUEST_SRC,Constant.ORDER_CUSTOMER_ID);
				if (res != null) {
					Log.e("Coupon Verification", "Coupon Verification Response :    "+res);
					
						String rep = new ParseInfo().getCouponVerificationResponce(res);
					
						if (rep != null) {
							
							// Any parsed code other than "1" means the coupon was not accepted. UI
							// changes must go through runOnUiThread because this code runs on the
							// worker thread.
							if(!rep.equals("1"))
							{
								
								runOnUiThread(new Runnable()
								{
								
								public void run()
								{
								
									// For credit plus coupon the card fields are revealed; for
									// cash plus coupon only the message is shown; for any other
									// code nothing is shown.
									if(payMethod.equals("5"))   // CREDIT + COUPON
									{
										Toast.makeText(Payment.this, Constant.COUPON_VERIFICATION_RESPONSE, Toast.LENGTH_SHORT).show();
										
										layoutCreditCardNumber.setVisibility(View.VISIBLE);
										layoutCreditCardType.setVisibility(View.VISIBLE);
									}else if(payMethod.equals("4"))   // CASH + COUPON
									{
										Toast.makeText(Payment.this, Constant.COUPON_VERIFICATION_RESPONSE, Toast.LENGTH_SHORT).show();
										}
								}
								});
								
							}else
							{
								
								runOnUiThread(new Runnable()
								{
								
								public void run()
								{
																		
										Toast.makeText(Payment.this, Constant.COUPON_VERIFICATION_RESPONSE, Toast.LENGTH_SHORT).show();
										
								}
								});
								
								
								// Still on the worker thread, so this second network call does not
								// block the UI. Its reply is tagged "payment", so success shows
								// the trip-completed dialog, not the coupon dialog.
								ServerConnection connection = new ServerConnection(context);
								
								String driverid = myPreferences.getDRIVERID();
								String requestId = customerRequestBean.getRequestId();
								
															
								
								
								
								// Sends both the separate amount and tip and the combined
								// totalAmt, with the current payMethod code.
								String res1 = connection.doPost_Payment_Coupon("https://203.0.113.24/~user/app_engine/admin/webservicesdev/ng_driver_payment_coupon.php",
																				driverid, requestId,couponNumber,amount,tip, totalAmt, Constant.ORDER_REQUEST_SRC, payMethod, Constant.ORDER_CUSTOMER_ID);
								
								if (res1 != null) {
									Log.e("values", res1);
					
									String rep1 = new ParseInfo().getSuccess(res1);  
					
									if (rep1 != null) {
										Message message = Message.obtain();
										message.obj = "payment";
										Bundle bundle = new Bundle();
										bundle.putString("paymentReply",rep1);
										message.setData(bundle);
										myhandler.sendMessage(message);
									}
					
								 }
								
							}
							
						}
					
		
				}
			
			}
				
		 };
		 mThread.start();
		
	}
	
	/**
	 * Called by onCreate with the order's code and by the spinner listener. It sets payMethod
	 * before touching any view, so the code is updated even if a view call throws and is logged.
	 */
	public void createView(String paymentMethod) {
		
	try {
		
		payMethod = paymentMethod;
		
		// Cash selects spinner position 0 and hides the account, card and coupon sections.
		if(paymentMethod.equals("1"))
		{
			sp_type.setSelection(0);
			layoutAccount.setVisibility(View.GONE);
			layoutCreditCardNumber.setVisibility(View.GONE);
			layoutCreditCardType.setVisibility(View.GONE);
			layoutCoupon.setVisibility(View.GONE);
		}
		else if(paymentMethod.equals("2"))
		{
			// Credit selects position 1, hides the same sections, then shows the info dialog,
			// which may lock the inputs.
			sp_type.setSelection(1);
			layoutAccount.setVisibility(View.GONE);
			layoutCreditCardNumber.setVisibility(View.GONE);
			layoutCreditCardType.setVisibility(View.GONE);
			layoutCoupon.setVisibility(View.GONE);
			
			showPaymentInfo();
		}
		else if(paymentMethod.equals("3"))
		{
			
			 // Account mode swaps the spinner for the fixed type label and fills the account name
			 // and number from the order.
			 tvpayType.setVisibility(View.VISIBLE);
			 sp_type.setVisibility(View.GONE);
			
			layoutAccount.setVisibility(View.VISIBLE);
			
			tvAccName.setText(customerRequestBean.getAccountName());
			tvAccNumber.setText(customerRequestBean.getAccountNo());
		    layoutCreditCardNumber.setVisibility(View.GONE);
			layoutCreditCardType.setVisibility(View.GONE);
			layoutCoupon.setVisibility(View.GONE);
			
		}
		else
		{
			// Any other code, including "4" and "5", gets the cash layout and spinner position 0,
			// but payMethod keeps the passed code.
			sp_type.setSelection(0);
			layoutAccount.setVisibility(View.GONE);
			layoutCreditCardNumber.setVisibility(View.GONE);
			layoutCreditCardType.setVisibility(View.GONE);
			layoutCoupon.setVisibility(View.GONE);
		}	
	  	} catch (Exception e) { Log.e("Exception8", e.toString()); }
	
	}
	
	
	/**
	 * Shows the credit payment prompt. When request_source is 1, it also locks the spinner, amount
	 * and tip, and fills the tip from the order.
	 */
	void showPaymentInfo(){
		
		
		String msg = "";
		
		if(this.request_source == 1){
			/* SHOW TIP */
			
			 try {
				                        // Locking happens before the tip is set, so if
				                        // getTipAmount fails the fields stay locked and the
				                        // message is still shown.
				                        sp_type.setEnabled(false);
				                        et_amount.setEnabled(false);
				                        
				                     et_tip.setEnabled(false);
				     msg    =    "To process the payment, press Submit.";
				                    
				                       et_tip.setText(customerRequestBean.getTipAmount());
				      
			} catch (Exception e) {
				              Log.e("Payment", "Set Tip Amount Exc:::"+e.toString());
				               e.printStackTrace();
			}  
			                      
		}else{
			
		  // Any request source other than 1, including the default 0, leaves the inputs editable
		  // and asks for a card swipe.
		  msg	=	"Please swipe the card to process the payment, then press Submit.";
			
		}
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Info")
					.setMessage(msg)
				       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				           @Override
				           public void onClick(DialogInterface dialog, int which) {
				        	   
				           dialog.dismiss();
				           }
				       })
				      ;
				      			
			AlertDialog alert = builder.create();
			alert.show();
		
		
	}
	
	
	
	
}
