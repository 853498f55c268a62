package com.obvavia.nfllondon.controllers;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.types.DataType;
import com.obvavia.nfllondon.utils.AppSettings;

/**
 * A popup with a header bar holding the title and a body for the subclass's content. The view is
 * built in the constructor, so subclasses can fill it before the popup shows.
 */
public class BaseController extends DialogFragment {
	protected Context context;
	protected AppSettings settings;
	private final View rootView;

	public BaseController(Context context, DataType dataType, AppSettings settings, String controllerResources, String title) {
		this.context = context;
		this.settings = settings;
		rootView = LayoutInflater.from(context).inflate(R.layout.base_controller, null);
		((TextView) findViewById(R.id.header_title)).setText(title);
	}

	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return rootView;
	}

	/** Shows the popup on the activity it was built for. */
	public void show() {
		show(((FragmentActivity) context).getSupportFragmentManager(), getClass().getSimpleName());
	}
}
