/*
 * A character span that draws its text red and fake-bold, with underline turned off.
 */
package com.common;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * <ul>
 * <i>Vip内容样式类</i>
 */
public class VipContentSpan extends CharacterStyle {
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
		ds.setColor(Color.RED);
		ds.setFakeBoldText(true);
	}

}
