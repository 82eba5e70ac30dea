/*
 * Runs one HTTP request off the UI thread and returns either the body or a callback-wrapped error
 * text to the listener, together with the request URL. The parameters are the URL, then "get" or
 * "post", then either a cache mode for GET or the JSON body for POST. GET responses are stored in
 * two SharedPreferences files keyed by URL, the body in one and the fetch time in the other.
 * isOutofDate reads that time to decide whether the stored body may be reused. POST always goes to
 * the network and is never stored.
 */
package com.jaldara.jsaq.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.jaldara.jsaq.MyApplication;
import com.jaldara.jsaq.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;

import org.apache.commons.io.IOUtils;

public class HTTPTask extends AsyncTask<String, Void, String> {

	private final static String TAG="HTTPTask";

	public interface onPostExecuteLtener {
		public void onPostExecuted(String request,String result);
	}

	private onPostExecuteLtener onPostListener;
	private Context context;
    /**
     * Set from the first parameter and passed back to the listener; it stays empty when that
     * parameter is null.
     */
    private String request="";
    /**
     * Only compared with NO_CACHE; any other value just allows a stored GET body to be reused.
     */
    private String cache = Constants.Extra.CACHE;
    /**
     * Error replies read errorHead + message + errorTail. The message goes into InfoList with no quoting,
     * under Status -2014.
     */
    private static final String errorHead="callback({\"Status\":\"-2014\",\"InfoList\":";
    private static final String errorTail="})";

	public HTTPTask(onPostExecuteLtener act, Context ct) {
		this.onPostListener = act;
		this.context = ct;
	}

	@Override
	protected String doInBackground(String... param) {
		try {
			String response="";
			// Read before the method is checked, so a POST also copies its body into cache.
			if(param.length>2&&param[2]!=null)
				cache=param[2];
			// With fewer than two parameters, reading param[1] throws and the last catch returns
			// the 001 error.
			if(param[0]!=null) {
			request=param[0];
			 if (param[1] != null && "get".equals(param[1])) {
				 if(MyApplication.DEVELOPER_MODE)
				   MyLog.d(TAG, param[0]);
				 if(isOutofDate()) {
					 response = getUrl(param[0]);
					 // Every completed GET is stored, including an error body from a status of 400
					 // or above; an exception skips this step.
					 cacheResponse(response);
				 }
				 else {
					 SharedPreferences sp = context.getSharedPreferences(Constants.Extra.CACHE, Context.MODE_PRIVATE);
					 response = sp.getString(request, "");

					 // A stored body is reused only if it is at least 20 characters long and
					 // starts with a Status of "1" (quoted) or -1 (unquoted). Anything else,
					 // including the empty default, is fetched and stored again. && binds before
					 // ||, so the two prefix tests combine first.
					 if (response == null || response.length() < 20
							 || !response.startsWith("callback({\"Status\":\"1\"") && !response.startsWith("callback({\"Status\":-1")) {
						 response = getUrl(param[0]);
						 cacheResponse(response);
					 }
				 }
			 } else if (param[1] != null && "post".equals(param[1])) {
				 if(MyApplication.DEVELOPER_MODE)
				 MyLog.d(TAG, param[0] + "\n data:" + param[2]);
				 response = getPost(param[0], param[2]);
			 }
			 // A second parameter other than get or post returns the empty string.
			 return response;
           }
			else return errorHead+context.getResources().getString(R.string.error_params)+errorTail;
		} catch(SocketException e) {
			// SocketTimeoutException is not a SocketException, so each of the first three catches
			// is reached by its own type, and the general catch puts 001 before its text.
			e.printStackTrace();
			return errorHead+context.getResources().getString(R.string.error_network)+
					errorTail;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return errorHead+context.getResources().getString(R.string.error_timeout)+errorTail;
		} catch (IOException e) {
			e.printStackTrace();
			return errorHead+context.getResources().getString(R.string.error_io)+errorTail;
		} catch (Exception e) {
			e.printStackTrace();
			return errorHead+"001 "+context.getResources().getString(R.string.error_other)+errorTail;
		}
	}

	private boolean  isOutofDate() {
		boolean result=true;
		if (Constants.Extra.NO_CACHE.equals(cache)) {
			MyLog.d(TAG, "force update: "+request);
		} else {
			// One hour is 3,600,000 ms; URLs containing api_host followed by api_CantonCodeByName
			// keep 24 hours, 86,400,000 ms.
			int time = 1000*60 * 60;
			if (request.indexOf(context.getString(R.string.api_host) + context.getString(R.string.api_CantonCodeByName)) != -1)
				time *= 24;
			SharedPreferences sp = context.getSharedPreferences(Constants.Extra.CACHE_REF, Context.MODE_PRIVATE);
			// A URL never stored reads 0, so 0 + time is far behind now and the URL counts as out
			// of date.
			if (sp.getLong(request, 0) + time > (new Date()).getTime()) {
				MyLog.d(TAG, "hit in Cache: "+request);
				result=false;
			}else
				MyLog.d(TAG, "isOutofDate: "+request);
		}
		return result;
	}
	/**
	 * The body goes to CACHE and the current time to CACHE_REF under the same URL key; the GET
	 * branch reads the body and isOutofDate reads the time.
	 */
	private void cacheResponse(String response) {
		SharedPreferences sp = context.getSharedPreferences(Constants.Extra.CACHE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(request,response );
		edit.apply();
		sp = context.getSharedPreferences(Constants.Extra.CACHE_REF, Context.MODE_PRIVATE);
		edit = sp.edit();
		edit.putLong(request,(new Date()).getTime() );
		edit.apply();
	}

	private String getPost( String myurl,String param) throws IOException {
		HttpURLConnection conn=null;
		InputStream is = null;
		OutputStreamWriter wr = null;
		try {
			URL url = new URL(myurl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);//打开输出流，以便向服务器发送数据
			conn.setDoInput(true);
			conn.setInstanceFollowRedirects(false);
			// The fixed length and the OutputStreamWriter both use the platform default charset,
			// so the declared length matches the bytes written.
			conn.setFixedLengthStreamingMode(param.getBytes().length);

			conn.setRequestMethod("POST");

			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("charset", "utf-8");
			conn.setUseCaches(false);

			wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(param);
			wr.close();
			is = conn.getInputStream();
			// Unlike getUrl, this reads the input stream for any status, and HttpURLConnection
			// throws an IOException for 400 and above, which leads to the error_io reply.
			return Stream2String(is, "UTF-8");
		} finally {
			if(wr!=null) wr.close();
			if (is != null) {
				is.close();
			}
			if(conn!=null) conn.disconnect();
		}
	}
	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread with the URL of this request, or an empty string if none was
		// given.
		super.onPostExecute(result);
		onPostListener.onPostExecuted(request,result);
	}

	private String getUrl(String myurl) throws Exception {

		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(myurl);
			conn = (HttpURLConnection) url.openConnection();
			// A read timeout of 10 seconds or a connect timeout of 60 seconds surfaces as
			// SocketTimeoutException and the error_timeout reply.
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(60000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// 开始连接
			conn.connect();

			int status = conn.getResponseCode();
				MyLog.d(TAG, "The response is: " + status);
			// For 400 and above the error body is read, so it is returned and cached like a
			// success, but it is refetched on reuse unless it starts with an accepted Status
			// prefix.
			if(status >= 400){
				is = conn.getErrorStream();
			}else{
				is = conn.getInputStream();
			}

			// Convert the InputStream into a string
			return Stream2String(is, "UTF-8");
		} finally {

			if (is != null) {
				is.close();
			}
			if(conn!=null) conn.disconnect();
		}
	}

	/**
	 * Decodes the whole stream with the given charset through Apache Commons IO.
	 */
	private String Stream2String(InputStream stream, String charsetName)throws IOException {
		StringWriter writer = new StringWriter();
		 IOUtils.copy(stream, writer, charsetName);
		return writer.toString();

	}

	/**
	 * A single read may fill fewer than len chars; the rest of the buffer stays zero chars and is
	 * still part of the returned string.
	 */
	public String readIt(InputStream stream, int len) throws IOException,
			UnsupportedEncodingException {
		Reader reader = new InputStreamReader(stream, "UTF-8");
		char[] buffer = new char[len];
		reader.read(buffer);
		return new String(buffer);
	}

}
