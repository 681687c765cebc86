/*
 * Pages through the ghazal table 25 rows at a time, over pages 1 to 10, building one table row per
 * ghazal. onCreate reads the premium flag and the starting page extra, wires the input box's Enter
 * key and the search button to GetData, and then shows that page. GetData stores the current page
 * in page, which next, prv and item read later. Trial users are held to page 1: next and the Enter
 * key show a purchase dialog instead of moving on. A tapped row opens Book with its ghazal id and
 * the current page.
 */
package ir.elsalix.shahriyar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import util.IabHelper;

public class List extends Activity {

	/**
	 * Recreated and closed on every GetData call rather than kept open.
	 */
	private MyDatabase db;
	/**
	 * Current page, 1 to 10; set by onCreate from the extra and again by each GetData call.
	 */
	int page;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		
        // Same ordering as the other activities: the lookup uses PACKAGENAME before it is
        // reassigned.
        preferences = getSharedPreferences(PACKAGENAME, 0);
        PACKAGENAME= this.getClass().getName();
		Log.e("TAG",PACKAGENAME);	
		
		
		mIsPremium1 = preferences.getBoolean(KEY, false);
		
		
		Bundle extras = getIntent().getExtras();
		
			 // Ghazal.list passes 1 here. getExtras() must be non-null for this line, so List has
			 // to be started with the page extra.
			 page= extras.getInt("page");  
	
			 final EditText mEdit = (EditText)findViewById(R.id.input);
		        mEdit.setOnTouchListener(new View.OnTouchListener() { 
				    @Override 
				    public boolean onTouch(View v, MotionEvent event) { 
						 // Each touch clears the box so a new page number can be typed. Returning
						 // false lets the EditText still handle the touch itself.
						 mEdit.setText(null);
				        return false; 
				    } 
				});
		        mEdit.setOnKeyListener(new View.OnKeyListener() {
		            public boolean onKey(View v, int keyCode, KeyEvent event) {
		              	// Only Enter's key-down is handled, so one press acts once. Both paths return
		              	// false, so the key event is not consumed.
		              	if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
		              		if (validationSuccess()) {	              			
		              			// Example: a trial user entering 2 gets the dialog, while 1 is
		              			// loaded. Premium users load any page that passed validation.
		              			if (!mIsPremium1&&Integer.parseInt(mEdit.getText().toString())>1) {
		              				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
		              						List.this);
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
		           									Intent intent = new Intent(List.this, Shop.class);
		           									startActivity(intent);	
		           								}
		           							});
		           					// Showing Alert Dialog
		           					alertDialog.show();
		           			}else{

		              			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		              			imm.hideSoftInputFromWindow(mEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		              			GetData(Integer.parseInt(mEdit.getText().toString()));
		              		}
		              		}
		              		
		                    return false;
		              	}
		                return false;
		            }
		    });
		        
	        final ImageView mButton = (ImageView)findViewById(R.id.search);			
	    	mButton.setOnClickListener(new View.OnClickListener() {
	    		
	    		public void onClick(View v) {
	    			if (validationSuccess()) {
	    				EditText mEdit = (EditText)findViewById(R.id.input);
	  					
	    				GetData(Integer.parseInt(mEdit.getText().toString()));
	    			}
	    		}
	    	});
		// GetData also writes page back into the input box, so the box shows the starting page.
		GetData(page);
		
	}
	
	// Shows page num of the list, 25 ghazals per page
	private void GetData (int num)
	{
		page=num;
		db=new MyDatabase(this);
		SQLiteDatabase mydb=db.getReadableDatabase();
		// Example: num 3 gives id <= 75 and id > 50, which is ghazals 51 to 75. For num 1 the
		// lower bound is omitted, giving id <= 25. There is no ORDER BY, so rows come in the order
		// SQLite returns them.
		Cursor cursor=mydb.rawQuery("select * from Ghazal where id <= "+num*25 +(num >1? " and id > "+ (num-1)*25 :"")+" " ,null);
		// moveToFirst below rewinds the cursor, so this extra step does not skip the first row.
		cursor.moveToNext();
		// On an empty result the old rows and header stay as they were; only the icons and the
		// input box below are updated.
		if (cursor.moveToFirst()){
			TableLayout t = (TableLayout)findViewById(R.id.table);		
			t.removeAllViews();
			do
			{
				// Each row is inflated from the item layout. Column 0 becomes both the title
				// number and the row id, and column 1 becomes the summary text.
				TableRow row =(TableRow) (TableLayout.inflate(this, R.layout.item, null));
				TextView title=(TextView) row.findViewById(R.id.title);
				TextView  sum =(TextView) row.findViewById(R.id.sum);					

				
				title.setText("‏"+PersianReshape.reshape("غزل شماره: " +cursor.getString(0)));
				sum.setText("‏"+PersianReshape.reshape(cursor.getString(1)));
				title.setTypeface(Typeface.createFromAsset(getAssets(),
						"font/font.ttf"), Typeface.BOLD);
				sum.setTypeface(Typeface.createFromAsset(getAssets(),"font/font.ttf"), Typeface.BOLD);

				// item reads this id back from the clicked row, so it must remain the ghazal id.
				row.setId(cursor.getInt(0));
				t.addView(row);
			}while (cursor.moveToNext());
			
			t.requestLayout(); 
			TextView text=(TextView)findViewById(R.id.res);
			// Header range: for num 3 it reads 51 to 75. On page 10 the upper end is fixed at 242,
			// so it reads 226 to 242 instead of 250.
			text.setText(PersianReshape.reshape("‏غزل شماره "+((num-1)*25 + 1)+" تا "+(num==10?"242": (num*25))));
			text.setTypeface(Typeface.createFromAsset(getAssets(),"font/font.ttf"));
			}
		cursor.close(); db.close();
		// The previous icon is dimmed only on page 1 and the next icon only from page 10 on,
		// matching the bounds that prv and next enforce.
		if(num>1){
			((ImageView)findViewById(R.id.prv)).setImageResource(R.drawable.prv);
		}else{
			((ImageView)findViewById(R.id.prv)).setImageResource(R.drawable.prvoff);
		}
		if(num> 9){
			((ImageView)findViewById(R.id.next)).setImageResource(R.drawable.nextoff);
		}else{
			((ImageView)findViewById(R.id.next)).setImageResource(R.drawable.next);
		}
		EditText mEdit = (EditText)findViewById(R.id.input);
		// Writing the page back into the box keeps the input in step with page after next, prv or
		// a search.
		mEdit.setText(String.valueOf(num),TextView.BufferType.EDITABLE);

	}
	
    private Boolean validationSuccess()
    {
        Boolean success=false;
        EditText mEdit = (EditText)findViewById(R.id.input);
        // Accepts only page numbers 1 to 10 and otherwise shows the same styled toast used in
        // Ghazal. Blank input is rejected before parseInt runs because || stops at the first true
        // test.
        if (mEdit.getText().toString().trim().equals("") || Integer.parseInt(mEdit.getText().toString())>10||Integer.parseInt(mEdit.getText().toString())<1)
        {
           
        	String message="یک عدد بین 1 تا 10 وارد کنید";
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
    
   

    /**
     * When v is a row built by GetData, its id is the ghazal id. Book gets that id in index 0 and
     * the current page in index 1.
     */
    public void item (View v) {   	
    	Intent 	in=new Intent(this,Book.class);
    	int[] message = new int[2];
    	message[0] = v.getId();
    	message[1] = page;
		in.putExtra("message", message);
		startActivity(in);	    		
    }
    

    boolean mIsPremium1  = false;
    final String KEY="PERIMIUM";
	SharedPreferences preferences = null;
	private String PACKAGENAME = "";
	static final String SKU_PREMIUM = "Shahriyar";
 	ProgressDialog dialog;
 	IabHelper mHelper;
	 static final int RC_REQUEST = 10001;
	static final String TAG = "savedPremium";
	 
    public void next (View view){
		// A trial user on page 1 gets the purchase dialog instead of page 2. Otherwise the page
		// advances until it reaches 10.
		if (!mIsPremium1&&page==1) {
			 AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				 alertDialog.setTitle(PersianReshape.reshape("توجه"));
				 alertDialog.setMessage("‏"+PersianReshape.reshape("شما از نسخه آزمایشی استفاده میکنید و در این نسخه 25 غزل ابتدایی لیست قابل استفاده می باشد. برای استفاده از همه قسمت های برنامه نسخه کامل آن را خریداری کنید"));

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
									Intent intent = new Intent(List.this, Shop.class);
									startActivity(intent);		
						
								}
							});
					// Showing Alert Dialog
					alertDialog.show();
		}else{
  		if(page<10){
  			GetData(page+1);
  		}
		}
	}
    
    public void prv (View view){
		
  		// Goes back one page unless already on page 1; there is no premium check here.
  		if(page!=1){

  	  		GetData(page-1);
  	  		}
	}
    
    public void back (View view){
		Intent intent = new Intent(this, Ghazal.class);
		startActivity(intent);	    		
	}
	 /**
	  * Back opens Ghazal instead of finishing this activity, the same as the back(View) handler.
	  */
	 @Override
	    public void onBackPressed() {
		 
		 Intent intent = new Intent(this, Ghazal.class);
			startActivity(intent);	    		
	    }
	 
	 
}
