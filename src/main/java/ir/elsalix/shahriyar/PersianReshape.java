/*
 * Shapes a string for display with ICU's letter shaping, then patches the letters that shaping
 * passes through untouched. For each such letter, reshape picks the presentation form from whether
 * its neighbours join to it, and it asks joins once for each side.
 */
package ir.elsalix.shahriyar;

import android.icu.lang.UCharacter;
import android.icu.lang.UCharacter.JoiningType;
import android.icu.lang.UProperty;
import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

/**
 * Puts the Persian/Arabic letters of a text into their joined presentation forms, through the
 * platform's ArabicShaping.
 */
public class PersianReshape {
	// ArabicShaping joins its neighbours to these letters but leaves the letters themselves as they
	// are; each gets its form here, from its first (isolated) presentation form.
	private static final String PERSIAN = "پچژکگی";
	private static final char[] ISOLATED = { '\uFB56', '\uFB7A', '\uFB8A', '\uFB8E', '\uFB92', '\uFBFC' };

	public static String reshape(String text) {
		String shaped;
		try {
			shaped = new ArabicShaping(ArabicShaping.LETTERS_SHAPE).shape(text);
		} catch (ArabicShapingException e) {
			// If shaping throws, the input comes back unshaped instead of failing the caller.
			return text;
		}
		StringBuilder out = new StringBuilder(shaped);
		int j = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int letter = PERSIAN.indexOf(c);
			if (letter < 0) continue;
			while (out.charAt(j) != c) j++;
			boolean dual = UCharacter.getIntPropertyValue(c, UProperty.JOINING_TYPE) == JoiningType.DUAL_JOINING;
			// isolated, final, initial and medial follow one another
			int form = (joins(text, i, -1) ? 1 : 0) + (dual && joins(text, i, 1) ? 2 : 0);
			out.setCharAt(j++, (char) (ISOLATED[letter] + form));
		}
		return out.toString();
	}

	/** Whether the nearest letter before (step -1) or after (step 1) position i joins to it. */
	private static boolean joins(String text, int i, int step) {
		for (int k = i + step; k >= 0 && k < text.length(); k += step) {
			int type = UCharacter.getIntPropertyValue(text.charAt(k), UProperty.JOINING_TYPE);
			if (type == JoiningType.TRANSPARENT) continue;
			// A letter before joins forward only if it is dual-joining or join-causing, while a
			// right-joining letter after still joins back. Transparent marks are skipped, and
			// reaching the end of the text means no join.
			return type == JoiningType.DUAL_JOINING || type == JoiningType.JOIN_CAUSING
					|| (step > 0 && type == JoiningType.RIGHT_JOINING);
		}
		return false;
	}
}
