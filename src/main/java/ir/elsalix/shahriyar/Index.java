/*
 * Main menu that starts the app's other activities from View-taking handlers, which is the
 * signature Android uses for onClick methods declared in layouts. On create it reads the stored
 * premium flag and hides the buy button when the flag is set. Back sends the user to the home
 * screen. The dis handler only shows a notice dialog.
 */
package ir.elsalix.shahriyar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class Index extends Activity {

	

	
	SharedPreferences preferences = null;
	private String PACKAGENAME = "";
	final String KEY="PERIMIUM";
	static final String SKU_PREMIUM = "Shahriyar";

	boolean mIsPremium1  = false;
	
	static final String TAG = "savedPremium";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
        // As in Ghazal, the preferences are opened before PACKAGENAME is reassigned, so the
        // reassigned name reaches only the log.
        preferences = getSharedPreferences(PACKAGENAME, 0);
        PACKAGENAME= this.getClass().getName();
		Log.e("TAG",PACKAGENAME);	
		mIsPremium1 = preferences.getBoolean(KEY, false);
		
		if(mIsPremium1){
			final ImageView mButton1 = (ImageView)findViewById(R.id.buy);
			mButton1.setVisibility(View.GONE);
		}

	}
	
	@Override
    public void onBackPressed() {
        // A HOME intent with NEW_TASK moves the user to the launcher instead of finishing this
        // activity and returning to whatever started it.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }
	
	public void shop (View view){
		 Intent 	in=new Intent(this,Shop.class);	
		 startActivity(in);				
	}
	
	public void bio (View view){
		 Intent 	in=new Intent(this,Bio.class);	
		 startActivity(in);	    		
	}
	public void abt (View view){		
		 Intent 	in=new Intent(this,About.class);	
		 startActivity(in);
	}
	
	public void srch (View view){		
		 Intent 	in=new Intent(this,Search.class);	
		 // The intent carries the message key with an explicit null String value.
		 String ok= null;
		 in.putExtra("message", ok);
		 startActivity(in);
	}
	public void ghazal (View view){		
		 Intent 	in=new Intent(this,Ghazal.class);	
		 startActivity(in);	    		
	}
	public void fav (View view){		
		 Intent 	in=new Intent(this,Fav.class);	
		 startActivity(in);	    		
	}
	public void dis (View view){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(Index.this);

		// Setting Dialog Title
		alertDialog.setTitle(PersianReshape.reshape("توجه"));

		alertDialog.setMessage("‏"+PersianReshape.reshape("این قسمت در نسخه بعدی اضافه خواهد شد."));

		// Setting Icon to Dialog
		alertDialog.setIcon(R.drawable.ic_launcher);

		// Positive button just closes the dialog
		alertDialog.setPositiveButton(PersianReshape.reshape("خب"),
				new DialogInterface.OnClickListener() {
					// Empty handler: AlertDialog dismisses itself when a button is clicked, so
					// this just closes the dialog.
					public void onClick(DialogInterface dialog,	int which) {

					}
				});
		
		// Showing Alert Dialog
		alertDialog.show();	
	}

}
