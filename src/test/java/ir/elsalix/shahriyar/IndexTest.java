/*
 * Robolectric tests of the launcher screen Index, plus helpers that ReadingTest and ShopTest
 * reuse. start resolves the launcher intent through the package manager and builds Index from it.
 * withText finds the single view showing a label, and clickAndGetStarted clicks a view and returns
 * the intent it launched. The tests cover the menu buttons' targets, the notice dialog, the
 * reshaped About and Bio text and PersianReshape's output.
 */
package ir.elsalix.shahriyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.Layout;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {

    /** The start: the launcher intent that the manifest declares, as Android resolves it. */
    static Index start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        java.util.List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // Exactly one activity must answer the launcher intent, so a manifest that declares none
        // or two fails here.
        assertEquals(1, found.size());
        // Naming the resolved component makes the intent match the one the launcher would send.
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        // setup drives the activity through create, start and resume, so its views exist and can
        // be clicked.
        return (Index) Robolectric.buildActivity(Index.class, launcher)
                .setup().get();
    }

    static View withText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match is allowed, so a label that also appears in another view fails, with
        // the label as the message.
        assertEquals(text, 1, views.size());
        return views.get(0);
    }

    static Intent clickAndGetStarted(Activity activity, View view) {
        // performClick returns true only when a click listener ran.
        assertTrue(view.performClick());
        // Robolectric returns and consumes the next started intent, or null when the click started
        // nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherStartsIndexWithEveryMenuButton() {
        Index index = start();
        // A visible buy view means premium is still locked; ShopTest reads the view being gone as
        // unlocked.
        assertEquals(View.VISIBLE, index.findViewById(R.id.buy).getVisibility());
        assertEquals(Shop.class.getName(), clickAndGetStarted(index, index.findViewById(R.id.buy)).getComponent().getClassName());
        String[][] buttons = { { "زندگینامه", Bio.class.getName() }, { "درباره", About.class.getName() },
                { "جستجو", Search.class.getName() }, { "انتخاب غزل", Ghazal.class.getName() },
                { "علاقه مندی ها", Fav.class.getName() } };
        for (String[] button : buttons) {
            assertEquals(button[1], clickAndGetStarted(index, withText(index, button[0])).getComponent().getClassName());
        }
    }

    @Test
    public void disShowsTheNoticeDialog() {
        Index index = start();
        withText(index, "تنظیمات").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog message is a right-to-left mark followed by the reshaped text.
        assertEquals("\u200f" + PersianReshape.reshape("این قسمت در نسخه بعدی اضافه خواهد شد."),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aboutAndBioShowTheirReshapedText() {
        Index index = start();
        About about = Robolectric.buildActivity(About.class,
                clickAndGetStarted(index, withText(index, "درباره"))).setup().get();
        String aboutText = about.getString(R.string.about);
        assertEquals(PersianReshape.reshape(aboutText), ReadingTest.text(about, R.id.text));

        Bio bio = Robolectric.buildActivity(Bio.class, clickAndGetStarted(index, withText(index, "زندگینامه"))).setup().get();
        JustifiedTextView text = (JustifiedTextView) bio.findViewById(R.id.bio);
        String raw = bio.getString(R.string.bio_text);
        assertEquals(PersianReshape.reshape(raw), text.getText().toString());
        // Besides matching reshape, the shown text must differ from the raw resource, which proves
        // shaping changed it.
        assertNotEquals(raw, text.getText().toString());
        assertEquals(Layout.JUSTIFICATION_MODE_INTER_WORD, text.getJustificationMode());
        withText(bio, "بازگشت").performClick();
        // The back label finishes Bio instead of starting another screen.
        assertTrue(bio.isFinishing());
    }

    @Test
    public void reshapeJoinsPersianLetters() {
        // کتاب: kaf initial, teh medial, alef final, beh isolated
        assertEquals("\uFB90\uFE98\uFE8E\uFE8F", PersianReshape.reshape("کتاب"));
        // ی alone, final and medial; ژ joins only to the letter before it; ا joins no letter after it
        assertEquals("\uFBFC \uFEB3\uFBFD \uFE91\uFBFF\uFE90", PersianReshape.reshape("ی سی بیب"));
        assertEquals("\uFE91\uFB8B\uFE8F \uFE8D\uFB8E", PersianReshape.reshape("بژب اک"));
        // Text with no Arabic-script letters passes through unchanged.
        assertEquals("abc 12", PersianReshape.reshape("abc 12"));
    }
}
