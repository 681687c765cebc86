/*
 * Runs Hamrahpay.VerifyPayment for one pay code off the UI thread and returns its status string.
 */
package ir.elsalix.shahriyar;

import android.os.AsyncTask;

class VerifyPayment extends AsyncTask<String, Integer, String> 

{
	

@Override
protected String doInBackground(String... params) {
		
	// CALL VerifyPayment
		return Hamrahpay.VerifyPayment(params[0]);
}	
}
