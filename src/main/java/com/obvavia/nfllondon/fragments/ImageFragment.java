/*
 * Shows a single image as a page. The URL is kept in the fragment's arguments, and the view is a
 * bare ImageView that BaseFragment.ImageFetcher fills once it finishes loading off the UI thread.
 */
package com.obvavia.nfllondon.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A page showing one image, loaded from its URL (argument "url") off the UI thread.
 */
public class ImageFragment extends Fragment {

	public static ImageFragment newInstance(String url) {
		ImageFragment fragment = new ImageFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// A new fetcher is made for each view; if the load yields no bitmap, the view stays empty.
		new BaseFragment.ImageFetcher().loadImage(getArguments().getString("url"), imageView);
		return imageView;
	}
}
