/*
 * Collects form parameters, then execute sends them as a UTF-8 form-encoded POST to the set URL,
 * using the connection and socket timeouts from Iman360Config, and stores the body only on a 200
 * reply. Params build up across calls, so a reused instance needs reset before a new request.
 * getResponse returns null until an execute succeeds.
 */
package com.quaviro.iman360Mini_545.service;

import com.quaviro.iman360Mini_545.config.Iman360Config;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * One request to the comic server: its params go form-encoded to the URL, and the reply body is
 * kept as UTF-8 text for getResponse.
 */
public class Iman360RestfulService {
	public enum ResuestMethod {
		POST
	}

	private String url = null;
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	private String response = null;

	public Iman360RestfulService() {
	}

	public Iman360RestfulService(String url) {
		this.url = url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * Clears both the params and the stored reply, but keeps the URL.
	 */
	public void reset() {
		params.clear();
		response = null;
	}

	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Throws when the server can't be reached or answers with anything but 200.
	 */
	public void execute(ResuestMethod method) throws Exception {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, Iman360Config.connectionTimeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, Iman360Config.socketTimeOut);

		// A new client is made on every call, so no client state carries from one execute to the
		// next.
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost request = new HttpPost(url);
		request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		HttpResponse httpResponse = httpClient.execute(request);
		// On any status other than 200, the exception is thrown before response is assigned, so
		// getResponse still returns the earlier reply, or null after reset.
		if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			throw new Exception("Comic server answered " + httpResponse.getStatusLine());
		response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
	}

	public String getResponse() {
		return response;
	}
}
