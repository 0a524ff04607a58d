/*
 * Runs doInBack on an AsyncTask background thread, then hands its return value to doInUI on the UI
 * thread.
 */
package com.calrolin.framework.utils;

import android.os.AsyncTask;

public abstract class Task {

	public static void run(final Task task)
	{
		// Each call builds a fresh AsyncTask, so the same Task can be run again.
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				return task.doInBack();
			}
			@Override
			protected void onPostExecute(Object result) {
				task.doInUI(result);
			};
		}.execute();
	}
	
	
	public abstract Object doInBack();
	public abstract void doInUI(Object object);
}
