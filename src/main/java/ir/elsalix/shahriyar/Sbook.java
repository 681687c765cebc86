/*
 * Shows one ghazal, chosen by the int extra "message", and its audio. onCreate fills the picture,
 * number, title and favourite mark from the ghazal table and derives the audio URL and local file
 * name from that id. For ids up to 118, player() either opens a local mp3 that matches the size
 * stored in the Sound table, or runs downloadFile() on a new thread behind the dialog that
 * showProgress() builds. It then calls initViews(), which creates the MediaPlayer that
 * buttonClick(), seekChange() and startPlayProgressUpdater() drive. fav() toggles the favourite
 * column and share() sends the poem text to another app.
 */
package ir.elsalix.shahriyar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Sbook extends Activity {

	SharedPreferences preferences = null;
	private String PACKAGENAME = "";
	final String KEY = "PERIMIUM";
	static final String TAG = "savedPremium";
	boolean mIsPremium1 = false;
	static final String SKU_PREMIUM = "Shahriyar";
	/**
	 * Carries the once-a-second seek bar refresh that startPlayProgressUpdater() posts to itself;
	 * onDestroy clears its queue.
	 */
	private final Handler handler = new Handler();
	private SeekBar seekBar;
	private MediaPlayer mediaPlayer;
	private Button buttonPlayStop;
	private MyDatabase db;
	/**
	 * code is the ghazal id used for drawable names, table rows and file names. checkmp becomes 1
	 * once playback has been started; onBackPressed() and share() pause only then, because
	 * mediaPlayer stays null until initViews() runs.
	 */
	int code, checkmp = 0;
	Dialog dialog;
	/**
	 * Base path only; onCreate appends the file name, so id 7 ends in "gh7.mp3".
	 */
	String dwnload_file_path = "http://files.example/app/shahriyar/audio/";
	/**
	 * Completed in onCreate to "gh<id>.mp3", the name used in the shahriyar folder of external
	 * storage by downloadFile(), initViews() and player().
	 */
	String file_name = "gh";
	ProgressBar pb;
	TextView cur_val;
	/**
	 * Written by the download thread and read inside the runnables it posts to the UI thread.
	 */
	int downloadedSize, totalSize;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.sbook);
		// The caller must supply extras, because getExtras() returns null when an intent has none;
		// a missing "message" key reads as 0.
		code = getIntent().getExtras().getInt("message");
		// Both fields are extended from their initial values, so this must run once per instance:
		// for id 7 the path gains "gh7.mp3" and file_name becomes "gh7.mp3".
		dwnload_file_path += "gh" + code + ".mp3";
		file_name += code + ".mp3";

		// set fal image
		ImageView image = (ImageView) findViewById(R.id.fal);
		// The picture is looked up by the resource name "gh" plus the id in the drawable folder.
		image.setImageResource(getResources().getIdentifier("gh" + code,
				"drawable", getPackageName()));
		// set text
		TextView txt = (TextView) findViewById(R.id.num);
		txt.setTypeface(Typeface.createFromAsset(getAssets(), "font/font.ttf"));
		// Ids above 118 get the "soundoff" icon; player() shows a notice instead of audio for the
		// same range.
		if (code > 118) {
			image = (ImageView) findViewById(R.id.sound);
			image.setImageResource(getResources().getIdentifier("soundoff",
					"drawable", getPackageName()));
		}
		// The first (1) and last (242) ghazal hide the previous and next arrows.
		if (code == 1) {
			image = (ImageView) findViewById(R.id.prv);
			image.setVisibility(View.GONE);
		}
		if (code == 242) {
			image = (ImageView) findViewById(R.id.next);
			image.setVisibility(View.GONE);
		}
		// Three-digit ids are shown bare and shorter ones inside guillemets: 150 shows as 150 and
		// 7 as «7».
		if (code > 99)
			txt.setText(Integer.toString(code));
		else
			txt.setText("«" + code + "»");

		db = new MyDatabase(this);
		SQLiteDatabase mydb = db.getReadableDatabase();
		// Reads favourite flag and title for this id; moveToNext() moves onto the first row before
		// any getter is used.
		Cursor cursor = mydb.rawQuery("select fav,title from ghazal where id" +
				" ='" + code + "' ", null);
		cursor.moveToNext();
		txt = (TextView) findViewById(R.id.title);
		// RTL mark, then the title in guillemets
		txt.setText("‏«" + cursor.getString(1) + "»");
		// API 18 and above get the second font at 32dip; older releases keep the first font at
		// 22dip with custom margins on the title.
		if (Build.VERSION.SDK_INT > 17) {
			txt.setTypeface(
					Typeface.createFromAsset(getAssets(), "font/font2.ttf"),
					Typeface.BOLD);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
		} else {
			txt.setTypeface(
					Typeface.createFromAsset(getAssets(), "font/font.ttf"),
					Typeface.BOLD);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			RelativeLayout.LayoutParams args = (RelativeLayout.LayoutParams)
				txt.getLayoutParams();
			args.setMargins(25, 25, 25, 10);
			txt.setLayoutParams(args);
		}
		// A flag of 1 shows the "favoff" background. fav() uses the same pairing when it toggles,
		// so the two must stay in step.
		if (cursor.getInt(0) == 1) {
			findViewById(R.id.mid).setBackgroundResource(
					getResources().getIdentifier("favoff", "drawable",
							getPackageName()));
		}
		cursor.close();
		db.close();
	}

	@Override
	public void onBackPressed() {
		// The pause is guarded by checkmp because mediaPlayer is null until the player has been
		// opened.
		if (checkmp == 1)
			mediaPlayer.pause();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending refreshes are removed before the release, so startPlayProgressUpdater() never
		// runs against a released player.
		handler.removeCallbacksAndMessages(null);
		if (mediaPlayer != null)
			mediaPlayer.release();
	}

	/**
	 * Runs on the thread started by player(); network and file work stay here, and every view is
	 * touched through runOnUiThread().
	 */
	void downloadFile() {
		try {
			URL url = new URL(dwnload_file_path);
			HttpURLConnection urlConnection =
				(HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.connect();
			// root
			File root = Environment.getExternalStorageDirectory();
			// Same folder that player() and initViews() read back from.
			File file = new File(root.getAbsolutePath() + "/shahriyar");
			if (!file.exists()) {
				file.mkdirs();
			}
			File outputFile = new File(file, file_name);
			FileOutputStream fileOutput = new FileOutputStream(outputFile);
			InputStream inputStream = urlConnection.getInputStream();
			// getContentLength() returns -1 when the server sends no length.
			totalSize = urlConnection.getContentLength();
			downloadedSize = 0;
			runOnUiThread(new Runnable() {
				public void run() {
					pb.setMax(totalSize);
				}
			});
			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			// read() returns -1 at end of stream, which ends the loop; each chunk of up to 1024
			// bytes posts one progress update.
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
				downloadedSize += bufferLength;
				runOnUiThread(new Runnable() {
					public void run() {
						pb.setProgress(downloadedSize);
						// For example 512000 bytes total and 256000 received shows 500KB, 250KB
						// and 50%.
						float per = ((float)downloadedSize / totalSize) * 100;
						cur_val.setText("حجم فایل: " + (totalSize / 1024) +
							"KB\nحجم دریافت شده: " + (downloadedSize / 1024) +
							"KB \n\n" + (int) per + "%");
					}
				});
			}
			fileOutput.close();
			inputStream.close();
			urlConnection.disconnect();
			// The player is shown only after the file has been fully written and closed, so
			// initViews() opens a complete file. The sound icon is disabled, as in player(), so that
			// no second player is built.
			runOnUiThread(new Runnable() {
				public void run() {
					dialog.dismiss();
					Toast.makeText(Sbook.this, "فایل صوتی با موفقیت دریافت شد",
						Toast.LENGTH_LONG).show();
					findViewById(R.id.sound).setEnabled(false);
					LinearLayout l = (LinearLayout) findViewById(R.id.player);
					l.setVisibility(View.VISIBLE);
					initViews();
				}
			});
		} catch (MalformedURLException e) {
			showError(PersianReshape.reshape("خطا در برقراری ارتباط با سرور"));
			e.printStackTrace();
		} catch (IOException e) {
			showError(PersianReshape.reshape("خطا در دسترسی به اینترنت"));
			e.printStackTrace();
		} catch (Exception e) {
			showError(PersianReshape.
				reshape("خطا در دسترسی به مموری دستگاه شما"));
		}
	}

	/**
	 * Posts through runOnUiThread, so the download thread can call it. It also dismisses the
	 * progress dialog, as every caller is a failed download.
	 */
	void showError(final String err) {
		runOnUiThread(new Runnable() {
			public void run() {
				dialog.dismiss();
				Toast.makeText(Sbook.this, err, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Creates the dialog and the pb and cur_val fields that downloadFile() updates, so it must run
	 * before the download thread starts.
	 */
	void showProgress(String file_path) {
		dialog = new Dialog(Sbook.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.myprogressdialog);
		dialog.setTitle("دریافت فایل صوتی");
		cur_val = (TextView) dialog.findViewById(R.id.cur_pg_tv);
		cur_val.setText(PersianReshape.reshape("درحال ارتباط با سرور..."));
		dialog.show();
		pb = (ProgressBar) dialog.findViewById(R.id.progress_bar);
		pb.setProgress(0);
		pb.setProgressDrawable(
			getResources().getDrawable(R.drawable.green_progress));
	}

	/**
	 * Wires the play button to buttonClick(), opens the local mp3 and sizes the seek bar to the
	 * track duration in milliseconds, so bar progress and player position share one scale.
	 */
	private void initViews() {
		buttonPlayStop =
			(Button) this.findViewById(R.id.ButtonPlayStop);
		buttonPlayStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonClick();
			}
		});
		File audioFile = new File(Environment.getExternalStorageDirectory(),
			"shahriyar/" + file_name);
		Uri audioUri = Uri.fromFile(audioFile);
		mediaPlayer = MediaPlayer.create(this, audioUri);
		seekBar =
			(SeekBar) this.findViewById(R.id.SeekBar01);
		seekBar.setMax(mediaPlayer.getDuration());
		// Returning false leaves the touch to the SeekBar itself, which moves the thumb before
		// seekChange() reads its progress.
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				seekChange(v);
				return false;
			}
		});
	}

	/**
	 * While playing, it reposts itself every 1000 ms to follow the player position. Once playback
	 * stops, including at the end of the track, it resets the button label to play and the bar to
	 * 0, which ends the chain.
	 */
	public void startPlayProgressUpdater() {
		seekBar.setProgress(mediaPlayer.getCurrentPosition());
		if (mediaPlayer.isPlaying()) {
			Runnable notification = new Runnable() {
				public void run() {
					startPlayProgressUpdater();
				}
			};
			handler.postDelayed(notification, 1000);
		} else {
			mediaPlayer.pause();
			buttonPlayStop.setText(getString(R.string.play_str));
			seekBar.setProgress(0);
		}
	}

	private void seekChange(View v) {
		// Touches on the bar while paused do not move the player.
		if (mediaPlayer.isPlaying()) {
			SeekBar sb = (SeekBar) v;
			mediaPlayer.seekTo(sb.getProgress());
		}
	}

	private void buttonClick() {
		// The button label holds the state: the play label means the player is stopped or paused.
		if (buttonPlayStop.getText().toString().equals(getString(R.string.play_str))) {
			buttonPlayStop.setText(getString(
				R.string.pause_str));
			try {
				checkmp = 1;
				mediaPlayer.start();
				startPlayProgressUpdater();
			} catch (IllegalStateException e) {
				mediaPlayer.pause();
			}
		} else {
			buttonPlayStop.setText(getString(R.string.play_str));
			mediaPlayer.pause();
		}
	}

	/**
	 * Layout click handler for the sound icon.
	 */
	public void player(View view) {
		if (code > 118) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(PersianReshape.reshape("توجه"));
			alertDialog.setMessage("‏" + PersianReshape.reshape("امکان پخش " +
				"صوتی غزلیات برای 118 غزل اول امکان پذیر می باشد"));
			alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.setPositiveButton(PersianReshape.reshape("خب"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			alertDialog.show();
		} else {
			File file = new File(Environment.getExternalStorageDirectory(),
				"shahriyar/" + file_name);
			// File.length() returns 0 for a missing file; the exists() check below covers that
			// case as well.
			long file_size = file.length();
			db = new MyDatabase(this);
			SQLiteDatabase mydb = db.getReadableDatabase();
			Cursor cursor = mydb.rawQuery("select size from Sound where id" +
				"='" + code + "' ", null);
			cursor.moveToNext();
			// The icon is disabled so that another tap cannot create a second MediaPlayer.
			if (file.exists() && file_size == cursor.getInt(0)) {
				ImageView image = (ImageView) findViewById(R.id.sound);
				image.setEnabled(false);
				LinearLayout l = (LinearLayout) findViewById(R.id.player);
				l.setVisibility(View.VISIBLE);
				initViews();
			} else {
				showProgress(dwnload_file_path);
				// The download runs on its own thread because Android rejects network access on
				// the main thread.
				new Thread(new Runnable() {
					public void run() {
						downloadFile();
					}
				}).start();
			}
			cursor.close();
			db.close();
		}
	}

	/**
	 * Reads the current flag and writes its opposite: 1 becomes 0 with the "fav" background,
	 * otherwise 1 with "favoff", matching onCreate.
	 */
	public void fav(View view) {
		db = new MyDatabase(this);
		SQLiteDatabase mydb = db.getReadableDatabase();
		Cursor cursor = mydb.rawQuery("select fav from Ghazal where id=" +
			"'" + code + "' ", null);
		cursor.moveToNext();
		SQLiteDatabase mydb2 = db.getWritableDatabase();
		String text;
		if (cursor.getInt(0) == 1) {
			findViewById(R.id.mid).setBackgroundResource(
					getResources().getIdentifier("fav", "drawable",
							getPackageName()));
			mydb2.execSQL("update Ghazal set fav = '0' where id = " +
				code + " ");
			text = "این غزل از لیست علاقه مندی های شما حذف شد";
		} else {
			findViewById(R.id.mid).setBackgroundResource(
					getResources().getIdentifier("favoff","drawable",
							getPackageName()));
			mydb2.execSQL("update Ghazal set fav = '1' where id = "+
				code + " ");
			text = "این غزل به لیست علاقه مندی های شما اضافه شد";
		}
		cursor.close();
		db.close();
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		// Centres the toast and gives it a custom text view with the app font and a dark
		// background.
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
			toast.getYOffset() / 2);
		TextView tv = new TextView(this);
		tv.setBackgroundColor(Color.DKGRAY);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(22);
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/font.ttf");
		tv.setTypeface(tf);
		tv.setPadding(10, 10, 10, 10);
		tv.setText(PersianReshape.reshape(text));
		toast.setView(tv);
		toast.show();
	}

	/**
	 * Pauses playback first when it has been started, since the chooser covers this screen.
	 */
	public void share(View view) {
		if (checkmp == 1)
			mediaPlayer.pause();
		db = new MyDatabase(this);
		SQLiteDatabase mydb = db.getReadableDatabase();
		Cursor cursor = mydb.rawQuery("select text,title from Ghazal where " +
			"id='" + code + "' ", null);
		cursor.moveToNext();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		// Stored text holds literal backslash-n sequences, which replace() turns into real line
		// breaks, so "a\nb" becomes "a" and " b" on two lines.
		share.putExtra(Intent.EXTRA_TEXT,
				getString(R.string.app_name) + " - غزل شماره " +
						code + " :\n" + "«" + cursor.getString(1) +
						"»\n" + cursor.getString(0).replace("\\n", " \n")
							+ "\n\n" + getString(R.string.share2));
		cursor.close();
		db.close();
		startActivity(Intent.createChooser(share, getString(R.string.share)));
	}
}
