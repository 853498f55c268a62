/*
 * A controller view that shows a title header above a white BaseContainer body, into which callers
 * add their content. The superclass constructor receives the title and the controller resources,
 * and setup then finds the header and body views by id and puts the content container into the
 * body. Nested containers take their horizontal margin from the content container.
 */
package com.obvavia.nfllondon.ctcontrols.containers;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.activities.BaseFragmentActivity;
import com.obvavia.nfllondon.activities.interfaces.LayoutHost;
import com.obvavia.nfllondon.controllers.BaseController;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.types.DataType;

public class HeaderContainer extends BaseController implements LayoutHost {

	BaseContainer contentView;
	TextView headerTitle;
	RelativeLayout headerLayout;

	public HeaderContainer(Context context, String title) {
		super(context, DataType.Event, AppSettings.getDefaultSettings(context),
				((BaseFragmentActivity) context).getControllerResources(), title);

		setup(context, true);
	}

	private void setup(Context context, boolean firstLoad) {
		contentView = new BaseContainer(context);
		contentView.setBackgroundColor(Color.WHITE);
		// These lookups run right after the superclass constructor, so the views with these ids
		// must already be in this view's hierarchy by then.
		headerTitle = (TextView) findViewById(R.id.header_title);
		headerLayout = (RelativeLayout) findViewById(R.id.header);

		((RelativeLayout) findViewById(R.id.body)).addView(contentView);
	}

	@Override
	public int getXMarginForChildren() {
		// The content container is built with the one-argument constructor, so this returns 20
		// unless someone changes it through getContentView.
		return contentView.getXMarginForChildren();
	}

	public BaseContainer getContentView() {
		return contentView;
	}
}
