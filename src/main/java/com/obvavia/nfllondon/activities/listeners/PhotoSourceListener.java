package com.obvavia.nfllondon.activities.listeners;

/**
 * The host of a PhotoSourceDialog: told which photo source was chosen (0 = camera, 1 = gallery).
 */
public interface PhotoSourceListener {

	void openPhotoSource(int source);

	void onDismissed();

	void onCancelled();

	void onItemsUpdated(long start, long interval, long processedFeatureId, String featureName, String module,
			String result, boolean updated);

	void onProgressUpdated(long moduleProgress, long totalProgress, boolean hasErrors);

	void onLoadingChanged(boolean loading);
}
