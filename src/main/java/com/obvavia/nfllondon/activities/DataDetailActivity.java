/*
 * Opens one item's detail from the intent extras, either as a single fragment in the container or
 * as a ViewPager with one fragment per id in the paging set. Every fragment is built through
 * newDetailFragment, so a subclass changes the fragment type by overriding createFragment, and
 * each fragment gets the data type and index. The menu is rebuilt when the fragment reports its
 * data ready and after a favorite toggle, always reading the fragment on screen through
 * getDetailFragment. Notes go from the menu to NotesDialog and back to saveNotes.
 */
package com.obvavia.nfllondon.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.fragments.DataDetailFragment;
import com.obvavia.nfllondon.models.DetailItem;
import com.obvavia.nfllondon.types.DataType;
import com.obvavia.nfllondon.types.FeatureFlag;
import com.obvavia.nfllondon.types.ShareOption;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.ColorUtils;
import com.obvavia.nfllondon.utils.DisplayUtils;

/**
 * Shows one data item's detail (the extras of a Detail action: id, data type and index, page
 * title), or pages through the items of a list when a paging set comes along. Its menu marks the
 * item a favorite and keeps the user's notes on it, as the data type allows.
 */
public class DataDetailActivity extends BaseFragmentActivity implements DataDetailFragment.DetailListener {

	/**
	 * Ids for the options added here. The base class handles android.R.id.home separately.
	 */
	private static final int MENU_FAVORITE = 1;
	private static final int MENU_NOTES = 2;

	/** Edits the user's notes on the item. */
	public static class NotesDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Final so that the save listener reads the edited text when the button is pressed,
			// not when the dialog is built.
			final EditText text = new EditText(getActivity());
			// The current notes come in the "notes" argument that onOptionsItemSelected sets. The
			// save listener casts getActivity(), so the dialog must be shown from a
			// DataDetailActivity.
			text.setText(getArguments().getString("notes"));
			return new AlertDialog.Builder(getActivity()).setTitle(R.string.detail_notes).setView(text)
					.setPositiveButton(R.string.detail_save, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((DataDetailActivity) getActivity()).saveNotes(text.getText().toString());
						}
					}).setNegativeButton(android.R.string.cancel, null).create();
		}
	}

	/**
	 * Keeps the fragments that are alive, by position, so getDetailFragment can find the page on
	 * screen.
	 */
	private class DetailPagerAdapter extends FragmentStatePagerAdapter {
		private final int[] ids;
		/**
		 * Holds only the pages that exist right now: instantiateItem adds them and destroyItem
		 * removes them.
		 */
		private final SparseArray<DataDetailFragment> fragments = new SparseArray<DataDetailFragment>();

		DetailPagerAdapter(FragmentManager manager, int[] ids) {
			super(manager);
			this.ids = ids;
		}

		@Override
		public Fragment getItem(int position) {
			// For example, ids {7, 9, 12} at position 1 builds the fragment for id 9.
			return newDetailFragment(ids[position]);
		}

		@Override
		public int getCount() {
			return ids.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The super call can return a restored fragment instead of calling getItem, so
			// recording it here covers both cases.
			DataDetailFragment fragment = (DataDetailFragment) super.instantiateItem(container, position);
			fragments.put(position, fragment);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			fragments.remove(position);
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * Set in onCreate before any fragment is built, because newDetailFragment applies them to each
	 * one.
	 */
	protected DataType dataType;
	protected int dataTypeIndex;
	private ViewPager pager;
	private DetailPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate, because the base onCreate logs this screen name.
		setScreenName("Detail");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_detail_activity);

		Bundle extras = getIntent().getExtras();
		// -1 when the extra is absent.
		long id = extras.getLong("com.seedlabs.id", -1);
		dataType = DataType.fromCode(extras.getInt("com.seedlabs.detail_type"));
		dataTypeIndex = extras.getInt("com.seedlabs.generic_list_number", 0);
		getSupportActionBar().setTitle(extras.getString("com.seedlabs.pagetitle"));
		getSupportActionBar().setTitleTextColor(ColorUtils.parseColor(getSettings().getString("TitleColor", "FF40FF00")));

		int[] pagingSet = extras.getIntArray("com.seedlabs.pagingSet");
		// In paging mode the adapter builds the pages, so no fragment transaction is committed
		// here.
		if (extras.getBoolean("com.seedlabs.pagingEnabled", false)) {
			pager = (ViewPager) findViewById(R.id.detail_pager);
			pager.setVisibility(View.VISIBLE);
			pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager(), pagingSet);
			pager.setAdapter(pagerAdapter);
			// Opens on the page whose id matches the item. For pagingSet {4, 8, 15} and id 8 that
			// is page 1. With no match the pager stays on page 0, and with duplicates the last
			// match wins.
			for (int i = 0; i < pagingSet.length; i++) {
				if (pagingSet[i] == id) {
					pager.setCurrentItem(i);
				}
			}
		} else if (savedInstanceState == null) {
			// Only on the first creation. After recreation the fragment manager restores the
			// existing fragment, and adding another would stack a second detail.
			getSupportFragmentManager().beginTransaction().add(R.id.detail_fragment_container, newDetailFragment(id)).commit();
		}
	}

	/** The fragment that shows an item. */
	protected DataDetailFragment createFragment(long id) {
		return DataDetailFragment.newInstance(id);
	}

	private DataDetailFragment newDetailFragment(long id) {
		DataDetailFragment fragment = createFragment(id);
		fragment.applyDataType(dataType, dataTypeIndex);
		return fragment;
	}

	/** The detail on screen. */
	public DataDetailFragment getDetailFragment() {
		if (pager != null) {
			// Can be null when the current page has not been instantiated yet.
			return pagerAdapter.fragments.get(pager.getCurrentItem());
		}
		return (DataDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail_fragment_container);
	}

	@Override
	public void onDetailDataReady() {
		// The menu depends on the loaded item, so it is rebuilt once the data is there.
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		DataDetailFragment fragment = getDetailFragment();
		// Until the fragment has its item, no items are added and only the base result is
		// returned.
		DetailItem item = fragment == null ? null : fragment.getDetailItem();
		if (item != null) {
			if (AppSettings.isFeatureEnabled(dataType, dataTypeIndex, FeatureFlag.FavoritesEnabled)) {
				// A true result from toggleFavorite(false) picks the unfavorite label and false
				// picks the favorite one. With TotalFavoritesEnabled, the label is then wrapped
				// with item.totalFavorites through detail_favorite_total.
				String text = getString(fragment.toggleFavorite(false) ? R.string.detail_unfavorite : R.string.detail_favorite);
				if (AppSettings.isFeatureEnabled(dataType, dataTypeIndex, FeatureFlag.TotalFavoritesEnabled)) {
					text = getString(R.string.detail_favorite_total, text, item.totalFavorites);
				}
				menu.add(Menu.NONE, MENU_FAVORITE, Menu.NONE, text).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
			if (AppSettings.isShareOptionEnabled(dataType, dataTypeIndex, ShareOption.UseNotes)) {
				menu.add(Menu.NONE, MENU_NOTES, Menu.NONE, R.string.detail_notes);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_FAVORITE) {
			getDetailFragment().toggleFavorite(true);
			// Rebuilding the menu makes the label follow the new favorite state.
			supportInvalidateOptionsMenu();
			return true;
		}
		if (item.getItemId() == MENU_NOTES) {
			NotesDialog dialog = new NotesDialog();
			Bundle args = new Bundle();
			args.putString("notes", getDetailFragment().getDetailItem().notes);
			dialog.setArguments(args);
			dialog.show(getSupportFragmentManager(), "detail_notes");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Keeps the notes on the item on screen, in it and in the user's notes. */
	void saveNotes(String notes) {
		// In paging mode this is the current page, so the notes go to the item being viewed.
		DataDetailFragment fragment = getDetailFragment();
		fragment.setNotes(notes);
		long id = fragment.getItemId();
		ContentValues values = new ContentValues();
		values.put("Note", notes);
		// The row URI is detail_note_uri formatted with the package, the data type's code and the
		// item id.
		DisplayUtils.writeItemRow(this, Uri.parse(getString(R.string.detail_note_uri, getPackageName(), dataType.getCode(), id)), id,
				dataType, values);
	}
}
