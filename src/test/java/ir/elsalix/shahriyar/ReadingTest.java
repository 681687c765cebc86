/*
 * Robolectric tests of reading ghazals: choosing one by number, paging the list, moving between
 * Book screens, the favourites flag, search and sharing. The static helpers are shared with
 * RecitationTest and ShopTest. open checks an intent's target before building that activity, and
 * book builds Book directly from an id and a list page. The other helpers read a view's text,
 * image or background through resource ids, so the checks compare drawables by the resource they
 * were created from.
 */
package ir.elsalix.shahriyar;

import static ir.elsalix.shahriyar.IndexTest.clickAndGetStarted;
import static ir.elsalix.shahriyar.IndexTest.start;
import static ir.elsalix.shahriyar.IndexTest.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // A wrong target fails here, naming the expected class, before Robolectric builds the
        // wrong activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Ghazal ghazal() {
        Index index = start();
        return open(Ghazal.class, clickAndGetStarted(index, withText(index, "انتخاب غزل")));
    }

    /** Types into the input and clicks the search image; returns the activity started, if any. */
    static Intent enter(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.input)).setText(text);
        return clickAndGetStarted(activity, activity.findViewById(R.id.search));
    }

    static Book book(int id, int page) {
        // Book takes an int pair under message: the ghazal id and the List page it came from. The
        // page is 0 when it came from Ghazal, and back then returns there.
        return open(Book.class, new Intent().setClassName("ir.elsalix.shahriyar", Book.class.getName())
                .putExtra("message", new int[] { id, page }));
    }

    /** Checks the purchase dialog that the free version shows, and that its second button opens Shop. */
    static void assertPurchaseDialog(Activity activity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button is the one that leads to Shop. Idling the main looper lets its click
        // handler start the activity before the check.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Shop.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Reset forgets this dialog, so a later call only sees a dialog shown after it.
        ShadowAlertDialog.reset();
    }

    /** The background of the fav view, named as Book and Sbook name it. */
    static boolean favBackgroundIs(Activity activity, String name) {
        // Compares resource ids: the id of the named drawable against the one the mid view's
        // background was created from.
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName())
                == shadowOf(activity.findViewById(R.id.mid).getBackground()).getCreatedFromResId();
    }

    static int imageOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static TableLayout table(Activity activity) {
        return (TableLayout) activity.findViewById(R.id.table);
    }

    @Test
    public void ghazalOpensBookForAValidNumberOnly() {
        Ghazal ghazal = ghazal();
        Intent book = enter(ghazal, "7");
        assertArrayEquals(new int[] { 7, 0 }, book.getIntArrayExtra("message"));
        Book opened = open(Book.class, book);
        assertEquals("«7»", text(opened, R.id.num));
        // Book shows the number in guillemets and the title after a right-to-left mark.
        assertEquals("\u200f«آینه و کوه»", text(opened, R.id.title));

        // Empty input, zero and one past the last ghazal are rejected with a toast giving the 1 to
        // 242 range, and nothing starts.
        for (String wrong : new String[] { "", "0", "243" }) {
            assertNull(enter(ghazal, wrong));
            assertEquals("یک عدد بین 1 تا 242 وارد کنید", ShadowToast.getTextOfLatestToast());
        }
        // 26 is in range but past the free version's limit of 25, so it shows the purchase dialog
        // instead, while 25 still opens Book.
        assertNull(enter(ghazal, "26"));
        assertPurchaseDialog(ghazal);
        assertEquals(Book.class.getName(), enter(ghazal, "25").getComponent().getClassName());
    }

    @Test
    public void listShowsPagesOf25AndLocksTheFreeVersionAfterPage1() {
        Ghazal ghazal = ghazal();
        Intent intent = clickAndGetStarted(ghazal, withText(ghazal, "فهرست غزلیات"));
        assertEquals(1, intent.getIntExtra("page", 0));
        List list = open(List.class, intent);
        // A page holds 25 rows. On page 1 the previous image is the off drawable and next is
        // active.
        assertEquals(25, table(list).getChildCount());
        assertEquals(PersianReshape.reshape("‏غزل شماره 1 تا 25"), text(list, R.id.res));
        assertEquals("1", text(list, R.id.input));
        assertEquals(R.drawable.prvoff, imageOf(list, R.id.prv));
        assertEquals(R.drawable.next, imageOf(list, R.id.next));

        View row = table(list).getChildAt(2);
        assertEquals("‏" + PersianReshape.reshape("غزل شماره: 3"), ((TextView) row.findViewById(R.id.title)).getText().toString());
        Intent book = clickAndGetStarted(list, row);
        // Row 2 is ghazal 3, and its intent carries the list page, 1, as the second element.
        assertArrayEquals(new int[] { 3, 1 }, book.getIntArrayExtra("message"));

        // In the free version, neither the next button nor Enter in the page field moves past page
        // 1. Both show the purchase dialog, and the table and page stay as they were.
        list.next(null);
        assertPurchaseDialog(list);
        EditText input = (EditText) list.findViewById(R.id.input);
        input.setText("2");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertPurchaseDialog(list);
        assertEquals(25, table(list).getChildCount());
        assertEquals(1, list.page);
        // The page field's own range is 1 to 10, since 242 ghazals at 25 a page need ten pages.
        assertNull(enter(list, "11"));
        assertEquals("یک عدد بین 1 تا 10 وارد کنید", ShadowToast.getTextOfLatestToast());

        // The search image loads a page without the free version's check; page 10 ends at 242.
        enter(list, "10");
        // Page 10 runs from 226 to 242, so it holds 242 − 225 = 17 rows, turns the next image off
        // and the previous image on.
        assertEquals(17, table(list).getChildCount());
        assertEquals(PersianReshape.reshape("‏غزل شماره 226 تا 242"), text(list, R.id.res));
        assertEquals(R.drawable.prv, imageOf(list, R.id.prv));
        assertEquals(R.drawable.nextoff, imageOf(list, R.id.next));
        // Going back a page refills 25 rows and writes the new page number into the input.
        list.prv(null);
        assertEquals(25, table(list).getChildCount());
        assertEquals("9", text(list, R.id.input));
        assertEquals(Ghazal.class.getName(), clickAndGetStarted(list, withText(list, "بازگشت")).getComponent().getClassName());
    }

    @Test
    public void bookMovesByOneStopsTheFreeVersionAt25AndGoesBack() {
        Book book = book(24, 1);
        book.prv(null);
        // Previous from 24 opens 23 and keeps the list page, 1.
        assertArrayEquals(new int[] { 23, 1 }, shadowOf(book).getNextStartedActivity().getIntArrayExtra("message"));
        book.next(null);
        Book next = open(Book.class, shadowOf(book).getNextStartedActivity());
        assertEquals("«25»", text(next, R.id.num));
        next.next(null);
        // From 25 the free version starts nothing and shows the purchase dialog.
        assertNull(shadowOf(next).getNextStartedActivity());
        assertPurchaseDialog(next);
        // Back from a Book opened from list page 1 starts List on that same page.
        next.onBackPressed();
        Intent back = shadowOf(next).getNextStartedActivity();
        assertEquals(List.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("page", 0));

        Book first = book(1, 0);
        // The first ghazal hides previous, and backing out of a page-0 Book starts Ghazal.
        assertEquals(View.GONE, first.findViewById(R.id.prv).getVisibility());
        first.onBackPressed();
        assertEquals(Ghazal.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        Book last = book(242, 0);
        assertEquals("242", text(last, R.id.num));
        // The last ghazal hides next, both in Book and in Sbook; its number here is shown without
        // guillemets.
        assertEquals(View.GONE, last.findViewById(R.id.next).getVisibility());
        Sbook sbook = open(Sbook.class, new Intent(last, Sbook.class).putExtra("message", 242));
        assertEquals(View.GONE, sbook.findViewById(R.id.next).getVisibility());
    }

    @Test
    public void favTogglesTheStoredFlagAndFavListsIt() {
        Index index = start();
        Intent favIntent = clickAndGetStarted(index, withText(index, "علاقه مندی ها"));
        Fav empty = open(Fav.class, favIntent);
        // With no ghazal flagged, the table is empty and the result text carries a fixed reshaped
        // message.
        assertEquals(0, table(empty).getChildCount());
        assertTrue(text(empty, R.id.res).contains(PersianReshape.reshape("غزلی را به لیست علاقه مندی های خود اضافه نکرده اید")));

        Book book = book(12, 0);
        book.fav(null);
        assertEquals("این غزل به لیست علاقه مندی های شما اضافه شد", ShadowToast.getTextOfLatestToast());
        // Adding switches the fav view's background to the drawable named favoff.
        assertTrue(favBackgroundIs(book, "favoff"));
        Fav fav = open(Fav.class, favIntent);
        // A freshly opened Fav sees the flag, so the flag is stored outside the Book screen. The
        // row shows the ghazal's first line after a right-to-left mark.
        assertEquals(1, table(fav).getChildCount());
        assertEquals("\u200f" + PersianReshape.reshape("سطر نخست این غزل از دل می گوید"),
                ((TextView) table(fav).getChildAt(0).findViewById(R.id.sum)).getText().toString());

        Intent sbookIntent = clickAndGetStarted(fav, table(fav).getChildAt(0));
        // Fav rows open Sbook with a plain int id, not Book's pair.
        assertEquals(12, sbookIntent.getIntExtra("message", 0));
        Sbook sbook = open(Sbook.class, sbookIntent);
        assertEquals("«12»", text(sbook, R.id.num));
        assertTrue(favBackgroundIs(sbook, "favoff"));
        sbook.fav(null);
        // Toggling from Sbook removes the flag: the background goes back to fav and Fav lists
        // nothing.
        assertTrue(favBackgroundIs(sbook, "fav"));
        assertEquals(0, table(open(Fav.class, favIntent)).getChildCount());
        book(12, 0).fav(null);
        book(12, 0).fav(null);
        // Two toggles from separate Book screens first add and then remove, so the list ends empty
        // again.
        assertEquals(0, table(open(Fav.class, favIntent)).getChildCount());
    }

    @Test
    public void searchFindsCountsAndHighlightsHits() {
        Index index = start();
        Search form = open(Search.class, clickAndGetStarted(index, withText(index, "جستجو")));
        assertEquals(0, table(form).getChildCount());
        assertNull(enter(form, "کو"));
        // Queries shorter than three letters show a toast and start nothing.
        assertEquals("واژه شما حداقل باید شامل 3 حرف باشد", ShadowToast.getTextOfLatestToast());

        // Arabic kaf, as some keyboards type it
        Search search = open(Search.class, enter(form, "\u0643وه"));
        // The query typed with the Arabic kaf still gets 30 hits, and the highlighted word below
        // is the reshaped Persian spelling, so the search treats the two letters alike. The result
        // line shows the count.
        assertEquals(30, table(search).getChildCount());
        assertEquals(PersianReshape.reshape("‏نتیجه جستجو شما 30 غزل می باشد."), text(search, R.id.res));
        TextView sum = (TextView) table(search).getChildAt(0).findViewById(R.id.sum);
        Spanned spanned = (Spanned) sum.getText();
        ForegroundColorSpan[] red = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class);
        // The summary carries exactly one coloured span, over the reshaped word that was found,
        // and no backslash is left in its text.
        assertEquals(1, red.length);
        assertEquals(PersianReshape.reshape("کوه"), spanned.subSequence(spanned.getSpanStart(red[0]), spanned.getSpanEnd(red[0])).toString());
        assertTrue(sum.getText().toString().indexOf('\\') < 0);
        Intent sbook = clickAndGetStarted(search, table(search).getChildAt(0));
        // Search results open Sbook with the ghazal id, here 4.
        assertEquals(4, sbook.getIntExtra("message", 0));
        assertEquals("\u200f«کوه و آینه»", text(open(Sbook.class, sbook), R.id.title));

        // Searching from Search itself opens a new Search. A word with no hits gives an empty
        // table and a fixed reshaped message.
        Search none = open(Search.class, enter(search, "اقیانوس"));
        assertEquals(0, table(none).getChildCount());
        assertTrue(text(none, R.id.res).contains(PersianReshape.reshape("غزلی پیدا نشد")));
    }

    @Test
    public void shareSendsTitleAndTextWithLineBreaks() {
        // The expected body is a header line with the ghazal number, the title in guillemets, each
        // verse line ended by a newline and then a blank line; the share2 string is appended after
        // it.
        String text = "غزلیات شهریار - غزل شماره 5 :\n«گل و سحر»\nسطر نخست این غزل از گل می گوید \nسطر دوم آن از سحر و دل نشان دارد\n\n";
        Book book = book(5, 0);
        book.share(null);
        Intent chooser = shadowOf(book).getNextStartedActivity();
        // Sharing goes through a chooser titled with the share string, and the text travels in the
        // wrapped intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(book.getString(R.string.share), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text + book.getString(R.string.share2), sent.getStringExtra(Intent.EXTRA_TEXT));

        // Sbook builds the same body for the same ghazal.
        Sbook sbook = open(Sbook.class, new Intent(book, Sbook.class).putExtra("message", 5));
        sbook.share(null);
        sent = shadowOf(sbook).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text + book.getString(R.string.share2), sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
