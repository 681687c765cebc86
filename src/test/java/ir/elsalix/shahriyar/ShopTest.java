/*
 * Robolectric tests of the purchase flow, from Index's buy image through Shop to PayActivity and
 * back. shop sets the device's ANDROID_ID before starting, and the toast on an unpaid device shows
 * that Shop works with that id. A payment marked for the id unlocks premium, whether it is marked
 * before Shop opens or while the pay page is up. premiumUnlocked starts a fresh Index and reports
 * whether the buy view is gone.
 */
package ir.elsalix.shahriyar;

import static ir.elsalix.shahriyar.IndexTest.clickAndGetStarted;
import static ir.elsalix.shahriyar.IndexTest.start;
import static ir.elsalix.shahriyar.ReadingTest.book;
import static ir.elsalix.shahriyar.ReadingTest.enter;
import static ir.elsalix.shahriyar.ReadingTest.ghazal;
import static ir.elsalix.shahriyar.ReadingTest.open;
import static ir.elsalix.shahriyar.ReadingTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    static final String THANKS = "با تشکر از خرید شما، برنامه بر روی دستگاه شما فعال شده است.";

    /** Opens Shop from Index's buy image on a device with the given ANDROID_ID. */
    static Shop shop(String deviceId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        Index index = start();
        return open(Shop.class, clickAndGetStarted(index, index.findViewById(R.id.buy)));
    }

    static Intent buy(Shop shop) {
        return clickAndGetStarted(shop, shop.findViewById(R.id.shop));
    }

    /** Opens PayActivity as Shop starts it, checks the page it loads, then closes it through an exit_page link. */
    static void payAndClose(Intent intent, String payCode) {
        assertEquals(payCode, intent.getStringExtra("PayCode"));
        ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class, intent).setup();
        WebView page = (WebView) pay.get().findViewById(R.id.pay_webview);
        // The pay page loads a URL that ends with the PayCode from the intent.
        assertEquals("https://hamrahpay.com/cart/app/pay_v2/" + payCode, shadowOf(page).getLastLoadedUrl());
        // The client takes over an exit_page URL, returns true and finishes PayActivity, which
        // hands control back to Shop.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://hamrahpay.com/exit_page"));
        assertTrue(pay.get().isFinishing());
        // The lifecycle is run out to destroy by hand, since a finishing activity is not torn down
        // on its own here.
        pay.pause().stop().destroy();
    }

    static boolean premiumUnlocked() {
        return start().findViewById(R.id.buy).getVisibility() == View.GONE;
    }

    @Test
    public void withoutNetworkTheButtonOnlyToasts() {
        Shop shop = shop("device-offline");
        ConnectivityManager manager = (ConnectivityManager) shop.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the buy click starts nothing and only shows a toast.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(null, buy(shop));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("دستگاه شما به اینترنت متصل نمیباشد"));
    }

    @Test
    public void anUnpaidDeviceGoesToThePayPageAndStaysFree() {
        Shop shop = shop("device-unpaid");
        Intent intent = buy(shop);
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        // An unpaid device goes to PayActivity, and Shop shows the device id in a toast as it does
        // so.
        assertEquals("device-unpaid", ShadowToast.getTextOfLatestToast());
        payAndClose(intent, Hamrahpay.getPayCode());
        // Closing without payment gives the failure toast, leaves Shop's text as the reshaped shop
        // string and keeps premium locked.
        assertEquals("تراکنش معتبر نمیباشد یا توسط کاربر لغو شده است.", ShadowToast.getTextOfLatestToast());
        assertEquals(PersianReshape.reshape(shop.getString(R.string.shop)), text(shop, R.id.text));
        assertTrue(!premiumUnlocked());
    }

    @Test
    public void aPaymentMadeOnThePayPageUnlocksPremium() {
        Shop shop = shop("device-paying");
        Intent intent = buy(shop);
        // The device is marked paid while the pay page is open, so the check after closing
        // succeeds: the THANKS toast, the THANKS text after a right-to-left mark, and premium
        // unlocked.
        Hamrahpay.markPaid("device-paying");
        payAndClose(intent, Hamrahpay.getPayCode());
        assertEquals(THANKS, ShadowToast.getTextOfLatestToast());
        assertEquals("\u200f" + PersianReshape.reshape(THANKS), text(shop, R.id.text));
        assertTrue(premiumUnlocked());
    }

    @Test
    public void aPaidDeviceIsVerifiedAndPremiumUnlocksEveryScreen() {
        // Paid before Shop opens: Shop verifies on start, so the buy click starts nothing and the
        // shop button shows the blank drawable.
        Hamrahpay.markPaid("device-paid");
        Shop shop = shop("device-paid");
        assertEquals(null, buy(shop));
        assertEquals("\u200f" + PersianReshape.reshape(THANKS), text(shop, R.id.text));
        assertEquals(R.drawable.blank, shadowOf(shop.findViewById(R.id.shop).getBackground()).getCreatedFromResId());

        assertTrue(premiumUnlocked());
        // On a later visit, the shop text ends with a further reshaped sentence.
        assertTrue(text(shop("device-paid"), R.id.text).endsWith(PersianReshape.reshape("لطفا برنامه را مجددا اجرا نمایید.")));
        // Premium lifts the free limits: ghazal 26 opens by number, List moves to page 2, and Book
        // goes from 25 to 26 while keeping its list page.
        assertArrayEquals(new int[] { 26, 0 }, enter(ghazal(), "26").getIntArrayExtra("message"));
        List list = open(List.class, new Intent(shop, List.class).putExtra("page", 1));
        list.next(null);
        assertEquals(2, list.page);
        Book book = book(25, 2);
        book.next(null);
        assertArrayEquals(new int[] { 26, 2 }, shadowOf(book).getNextStartedActivity().getIntArrayExtra("message"));
    }
}
