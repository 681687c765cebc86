/*
 * Robolectric tests of downloading and playing a ghazal's recitation from Book and Sbook. Each
 * test runs against a local HTTP server started on port 80 before it and stopped after it. A
 * download is saved under external storage as shahriyar/gh<id>.mp3 and checked by size against the
 * served file. ShadowMediaPlayer plays a saved file only after registerRecording has given it
 * media info, and awaitToast runs the main looper until the toast that ends the download thread
 * appears.
 */
package ir.elsalix.shahriyar;

import static ir.elsalix.shahriyar.ReadingTest.book;
import static ir.elsalix.shahriyar.ReadingTest.imageOf;
import static ir.elsalix.shahriyar.ReadingTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import audio.AudioServer;

@RunWith(RobolectricTestRunner.class)
public class RecitationTest {
    /**
     * Byte length of the file the server sends; the saved copy must match it to count as a whole
     * download.
     */
    static final long SERVED = new File("stubs/audio/silence.mp3").length();
    HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = AudioServer.start(80);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    static File saved(int id) {
        return new File(Environment.getExternalStorageDirectory(), "shahriyar/gh" + id + ".mp3");
    }

    /** The host's part: the device's media player plays what is registered for the file. */
    static void registerRecording(Activity activity, int id) {
        // The MediaInfo gives 5000 ms of duration and no preparation delay, so prepare and play
        // succeed at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(saved(id))),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    /** Runs the UI thread until a toast shows, as the download thread ends with one. */
    static String awaitToast() throws InterruptedException {
        // The loop runs at most 1000 rounds of 10 ms, about ten seconds. Each round idles the main
        // looper so that the toasts and dismissals posted by the download thread get to run.
        for (int i = 0; i < 1000 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    static View player(Activity activity) {
        return activity.findViewById(R.id.player);
    }

    @Test
    public void bookDownloadsShowsThePlayerAndPlays() throws Exception {
        Book book = book(7, 0);
        registerRecording(book, 7);
        book.player(null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog is the one holding progress_bar, and it shows while the file
        // downloads.
        assertTrue(progress.findViewById(R.id.progress_bar) != null);
        assertEquals("فایل صوتی با موفقیت دریافت شد", awaitToast());
        // Success dismisses the dialog, saves the full file, shows the player and disables the
        // sound button.
        assertFalse(progress.isShowing());
        assertEquals(SERVED, saved(7).length());
        assertEquals(View.VISIBLE, player(book).getVisibility());
        assertFalse(book.findViewById(R.id.sound).isEnabled());

        Button button = (Button) book.findViewById(R.id.ButtonPlayStop);
        // The player is read from Book's private field so its playing state can be checked
        // directly.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(book, "mediaPlayer");
        button.performClick();
        // Each click toggles playback and swaps the button label between the pause and play
        // strings.
        assertEquals(book.getString(R.string.pause_str), button.getText().toString());
        assertTrue(mediaPlayer.isPlaying());
        button.performClick();
        assertEquals(book.getString(R.string.play_str), button.getText().toString());
        assertFalse(mediaPlayer.isPlaying());

        // Saved with the Sound table's size: it plays without a download.
        ShadowDialog.reset();
        // A new Book for the same ghazal, kept through its controller so it can be destroyed
        // later.
        ActivityController<Book> controller = Robolectric.buildActivity(Book.class, book.getIntent()).setup();
        Book again = controller.get();
        again.player(null);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, player(again).getVisibility());
        assertFalse(again.findViewById(R.id.sound).isEnabled());

        // Leaving the screen while it plays releases the player, and its progress updater stops.
        again.findViewById(R.id.ButtonPlayStop).performClick();
        MediaPlayer played = ReflectionHelpers.getField(again, "mediaPlayer");
        // Tearing down runs pause, stop and destroy. Idling two seconds lets any queued updater
        // posts run, and the player must end released, in state END.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
    }

    @Test
    public void aPartialFileIsDownloadedAgainAndFailuresToast() throws Exception {
        // Seeds a ten-byte file that is shorter than the recording, so the size check treats it as
        // partial and downloads again. With the server stopped, that download fails.
        saved(8).getParentFile().mkdirs();
        java.nio.file.Files.write(saved(8).toPath(), new byte[10]);
        server.stop(0);
        Book book = book(8, 0);
        book.player(null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(PersianReshape.reshape("خطا در دسترسی به اینترنت"), awaitToast());
        // Failure still closes the progress dialog and leaves the player hidden.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, player(book).getVisibility());

        ShadowToast.reset();
        // Sbook fails the same way, with the same reshaped toast.
        Sbook sbook = open(Sbook.class, new Intent(book, Sbook.class).putExtra("message", 8));
        sbook.player(null);
        assertEquals(PersianReshape.reshape("خطا در دسترسی به اینترنت"), awaitToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Restarted so the @After stop finds a running server.
        server = AudioServer.start(80);
    }

    @Test
    public void sbookDownloadsThroughItsOwnHost() throws Exception {
        // The same download checks hold for Sbook at 118, which takes the ghazal id as a plain
        // int.
        ActivityController<Sbook> controller = Robolectric.buildActivity(Sbook.class,
                new Intent().setClassName("ir.elsalix.shahriyar", Sbook.class.getName()).putExtra("message", 118)).setup();
        Sbook sbook = controller.get();
        registerRecording(sbook, 118);
        sbook.player(null);
        assertEquals("فایل صوتی با موفقیت دریافت شد", awaitToast());
        assertEquals(SERVED, saved(118).length());
        assertEquals(View.VISIBLE, player(sbook).getVisibility());
        assertFalse(sbook.findViewById(R.id.sound).isEnabled());
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(sbook, "mediaPlayer");
        controller.pause().stop().destroy();
        // Destroy releases the player even though it never played.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
    }

    @Test
    public void ghazalsAbove118HaveNoRecitation() {
        Book book = book(119, 0);
        // Ghazal 119 shows the soundoff image. Asking it for the player shows an alert dialog and
        // keeps the player hidden.
        assertEquals(book.getResources().getIdentifier("soundoff", "drawable", book.getPackageName()),
                imageOf(book, R.id.sound));
        book.player(null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.GONE, player(book).getVisibility());
    }
}
