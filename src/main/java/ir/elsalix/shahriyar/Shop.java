/*
 * Shows the purchase screen and keeps a paid flag once a Hamrahpay payment is verified. onCreate
 * fills the justified text view with reshaped Persian text, then reads a boolean under KEY from
 * shared preferences. If the flag is set, updateUi shows the thank-you text; otherwise a click
 * listener on the pay button runs the payment flow. That flow checks connectivity, then sends the
 * client ID and device ID through PayRequest. On READY_TO_PAY it opens PayActivity with the pay
 * code; on BEFORE_PAID it runs VerifyPayment and, on success, stores true under KEY so later
 * launches take the paid branch.
 */
package ir.elsalix.shahriyar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.ExecutionException;

import util.IabHelper;

public class Shop extends Activity {
	 static final int RC_REQUEST = 10001;
	 static final String SKU_PREMIUM = "Shahriyar";
	 /**
	  * Static, so every instance sees the last value; onCreate reloads it from preferences each
	  * time.
	  */
	 static boolean mIsPremium1 = false;
	 static final String TAG = "savedPremium";
	 static Button PayBtn ;
	 IabHelper mHelper;
	 static JustifiedTextView content ;
		SharedPreferences preferences = null;
		private String PACKAGENAME = "";
		/**
		 * Preference key for the paid flag; onCreate reads it, and both the verify branch and
		 * updateUi write true to it.
		 */
		final String KEY = "PERIMIUM" ;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.shop);
			content = (JustifiedTextView) findViewById(R.id.text);
			// Text is reshaped before setText, and the same style (18sp, spacing 15, asset font)
			// is set again wherever this text is replaced.
			content.setText(PersianReshape.reshape(getResources().getString(R.string.shop)));
			content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			content.setLineSpacing(15);
			content.setTypeFace(Typeface.createFromAsset(getAssets(),"font/font.ttf"));
			
			
			preferences = getSharedPreferences(PACKAGENAME, 0);
	         PACKAGENAME = getClass().getName();
	         Log.e("TAG",PACKAGENAME);
	         // A missing key defaults to false, so a fresh install takes the pay-button branch.
	         mIsPremium1 = preferences.getBoolean(KEY, false);
	         
	         if (mIsPremium1) {
	          updateUi();
			}
	         else
	         {
	        	 
	        	 PayBtn = (Button) findViewById(R.id.shop);
	        	 PayBtn.setOnClickListener(new View.OnClickListener() {
		             public void onClick(View v) {
		            	
						    	 
						    	 try {
						    		 
						    		 
						    		// I CHECK INTERNET CONNECTION HERE 
						    if (!Hamrahpay.isNetworkAvailable(getBaseContext())) {
			                      Toast.makeText(getApplicationContext(), "دستگاه شما به اینترنت متصل نمیباشد . لطفا از صحت اتصال به اینترنت اطمینان حاصل فرمایید." , Toast.LENGTH_LONG).show();
						    		  
						    	 } else
						    	 
						    	 
						    	 {
						    	 // GET DEVICE ID 
						    	    String PayCode;
						    	    String DID = Hamrahpay.getDeviceID(getBaseContext());
						    	    
						    	    // REQUEST SERVER AND PASS CLIENT ID AND DEVICE ID AS PARAMETERS
						    	    String Result = new PayRequest().execute("YOUR_HAMRAHPAY_CLIENT_ID",DID).get().toString();
						    	    
						    	    // ACTIONS FOR RESPONSE
						    	    if (Result.equals("READY_TO_PAY")) {
						    	    	/**** GET PAY CODE ****/
						    	    	PayCode = Hamrahpay.getPayCode();
						    	    	Intent i = new Intent(getApplicationContext(),
												PayActivity.class);
						    	    	i.putExtra("PayCode", PayCode);
										startActivity(i);
						    	    	
									} else if (Result.equals("BEFORE_PAID")) {
						    	    	Toast.makeText(getApplicationContext(), "شما قبلا برنامه را خریده اید", Toast.LENGTH_SHORT).show();
						    	    	String vry_res;
						    	    	// Verifies the earlier purchase with the pay code. Only
						    	    	// SUCCESSFUL_PAYMENT stores the flag; any other answer
						    	    	// shows a message and leaves the flag false.
						    	    	vry_res = new VerifyPayment().execute(Hamrahpay.getPayCode()).get().toString();
						    	    	if (vry_res.equals("SUCCESSFUL_PAYMENT")) {
						    	    		  // EDIT TASK
						    	    		  SharedPreferences.Editor newtask = preferences
						    						.edit();
						    	    		  // commit() writes synchronously, so the flag is
						    	    		  // stored before the text is replaced.
						    	    		  newtask.putBoolean(KEY, true);
						    	    		  newtask.commit();
						    	    		  content.setText("\u200f"+PersianReshape.reshape("با تشکر از خرید شما، برنامه بر روی دستگاه شما فعال شده است."));
						    	    		  content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						    	    		  content.setLineSpacing(15);
						    	    		  content.setTypeFace(Typeface.createFromAsset(getAssets(),"font/font.ttf"));
						    	    		  PayBtn.findViewById(R.id.shop).setBackgroundResource(R.drawable.blank);
						    	    		  
										} else if (vry_res.equals("TRY_AGAIN")) {
											Toast.makeText(getApplicationContext(), "خطایی در ثبت تراکنش به وجود امده است . لطفا مجدد تلاش بفرمایید.", Toast.LENGTH_LONG).show();
										} else if (vry_res.equals("BAD_PARAMETERS")) {
							    	    	Toast.makeText(getApplicationContext(), "کد پرداخت را وارد نشده است",Toast.LENGTH_LONG).show();
						    	    	} else if (vry_res.equals("INVALID_TRANSACTION")) {
						    	    		Toast.makeText(getApplicationContext(), "تراکنش معتبر نمیباشد یا توسط کاربر لغو شده است.",Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(getApplicationContext(), "خطای نامشخص!",Toast.LENGTH_LONG).show();
										}
									} else
										Toast.makeText(getApplicationContext(),Result, Toast.LENGTH_LONG).show();
						    	    
						    	    Toast.makeText(getApplicationContext(),DID, Toast.LENGTH_LONG).show();
						    	 }
						    	 
						    	 } catch (InterruptedException e) {
						    		 
						    		 e.printStackTrace();
						    		 
						    	 }  catch (ExecutionException e) {
						    		 e.printStackTrace();
						    	}
							
		            	 
		             }
		              });
	         }
		}
	 @Override
	 public void onBackPressed() {
		// Back starts Index without calling super, so this activity is not finished and stays on
		// the back stack.
		Intent i = new Intent(this, Index.class);
		startActivity(i);
	 }
	 // IS PREMIUM = PAID
	 public void updateUi() {
		 
		 // Reached from onCreate only when the flag is already true; it writes the same true value
		 // again and asks the user to restart the app.
		 if(mIsPremium1) {
			 
		        findViewById(R.id.shop).setBackgroundResource(mIsPremium1 ? R.drawable.blank : 0);
		        TextView text = (TextView)findViewById(R.id.text);
		        text.setTypeface(Typeface.createFromAsset(getAssets(),"font/font.ttf"));//Setting Typeface For Text
		        text.setText("\u200f"+PersianReshape.reshape("با تشکر از خرید شما، برنامه بر روی دستگاه شما فعال شده است.\n لطفا برنامه را مجددا اجرا نمایید."));
		        // EDIT TASK
				 SharedPreferences.Editor newtask = preferences
							.edit();
				 newtask.putBoolean(KEY, true);
				 newtask.commit();
		    }
	} 
}
