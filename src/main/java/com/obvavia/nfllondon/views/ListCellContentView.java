package com.obvavia.nfllondon.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.nfllondon.types.TapAction;
import com.obvavia.nfllondon.utils.DisplayUtils;

/**
 * The content of a list cell: the row's image, its three text rows and a word naming its action.
 * A swipe to the left pushes the content aside and shows "Share" behind it (PushState.Pushed); a
 * swipe to the right brings it back (PushState.None). Taps go to the click listener, which reads the
 * push state.
 */
public class ListCellContentView extends FrameLayout {

	public static enum PushState {
		None, Pushed
	}

	private static final int SHARE_WIDTH_DP = 80;
	private static final int SWIPE_DISTANCE_DP = 40;

	protected final LinearLayout front;
	protected final ImageView imageView;
	protected final TextView row1TextView;
	protected final TextView row2TextView;
	protected final TextView row3TextView;
	protected final TextView actionText;
	private PushState pushState = PushState.None;
	private float downX;

	public ListCellContentView(Context context) {
		this(context, null);
	}

	public ListCellContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView share = new TextView(context);
		share.setText("Share");
		share.setGravity(Gravity.CENTER);
		share.setTextColor(Color.WHITE);
		share.setBackgroundColor(Color.rgb(0x33, 0x66, 0xCC));
		addView(share, new LayoutParams(DisplayUtils.dpToPx(SHARE_WIDTH_DP, context), LayoutParams.MATCH_PARENT,
				Gravity.RIGHT));

		front = new LinearLayout(context);
		front.setOrientation(LinearLayout.VERTICAL);
		front.setBackgroundColor(Color.WHITE);
		addView(front, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		imageView = new ImageView(context);
		imageView.setAdjustViewBounds(true);
		imageView.setVisibility(View.GONE);
		front.addView(imageView);
		row1TextView = addRow(context, Typeface.BOLD);
		row2TextView = addRow(context, Typeface.NORMAL);
		row3TextView = addRow(context, Typeface.ITALIC);
		actionText = addRow(context, Typeface.BOLD);
		actionText.setVisibility(View.GONE);
	}

	private TextView addRow(Context context, int style) {
		TextView row = new TextView(context);
		row.setTextColor(Color.BLACK);
		row.setTypeface(null, style);
		front.addView(row);
		return row;
	}

	/** Shows a word for the row's action; a row without one shows none. */
	public void setActionIcon(TapAction action) {
		String word = null;
		if (action != null) {
			switch (action) {
			case OpenVideo:
				word = "Video";
				break;
			case OpenSlideshow:
				word = "Slideshow";
				break;
			case OpenStoryView:
				word = "Story";
				break;
			case OpenURL:
				word = "Link";
				break;
			case OpenEvent:
				word = "Event";
				break;
			case OpenPushNotification:
				word = "Message";
				break;
			default:
				break;
			}
		}
		actionText.setText(word);
		actionText.setVisibility(word == null ? View.GONE : View.VISIBLE);
	}

	public void setActionType(TapAction action) {
		setActionIcon(action);
	}

	public PushState getPushState() {
		return pushState;
	}

	public void setPushState(PushState state) {
		pushState = state;
		front.setTranslationX(state == PushState.Pushed ? -DisplayUtils.dpToPx(SHARE_WIDTH_DP, getContext()) : 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float distance = event.getX() - downX;
			if (Math.abs(distance) > DisplayUtils.dpToPx(SWIPE_DISTANCE_DP, getContext())) {
				// a swipe, not a tap: it moves the content and clicks nothing
				setPushState(distance < 0 ? PushState.Pushed : PushState.None);
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
