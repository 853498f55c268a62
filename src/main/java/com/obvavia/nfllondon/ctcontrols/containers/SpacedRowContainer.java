/*
 * A horizontal, centered row container that puts an even gap between the children added to it. It
 * reuses BaseContainer's setup, then replaces the layout params and spacing values and calls
 * updateLayout again so the row's values take effect. Each addView(View) call splits the spacing
 * between the new child and the child before it.
 */
package com.obvavia.nfllondon.ctcontrols.containers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvavia.nfllondon.activities.interfaces.LayoutHost;
import com.obvavia.nfllondon.types.ChildAlignment;

public class SpacedRowContainer extends BaseContainer {
	private int spacing = 10;

	public SpacedRowContainer(Context context, LayoutHost parentContainer) {
		this(context, parentContainer, ChildAlignment.Padding);
	}

	public SpacedRowContainer(Context context, LayoutHost parentContainer, ChildAlignment childAlign) {
		super(context, parentContainer, childAlign);

		// These values change after the superclass has already applied its layout, which is why
		// updateLayout runs again at the end of this constructor.
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		
		setBottomPadding(0);
		// Nested containers inside a row get no horizontal inset.
		setXPaddingForChildren(0);
		setTopMargin(20);
		
		LayoutParams containerLayout = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		containerLayout.gravity = Gravity.CENTER_HORIZONTAL;

		// With no parent the row keeps full width and wrapped height, whereas BaseContainer fills
		// in both directions. Alignments other than Padding and Center also keep full width here.
		if (parentContainer != null) {
			setParentContainer(parentContainer);
			if (childAlign == ChildAlignment.Padding) {
				setXMarginFromParent(getParentContainer().getXMarginForChildren());
			}
			else if(childAlign == ChildAlignment.Center){
				containerLayout.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			} 
		}

		setLayoutParams(containerLayout);

		updateLayout();
	}

	@Override
	public void addView(View child) {
		// Spacing is applied before the child is attached, so getChildCount does not yet include
		// it. Only calls that go through this one-argument overload get spacing.
		addSpacing(child);
		super.addView(child);
	}

	private void addSpacing(View child) {
		// The first child gets no margin. The new child must already carry MarginLayoutParams,
		// because its params are read and changed here.
		if (getChildCount() > 0) {
			MarginLayoutParams precedingSubviewParams = (MarginLayoutParams) getChildAt(
					getChildCount() - 1).getLayoutParams();
			MarginLayoutParams childParams = (MarginLayoutParams) child
					.getLayoutParams();

			// Integer halving: the default 10 gives 5dp on each facing side, and a spacing of 7
			// gives 3dp on each side, for a 6dp gap.
			precedingSubviewParams.rightMargin = scaleDp(spacing / 2);
			childParams.leftMargin = scaleDp(spacing / 2);
		}
	}

	/**
	 * Affects only children added after this call.
	 */
	public void setSpacer(int size) {
		spacing = size;
	}

}
