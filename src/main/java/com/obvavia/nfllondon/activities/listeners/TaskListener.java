package com.obvavia.nfllondon.activities.listeners;

import java.io.File;

/**
 * Told when a feed task ends. Tasks call onResult or onError; a listener that overrides the other
 * names of the pair, onTaskComplete or onTaskFailed, gets the same calls there.
 */
public interface TaskListener {

	/** What a feed task delivers on success. */
	class TaskResult {
		/** The request type the task was started with (1 = local file, 2 = download; may be null). */
		public Long requestType;
		/** The feed text (content is the same text under its other name). */
		public String data;
		public String content;
		/** The cached feed file. */
		public File file;
		/** A stamp of the feed that changes when the feed does. */
		public String lastUpdated;
	}

	default <T> void onResult(T result) {
		onTaskComplete(result);
	}

	default <T> void onError(T reason) {
		onTaskFailed(reason);
	}

	/** Does nothing unless overridden: a listener that overrides neither name ignores results. */
	default <T> void onTaskComplete(T taskResult) {
	}

	default <T> void onTaskFailed(T taskStatus) {
	}
}
