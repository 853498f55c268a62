package com.obvavia.nfllondon.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obvavia.nfllondon.EventApplication;
import com.obvavia.nfllondon.activities.listeners.TaskListener;
import com.obvavia.nfllondon.network.JsonHttpClient;
import com.obvavia.nfllondon.utils.DisplayUtils;
import com.obvavia.nfllondon.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads a feed and caches it in the event's feeds folder, where its readers look.
 * execute(url, requestType, feedId, clientEventId): a user's feed (feedId not empty) is cached as
 * Timeline/&lt;feedId&gt;.json; a cloud feed keeps its path below "Feeds" in the URL, e.g.
 * ".../Feeds/Feedinator/7/3/feed.json" is cached as Feedinator/7/3/feed.json. The listener gets a
 * TaskListener.TaskResult, or a FailureReason.
 */
public class FeedDownloadTask extends AsyncTask<Object, Void, Object> {

	public enum FailureReason {
		NoDataConnection, DownloadFailed
	}

	/** The failure under the name some listeners compare with. */
	public interface Status {
		FailureReason NoDataConnection = FailureReason.NoDataConnection;
	}

	private final TaskListener listener;

	public FeedDownloadTask(TaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Object... params) {
		String url = (String) params[0];
		String feedId = (String) params[2];
		Context context = EventApplication.getAppContext();
		if (!DisplayUtils.isOnline(context)) {
			return FailureReason.NoDataConnection;
		}
		String feed = new JsonHttpClient().get(url, null, null, null).getString("RESPONSE");
		if (feed.length() == 0) {
			return FailureReason.DownloadFailed;
		}
		String path = feedId.length() > 0 ? "Timeline/" + feedId + ".json"
				: url.substring(url.lastIndexOf("Feeds") + 5);
		File file = new File(StorageUtils.getEventDirectory(context, (Integer) params[3], "feeds", null, true, true), path);
		TaskListener.TaskResult result = new TaskListener.TaskResult();
		result.requestType = (Long) params[1];
		result.data = result.content = feed;
		result.file = file;
		try {
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(result.data.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return FailureReason.DownloadFailed;
		}
		// The update stamp changes only when the feed does.
		result.lastUpdated = String.valueOf(feed.hashCode());
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (listener == null) {
			return;
		}
		if (result instanceof TaskListener.TaskResult) {
			listener.onResult(result);
		} else {
			listener.onError(result);
		}
	}
}
