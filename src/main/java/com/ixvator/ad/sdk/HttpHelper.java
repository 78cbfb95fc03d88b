/*
 * Performs a blocking HTTP GET for every request the SDK makes and returns the response body as a
 * string, or null when anything fails. Callers pass a base URL ending in ? and an already encoded
 * parameter string, which are joined as they are. When IxvaTorClientInfo.isViaCmwap() reports
 * true, the request goes through a fixed HTTP proxy with the ad host given as an explicit target,
 * so only the path goes in the request line.
 */
package com.ixvator.ad.sdk;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

	private HttpHelper() {
		
	}
	
	public static String requestUrl(String baseUrl, String params) {
		String result = null;
		if (!IxvaTorClientInfo.isViaCmwap()) {
			try {
				String requestURL = baseUrl + params;
				// Only spaces are escaped, as %20, so callers must already have encoded every
				// other character in the parameters.
				requestURL = requestURL.replaceAll(" ", "%20");
				AdLogger.info("IxvaTorURLConnection", "baseURL: " + baseUrl);
				AdLogger.info("IxvaTorURLConnection", "requestURL: " + requestURL);
				HttpGet httpGet = new HttpGet(requestURL);
				BasicHttpParams httpParams = new BasicHttpParams();
				// Each call builds a fresh client that allows 15 s to connect and 30 s between
				// reads, all on the calling thread.
				HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
				HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
				HttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				// Any status code is accepted, so an error page body is returned just like a
				// normal one.
				result = EntityUtils.toString(httpResponse.getEntity());
				AdLogger.info("IxvaTorURLConnection", "--------------------");
				AdLogger.info("IxvaTorURLConnection", "response status: "
						+ httpResponse.getStatusLine().getStatusCode());
				AdLogger.info("IxvaTorURLConnection",
						"response size: " + result.length());
				AdLogger.info("IxvaTorURLConnection", "--------------------");
			} catch (Exception e) {
				e.printStackTrace();
				AdLogger.debug("IxvaTorURLConnection", "Exception: " + e.toString());
			}
		}else {
			try{
				HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
				HttpHost target = new HttpHost("ads.adserver.example", 80, "http");
				String requestURL = baseUrl + params;
				requestURL = requestURL.replaceAll(" ", "%20");
				// Scheme and host are removed because the host is passed separately as the target.
				// A base URL on another host keeps its full form.
				requestURL = requestURL.replaceFirst("http://ads.adserver.example", "");
				AdLogger.info("IxvaTorURLConnection", "baseURL: " + baseUrl);
				AdLogger.info("IxvaTorURLConnection", "requestURL: " + requestURL);
				HttpGet httpGet = new HttpGet(requestURL);
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
				HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
				HttpClient httpClient = new DefaultHttpClient(httpParams);
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				HttpResponse httpResponse = httpClient.execute(target, httpGet);
				result = EntityUtils.toString(httpResponse.getEntity());
				AdLogger.info("IxvaTorURLConnection", "--------------------");
				AdLogger.info("IxvaTorURLConnection", "response status: " + httpResponse.getStatusLine().getStatusCode());
				AdLogger.info("IxvaTorURLConnection", "response size: " + result.length());
				AdLogger.info("IxvaTorURLConnection", "--------------------");
			}catch (Exception e) {
				AdLogger.debug("IxvaTorURLConnection", "Exception: " + e.toString());
			}
		}
		return result;
	}
	
}
