/*
 * Shows the payment gateway page for a pay code passed in the intent inside a WebView, and checks
 * the payment result when the activity is destroyed. onCreate builds the page address from the
 * code and hands it to startWebView, whose client closes the activity when a link to an exit page
 * is followed. onDestroy then runs VerifyPayment on the same PayCode field and waits for its
 * status string. On success it stores the premium flag in shared preferences and updates the Shop
 * screen; for any other status it only shows a toast.
 */
package ir.elsalix.shahriyar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.concurrent.ExecutionException;

import util.IabHelper;

public class PayActivity extends Activity {

    String PayCode;
    WebView browser;
    SharedPreferences preferences = null;
    private String PACKAGENAME = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity);

        // PayCode is kept in a field because onDestroy verifies the same code after the page
        // closes; if the extra is missing, getStringExtra leaves it null.
        PayCode = getIntent().getStringExtra("PayCode");
        String PayURL = "https://hamrahpay.com/cart/app/pay_v2/" + PayCode;

        browser = (WebView) findViewById(R.id.pay_webview);
        // Passing true also clears disk files, so the pay page is fetched fresh each time the
        // activity opens.
        browser.clearCache(true);
        startWebView(PayURL);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void startWebView(String url) {
        browser.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("exit_page")) {
                    onBackPressed();
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a failed host lookup gets the inline notice; every other error code falls
                // back to the default handling.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {

                    String message = "<html><head><meta charset=\"utf-8\" /><style>body{font-family:tahoma;font-size:13px;directin:rtl;text-align:right}</style></head><body><div style=\"color: #a94442;background-color: #f2dede;border-color: #ebccd1;margin:5px; padding:8px\">متاسفانه اشکالی در ارتباط با بانک به وجود آمده است . لطفا دقایقی دیگر مجددا تلاش بفرمایید.</div></body></html>";
                    // Replaces the page content with a Persian notice, styled as a red alert box,
                    // that is shown inside the WebView itself.
                    view.loadData(message, "text/html", "utf-8");

                } else {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // Do not load pages with invalid SSL certificates
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // onLoadResource fires for each resource, so the null check keeps it to one dialog
                // per page load; onPageFinished sets the field back to null so the next load can
                // show a new one.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(PayActivity.this);
                    progressDialog.setMessage("لطفا چند لحظه صبر نمایید...");
                    progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // If the page finishes before any resource has loaded, progressDialog is still
                // null and isShowing throws; the catch only logs that.
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });

        browser.getSettings().setDomStorageEnabled(true);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setDefaultTextEncodingName("utf-8");

        browser.loadUrl(url);
    }

    static final String TAG = "savedPremium";

    // SKU of the premium upgrade
    static final String SKU_PREMIUM = "Shahriyar";

    // request code for the purchase flow
    static final int RC_REQUEST = 10001;

    // The helper object
    IabHelper mHelper;

    // Preferences key of the premium flag
    final String KEY = "PERIMIUM";

    // Does the user have the premium upgrade?
    boolean mIsPremium1 = false;

    @Override
    protected void onDestroy() {
        try {
            // get() blocks onDestroy until VerifyPayment returns its status string for the pay
            // code. An interruption or a failure inside the task is caught below and only logged,
            // so no toast appears.
            @SuppressLint("ShowToast") String tmp = new VerifyPayment().execute(PayCode).get();
            if (tmp.equals("SUCCESSFUL_PAYMENT")) {
                preferences = this.getSharedPreferences(PACKAGENAME, MODE_PRIVATE);
                PACKAGENAME = this.getClass().getName();
                Log.e("TAG", PACKAGENAME);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(KEY, true);
                // commit writes the flag synchronously, so it is stored before destruction
                // continues.
                editor.commit();
                Toast.makeText(getApplicationContext(), "با تشکر از خرید شما، برنامه بر روی دستگاه شما فعال شده است.", Toast.LENGTH_LONG).show();


                Shop.content.setText("\u200f" + PersianReshape.reshape("با تشکر از خرید شما، برنامه بر روی دستگاه شما فعال شده است."));
                Shop.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                Shop.content.setLineSpacing(15);

                Typeface tf = Typeface.createFromAsset(getAssets(), "font/font.ttf");
                Shop.content.setTypeFace(tf);

                // Once payment succeeds, the shop button's background is replaced with the blank
                // drawable.
                Shop.PayBtn.findViewById(R.id.shop).setBackgroundResource(R.drawable.blank);
            } else if (tmp.equals("TRY_AGAIN")) {
                Toast.makeText(getApplicationContext(), "خطایی در ثبت تراکنش به وجود امده است . لطفا مجدد تلاش بفرمایید.", Toast.LENGTH_LONG).show();
            } else if (tmp.equals("BAD_PARAMETERS")) {
                Toast.makeText(getApplicationContext(), "کد پرداخت را وارد نشده است", Toast.LENGTH_LONG).show();
            } else if (tmp.equals("INVALID_TRANSACTION")) {
                Toast.makeText(getApplicationContext(), "تراکنش معتبر نمیباشد یا توسط کاربر لغو شده است.", Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(getApplicationContext(), "خطای نامشخص!", Toast.LENGTH_LONG).show();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // super.onDestroy runs only after verification and all UI updates are done.
        super.onDestroy();
    }
}
