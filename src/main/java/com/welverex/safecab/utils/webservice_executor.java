/*
 * Sends an HTTP POST with optional form-encoded parameters and returns the response body as a
 * string, or "error" on any failure.
 */
package com.welverex.safecab.utils;

import android.util.Log;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class webservice_executor {
	
	String responseBody = "";

	public String executer(String url, ArrayList<BasicNameValuePair> nvp) {
		try {

			// create http connection
			HttpClient httpclient = new DefaultHttpClient();

			// make a post request to URL
			HttpPost httppost = new HttpPost(url);

			// With a null list, the POST is sent with no body.
			if (nvp != null) {
				// set list of parameters
				httppost.setEntity(new UrlEncodedFormEntity(nvp));

			}

			// get response from url call
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			// BasicResponseHandler throws on a status of 300 or above, so those responses land in
			// the catch and come back as "error". Callers see the same value as a server body of
			// "error".
			responseBody = httpclient.execute(httppost, responseHandler);

			return responseBody;
		} catch (Exception e) {

			Log.e("Error in webservice_call", "" + e.toString());
			e.printStackTrace();
			return "error";

		}
	}
}
