/*
 * Runs Hamrahpay.PayRequest off the UI thread with the first two string parameters and returns its
 * result.
 */
package ir.elsalix.shahriyar;

import android.os.AsyncTask;

class PayRequest extends AsyncTask<String, Integer, String> {

    @Override
    protected String doInBackground(String... params) {
        return Hamrahpay.PayRequest(params[0], params[1]);
    }
}
