/*
 * A vertical LinearLayout that serves as the base for nested layout containers, placing itself
 * inside a parent LayoutHost and applying its spacing in dp. The constructor chooses layout params
 * from the parent and alignment, copies the parent's child margin when aligning by padding, then
 * calls updateLayout. The margin and padding setters only store values, so callers must call
 * updateLayout afterwards to see them on screen. Children read getXMarginForChildren as their own
 * horizontal inset.
 */
package com.obvavia.nfllondon.ctcontrols.containers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvavia.nfllondon.activities.interfaces.LayoutHost;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.DisplayUtils;
import com.obvavia.nfllondon.types.ChildAlignment;

public class BaseContainer extends LinearLayout implements LayoutHost {
	private LayoutHost parentContainer;
	/**
	 * Horizontal margin handed to child containers through getXMarginForChildren; it is not
	 * applied to this view's own padding.
	 */
	protected int xPaddingForChildren = 20;
	protected int xMarginFromParent = 0;
	/**
	 * Horizontal padding applied equally to the left and right sides by applyPadding.
	 */
	protected int xPaddingOverride = 0;
	protected int topMargin = 0;
	protected int bottomMargin = 0;	
	protected int topPadding = 0;
	protected int bottomPadding = 0;
	private AppSettings settings;
	protected String tabTitle;

	public BaseContainer(Context context) {
		// A null parent makes the constructor fill the parent in both directions.
		this(context, null, ChildAlignment.Padding);
	}

	public BaseContainer(Context context, LayoutHost parentContainer,
			ChildAlignment childAlign) {
		super(context);

		setSettings(AppSettings.getSettings(context,
				AppSettings.getSettingsName(context)));
		setOrientation(LinearLayout.VERTICAL);

		// Set before updateLayout runs below, so every container starts with 20dp of bottom
		// padding.
		setBottomPadding(20);

		LayoutParams containerLayout = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (parentContainer != null) {
			setParentContainer(parentContainer);
			// Padding alignment keeps full width and insets by the parent's child margin. For
			// example, a parent BaseContainer with the default 20 gives this container 20dp
			// margins on the left and right. Any other alignment wraps the content instead.
			if (childAlign == ChildAlignment.Padding) {
				setXMarginFromParent(parentContainer.getXMarginForChildren());
			}
			else {
				containerLayout = new LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);	
			}
		} else {
			containerLayout = new LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
		}
		containerLayout.gravity = Gravity.CENTER_HORIZONTAL;
		setLayoutParams(containerLayout);

		updateLayout();
	}
	
	public void updateLayout(){
		applyMargins();
		applyPadding();
	}
	
	protected void applyMargins(){
		// The params set in the constructor are LinearLayout.LayoutParams, a MarginLayoutParams
		// subclass, so this cast holds unless a caller swaps the params.
		MarginLayoutParams marginParams =  (MarginLayoutParams) getLayoutParams();
		if (marginParams != null){
			marginParams.setMargins(scaleDp(xMarginFromParent), scaleDp(topMargin), scaleDp(xMarginFromParent), scaleDp(bottomMargin));
			// Setting the params again makes the view request a new layout with the changed
			// margins.
			setLayoutParams(marginParams);
		}
	}
	
	protected void applyPadding(){
		setPadding(scaleDp(xPaddingOverride), scaleDp(topPadding), scaleDp(xPaddingOverride), scaleDp(bottomPadding));
	}

	protected void setParentContainer(LayoutHost parentContainer) {
		this.parentContainer = parentContainer;
	}

	public LayoutHost getParentContainer() {
		return parentContainer;
	}

	public void setXMarginFromParent(int margin) {
		xMarginFromParent = margin;
	}

	@Override
	public int getXMarginForChildren() {
		return xPaddingForChildren;
	}

	public void setXPaddingForChildren(int xPadding) {
		this.xPaddingForChildren = xPadding;
	}

	public void setTopPadding(int topPadding) {
		this.topPadding = topPadding;
	}

	public void setBottomPadding(int bottomPadding) {
		this.bottomPadding = bottomPadding;
	}

	public void setXPaddingOverride(int xPaddingOverride) {
		this.xPaddingOverride = xPaddingOverride;
	}

	public void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}

	public void setBottomMargin(int bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	protected void setSettings(AppSettings settings) {
		this.settings = settings;
	}

	protected AppSettings getSettings() {
		return settings;
	}

	public String getTabTitle() {
		return tabTitle;
	}

	public void setTabTitle(String tabTitle) {
		this.tabTitle = tabTitle;
	}

	public View getTabView() {
		return this;
	}
	
    /**
     * All stored spacing values are dp and pass through here to become pixels for the current
     * display.
     */
    protected int scaleDp(int size){
    	return DisplayUtils.dpToPx(size, getContext());
    }

}
