/*
 * Lets the user pick a ghazal by number and opens it in Book. On create it reads the premium flag
 * from shared preferences. The search button then runs validationSuccess, which accepts 1 to 242.
 * A trial user asking for a number above 25 gets a dialog offering Shop instead. The list method
 * opens List at its first page, and Back returns to Index.
 */
package ir.elsalix.shahriyar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class Ghazal extends Activity {
	SharedPreferences preferences = null;
	private String PACKAGENAME = "";
	final String KEY="PERIMIUM";
	boolean mIsPremium1  = false;
	static final String SKU_PREMIUM = "Shahriyar";
	static final String TAG = "savedPremium";	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ghazal);
        // The preferences are opened with PACKAGENAME as it was initialized; the reassignment on
        // the next line comes afterwards, so it only changes what is logged.
        preferences = getSharedPreferences(PACKAGENAME, 0);
        PACKAGENAME= this.getClass().getName();

		Log.e("TAG",PACKAGENAME);	
		
		
		// A missing key reads as false, so the activity behaves as the trial version until the
		// flag has been stored as true.
		mIsPremium1 = preferences.getBoolean(KEY, false);

        
        final ImageView mButton = (ImageView)findViewById(R.id.search);			
    	mButton.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(View v) {
    			if (validationSuccess()) {
    				EditText mEdit = (EditText)findViewById(R.id.input);
    				
    				 // Example: a trial user who enters 30 gets the dialog because 30 > 25.
    				 // Entering 25 or less, or any valid number when premium, falls to the else
    				 // branch and opens Book.
    				 if (!mIsPremium1&&Integer.parseInt(mEdit.getText().toString())>25) {
    					 AlertDialog.Builder alertDialog = new AlertDialog.Builder(Ghazal.this);
						 alertDialog.setTitle(PersianReshape.reshape("توجه"));
						 alertDialog.setMessage("‏"+PersianReshape.reshape("شما از نسخه آزمایشی استفاده میکنید و در این نسخه 25 غزل ابتدایی قابل استفاده می باشد. برای استفاده از همه قسمت های برنامه نسخه کامل آن را خریداری کنید"));

							alertDialog.setIcon(R.drawable.ic_launcher);
	
							// Positive button just closes the dialog
							alertDialog.setPositiveButton(PersianReshape.reshape("خب"),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,	int which) {
	
										}
									});
							// Negative button opens the shop
							alertDialog.setNegativeButton(PersianReshape.reshape("خرید"),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,	int which) {
											Intent intent = new Intent(Ghazal.this, Shop.class);
											startActivity(intent);	
										}
									});
							// Showing Alert Dialog
							alertDialog.show();
					}else{		
	    				Intent 	in=new Intent(Ghazal.this,Book.class);
	    				// Book receives an int array. Index 0 is the chosen number, and index 1
	    				// stays 0 here, whereas List.item fills it with its current page.
	    				int[] message = new int[2];
	    				message[0] = Integer.parseInt(mEdit.getText().toString());
	    				in.putExtra("message", message);
	    				startActivity(in);
					}
    			}
    		}
    	});	
        
	}

		 @Override
		    public void onBackPressed() {
			  	// Because super is not called, the activity is not finished; Index is started on
			  	// top of it instead.
			  	startActivity(new Intent(this,Index.class));				
		    }
	 
	    private Boolean validationSuccess() 
	    {
	        Boolean success=false;
	        EditText mEdit = (EditText)findViewById(R.id.input);
	        // Rejects blank input and anything outside 1..242 with a centered custom toast that
	        // uses the asset font and reshaped text. Blank text is caught before parseInt runs
	        // because || stops at the first true test. True is returned only for an in-range
	        // number.
	        if (mEdit.getText().toString().trim().equals("") || Integer.parseInt(mEdit.getText().toString())>242||Integer.parseInt(mEdit.getText().toString())<1)
	        {
	            
	        	String message="یک عدد بین 1 تا 242 وارد کنید";
	        	Toast toast = Toast.makeText(this, message , Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, toast.getXOffset() / 2, toast.getYOffset() / 2);
				TextView textView = new TextView(this);
				textView.setBackgroundColor(Color.DKGRAY);
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(22);
				Typeface myTypeface = Typeface.createFromAsset(getAssets(),"font/font.ttf");
				textView.setTypeface(myTypeface);
				textView.setPadding(20, 15, 20, 15);
				textView.setText(PersianReshape.reshape(message));
				toast.setView(textView);
				toast.show();
	           
	        }
	        else 
	        {
	        		success=true;
	        }
	         
	        return success;
	    }
	    
	    public void list (View view){
			 Intent 	in=new Intent(this,List.class);	
			 // List reads this extra as its starting page, so the list opens on ghazals 1 to 25.
			 in.putExtra("page", 1);
			 startActivity(in);	    		
		}
	    

}
