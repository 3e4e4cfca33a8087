package com.enma.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Closeable;
import java.io.IOException;

public class Utils {

	/**
	 * Sets the font in assets/fonts/ZAWGYI.TTF on every TextView in the tree, nested groups
	 * included.
	 */
	public static void setFontAllView(ViewGroup group) {
		setFont(group, Typeface.createFromAsset(group.getContext().getAssets(), "fonts/ZAWGYI.TTF"));
	}

	private static void setFont(ViewGroup group, Typeface font) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTypeface(font);
			} else if (child instanceof ViewGroup) {
				setFont((ViewGroup) child, font);
			}
		}
	}

	/**
	 * Closes a stream that may not have been opened; a failure to close is only printed.
	 */
	public static void close(Closeable stream) {
		try {
			if (stream != null) stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
