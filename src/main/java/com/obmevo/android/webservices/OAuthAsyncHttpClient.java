/*
 * Adds OAuth-signed POST, PUT and GET helpers to the loopj asynchronous client: each builds an
 * Apache request, attaches a body or query string, signs it when a consumer is set, then hands it
 * to the inherited sendRequest. The consumer from setConsumer is shared by every later call.
 * Signing happens last, so the body, URL and headers are in place before the consumer sees the
 * request.
 */
package com.obmevo.android.webservices;

import android.content.Context;

import java.io.IOException;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

import com.obmevo.android.util.Util;

public class OAuthAsyncHttpClient extends AsyncHttpClient {
	/**
	 * Null until setConsumer is called; while null, requests go out unsigned.
	 */
	private OAuthConsumer consumer;

	public void setConsumer(OAuthConsumer oAuthConsumer) {
		consumer = oAuthConsumer;
	}
	
	public void oAuthPost(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		HttpPost post = new HttpPost(url);

		// With null params the POST has no body; paramsToEntity also yields null after an
		// IOException, so the request still goes out empty.
		if (params != null)
			post.setEntity(paramsToEntity(params, responseHandler));
		
		signHttpRequestWithOauth(post);
		// A null content type leaves the Content-Type header to the entity built from params.
		sendRequest((DefaultHttpClient) getHttpClient(), getHttpContext(), post, null, responseHandler, context);
	}
	
	public void oAuthPut(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		HttpPut put = new HttpPut(url);

		if (params != null)
			put.setEntity(paramsToEntity(params, responseHandler));
		
		signHttpRequestWithOauth(put);
		sendRequest((DefaultHttpClient) getHttpClient(), getHttpContext(), put, null, responseHandler, context);
	}
	
	public void oAuthPostJSON(Context context, String url, HttpEntity entity,
			String contentType, ResponseHandlerInterface responseHandler) {
		HttpPost post = new HttpPost(url);

		post.setEntity(entity);
		
		signHttpRequestWithOauth(post);
		// Unlike oAuthPost, the caller's contentType is passed so sendRequest can set the header.
		sendRequest((DefaultHttpClient) getHttpClient(), getHttpContext(), post, contentType, responseHandler, context);
	}
	
	public void oAuthPutJSON(Context context, String url, HttpEntity entity,
			String contentType, ResponseHandlerInterface responseHandler) {
		HttpPut put = new HttpPut(url);

		put.setEntity(entity);
		
		signHttpRequestWithOauth(put);
		sendRequest((DefaultHttpClient) getHttpClient(), getHttpContext(), put, contentType, responseHandler, context);
	}
	
	public void oAuthGet(Context context, String url, Header[] headers,
			RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// Params become a query string before the request is built, e.g. url "/items" with page=2
		// gives "/items?page=2", so signing sees them in the URL.
		String concatUrl = getUrlWithQueryString(isUrlEncodingEnabled(), url, params);
		HttpUriRequest request = new HttpGet(concatUrl);
		// Caller headers are set before signing because setHeaders replaces every header, which
		// would drop the Authorization header that signing adds.
		if (headers != null)
			request.setHeaders(headers);
		
		signHttpRequestWithOauth(request);
		sendRequest((DefaultHttpClient) getHttpClient(), getHttpContext(), request, null, responseHandler, context);
	}
	
	/**
	 * Returns null rather than throwing, so a failed entity build sends the request without a
	 * body.
	 */
	private HttpEntity paramsToEntity(RequestParams params, ResponseHandlerInterface responseHandler) {
		try {
			return params.getEntity(responseHandler);
		} catch (IOException e) {
			Util.printstacktrace(this, e);
			return null;
		}
	}
	
	// Signs the request in place if a consumer is set; signing failures are only logged.
	private void signHttpRequestWithOauth(HttpRequest request) {
		if(consumer != null) {
			try {
				consumer.sign(request);
			} catch (OAuthMessageSignerException e) {
				e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
				e.printStackTrace();
			}
		}
	}
}
