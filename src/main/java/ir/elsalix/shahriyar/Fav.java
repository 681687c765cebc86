/*
 * Lists every ghazal row whose fav is '1' as table rows inflated from the item layout. Each row
 * shows a running number, the id and the first part of the text, and a count line or an empty-list
 * message is shown below. Each row's id is set to the entry id so item() can pass it to Sbook.
 * Both the back button and the back key open Index.
 */
package ir.elsalix.shahriyar;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class Fav extends Activity{
	private MyDatabase db;
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		setContentView(R.layout.fav);
		db=new MyDatabase(this);
    	SQLiteDatabase mydb= db.getReadableDatabase();
    	Cursor cursor=mydb.rawQuery("select * from ghazal where fav ='1' ", null);        
        // moveToFirst below repositions the cursor, so this moveToNext does not change which rows
        // are listed.
        cursor.moveToNext();
        if (cursor.moveToFirst()){
    		int i=0;
    		TableLayout t = (TableLayout)findViewById(R.id.table);
    		do {
    		    TableRow row = (TableRow)TableLayout.inflate(this, R.layout.item, null);
    		    TextView title=(TextView)row.findViewById(R.id.title);
    		    TextView sum=(TextView)row.findViewById(R.id.sum);
    		    // Splits at every letter n. For stored text ab\ncd, sub[0] is ab\ and the replace
    		    // below strips the backslash.
    		    String[] sub = cursor.getString(1).split("n");
    		    i++;
    		    title.setText("\u200f"+PersianReshape.reshape(i+") غزل شماره: "+cursor.getString(0)));
    		    title.setTypeface(Typeface.createFromAsset(getAssets(),"font/font.ttf"));
    		    sum.setText("\u200f"+PersianReshape.reshape(sub[0].replace("\\", "")));
    		    sum.setTypeface(Typeface.createFromAsset(getAssets(),"font/font.ttf"));
    		    // item() reads this id back, so each row carries column 0, the entry id.
    		    row.setId(cursor.getInt(0));
    		    t.addView(row);
    		} while (cursor.moveToNext());
    		 t.requestLayout();
    		TextView text = (TextView)findViewById(R.id.res);
    		text.setText(PersianReshape.reshape("\u200fشما "+i+" غزل در لیست علایقتان ذخیره کرده اید"));
    		text.setTypeface(Typeface.createFromAsset(getAssets(),"font/font.ttf"));
    	}
        else {
        	TextView text = (TextView)findViewById(R.id.res);
    		text.setText(PersianReshape.reshape("\n\n\n\u200fشما غزلی را به لیست علاقه مندی های خود اضافه نکرده اید.\n\n\n\n"));
        	text.setTypeface(Typeface.createFromAsset(getAssets(),"font/font.ttf"));

        }		
        cursor.close(); db.close();
	}
	
	public void back(View view){ startActivity(new Intent (this,Index.class)); }
	
	@Override
	public void onBackPressed(){ startActivity(new Intent (this,Index.class)); }
	
	/**
	 * Sends the clicked row's id as a single int extra named message, not the two-value array that
	 * Book reads.
	 */
	public void item(View v)
	{	
		Intent in=new Intent (this,Sbook.class);
    	in.putExtra("message",v.getId());
    	startActivity(in);
	}
}
