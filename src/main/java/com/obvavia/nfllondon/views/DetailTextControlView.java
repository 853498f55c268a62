package com.obvavia.nfllondon.views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.ColorUtils;

/**
 * A text of the detail: its title (large, in the title colour) or its description (in the text
 * colour). A data type may have its own colours ("<prefix>DetailTitleTextColor",
 * "<prefix>DetailTextColor"), else the event's are used.
 */
public class DetailTextControlView extends TextView {

	public enum TextType {
		Title, Description
	}

	public DetailTextControlView(Context context, TextType type, String text, AppSettings settings, String settingsPrefix) {
		super(context);
		String colorKey = type == TextType.Title ? "DetailTitleTextColor" : "DetailTextColor";
		setTextColor(ColorUtils.parseColor(settings.getString(settingsPrefix + colorKey, settings.getString(colorKey, "FF40FF00"))));
		if (type == TextType.Title) {
			setTextSize(22);
			setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			setTextSize(15);
		}
		setText(text);
	}
}
