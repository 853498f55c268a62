/*
 * Reads the file on a background thread and reports on the main thread: doInBackground returns
 * either the result or the exception, and onPostExecute routes by type to onResult or onError.
 */
package com.obvavia.nfllondon.tasks;

import android.os.AsyncTask;

import com.obvavia.nfllondon.activities.listeners.TaskListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a cached feed file. execute(file, requestType): the listener gets a TaskListener.TaskResult
 * holding the file's text (each line ending in a newline), or the IOException.
 */
public class LocalFeedLoadTask extends AsyncTask<Object, Void, Object> {

	/**
	 * Called without a null check, so it must not be null.
	 */
	private final TaskListener listener;

	public LocalFeedLoadTask(TaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Object... params) {
		File file = (File) params[0];
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				// readLine drops line endings, so "\r\n" comes back as '\n' and a last line
				// without a newline gains one.
				for (String line; (line = reader.readLine()) != null;) {
					text.append(line).append('\n');
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// The exception itself is what onError receives.
			return e;
		}
		TaskListener.TaskResult result = new TaskListener.TaskResult();
		// params[1] must be a Long, or the cast throws.
		result.requestType = (Long) params[1];
		result.data = text.toString();
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result instanceof TaskListener.TaskResult) {
			listener.onResult(result);
		} else {
			listener.onError(result);
		}
	}
}
