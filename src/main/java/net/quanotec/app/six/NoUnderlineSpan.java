package net.quanotec.app.six;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Laid over a link, keeps the link but draws it without an underline.
 */
public class NoUnderlineSpan extends CharacterStyle {

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}
}
