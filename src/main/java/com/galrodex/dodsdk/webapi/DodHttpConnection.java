/*
 * Sends an HTTP GET request built from a base URL plus query pairs and returns the response body
 * as one string. connect first asks getHttpUrl for the full URL, then opens the connection with
 * 9-second connect and read timeouts. On status 200 it returns the body; on any other status it
 * logs the code and returns the JSON text {ret:-1}. URL and I/O failures are not caught here and
 * propagate to the caller.
 */
package com.galrodex.dodsdk.webapi;

import android.util.Pair;

import com.galrodex.dodsdk.util.DodSdkLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class DodHttpConnection {
	/**
	 * Blocks the calling thread until the server answers, a timeout fires or the read ends; the
	 * connection is released only on the normal path, since an exception skips disconnect.
	 */
	public static String connect(String url, List<Pair<String, String>> listParams)
			throws MalformedURLException, IOException
	{
		StringBuilder sb = new StringBuilder();
		
		URL reuqestUrl = getHttpUrl(url, listParams);
		HttpURLConnection urlConnection = (HttpURLConnection) reuqestUrl.openConnection();
		urlConnection.setConnectTimeout(9000);
		urlConnection.setReadTimeout(9000);
		
		// getResponseCode is what actually sends the request and waits for the status line.
		if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
			BufferedReader in = new BufferedReader(
									new InputStreamReader(urlConnection.
											getInputStream()));
			String current;
			// readLine drops line terminators, so a multi-line body comes back joined with no
			// separators.
			while ((current = in.readLine()) != null) {
				sb.append(current);
			}
			in.close();
		}
		else {
			DodSdkLogger.e("DodSdk",
					"request url " + reuqestUrl.getPath() + 
					" response code " + urlConnection.getResponseCode());
			// Yields the text {ret:-1}, which callers parse as JSON like a server reply.
			sb.append(String.format("{ret:%d}", -1));
		}
		
		// The response body may carry tokens, so only its length is logged
		DodSdkLogger.i("DodSdk", "http connect ret length " + sb.length());
		urlConnection.disconnect();
		return sb.toString();
	}
	
	private static URL getHttpUrl(String url, List<Pair<String, String>> listParams)
			throws MalformedURLException
	{
		StringBuilder sb = new StringBuilder(url);

		if (listParams.size() > 0) {
			sb.append('?');
			for (Pair<String, String> pair : listParams) {
				try {
					sb.append(String.format("%s=%s&", pair.first, URLEncoder.encode(pair.second, "UTF-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The query string may carry passwords and tokens, so only the base url is logged
		DodSdkLogger.i("DodSdk", "request url " + url);
		return new URL(sb.toString());
	}
}
