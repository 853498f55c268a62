package com.obvavia.nfllondon.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obvavia.nfllondon.activities.listeners.TaskListener;
import com.obvavia.nfllondon.utils.StorageUtils;
import com.obvavia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FeedDownloadTaskTest {
	private final Object[] delivered = new Object[2];

	/** A listener written as the timeline writes it: onTaskComplete / onTaskFailed. */
	private final TaskListener timeline = new TaskListener() {
		@Override
		public <T> void onTaskComplete(T taskResult) {
			delivered[0] = taskResult;
		}

		@Override
		public <T> void onTaskFailed(T taskStatus) {
			delivered[1] = taskStatus;
		}
	};

	private void download(String url) {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		new FeedDownloadTask(timeline).execute(url, null, "fish7", 42);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The timeline's call form: a user's feed is cached as Timeline/<id>.json, failures are told apart. */
	@Test
	public void userFeedIsCachedUnderTimelineAndFailuresReachTheTimelineNames() throws Exception {
		try {
			StubServer.start();
		} catch (BindException e) {
			// another test run on this machine already serves the same stubs/www folder
		}
		String feed = new String(Files.readAllBytes(new File("stubs/www/feeds/qrcode").toPath()), "UTF-8");
		Context context = RuntimeEnvironment.getApplication();
		download("http://127.0.0.1:8765/feeds/qrcode?fid=fish7");
		TaskListener.TaskResult result = (TaskListener.TaskResult) delivered[0];
		assertEquals(new File(StorageUtils.getDir(context, 42, "feeds", "Timeline/", true, true), "fish7.json"), result.file);
		assertEquals(feed, new String(Files.readAllBytes(result.file.toPath()), "UTF-8"));
		assertEquals(feed, result.content);
		assertNotNull(result.lastUpdated);
		assertNull(result.requestType);

		download("http://127.0.0.1:8765/feeds/missing?fid=fish7");
		assertEquals(FeedDownloadTask.FailureReason.DownloadFailed, delivered[1]);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		download("http://127.0.0.1:8765/feeds/qrcode?fid=fish7");
		assertEquals(FeedDownloadTask.Status.NoDataConnection, delivered[1]);
	}
}
