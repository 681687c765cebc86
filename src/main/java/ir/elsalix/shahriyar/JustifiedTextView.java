/*
 * A TextView that turns on inter-word justification as soon as it is built, and adds two
 * convenience setters that forward to TextView's own methods.
 */
package ir.elsalix.shahriyar;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose lines are justified between words.
 */
public class JustifiedTextView extends TextView {

	public JustifiedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
	}

	/**
	 * Adds the given pixels between lines.
	 */
	public void setLineSpacing(int spacing) {
		// The pixels become the extra amount and 1 the multiplier, so the normal line height is
		// kept and only the given spacing is added.
		setLineSpacing(spacing, 1f);
	}

	public void setTypeFace(Typeface typeface) {
		setTypeface(typeface);
	}
}
