/*
 * Wraps HTTP calls to the backend, signing them with OAuth 1.0 HMAC-SHA1 credentials read from
 * Preferences, and runs the device's OAuth handshake. OAuthRegister starts a chain:
 * registerDeviceID fetches and stores a unique device id, and registerAnonymous posts that id and
 * marks the device anonymous. OAuthRequestTask then obtains a request token, authorizeAnonymous or
 * authorizeUser trades it for a verifier, and OAuthAccessTask exchanges the verifier for an access
 * token that later createClient calls pick up. Static fields carry the Context, the signpost
 * consumer and provider, and the processing flag between these asynchronous steps. Outcomes are
 * reported to the rest of the app only through broadcast intents.
 */
package com.obmevo.android.webservices;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.obmevo.android.classes.DeviceId;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.Preferences;
import com.obmevo.android.util.Util;

import java.io.UnsupportedEncodingException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;
import oauth.signpost.signature.HmacSha1MessageSigner;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class APICalls {
    /**
     * Shared client used for the handshake calls; it is created lazily on first use and is
     * distinct from the per-request clients that createClient builds.
     */
    private static  OAuthAsyncHttpClient client;
    
    /**
     * The provider and consumer are created by OAuthRequestTask and reused by OAuthAccessTask, so
     * the access step must run after a request-token step in the same process.
     */
    private static OAuthProvider provider;
    private static OAuthConsumer consumer;
    /**
     * Set by OAuthRegister or OAuthRequestTask.setContext; every handshake step and both tasks
     * read Preferences and send broadcasts through it.
     */
    private static Context context;
    
    private static String authUrl;

    private static boolean performed_once = false;
    
    private static String request_token = "";
    private static String request_secret = "";
    /**
     * Set to true when a handshake starts and reset to false on the terminal branches that send
     * the oauthfail, oauthcompleted or userloginfailed broadcast.
     */
    private static boolean processing = false;
    
    
    
    public static boolean isProcessing() {
		return processing;
	}

	/**
	 * Builds a new client on every call, loading the current access token and secret from
	 * Preferences, so requests made after OAuthAccessTask stores new credentials are signed with
	 * them automatically.
	 */
	public static OAuthAsyncHttpClient createClient(Context con) {
        // function to create client with tokens and new keys
        Preferences preferences = new Preferences(con);
        String access_token = preferences.read(Constants.PREFERENCES_ACCESS_TOKEN);
        String access_secret = preferences.read(Constants.PREFERENCES_ACCESS_SECRET);    
            
        OAuthConsumer consumer = new CommonsHttpOAuthConsumer(Constants.CONSUMER_KEY, Constants.CONSUMER_SECRET);
        consumer.setMessageSigner(new HmacSha1MessageSigner());
        // Before any access token has been stored, this installs whatever Preferences returns for
        // the missing keys.
        consumer.setTokenWithSecret(access_token, access_secret);
        
        OAuthAsyncHttpClient client = new OAuthAsyncHttpClient();
        client.setConsumer(consumer);
        
        return client;
    }
    
    /**
     * Sends the JSON as a StringEntity with an application/json content type through the client's
     * post method; registerAnonymous uses this path.
     */
    public static void plainPostJSON(Context context, String url, JSONObject jsonParams, TextHttpResponseHandler responseHandler) {
        OAuthAsyncHttpClient client = createClient(context);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonParams.toString());
            Util.logwtf(context, jsonParams.toString());
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            entity.setContentEncoding("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        client.post(context, url, entity, "application/json", responseHandler);
    }
    /**
     * Encodes the JSON explicitly as UTF-8 bytes and sends them through the OAuth-specific JSON
     * POST of the freshly built client.
     */
    public static void postJSON(Context context, String url, JSONObject jsonParams, TextHttpResponseHandler responseHandler) {
        OAuthAsyncHttpClient client = createClient(context);
        ByteArrayEntity entity = null;
        try {
			entity = new ByteArrayEntity(jsonParams.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
        client.oAuthPostJSON(context, url, entity, "application/json", responseHandler);
    }
    /**
     * Same encoding as postJSON, but it issues a PUT through oAuthPutJSON.
     */
    public static void putJSON(Context context, String url, JSONObject jsonParams, TextHttpResponseHandler responseHandler) {
        OAuthAsyncHttpClient client = createClient(context);
        ByteArrayEntity entity = null;
        try {
			entity = new ByteArrayEntity(jsonParams.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        client.oAuthPutJSON(context, url, entity, "application/json", responseHandler);
    }
    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        OAuthAsyncHttpClient client = createClient(context);
        client.oAuthPost(context, url, params, responseHandler);
    }
    /**
     * Entry point of the anonymous handshake: it marks processing, keeps the Context for the
     * asynchronous callbacks, and starts with the device-id request.
     */
    public static void OAuthRegister(Context con) {
    	processing = true;
    	context = con;
    	registerDeviceID();
    }
    public static void get(Context context, String url, RequestParams params, TextHttpResponseHandler responseHandler) {
        OAuthAsyncHttpClient client = createClient(context);
        // No extra headers are passed; the params are added as the query string of the signed GET.
        client.oAuthGet(context, url, null, params, responseHandler);
       
    }
    
    /**
     * Uses a bare AsyncHttpClient with no OAuth consumer, so the request carries no signature.
     */
    public static void plainGet(Context context, String url, RequestParams params, TextHttpResponseHandler responseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(context, url, null, params, responseHandler);
       
    }
    
    /**
     * First handshake step: it fetches a device id from the backend and stores it under
     * PREFERENCES_UNIQUE_ID.
     */
    private static void registerDeviceID() {
        if (client == null) {
            client = new OAuthAsyncHttpClient();            
        }
        
        client.get(context, Constants.getRequestsURL() + Constants.URL_UNIQUE_ID, new TextHttpResponseHandler(){
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Util.logwtf(this, "URL_UNIQUE_ID failure " + statusCode);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                // The body is expected to be a JSON object that Gson maps onto DeviceId.
                DeviceId id = gson.fromJson(responseString, DeviceId.class);
                
                Util.logwtf(this, "URL_UNIQUE_ID success " + id.getDevice_id());
                Preferences prefs = new Preferences(context);
                prefs.write(Constants.PREFERENCES_UNIQUE_ID, id.getDevice_id());      
            }            
            // The async-http library calls onFinish after either success or failure, so
            // registerAnonymous runs even when the id fetch failed and then relies on any id
            // stored earlier.
            public void onFinish() {
                // at this point it is possible to make the registration
                registerAnonymous();
            }           
        });
    }
    
    /**
     * Second handshake step: it posts the stored device id, records the device as anonymous, and
     * then starts the request-token task.
     */
    private static void registerAnonymous() {
        if (client == null) {
            client = new OAuthAsyncHttpClient();                       
        }
        Preferences prefs = new Preferences(context);
        String deviceid = prefs.read(Constants.PREFERENCES_UNIQUE_ID);
        // An empty stored id means no device id was ever obtained, so the handshake ends with
        // processing cleared and an oauthfail broadcast.
        if (!deviceid.equals("")) {
            JSONObject params = new JSONObject();
            try {
                // The body sent is {"device_id": <id>, "platform": 0}.
                params.put("device_id", deviceid);
                params.put("platform", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }            
            APICalls.plainPostJSON(context, Constants.getRequestsURL() + Constants.URL_REGISTER_ANONYMOUS, 
                                    params, 
                                    new TextHttpResponseHandler(){
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Util.logwtf(this, "REGISTER_ANONYMOUS failure " + statusCode);
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Util.logwtf(this, "REGISTER_ANONYMOUS success " + statusCode);
                    Preferences prefs = new Preferences(context);
                    prefs.write(Constants.PREFERENCES_REGISTERED_AS, Constants.PREFERENCES_ANONYMOUS);
                    
                    // The task runs with no parameters, so its onPostExecute takes the anonymous
                    // branch and calls authorizeAnonymous.
                    OAuthRequestTask task = new OAuthRequestTask();                                             
                    task.execute();
                }
            });
        } else {
        	processing = false;
        	context.sendBroadcast(new Intent("com.musicness.app.oauthfail"));
        }
        
        
    }
    
    /**
     * Trades the stored request token for an OAuth verifier using the device id instead of user
     * credentials; it needs both a device id and a request token in Preferences.
     */
    private static void authorizeAnonymous() {
        if (client == null) {
            client = new OAuthAsyncHttpClient();                       
        }
        Preferences prefs = new Preferences(context);
        String deviceid = prefs.read(Constants.PREFERENCES_UNIQUE_ID);
        String request_token = prefs.read(Constants.PREFERENCES_REQUEST_TOKEN);
        String registered_as = prefs.read(Constants.PREFERENCES_REGISTERED_AS);
        
        
        if (!deviceid.equals("") && !request_token.equals("")) {
            RequestParams params = new RequestParams();
            params.put("oauth_token", request_token);
            // The device id is sent only when registration marked this device as anonymous.
            if (registered_as.equals(Constants.PREFERENCES_ANONYMOUS)) 
                params.put("device_id", deviceid);
            // TODO need to check for post and get. This one goes by get
            Util.logwtf("", Constants.getBaseURL() + Constants.URL_OAUTH_AUTHORIZE + params.toString());
            
            // This call goes through the shared handshake client, which has no consumer set in the
            // code here, rather than through a createClient instance.
            client.get(context, Constants.getBaseURL() + Constants.URL_OAUTH_AUTHORIZE, params, 
                                    new TextHttpResponseHandler(){
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Util.logwtf(this, "AUTHORIZE failure " + statusCode);
                    processing = false;
                    context.sendBroadcast(new Intent("com.musicness.app.oauthfail"));
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Util.logwtf(this, "AUTHORIZE success " + responseString);
                    // The response is read as form-encoded pairs in fixed order:
                    // "oauth_token=abc&oauth_verifier=123" yields token abc from the first pair
                    // and verifier 123 from the second.
                    String lines[] = responseString.split("&");
                    String oauth_token = lines[0].split("=")[1];
                    String oauth_verifier = lines[1].split("=")[1];                    
                   
                    Preferences preferences = new Preferences(context);
                    preferences.write(Constants.PREFERENCES_AUTHORIZE_TOKEN, oauth_token);
                    preferences.write(Constants.PREFERENCES_AUTHORIZE_VERIFIER, oauth_verifier);
                    OAuthAccessTask task = new OAuthAccessTask();                     
                    task.execute();
                }
            });
        } else {
        	processing = false;
        	context.sendBroadcast(new Intent("com.musicness.app.oauthfail"));
        }
    }
    
    /**
     * Like authorizeAnonymous, but it authorizes the request token with a username and password
     * instead of a device id; it is reached from OAuthRequestTask when it was given two
     * parameters.
     */
    private static void authorizeUser(String username, String password) {
        if (client == null) {
            client = new OAuthAsyncHttpClient();                       
        }
        Preferences prefs = new Preferences(context);
        
        String request_token = prefs.read(Constants.PREFERENCES_REQUEST_TOKEN);
        String registered_as = prefs.read(Constants.PREFERENCES_REGISTERED_AS);
        
        
        // If any of the three values is empty, the login is reported as failed without a network
        // call.
        if (!username.equals("") && !password.equals("") && !request_token.equals("")) {
            RequestParams params = new RequestParams();
            params.put("oauth_token", request_token);
            params.put("username", username);
            params.put("password", password);
            // This one goes by post, so the password stays out of the URL
            Util.logwtf("", Constants.getBaseURL() + Constants.URL_OAUTH_AUTHORIZE);
            
            client.post(context, Constants.getBaseURL() + Constants.URL_OAUTH_AUTHORIZE, params, 
                                    new TextHttpResponseHandler(){
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Util.logwtf(this, "AUTHORIZE USER failure " + statusCode+" "+responseString);
                    Intent intent = new Intent();
                    intent.setAction(
                    			"com.musicness.app.userloginfailed");
                    processing = false;
                    context.sendBroadcast(intent);
                    
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Util.logwtf(this, "AUTHORIZE USER success " + responseString);
                    String lines[] = responseString.split("&");
                    String oauth_token = lines[0].split("=")[1];
                    String oauth_verifier = lines[1].split("=")[1];                    
                   
                    Preferences preferences = new Preferences(context);
                    preferences.write(Constants.PREFERENCES_AUTHORIZE_TOKEN, oauth_token);
                    preferences.write(Constants.PREFERENCES_AUTHORIZE_VERIFIER, oauth_verifier);
                    // The login-success broadcast is sent as soon as the verifier arrives; the
                    // access-token outcome follows separately as oauthcompleted or oauthfail from
                    // OAuthAccessTask.
                    Intent intent = new Intent();
                    intent.setAction("com.musicness.app.userloginsuccess");                    
                    context.sendBroadcast(intent);
                    
                    OAuthAccessTask task = new OAuthAccessTask();                     
                    task.execute();                                        
                }
            });
        } else {
        	processing = false;
        	context.sendBroadcast(new Intent("com.musicness.app.userloginfailed"));
        }
    }    
    /**
     * Final handshake step, run off the main thread because signpost performs blocking HTTP: it
     * exchanges the verifier for an access token and stores it for createClient.
     */
    private static class OAuthAccessTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            Preferences prefs = new Preferences(context);
            String authorize_token = prefs.read(Constants.PREFERENCES_AUTHORIZE_TOKEN);
            String authorize_verifier = prefs.read(Constants.PREFERENCES_AUTHORIZE_VERIFIER);
                                    
            try {
                
                // Uses the consumer and provider left by OAuthRequestTask; on success, signpost
                // replaces the consumer's request token with the access token and secret.
                provider.retrieveAccessToken(consumer, authorize_verifier);
            } catch (OAuthMessageSignerException e) {                
                e.printStackTrace();
                // Clearing the token on any failure makes the null check below choose the
                // oauthfail branch instead of storing the stale request token as an access token.
                consumer.setTokenWithSecret(null, null);
            } catch (OAuthNotAuthorizedException e) {
                
                e.printStackTrace();
                consumer.setTokenWithSecret(null, null);
            } catch (OAuthExpectationFailedException e) {
                
                e.printStackTrace();
                consumer.setTokenWithSecret(null, null);
            } catch (OAuthCommunicationException e) {
                
                e.printStackTrace();
                consumer.setTokenWithSecret(null, null);
            }
           
            Util.logwtf(this, "ACCESS token: "+consumer.getToken());
            Util.logwtf(this, "ACCESS secret received: "+(consumer.getTokenSecret() != null));
              
            // Only a complete token and secret pair is saved; the broadcasts are sent from the
            // background thread.
            if (consumer.getToken() != null && consumer.getTokenSecret() != null) {
                prefs.write(Constants.PREFERENCES_ACCESS_TOKEN, consumer.getToken());
                prefs.write(Constants.PREFERENCES_ACCESS_SECRET, consumer.getTokenSecret());
                processing = false;
                context.sendBroadcast(new Intent("com.musicness.app.oauthcompleted"));
                
            } else {
                processing = false;
            	context.sendBroadcast(new Intent("com.musicness.app.oauthfail"));
            }
            return "";
        }
        
        protected void onPostExecute(String s) {
            
        }
    }
       /**
        * Obtains an OAuth request token on a background thread, then continues the handshake on
        * the main thread; pass two parameters, username and password, for a user login, or none
        * for the anonymous flow.
        */
       public static class OAuthRequestTask extends AsyncTask<String, String, String> {
    	   /**
    	    * Callers that start this task directly must set the shared Context first, because
    	    * onPostExecute and the authorize steps read Preferences through it.
    	    */
    	   public void setContext(Context con) {
           	context = con;
           }
    	   String user="";
           String pass="";
            @Override
            protected String doInBackground(String... params) {
            	processing = true;
            	// Any parameter count other than two leaves user and pass empty, which selects the
            	// anonymous path in onPostExecute.
            	if (params.length == 2) {
                	user = params[0];
                	pass = params[1];
                }
                // A fresh consumer and provider replace the shared ones on every run, so an access
                // step that follows always pairs with the latest request token.
                consumer = new DefaultOAuthConsumer(Constants.CONSUMER_KEY, Constants.CONSUMER_SECRET);
                
                provider = new DefaultOAuthProvider(Constants.getBaseURL() + Constants.URL_OAUTH_REQUEST_TOKEN,
                                                    Constants.getBaseURL() + Constants.URL_OAUTH_ACCESS_TOKEN,
                                                    Constants.getBaseURL() + Constants.URL_OAUTH_AUTHORIZE);
                authUrl = "";
                try {
                    
                    // The out-of-band callback "oob" means no redirect is used; the verifier is
                    // later read from the authorize response. Failures are only printed, leaving
                    // authUrl empty.
                    authUrl = provider.retrieveRequestToken(consumer,
                            "oob");
                } catch (OAuthMessageSignerException e) {
                    
                    e.printStackTrace();
                } catch (OAuthNotAuthorizedException e) {
                    
                    e.printStackTrace();
                } catch (OAuthExpectationFailedException e) {
                 
                    e.printStackTrace();
                } catch (OAuthCommunicationException e) {
                    
                    e.printStackTrace();
                }
                    performed_once = true;
                    return authUrl;
            }
        
            /**
             * Runs on the main thread after doInBackground, so the authorize requests are started
             * from there.
             */
            protected void onPostExecute(String s) {
                Util.logwtf(this, "Request token: "+consumer.getToken());
                Util.logwtf(this, "Token secret received: "+(consumer.getTokenSecret() != null));
                Preferences prefs = new Preferences(context);
                // The request token is also saved to Preferences because authorizeAnonymous and
                // authorizeUser read it from there, not from the static fields.
                prefs.write(Constants.PREFERENCES_REQUEST_TOKEN, consumer.getToken());
                prefs.write(Constants.PREFERENCES_REQUEST_SECRET, consumer.getTokenSecret());
                request_token = consumer.getToken();
                request_secret = consumer.getTokenSecret();
                // Both credentials must be non-empty for the user login; otherwise the device-id
                // authorization is used.
                if (!user.equals("") && !pass.equals("")) {
                	authorizeUser(user, pass);
                } else {
                	authorizeAnonymous();
                }
                
            }
        }
    
    
}
