/*
 * A ScrollView that takes over vertical drags from its children and acts as a top-level LayoutHost
 * for the containers placed in it. It starts with a child margin of 0 and is built with XML
 * attributes, so it is created by layout inflation.
 */
package com.obvavia.nfllondon.ctcontrols.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.obvavia.nfllondon.activities.interfaces.LayoutHost;

public class CTContainerScrollView extends ScrollView implements LayoutHost{

	protected String tabTitle;
	private float touchStartY;
	protected int xMarginForChildren = 0;
	
	public CTContainerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch(ev.getAction()){
        	case MotionEvent.ACTION_DOWN :
        		// Records where the gesture started so later moves can be measured against it.
        		touchStartY = ev.getY();
        		break;
        		
        	case MotionEvent.ACTION_MOVE:
        		
                // Distance is in pixels. A down at y=100 followed by a move at y=112 gives 12,
                // which is more than 10, so the scroll view takes the gesture from the child.
                // Smaller moves go to the default handling.
                if (Math.abs(touchStartY - ev.getY()) > 10) {
                    return true;
                }
                
        	default:
        		break;
        		
        }

        return super.onInterceptTouchEvent( ev);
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

	@Override
	public int getXMarginForChildren() {
		return xMarginForChildren;
	}

	/**
	 * Sets the value that nested containers read as their horizontal margin.
	 */
	public void setXPaddingForChildren(int xPadding) {
		xMarginForChildren = xPadding;
	}

}
