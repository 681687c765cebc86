/*
 * Shows a biography screen. The string resource goes through PersianReshape.reshape and into a
 * JustifiedTextView with 18sp text, line spacing 15 and the bundled font asset. back() finishes
 * the activity to return to the caller.
 */
package ir.elsalix.shahriyar;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

public class Bio extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bio);
        JustifiedTextView bio=(JustifiedTextView)findViewById(R.id.bio);
		bio.setText(PersianReshape.reshape(getResources().getString(R.string.bio_text)));
		bio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		bio.setLineSpacing(15);
		bio.setTypeFace(Typeface.createFromAsset(getAssets(),"font/font.ttf"));
    }
    
    public void back(View view)
	{
		finish();
	}	
}
