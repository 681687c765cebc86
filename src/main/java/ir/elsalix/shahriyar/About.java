/*
 * Shows the about screen: it loads the about layout and puts the about string into its text view,
 * reshaped by PersianReshape so the letters display joined.
 */
package ir.elsalix.shahriyar;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class About extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        TextView text=(TextView)findViewById(R.id.text);
        text.setText(PersianReshape.reshape(getResources().getString(R.string.about)));
    }
}
