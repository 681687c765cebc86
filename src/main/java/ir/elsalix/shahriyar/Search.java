/*
 * Search screen that also carries the search box for the next query. Enter or the search icon
 * starts a new Search with the typed term in "search" once it has at least three characters. When
 * a term arrives, onCreate matches it against ghazal text and adds one table row per hit, using
 * the ghazal id as the row's view id, with a highlighted snippet and a result count. item() turns
 * a row id back into a Sbook launch, and both back paths start Index.
 */
package ir.elsalix.shahriyar;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

public class Search extends Activity {
    private MyDatabase db;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.search);
        Bundle extras = getIntent().getExtras();
        // srch is null when the screen opens without a term, which leaves only the empty box.
        String srch = extras.getString("search");
        final EditText mEdit = (EditText) findViewById(R.id.input);
        mEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter's key-down alone starts the search, so one press opens one Search.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Terms of one or two characters get the valid() toast instead of a search.
                    if (mEdit.getText().length() > 2) {
                        // Each search opens a fresh Search on top of the current one rather than
                        // reloading it.
                        Intent in = new Intent(Search.this, Search.class);
                        startActivity(
                                in.putExtra(
                                        "search",
                                        mEdit.getText().toString()
                                )
                        );
                    } else
                        valid();
                }
                return false;
            }
        });
        ImageView searchButton = (ImageView) findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mEdit.getText().length() > 2) {
                    Intent in = new Intent(Search.this, Search.class);
                    startActivity(
                            in.putExtra(
                                    "search",
                                    mEdit.getText().toString()
                            )
                    );
                } else
                    valid();
            }
        });
        if (srch != null) {
            // Maps Arabic yeh and kaf to their Persian forms and drops line breaks before the term
            // is matched or highlighted.
            srch = srch.replace("ي", "ی").replace("ك", "ک").replace("\n", "");
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            db = new MyDatabase(this);
            SQLiteDatabase mydb = db.getReadableDatabase();
            // The term is bound as a parameter and wrapped in %, so it matches anywhere in the
            // text; a % or _ typed by the user acts as a LIKE wildcard.
            Cursor cursor = mydb.rawQuery("select * from ghazal where text" +
                    " like ? ", new String[] { "%" + srch + "%" });
            cursor.moveToNext();
            // moveToFirst() returns false on an empty result, which selects the not-found message.
            if (cursor.moveToFirst()) {
                int count = 0;
                do {
                    count++;
                    // stored lines are separated by a literal "\n"; leftover backslashes are stripped below
                    String list[] = cursor.getString(1).split("n");
                    TableLayout t = (TableLayout) findViewById(R.id.table);
                    TableRow row = (TableRow) TableLayout.inflate(this, R.layout.item, null);
                    TextView title = (TextView) row.findViewById(R.id.title);
                    TextView sum = (TextView) row.findViewById(R.id.sum);
                    title.setText("‏" + PersianReshape.reshape(count + ") غزل شماره:" + " "
                            + cursor.getString(0)));
                    title.setTypeface(Typeface.createFromAsset(getAssets(), "font/font.ttf"));
                    // The ghazal id in column 0 becomes the view id, which item() passes to Sbook
                    // as "message".
                    row.setId(cursor.getInt(0));
                    t.addView(row);
                    // The snippet defaults to the first line. The loop then keeps the last line
                    // that holds the term, with the term highlighted in red.
                    String text = list[0].replace(srch, "<font color=\"red\"><strong>" + srch + "</strong></font>");
                    for (int n = 0; n < list.length; n++) {
                        if (list[n].indexOf(srch) >= 0) {
                            text = list[n].replace(srch, "<font color=\"red\"><strong>" + srch + "</strong></font>");
                        }
                    }
                    text = text.replace("\\", "");
                    // Html.fromHtml renders the font tags added above, so the term shows red and
                    // bold; the leading mark keeps the line right-to-left.
                    sum.setText(Html.fromHtml("‏" + PersianReshape.reshape(text)), TextView.BufferType.SPANNABLE);
                    sum.setTypeface(Typeface.createFromAsset(getAssets(), "font/font.ttf"));
                } while (cursor.moveToNext());
                TableLayout t = (TableLayout) findViewById(R.id.table);
                t.requestLayout();
                TextView text = (TextView) findViewById(R.id.res);
                // count equals the number of rows added, for example 4 hits show 4.
                text.setText(PersianReshape.reshape("‏نتیجه جستجو شما " + count + " غزل می باشد."));
                text.setTypeface(Typeface.createFromAsset(getAssets(), "font/font.ttf"));
            } else {
                TextView text = (TextView) findViewById(R.id.res);
                text.setText(PersianReshape.reshape("\n‏غزلی پیدا نشد. لطفا واژه دیگری را جستجو کنید.\n"));
                text.setTypeface(Typeface.createFromAsset(getAssets(), "font/font.ttf"));
            }
            cursor.close();
            db.close();
        }
    }

    /**
     * Opens Index as a new activity instead of finishing this one.
     */
    public void back(View view) {
        startActivity(new Intent(Search.this, Index.class));
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(Search.this, Index.class));
    }

    /**
     * Shows the three-character minimum in a centred custom toast with the app font.
     */
    public void valid() {
        String text = "واژه شما حداقل باید شامل 3 حرف باشد";
        Toast toast = Toast.makeText(Search.this, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        TextView tv = new TextView(this);
        tv.setBackgroundColor(Color.DKGRAY);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(22);
        Typeface tf = Typeface.createFromAsset(getAssets(), "font/font.ttf");
        tv.setTypeface(tf);
        tv.setPadding(20, 15, 20, 15);
        tv.setText(PersianReshape.reshape(text));
        toast.setView(tv);
        toast.show();
    }

    /**
     * Relies on the view id set in onCreate, which is the ghazal id of the clicked row.
     */
    public void item(View view) {
        Intent in = new Intent(Search.this, Sbook.class);
        in.putExtra("message", view.getId());
        startActivity(in);
    }
}
