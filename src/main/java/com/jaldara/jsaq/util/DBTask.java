/*
 * Runs an AsyncTask whose background step always returns null, then hands that result to the
 * constructor's listener on the UI thread, so every listener receives null.
 */
package com.jaldara.jsaq.util;

import android.os.AsyncTask;

public class DBTask extends AsyncTask<String, Void, String> {


	public interface onPostExecuteLtener {
		 void onPostExecuted(String result);
	}

	private onPostExecuteLtener onPostListener;

	public DBTask(onPostExecuteLtener listener) {
		this.onPostListener = listener;
	}

	@Override
	protected String doInBackground(String... arg0) {
		return null;
	}

	
	@Override
	protected void onPostExecute(String result) {
		this.onPostListener.onPostExecuted(result);
		super.onPostExecute(result);
	}

}
