/*
 * Keeps paid devices and issued codes in static state shared by all callers; an unknown code maps
 * to null, which is never in the paid set, so it gives INVALID_TRANSACTION.
 */
package ir.elsalix.shahriyar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Hamrahpay payment service (a billing service, not rebuilt). Every device is
 * unpaid unless a test's own call to markPaid marks it paid.
 */
public class Hamrahpay {
	private static final Set<String> paidDevices = new HashSet<String>();
	private static final Map<String, String> payCodeDevices = new HashMap<String, String>();
	private static String payCode;

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static synchronized String PayRequest(String clientId, String deviceId) {
		payCode = UUID.randomUUID().toString();
		payCodeDevices.put(payCode, deviceId);
		return paidDevices.contains(deviceId) ? "BEFORE_PAID" : "READY_TO_PAY";
	}

	public static synchronized String getPayCode() {
		return payCode;
	}

	public static synchronized String VerifyPayment(String payCode) {
		String deviceId = payCodeDevices.get(payCode);
		return paidDevices.contains(deviceId) ? "SUCCESSFUL_PAYMENT" : "INVALID_TRANSACTION";
	}

	/** Only tests call this. */
	static synchronized void markPaid(String deviceId) {
		paidDevices.add(deviceId);
	}
}
