/*
 * Shows a timeline feed in an expandable list, with a hand-built pull-to-refresh, skin-based
 * header images and a new-content bar. onActivityCreated builds the list, headers and refresh
 * view, sets the adapter, shows any cached JSON feed file, then starts a FeedDownloadTask with
 * this fragment as its listener. The touch listener passes drag distances to updatePull, which
 * moves the list and refresh view by layout margins and sets refreshReady. On release,
 * animateRefresh either parks the list at REFRESH_HEIGHT and starts a silent download, or slides
 * it back. The task callbacks close the progress dialog, reset refreshReady and reload from the
 * cache file.
 */
package com.obvavia.nfllondon.fragments;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvavia.nfllondon.EventApplication;
import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.adapters.TimelineAdapter;
import com.obvavia.nfllondon.activities.FishTimelineActivity;
import com.obvavia.nfllondon.activities.listeners.TaskListener;
import com.obvavia.nfllondon.tasks.FeedDownloadTask;
import com.obvavia.nfllondon.dispatch.Dispatcher;
import com.obvavia.nfllondon.drawables.LogoImageView;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.ColorUtils;
import com.obvavia.nfllondon.utils.DisplayUtils;
import com.obvavia.nfllondon.utils.StorageUtils;
import com.obvavia.nfllondon.models.DefaultInstances;
import com.obvavia.nfllondon.types.FeatureFlags;
import com.obvavia.nfllondon.views.CountdownView;
import com.obvavia.nfllondon.views.GenericImageViewButton;
import com.obvavia.nfllondon.views.NewContentBarView;
import com.obvavia.nfllondon.views.RefreshPullDownView;
import com.obvavia.nfllondon.views.SeedWebView;
import com.obvavia.nfllondon.views.TimelineCell;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Implements the list, task, new-content-bar and cell callbacks itself, and passes this to the
 * adapter, the new-content bar and the download task.
 */
public class FishTimelineFragment extends FeedBaseFragment implements
    AbsListView.OnScrollListener, AdapterView.OnItemClickListener, TaskListener,
    NewContentBarView.Listener, TimelineCell.TimelineListener {
  /**
   * Takes over touches on the list to drive the pull-down. It acts only when the list has rows,
   * its first row sits flush at the top, and the device runs Honeycomb or later. It returns true
   * only while a downward pull is being tracked, which keeps the list from scrolling. Every other
   * event returns false, so the list handles it as usual.
   */
  private View.OnTouchListener touchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {

      if (timelineList.getChildCount() > 0) {
        if (timelineList.getFirstVisiblePosition() == 0
            && timelineList.getChildAt(0).getTop() == 0) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int action = event.getAction();

            // Both layout params are built on the first qualifying touch, once the list and
            // refresh view have been measured. The refresh view gets a negative top margin equal
            // to its own height, so it sits just above the list, out of sight. touchStartY is set
            // here too, so a gesture that reaches the top mid-move measures from this point.
            if (contentLayoutParams == null || refreshLayoutParams == null) {
              contentLayoutParams = new FrameLayout.LayoutParams(
                  timelineList.getWidth(), timelineList.getHeight());
              refreshLayoutParams = new FrameLayout.LayoutParams(refreshView.getWidth(),
                  refreshView.getHeight());
              refreshLayoutParams.setMargins(0, -refreshView.getHeight(), refreshView.getRight(), 0);
              refreshView.setLayoutParams(refreshLayoutParams);
              refreshView.setVisibility(View.VISIBLE);
              refreshView.invalidate();
              touchStartY = event.getY();
            }

            if (action == MotionEvent.ACTION_DOWN) {
              touchStartY = event.getY();
            } else if (action == MotionEvent.ACTION_UP) {
              // On release, a pull past the ready threshold parks the list REFRESH_HEIGHT dp down
              // and starts a refresh through animateRefresh; a shorter pull slides everything back
              // to zero. ACTION_CANCEL below is handled the same way.
              if (refreshReady) {
                animateRefresh(DisplayUtils.dipToPx(REFRESH_HEIGHT, getActivity()));
              } else {
                animateRefresh(0);
              }
            } else if (action == MotionEvent.ACTION_CANCEL) {
              if (refreshReady) {
                animateRefresh(DisplayUtils.dipToPx(REFRESH_HEIGHT, getActivity()));
              } else {
                animateRefresh(0);
              }
            } else if (action == MotionEvent.ACTION_MOVE) {
              // Pulling down makes the current Y larger, so difference is negative. Example: start
              // 100, now 250 and list top 0 give difference -150, and 0 - (-150) = 150 passes the
              // check, so updatePull(-150) runs. A drag upward past the resting position fails the
              // check and snaps back instead.
              int difference = (int) (touchStartY - event.getY());

              if (timelineList.getTop() - difference >= 0) {
                updatePull(difference);
                return true;
              } else {
                if (refreshReady) {
                  animateRefresh(DisplayUtils.dipToPx(REFRESH_HEIGHT, getActivity()));
                } else {
                  animateRefresh(0);
                }
              }
            }
          }
        }
      }

      return false;
    }
  };
  /**
   * Height in dp at which the list rests while a refresh runs; updatePull also derives its ready
   * threshold from it, REFRESH_HEIGHT + 30 = 90 dp.
   */
  private static final int REFRESH_HEIGHT = 60;

  private ProgressDialog progressDialog;

  private ImageView refreshArrow;
  private ProgressBar refreshProgress;
  private RefreshPullDownView refreshView;
  private TextView refreshText;
  private float touchStartY;
  /**
   * True once a pull has gone past the ready threshold. Only updatePull sets it true; updatePull,
   * the task callbacks and onActivityCreated clear it. animateRefresh reads it to decide whether
   * to start a refresh.
   */
  private Boolean refreshReady;

  /**
   * Created lazily by the touch listener and reused by updatePull and animateRefresh. The task
   * callbacks call animateRefresh only when refreshReady is true, which only updatePull sets after
   * a touch, so both exist by then.
   */
  private FrameLayout.LayoutParams contentLayoutParams;
  private FrameLayout.LayoutParams refreshLayoutParams;

  private TimelineAdapter timelineAdapter;
  private ExpandableListView timelineList;
  private NewContentBarView newContentBar;
  protected long lastRefresh = 0;

  /**
   * Added to clientEventId in onTaskComplete to form the settings key for the feed's last update
   * time; set through setFeedOffset.
   */
  private long feedOffset;

  private int clientEventId;

  private SeedWebView detailWeb;

  private String emptyText;

  FrameLayout notificationContainer = null;

  private CountdownView countdownView;

  private String feedTag;
  private String fishId;

  /**
   * onCreateView reads this layout id back when inflating.
   */
  public FishTimelineFragment() {
    setLayoutId(R.layout.timeline_fragment);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(getLayoutId(), container, false);

    initViews(view);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    feedTag = "Timeline";

    fishId = getSettings().getString("FishID", "");

    setupList();

    // Draw the Header
    LogoImageView headerLogo = new LogoImageView(getActivity());

    // Builds a format pattern for files in the current skin's folder; each String.format call
    // below fills the %1$s placeholder with a file name.
    StringBuilder path = new StringBuilder();
    path.append(StorageUtils
        .getDir(getActivity(), "skins", false, true).getPath());
    path.append("/");
    path.append(AppSettings.getSkinName(getActivity()));
    path.append("/%1$s");

    String headerLogoPath = String.format(path.toString(),
        "menu_logo.png");
    try {
      // inJustDecodeBounds reads only the image size, with no pixel data, so the header can be
      // sized to the image height scaled for the device before the drawable is set. A missing file
      // makes FileInputStream throw FileNotFoundException, an IOException, and the logo is hidden
      // instead.
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      FileInputStream in = new FileInputStream(headerLogoPath);
      BitmapFactory.decodeStream(in, null, options);
      in.close();
      headerLogo.setLayoutParams(new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.scaleToDevice(
              options.outHeight, getActivity())));
      headerLogo.setImageDrawable(new BitmapDrawable(getResources(),
          headerLogoPath));
      headerLogo.setVisibility(View.VISIBLE);
    } catch (IOException e) {
      headerLogo.setVisibility(View.INVISIBLE);
    }

    // this is the front page, add the logo (and instance selector) as list headers
    if (getSettings().getInt(
        "FirstMenuItemID",
        0) == ((FishTimelineActivity) getActivity())
        .getMenuItemId()) {
      ViewGroup headerViews = new RelativeLayout(getActivity());

      headerViews.addView(headerLogo);

      // The switch-instance button is added only when the feature flag is on and more than one
      // instance exists. It sits in the header's top-right corner with an 8 dp margin and opens
      // the activity's instance picker.
      if (AppSettings.isEnabled(FeatureFlags.ShowInstanceSelector)) {
        int numberOfInstances = DefaultInstances.getInstanceCount(getActivity());
        if (numberOfInstances > 1) {
          GenericImageViewButton instanceSelector = new GenericImageViewButton(
              getActivity(), GenericImageViewButton.Action.Tap, null);
          String instanceSelectorPath = String.format(path.toString(),
              "button_switch_instance.png");
          try {
            // Same bounds-only decode as for the logo, sizing the button to its image. If the file
            // is missing, the exception skips addView, so the button is hidden and never joins the
            // header.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(instanceSelectorPath);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DisplayUtils.scaleToDevice(options.outWidth, getActivity()),
                DisplayUtils.scaleToDevice(options.outHeight, getActivity()));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            int margin = dpToPx(8);
            params.setMargins(0, margin, margin, 0);
            instanceSelector.setLayoutParams(params);
            instanceSelector.setImageDrawable(new BitmapDrawable(
                getResources(), String.format(getSkinDirectory(),
                    "button_switch_instance.png")));
            instanceSelector.setVisibility(View.VISIBLE);
            headerViews.addView(instanceSelector);
            instanceSelector.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                ((FishTimelineActivity) getActivity()).openInstancePicker();
              }
            });
          } catch (IOException e) {
            instanceSelector.setVisibility(View.INVISIBLE);
          }
        }
      }

      // Headers are added before setupAdapter sets the adapter, the order older ListView versions
      // require for addHeaderView. Passing false makes the header row unselectable.
      timelineList.addHeaderView(headerViews, null, false);

      // When the flag is on, the countdown bar becomes a second header below the logo row.
      if (AppSettings.isEnabled(FeatureFlags.CountDownEnabled)) {
        countdownView = (CountdownView) View.inflate(getActivity(),
            R.layout.countdown_bar, null);
        countdownView.init(getSettings(), getEventId());

        timelineList.addHeaderView(countdownView, null, false);
      }
    }

    notificationContainer = (FrameLayout) getView().findViewById(
        R.id.new_content_notification_container);
    // The bar is given this fragment as its listener, along with the feed tag and event id.
    newContentBar = (NewContentBarView) View.inflate(getActivity(),
        R.layout.new_content_bar, null);
    newContentBar.setup(this, getSettings(), feedTag, getEventId());
    notificationContainer.addView(newContentBar);
    refreshView = (RefreshPullDownView) View.inflate(getActivity(),
        R.layout.refresh_pull_down, null);
    refreshArrow = (ImageView) refreshView.findViewById(R.id.refresh_arrow);
    refreshText = (TextView) refreshView.findViewById(R.id.refresh_text_view);
    refreshProgress = (ProgressBar) refreshView
        .findViewById(R.id.refresh_progress);
    ((FrameLayout) getView().findViewById(R.id.refresh_container))
        .addView(refreshView);
    // The refresh view starts hidden; the touch listener shows it on the first pull, after placing
    // it above the list.
    refreshView.setVisibility(View.INVISIBLE);
    refreshReady = false;

    // detail web
    detailWeb = (SeedWebView) getView().findViewById(R.id.detail_web);
    detailWeb.getSettings().setJavaScriptEnabled(true);
    detailWeb.getSettings().setBuiltInZoomControls(false);

    // clientEventId must be read before the download starts, since downloadFeed passes it to the
    // task and onTaskComplete uses it in a settings key.
    clientEventId = getSettings().getInt("ClientEventID",
        0);

    setupAdapter();

    // Load up any cached entries, then fetch
    loadCachedFeed();
    // Cached entries show at once. fetchFeed then downloads, showing the progress dialog only if
    // the cache left the adapter empty.
    fetchFeed(true);
  }

  private void setupList() {
    Resources res = getResources();

    timelineList = (ExpandableListView) getView().findViewById(R.id.timeline_expandable_list);

    // The divider color is a settings string, white by default, parsed by ColorUtils.
    String dividerColor = getSettings().getString("DividerColor", "FFFFFFFF");
    timelineList.setChildDivider(new ColorDrawable(ColorUtils
        .parseColor(dividerColor)));
    timelineList.setDividerHeight(res.getDimensionPixelSize(R.dimen.feed_list_divider));
    timelineList.setSelector(android.R.color.transparent);
    timelineList.setCacheColorHint(res.getColor(android.R.color.transparent));
    timelineList.setClickable(true);
    timelineList.setFastScrollEnabled(true);
    timelineList.setOnTouchListener(touchListener);
    timelineList.setChildIndicator(null);
    timelineList.setGroupIndicator(null);
    timelineList.setOverscrollFooter(null);

    // Both click listeners return true to consume the click, so tapping a group does not expand or
    // collapse it; onExpand and onCollapse below change groups explicitly.
    timelineList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
      @Override
      public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
      }
    });

    timelineList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
      @Override
      public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
          int childPosition, long id) {
        return true;
      }
    });

    emptyText = getSettings().getString("MyPhotosEmpty",
        "My photos - Looks like you don't have any photos yet. Check back later!");

    // setEmptyView only toggles the view's visibility, so the TextView must also be added to the
    // list's parent to appear. Its text comes from the MyPhotosEmpty setting.
    timelineList.setEmptyView(new TextView(getActivity()));

    TextView empty = (TextView) timelineList.getEmptyView();
    empty.setTextAppearance(getActivity(), R.style.feeds_empty_text);
    empty.setTextColor(ColorUtils.parseColor("#ff000000"));
    empty.setBackgroundResource(android.R.color.transparent);
    empty.setPadding(25, 25, 25, 25);
    empty.setGravity(Gravity.CENTER);
    empty.setText(emptyText);
    ((ViewGroup) timelineList.getParent()).addView(empty);

  }

  private void setupAdapter() {
    timelineAdapter = new TimelineAdapter(getActivity(), getSettings(), getEventId(), this, getFragmentManager());

    timelineList.setAdapter(timelineAdapter);
  }

  /**
   * maxHeight is the list's target top margin in pixels: REFRESH_HEIGHT converted to px to park
   * during a refresh, or 0 to close. Both views get the same offset, so the refresh view stays
   * attached above the list.
   */
  private void animateRefresh(final int maxHeight) {
    AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

    // Refreshing is silent here, so no blocking dialog is shown; the pull-down view itself shows
    // progress. A release while that progress shows starts no second refresh.
    if (refreshReady && refreshProgress.getVisibility() != View.VISIBLE) {
      hideNewContentBar();
      refreshArrow.setVisibility(View.INVISIBLE);
      refreshProgress.setVisibility(View.VISIBLE);
      refreshText.setText("Refreshing...");
      refresh(true);
    } else {
      // When no refresh starts, the arrow's rotation from updatePull is reset to zero.
      Matrix matrix = new Matrix();
      matrix.postRotate(0, refreshArrow.getDrawable().getBounds().width() / 2, refreshArrow
          .getDrawable().getBounds().height() / 2);
      refreshArrow.setImageMatrix(matrix);
    }

    // TranslateAnimation moves only where a view is drawn, so each end handler clears the
    // animation and sets real margins to match. Example: list top 150 px and maxHeight 120 px give
    // a shift of -(150 - 120) = -30 px, ending with a 120 px top margin.
    TranslateAnimation listAnimation = new TranslateAnimation(0, 0, 0,
        -(timelineList.getTop() - maxHeight));
    listAnimation.setDuration(350);
    listAnimation.setInterpolator(interpolator);
    listAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        timelineList.clearAnimation();
        contentLayoutParams.setMargins(0, maxHeight, timelineList.getRight(),
            timelineList.getBottom());
        timelineList.setLayoutParams(contentLayoutParams);

        // While a refresh is pending (refreshReady true), the spinner and the refreshing text
        // stay; otherwise the arrow and pull text return.
        if (!refreshReady) {
          refreshArrow.setVisibility(View.VISIBLE);
          refreshProgress.setVisibility(View.INVISIBLE);
          refreshText.setText("Pull To Refresh...");
        }
      }
    });

    TranslateAnimation refreshAnimation = new TranslateAnimation(0, 0, 0,
        -(timelineList.getTop() - maxHeight));
    refreshAnimation.setDuration(350);
    refreshAnimation.setInterpolator(interpolator);
    refreshAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        refreshView.clearAnimation();
        // A top margin of -(height - maxHeight) leaves maxHeight pixels of the refresh view
        // showing: for a 120 px view, maxHeight 120 shows all of it and 0 hides it again.
        refreshLayoutParams.setMargins(0, (-(refreshView.getHeight() - maxHeight)),
            refreshView.getRight(), maxHeight);
        refreshView.setLayoutParams(refreshLayoutParams);
      }
    });

    timelineList.startAnimation(listAnimation);
    refreshView.startAnimation(refreshAnimation);
  }

  /**
   * difference is the raw drag from the touch listener, negative when pulling down. The new top is
   * the current top minus it, eased. The arrow and ready state follow the top as it was before
   * this call.
   */
  private void updatePull(int difference) {
    // The distance from the top of the screen to the top of the currently open
    // results
    double oldPullDistance = timelineList.getTop();
    // The distance from the top of the screen to where we should render the
    // topmost required results
    double pullDistance = timelineList.getTop() - difference;
    // Multiply the calculated pull distance by a fraction that creates a nice
    // ease out effect
    double easeOutPullDistance = pullDistance * Math.pow(pullDistance, -.15d);
    // If the result is not a number, set the margin to 0
    if (Double.isNaN(easeOutPullDistance)) {
      // p * p^-0.15 equals p^0.85, so the list moves less than the finger: a 100 px pull gives
      // about 50 px. A negative p gives NaN, since pow with a fractional exponent is undefined
      // there, and 0 gives 0 times infinity, also NaN.
      easeOutPullDistance = 0;
    }

    contentLayoutParams.setMargins(0, (int) easeOutPullDistance, timelineList.getRight(),
        timelineList.getBottom());
    timelineList.setLayoutParams(contentLayoutParams);

    // The refresh view's top margin is its negative height plus the list's offset, so its bottom
    // edge follows the list's top edge.
    refreshLayoutParams.setMargins(0, (int) (-refreshView.getHeight() + easeOutPullDistance),
        refreshView.getRight(), (int) (-refreshView.getHeight() + (easeOutPullDistance * 2)));
    refreshView.setLayoutParams(refreshLayoutParams);

    Matrix matrix = new Matrix();
    int pivotX = refreshArrow.getDrawable().getBounds().width() / 2;
    int pivotY = refreshArrow.getDrawable().getBounds().height() / 2;

    // Three bands of the previous top, in pixels for 42 dp and 90 dp. Between them, the arrow
    // turns linearly from 0 toward -180 degrees and the pull is not ready. At or below 42 dp it
    // stays at 0; above 90 dp it is fully turned and refreshReady becomes true. Example: if
    // dipToPx gives 84 and 180 px, that is 180/96 = 1.875 degrees per px, so a top of 132 px turns
    // it -(48 × 1.875) = -90 degrees.
    if (oldPullDistance > DisplayUtils.dipToPx(42, getActivity())
        && oldPullDistance <= DisplayUtils.dipToPx(REFRESH_HEIGHT + 30, getActivity())) {
      refreshReady = false;
      refreshText.setText("Pull To Refresh...");

      double rotation = 180d
          / (DisplayUtils.dipToPx(REFRESH_HEIGHT + 30, getActivity()) - DisplayUtils.dipToPx(42,
              getActivity()));
      matrix.postRotate(
          (float) -((oldPullDistance - DisplayUtils.dipToPx(42, getActivity())) * rotation), pivotX,
          pivotY);
      refreshArrow.setImageMatrix(matrix);
    } else if (oldPullDistance <= DisplayUtils.dipToPx(42, getActivity())) {
      refreshReady = false;
      refreshText.setText("Pull To Refresh...");

      matrix.postRotate(0, pivotX, pivotY);
      refreshArrow.setImageMatrix(matrix);
    } else if (oldPullDistance > DisplayUtils.dipToPx(REFRESH_HEIGHT + 30, getActivity())) {
      refreshReady = true;
      refreshText.setText("Release To Refresh...");

      matrix.postRotate(180, pivotX, pivotY);
      refreshArrow.setImageMatrix(matrix);
    }
  }

  /**
   * GONE on both the bar and its container, so neither keeps its space in the layout.
   */
  private void hideNewContentBar() {
    newContentBar.setVisibility(View.GONE);
    notificationContainer.setVisibility(View.GONE);
  }

  private void onNoNewContent() {
    // Nothing is actually done in here.
  }

  @Override
  public void onShowNewContent() {
    timelineList.smoothScrollToPosition(0);

    // Hide the bar
    hideNewContentBar();

    // This is a one-shot listener. Once the smooth scroll reaches the top, it loads the new
    // content and removes itself. It also replaces any scroll listener set before. A list with no
    // rows shown is at its top.
    timelineList.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
        if (timelineList.getChildCount() == 0 || (timelineList.getFirstVisiblePosition() == 0
            && timelineList.getChildAt(0).getTop() == 0)) {
          refresh(false);
          timelineList.setOnScrollListener(null);
        }
      }
    });

  }

  /**
   * silent true is the pull-down path and downloads without touching the cache first. silent false
   * reloads the cache file and downloads only when none exists. Both hide the new-content bar and
   * scroll back to the top.
   */
  public void refresh(Boolean silent) {
    hideNewContentBar();

    if (silent) {
      fetchFeed(false);
    } else {
      // If we dont have any cached entries, then show a spinner
      if (!loadCachedFeed()) {
        fetchFeed(true);
      }
    }

    // Reset the scroller
    timelineList.smoothScrollToPosition(0);
  }

  // *************************************************************
  // Data Loading
  // *************************************************************

  private Boolean loadCachedFeed() {
    Boolean retVal = false;
    // The cache file is fishId plus .json in the Timeline/ feeds folder for the ClientEventID
    // setting; fishId 42 gives 42.json. Returns true only when that file exists and has been
    // handed to the adapter.
    String fileName = fishId + ".json";
    File dir = StorageUtils.getDir(EventApplication.getInstance(), getSettings().getInt(
        "ClientEventID", 0),
        "feeds", "Timeline/", true, true);
    File feedFile = new File(dir, fileName);
    if (feedFile.exists()) {
      timelineAdapter.load(feedFile);
      timelineAdapter.notifyDataSetChanged();
      retVal = true;
    }

    return retVal;
  }

  public <T> void fetchFeed(boolean shouldShowBlockingView) {
    // Whether the dialog shows depends only on the adapter being empty; one ProgressDialog is
    // created on first need and reused.
    if (this.timelineAdapter.isEmpty()) {
      if (progressDialog == null) {
        progressDialog = new ProgressDialog(getActivity());
      }

      progressDialog.setMessage("Loading...");
      progressDialog.show();
    }

    downloadFeed("Timeline/", fishId + ".json", this, null, shouldShowBlockingView);

  }

  public <T> void downloadFeed(T feedPath, T sourceUrl, TaskListener listener,
      Long cache, boolean shouldShowBlockingView) {
    // The request URL is the TimeLineFeedURL setting with the FishID setting appended; the task
    // also receives the cache value, fishId and clientEventId.
    new FeedDownloadTask(listener).execute(getSettings().getString("TimeLineFeedURL", "")
        .concat(getSettings().getString("FishID", "")), cache, fishId, clientEventId);
  }

  @Override
  public <T> void onTaskFailed(T taskStatus) {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.cancel();
    }

    // Only a missing data connection shows an error; other failures just close the dialog.
    if (taskStatus == FeedDownloadTask.Status.NoDataConnection) {
      DisplayUtils.showNoDataConnectionError(getActivity());
    }

    // refreshReady is cleared first, so animateRefresh(0) only slides the views back and restores
    // the arrow instead of starting another refresh.
    if (refreshReady) {
      refreshReady = false;
      animateRefresh(0);
    }
  }

  @Override
  public <T> void onTaskComplete(T taskResult) {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.cancel();
    }

    // The key is the numeric sum of clientEventId and feedOffset followed by FeedinatorLastUpdate:
    // 12 and 3 give 15FeedinatorLastUpdate, not 123. commit writes the value synchronously.
    getSettings().edit()
        .putString(String.valueOf(clientEventId + feedOffset) + "FeedinatorLastUpdate",
            ((TaskListener.TaskResult) taskResult).lastUpdated)
        .commit();

    File file = ((TaskListener.TaskResult) taskResult).file;
    String fileName = file.getPath();

    String feed = ((TaskListener.TaskResult) taskResult).content;

    // After a pull refresh, the views slide back and refresh(false) reloads from the cache file. A
    // list with no rows also reloads; otherwise nothing changes on screen.
    if (refreshReady) {
      refreshReady = false;
      animateRefresh(0);
      refresh(false);
    } else if (timelineList.getChildCount() == 0) {
      refresh(false);
    } else {
      onNoNewContent();
    }

  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Toast.makeText(getActivity(), "Got inside onItemClick", Toast.LENGTH_SHORT).show();
  }

  public void setFeedOffset(long feedOffset) {
    this.feedOffset = feedOffset;
  }

  /**
   * Rounds to the nearest pixel by adding 0.5 before truncating: 8 dp at density 2.625 gives 21.5,
   * so 21; at density 1.5 it gives 12.5, so 12.
   */
  private int dpToPx(int dp) {
    float density = getActivity().getResources().getDisplayMetrics().density;

    return (int) ((dp * density) + 0.5f);
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  @Override
  public void onExpand(int groupPosition) {
    // The two-argument expandGroup, available from Ice Cream Sandwich on, animates the expansion;
    // older versions fall back to the plain call.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
      timelineList.expandGroup(groupPosition, true);
    else
      timelineList.expandGroup(groupPosition);
    
  }

  @Override
  public void onCollapse(int groupPosition) {
    timelineList.collapseGroup(groupPosition);
    
  }

  @Override
  public void onAction(String payload) {
    // Hands the cell's payload to Dispatcher, together with this fragment's activity, application
    // context, settings and fragment manager.
    Dispatcher.dispatch(getActivity(), getActivity().getApplicationContext(), getSettings(), getFragmentManager(), "", payload);
    
  }
}
