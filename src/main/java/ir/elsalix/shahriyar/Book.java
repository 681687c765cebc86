/*
 * Shows one entry of the Ghazal table, chosen by an int array extra, and lets the user mark it as
 * a favourite, share it, step to neighbouring entries and play its audio. onCreate reads the entry
 * code and a return page, builds the download URL and local file name from the code, and loads the
 * title and fav flag from the database. player() either plays a local MP3 whose length matches the
 * Sound table size, or downloads it on a background thread; progress is posted to a dialog through
 * runOnUiThread, after which initViews() builds the MediaPlayer. Navigation pauses playback only
 * once checkmp is 1, which buttonClick sets on the first play.
 */
package ir.elsalix.shahriyar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.util.Log;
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

public class Book extends Activity {
	private MyDatabase db;
	static final String SKU_PREMIUM = "Shahriyar";
	static final String TAG = "savedPremium";	
	//----------------default---------------------------------
	SharedPreferences preferences = null;
	private String PACKAGENAME="";
	/**
	 * Preference key of the boolean that onCreate reads into mIsPremium1; that flag decides
	 * whether next() may go past entry 25.
	 */
	final String KEY = "PERIMIUM";
	boolean mIsPremium1 = false; 
	/**
	 * code is the id of the shown entry. back is the List page that onBackPressed returns to;
	 * values below 1 send the user to Ghazal instead.
	 */
	int code,back;
	//------------------Mediaplayer---------------------------
	private MediaPlayer mediaPlayer;
	private SeekBar seekBar;
	private Button buttonPlayStop;
	private final Handler handler = new Handler();
	/**
	 * Set to 1 on the first play press and never reset in this class, so the pause calls guarded
	 * by it only run once a MediaPlayer exists and has been started.
	 */
	int checkmp=0;
	//-------------Download file-------------------------------
	 int downloadedSize ;
	 int totalSize ;
	 TextView cur_val;
     Dialog dialog;
     ProgressBar pb ;
     /**
      * Base URL. onCreate appends gh<code>.mp3, so entry 7 is fetched as gh7.mp3 and stored
      * locally under the name gh7.mp3.
      */
     String dwnload_file_path = "http://downloads.example/app/shahriyar/audio/";
     String file_name ="gh";
     
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		setContentView(R.layout.book);
		
		//------------default----------------------------
		preferences = getSharedPreferences(PACKAGENAME, Context.MODE_PRIVATE);          
        PACKAGENAME = getClass().getName();
        Log.e("TAG", PACKAGENAME);
        mIsPremium1 = preferences.getBoolean(KEY,false);
		//--------------get info------------------------------
		int[] messageValues = getIntent().getExtras().getIntArray("message");
		code = messageValues[0];back = messageValues[1];
		// Both strings are appended once per activity instance, and each prev/next step starts a
		// new Book, so the suffix is never doubled.
		dwnload_file_path+="gh"+code+".mp3";
		file_name+=code+".mp3";
		ImageView  picture = (ImageView)findViewById(R.id.fal);
		// The picture drawable is looked up by name, so code 42 loads gh42; getIdentifier returns
		// 0 when no such drawable exists.
		picture.setImageResource(getResources().getIdentifier("gh"+code,"drawable",getPackageName()));
		TextView num = (TextView)findViewById(R.id.num);
		num.setTypeface(Typeface.createFromAsset(getAssets(),"font/font.ttf"));
		// Audio exists only for codes up to 118, so higher codes get the soundoff icon. player()
		// checks the same bound.
		if(code>118){
			picture = (ImageView)findViewById(R.id.sound);
			picture.setImageResource(getResources().getIdentifier("soundoff","drawable",getPackageName()));
		}
			
		// The first and last ids, 1 and 242, hide the button that would step outside that range.
		if (code==1)
		{
			ImageView prv = (ImageView)findViewById(R.id.prv); 
			prv.setVisibility(View.GONE);
		}
		if (code==242)
		{
			ImageView next = (ImageView)findViewById(R.id.next); 
			next.setVisibility(View.GONE);
		}
		
		// Three-digit codes are shown bare and shorter ones are wrapped in guillemets: 7 shows
		// «7», while 120 shows 120.
		if(code>99)
			num.setText(Integer.toString(code));
		else
			num.setText("«"+code+"»");
			
		db=new MyDatabase(this);
    	SQLiteDatabase mydb= db.getReadableDatabase();
    	// The id must exist in Ghazal, because the cursor is read right after moveToNext without a
    	// check.
    	Cursor cursor=mydb.rawQuery("select title,fav from Ghazal where id ='"+code+"' ", null);   	
        cursor.moveToNext();
		TextView title=(TextView)findViewById(R.id.title);	title.setText("\u200f«"+cursor.getString(0)+"»");
		// Above API 17 the second font is used at 32sp. Older devices get the first font at 22sp,
		// plus explicit margins on the RelativeLayout params.
		if(Build.VERSION.SDK_INT > 17)
		{
			title.setTypeface(Typeface.createFromAsset(getAssets(),"font/font2.ttf"), Typeface.BOLD);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
		}
		else
		{
			title.setTypeface(Typeface.createFromAsset(getAssets(),"font/font.ttf"), Typeface.BOLD);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
			params.setMargins(25, 25, 25, 10);//set the margins of the view
			title.setLayoutParams(params);
		}
		// fav is 1 for a saved entry. The mid button then shows favoff, the same image fav() sets
		// when adding.
		if (cursor.getInt(1)==1){
			findViewById(R.id.mid).setBackgroundResource(getResources().getIdentifier("favoff","drawable",getPackageName()));
		}
		cursor.close(); db.close();
	}

	@Override
	public void onBackPressed(){
		// Both branches start a new activity and super is not called, so this Book stays open. A
		// back value of 1 or more reopens List at that page.
		if(checkmp==1) mediaPlayer.pause();
	    if (back>=1){
	    	Intent in=new Intent (this,List.class);
	    	in.putExtra("page",back);
	    	startActivity(in);
	    }	    
	    else startActivity(new Intent(this,Ghazal.class));
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Removing every handler callback stops the once-a-second startPlayProgressUpdater loop
		// before the player is released, so no posted runnable touches a released MediaPlayer.
		handler.removeCallbacksAndMessages(null);
		if(mediaPlayer!=null) mediaPlayer.release();
	}
	
	/**
	 * Runs on the worker thread started by player(). It streams the response into
	 * shahriyar/<file_name> under external storage and makes every view change through
	 * runOnUiThread, since views may only be touched on the UI thread. showProgress must run first
	 * so that dialog, pb and cur_val are set.
	 */
	void downloadFile(){       
	    try {         
	        URL url = new URL(dwnload_file_path);
	        HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
	        urlConnection.setRequestMethod("GET");
	        urlConnection.setDoOutput(false); 
	        urlConnection.connect(); 
	        File root = Environment.getExternalStorageDirectory();
	        File dir  = new File (root.getAbsolutePath() + "/shahriyar");
	        if(!dir.exists()) dir.mkdirs();           
	        File file = new File(dir,file_name);
	        FileOutputStream fileOutput = new FileOutputStream(file);         
	        InputStream inputStream = urlConnection.getInputStream();          
	        // Content-Length of the response, which is -1 when the server sends none.
	        totalSize = urlConnection.getContentLength();            
	        downloadedSize = 0;
	        runOnUiThread(new Runnable() {                
	            public void run() {                    
	                pb.setMax(totalSize);               
	            }           
	        });                
	                     
	         byte[] buffer = new byte[1024];          
	         int bufferLength = 0 ;             
	       // read returns -1 at the end of the stream. Each chunk of up to 1024 bytes is written
	       // and added to downloadedSize before a progress update is posted.
	       while ( (bufferLength = inputStream.read(buffer)) > 0 ) { 
	             
	           fileOutput.write(buffer, 0, bufferLength);               
	           downloadedSize += bufferLength;                
	           runOnUiThread(new Runnable() {                    
	           public void run() {                    	                      
	                 pb.setProgress(downloadedSize);                   
	                 // Example: 307200 bytes of 1228800 gives 25%. Sizes are shown in whole KB
	                 // through integer division, here 300KB of 1200KB.
	                 float per = ((float)downloadedSize/totalSize) * 100;                    
	                 cur_val.setText("حجم فایل: "+totalSize/1024+"KB\nحجم دریافت شده: "
	            + downloadedSize/1024 + "KB"+" \n\n" + (int)per + "%" );
	                
	        }   
	     }); 
	    }  
	       fileOutput.close(); 
	       inputStream.close(); urlConnection.disconnect();
	       runOnUiThread(new Runnable() { 
	    	   public void run() { 
	          dialog.dismiss();                   
	          Toast mytoast = Toast.makeText(Book.this, "فایل صوتی با موفقیت دریافت شد", Toast.LENGTH_LONG);
	          mytoast.show();
	          LinearLayout player=(LinearLayout)findViewById(R.id.player);
				// The player is built only after the file is fully written and closed; the sound
				// button is disabled, as in player(), so that no second MediaPlayer is built.
				findViewById(R.id.sound).setEnabled(false);
				player.setVisibility(View.VISIBLE);  initViews();
	          }  
	       });          
	    } catch (final MalformedURLException e) {
	       showError(PersianReshape.reshape("خطا در برقراری ارتباط با سرور"));        
	        e.printStackTrace();
	    } catch (final IOException e) {                       
	        showError(PersianReshape.reshape("خطا در دسترسی به اینترنت"));
	        e.printStackTrace();
	    }catch (Exception e) {          
	        showError(PersianReshape.reshape("خطا در دسترسی به ممروی دستگاه شما"));                                        
	    }                 
	}    
	     
	/**
	 * Can be called from the worker thread because both the dialog dismissal and the toast are
	 * posted to the UI thread.
	 */
	void showError(final String err){
	    runOnUiThread(new Runnable() {            
	        public void run() {                
	            dialog.dismiss();
	            Toast.makeText(Book.this, err, Toast.LENGTH_LONG).show();            
	        }        
	    });    
	}
	
	/**
	 * Builds the untitled progress dialog and stores its progress bar and text view in fields.
	 * downloadFile and showError rely on these being set before the download thread starts.
	 */
	void showProgress(String file_path) {                       
	    dialog = new Dialog(this);          
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    dialog.setContentView(R.layout.myprogressdialog);
	    dialog.setTitle("دریافت فایل صوتی");
	    cur_val = (TextView) dialog.findViewById(R.id.cur_pg_tv);
	    cur_val.setText(PersianReshape.reshape("درحال ارتباط با سرور..."));
	    dialog.show();
	    pb = (ProgressBar)dialog.findViewById(R.id.progress_bar);
	    pb.setProgress(0); 
	    pb.setProgressDrawable(getResources().getDrawable(R.drawable.green_progress));               	   
	}    
	
	/**
	 * Called only once the MP3 is on disk. MediaPlayer.create prepares the player from the file
	 * Uri, and the seek bar maximum is set to the duration in milliseconds, so bar progress and
	 * player position share one unit.
	 */
	private void initViews() {
		buttonPlayStop = (Button) findViewById(R.id.ButtonPlayStop);
		buttonPlayStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonClick();
			}
		});
		File mp3File = new File(Environment.getExternalStorageDirectory(),
				"shahriyar/"+file_name);
		final Uri mp3Uri = Uri.fromFile(mp3File);
		mediaPlayer = MediaPlayer.create(this, mp3Uri);
		seekBar = (SeekBar) findViewById(R.id.SeekBar01);
		seekBar.setMax(mediaPlayer.getDuration());
		// onTouch returns false, so the SeekBar still handles the touch itself and seekChange then
		// applies the new position.
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				seekChange(v);
				return false;
			}
		});
	}
    /**
     * Copies the play position to the seek bar. While playing, it re-posts itself every 1000 ms
     * through the shared handler. Once playback has stopped or been paused, it resets the button
     * text and the bar to 0, which ends the loop.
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
    
    /**
     * Seeks only while playing, so dragging the bar of a paused player moves the bar but not the
     * play position.
     */
    private void seekChange(View v) {
		if (mediaPlayer.isPlaying()) {
			SeekBar sb = (SeekBar) v;
			mediaPlayer.seekTo(sb.getProgress());
		}
	}

    /**
     * The button's own text holds the state: showing play_str means not playing. The toggle
     * depends on the comparison with that string resource.
     */
    private void buttonClick() {
		if (buttonPlayStop.getText().toString().equals(getString(R.string.play_str))) {
			buttonPlayStop.setText(getString(R.string.pause_str));
			try {
				checkmp=1;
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
	 * Click handler of the sound button. Codes above 118 only get an info dialog. Otherwise the
	 * local file counts as ready only if it exists and its length equals the size column in Sound
	 * for this id; a file cut short by a failed download has a smaller length and is fetched
	 * again. showProgress runs on the UI thread before the download thread starts.
	 */
	public void player(View view)
	{
		if(code>118){
			 	 AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);			            
				 alertDialog.setTitle(PersianReshape.reshape("توجه"));
				 alertDialog.setMessage("\u200f"+PersianReshape.reshape("امکان پخش صوتی غزلیات برای 118 غزل اول امکان پذیر می باشد"));
				 alertDialog.setIcon(R.drawable.ic_launcher);
				 alertDialog.setPositiveButton(PersianReshape.reshape("خب"), new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int which) {}
				 });
				alertDialog.show();
		}
		else 
		{
			File gh = new File(Environment.getExternalStorageDirectory(),"shahriyar/"+file_name);
			long fileSize = gh.length();
			db=new MyDatabase(this);
    		SQLiteDatabase mydb= db.getReadableDatabase();
			Cursor cursor=mydb.rawQuery("select size from Sound where id='"+code+"' ", null);        
        	cursor.moveToNext();
        	if(gh.exists() && fileSize ==cursor.getInt(0))
        	{
        		ImageView volume=(ImageView)findViewById(R.id.sound);
        		// Disabling the sound button keeps a second press from creating another
        		// MediaPlayer over the first.
        		volume.setEnabled(false);
        		LinearLayout player=(LinearLayout)findViewById(R.id.player);
        		player.setVisibility(View.VISIBLE); 
				initViews();
        	}
        	else
        	{
        		showProgress(dwnload_file_path);          
			    new Thread(new Runnable() { public void run() {
			    	downloadFile();
				}}).start(); 
        	}	
        	cursor.close(); db.close();
		}				
	}
		
	/**
	 * Flips the fav column between '1' and '0' for this id and swaps the mid button image to
	 * match: fav after removal and favoff after adding, the same mapping onCreate uses.
	 */
	public void fav(View view)
	{   						
    	db=new MyDatabase(this);
    	SQLiteDatabase mydb= db.getReadableDatabase();
    	Cursor cursor=mydb.rawQuery("select fav from Ghazal where id='"+code+"' ", null);        
        cursor.moveToNext();          
        SQLiteDatabase mydb1= db.getWritableDatabase();
        String message;
        if (cursor.getInt(0)==1)
        {
        	findViewById(R.id.mid).setBackgroundResource(getResources().getIdentifier("fav","drawable",getPackageName()));
			mydb1.execSQL("update Ghazal set fav = '0' where id = "+code+" ");
			message ="این غزل از لیست علاقه مندی های شما حذف شد";
			}
        else 
        {
        	findViewById(R.id.mid).setBackgroundResource(getResources().getIdentifier("favoff","drawable",getPackageName()));
			mydb1.execSQL("update Ghazal set fav = '1' where id = "+code+" ");
			message ="این غزل به لیست علاقه مندی های شما اضافه شد";        
        }
        cursor.close(); db.close();
        
        // The toast gets a custom TextView with the bundled font, centred on screen with half the
        // default offsets.
        final Toast mytoast = Toast.makeText(this, message,Toast.LENGTH_SHORT);
		   mytoast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, mytoast.getXOffset() / 2,
						mytoast.getYOffset() / 2);
		  TextView v = new TextView(this);
		   v.setBackgroundColor(Color.DKGRAY);
		   v.setTextColor(Color.WHITE);
		   v.setTextSize(22);
		   Typeface tf = Typeface.createFromAsset(getAssets(),"font/font.ttf");
		   v.setTypeface(tf);
		   v.setPadding(10, 10, 10, 10);
		   v.setText(PersianReshape.reshape(message));
		   mytoast.setView(v);
	       mytoast.show();
	}	  
    
	/**
	 * Shares the title and text as plain text. The stored text holds literal backslash-n pairs,
	 * which replace turns into real line breaks.
	 */
	public void share(View view)
	{   
		if(checkmp==1) mediaPlayer.pause();
		db=new MyDatabase(this);
    	SQLiteDatabase mydb= db.getReadableDatabase();
    	Cursor cursor=mydb.rawQuery("select text,title from ghazal where id='"+code+"' ", null);        
        cursor.moveToNext();
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) );
	    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name)+" - غزل شماره "+code+" :\n«"+cursor.getString(1)+"»\n"+cursor.getString(0).replace("\\n", " \n")+"\n\n"+getString(R.string.share2));
	    cursor.close(); db.close();
	    startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
 	}	  
	
	/**
	 * Opens a new Book for code-1 with the same back page, in the {code, back} array that onCreate
	 * expects. The button is hidden at code 1.
	 */
	public void prv(View view)
	{
		if(checkmp==1) mediaPlayer.pause();
		Intent in=new Intent (this,Book.class);
    	int[] message={code-1,back};
    	in.putExtra("message",message);
    	startActivity(in);
	}
	
	/**
	 * Without the premium flag, entry 25 is the last one reachable: the dialog offers Shop instead
	 * of opening 26. Otherwise a new Book opens for code+1 with the same back page.
	 */
	public void next(View view)
	{
		if(checkmp==1) mediaPlayer.pause();
		if(!mIsPremium1 && code==25)
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);			            
			 alertDialog.setTitle(PersianReshape.reshape("توجه"));
			 alertDialog.setMessage("\u200f"+PersianReshape.reshape("شما از نسخه نمایشی برنامه استفاده میکنید."
			 		+ " در این نسخه 25 غزل اول قابل رویت می باشد. برای استفاده"
			 		+ " از همه امکانات برنامه نسخه کامل آن را خریداری کنید"));
			 alertDialog.setIcon(R.drawable.ic_launcher);
			 alertDialog.setPositiveButton(PersianReshape.reshape("خب"), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int which) {}
			 });
			 alertDialog.setNegativeButton(PersianReshape.reshape("خرید"), new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int which) {
			    		Intent intent = new Intent (Book.this,Shop.class);
			        	startActivity(intent);
			    	}
			 });
			alertDialog.show();
		}
		else 
		{
			Intent in=new Intent (this,Book.class);
			int[] message={code+1,back};
			in.putExtra("message",message);
			startActivity(in);
		}
	}
}
