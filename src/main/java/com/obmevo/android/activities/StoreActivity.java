/*
 * Runs a coin store screen. On create it binds to the Play Store in-app billing service, shows the
 * coin balance cached in the local database, and then refreshes that balance from the server. Once
 * the service connects, it asks for product details and adds one row per product, each with a buy
 * button labelled with the price. A purchase passes through buyItem, the purchase screen,
 * onActivityResult (which checks the payload), consumePurchase and uploadPurchaseCoins, in that
 * order. A separate one-time "rate the app" action adds 100 coins through the server and records
 * this with a preferences flag.
 */
package com.obmevo.android.activities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.obmevo.android.R;
import com.obmevo.android.classes.APIMe;
import com.obmevo.android.classes.User;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.Preferences;
import com.obmevo.android.util.AnalyticsHelper;
import com.obmevo.android.util.ShareUtils;
import com.obmevo.android.util.Util;
import com.obmevo.android.webservices.APICalls;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends ActivityBase {

    /**
     * Billing service proxy, set in onServiceConnected and cleared on disconnect; every background
     * task calls it, so they all rely on the binding having completed first.
     */
    IInAppBillingService mService;
    Bundle skuDetails;
    Bundle buyIntentBundle;
    /**
     * Random token made anew on each buyItem call and compared in onActivityResult with the
     * payload carried back by the purchase; a second buyItem call overwrites the first token.
     */
    String developerPayload;
    TextView coins;
    LinearLayout storelist;

    public static final String INTENT_KEY_SHOW_NOTIFICATION = "INTENT_KEY_SHOW_NOTIFICATION";

    /**
     * JSON strings of product details, replaced by the background query; it starts empty, so if
     * the query fails the row loop adds nothing.
     */
    ArrayList<String> itemsList;

    MusicnessSQLiteManager dbmanager;
    /**
     * Local copy of the current user whose currency updateView displays; it is reloaded from the
     * database after each local coin increment.
     */
    APIMe me;

    LinearLayout rate;

    /**
     * Filling the store list starts only from onServiceConnected, so product rows appear only
     * after binding to the billing service succeeds.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            populateStoreItemsList();
        }
    };

    /**
     * The In App Purchases IDs
     */
    public static final String STORE_2000_COINS = "2000coins";
    public static final String STORE_5000_COINS = "5000coins";
    public static final String STORE_10000_COINS = "10000coins";

    String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The explicit package restricts the bind intent to the Play Store app, and
        // BIND_AUTO_CREATE starts the service if it is not running.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        dbmanager = MusicnessSQLiteManager.getInstance(this);
        me = MusicnessSQLiteManager.getMe();

        coins = (TextView) findViewById(R.id.store_coins);
        storelist = (LinearLayout) findViewById(R.id.store_list);
        itemsList = new ArrayList<>();

        // Shows the cached balance at once; getCoins at the end of onCreate replaces it when the
        // server answers.
        updateView();

        String notification = getIntent().getStringExtra(INTENT_KEY_SHOW_NOTIFICATION);
        if(!TextUtils.isEmpty(notification)) {
            showNotification(notification);
        }

        LinearLayout invite = (LinearLayout) findViewById(R.id.store_invite_friends);
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(StoreActivity.this, InviteFriendsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
            }
        });

        final Preferences prefs = new Preferences(this);
        rate = (LinearLayout) findViewById(R.id.store_rate_app);
        // A stored true flag hides the rate row; otherwise tapping it runs the one-time reward
        // flow.
        if(!prefs.readBoolean(Constants.PREFERENCES_RATED_APP_STORE)) {
            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateCoinsAndOpenGooglePlay();
                }
            });
        } else {
            rate.setVisibility(View.GONE);
        }

        // A second extra, read separately from INTENT_KEY_SHOW_NOTIFICATION, so when both are set
        // two notifications are shown.
        message = getIntent().getStringExtra("message");
        if (message != null && !message.isEmpty()) {
            showNotification(message);
        }

        getCoins();
    }

    private void updateView(){
        // Replaces every '#' in the string resource with the balance; for example, a template such
        // as "You got # coins" with a currency of 2500 becomes "You got 2500 coins".
        coins.setText(getString(R.string.you_got_coins).replace("#", me.getCurrency().toString()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the bar holds no menu items, yet the home
        // (up) button is still handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Closes the store, then falls through to the superclass handler.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the balance with a GET request; on failure nothing changes and the cached value
     * stays, while onFinish hides the dialog in both cases.
     */
    private void getCoins() {
        String url = Constants.getRequestsURL() + Constants.URL_ME_CURRENCY;

        showProgressDialog();

		APICalls.get(this, url, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                // Gson maps the response body onto User, and the database, me and the label are
                // updated only when a currency value is present.
                User user = gson.fromJson(responseString, User.class);
                if (user != null && user.getCurrency() != null) {
					MusicnessSQLiteManager.getInstance(StoreActivity.this);
					MusicnessSQLiteManager.updateMyCoins(user.getCurrency());
                    me.setCurrency(user.getCurrency());
                    updateView();
                }

            }

            @Override
            public void onFinish() {
                hideProgressDialog();
            }

        });
    }

    /**
     * The flag is set to true before the request, so another tap while a request is pending does
     * nothing; onFailure sets it back to false so the user can try again.
     */
    private void updateCoinsAndOpenGooglePlay() {
        final Preferences prefs = new Preferences(this);
        if(!prefs.readBoolean(Constants.PREFERENCES_RATED_APP_STORE)) {
            prefs.writeBoolean(Constants.PREFERENCES_RATED_APP_STORE, true);

            String url = Constants.getRequestsURL() + Constants.URL_ME_CURRENCY;
            JSONObject jsonObject = new JSONObject();
            try {
                // The fixed reward of 100 coins is sent as "currency" in a PUT to the same
                // endpoint that getCoins reads with GET.
                jsonObject.put("currency", 100);
            } catch (Exception e) {
                Util.logwtf(this, "Failed to JSON updateCoins");
                e.printStackTrace();
            }

            showProgressDialog();

            APICalls.putJSON(this, url, jsonObject, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Util.logwtf(this, "Upload coins failure " + url + " " + statusCode + " " + responseString);
                    prefs.writeBoolean(Constants.PREFERENCES_RATED_APP_STORE, false);
                    showNotification(getString(R.string.error_connection));
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Util.logwtf(this, "Upload coins success " + statusCode);
                    prefs.writeBoolean(Constants.PREFERENCES_RATED_APP_STORE, true);

                    // Adds the same 100 to the local balance instead of reading a figure back from
                    // the server, then reloads me so the label matches.
                    MusicnessSQLiteManager.updateIncrementMyCoins(100);
                    me = MusicnessSQLiteManager.getMe();
                    updateView();

                    rate.setVisibility(View.GONE);

                    AnalyticsHelper.sendEvent(StoreActivity.this,
                            "User behaviour",
                            "Review app",
                            "Shop",
                            null);

                    // The rating page opens only after the server accepts the reward, and the row
                    // is hidden first so it cannot be tapped again.
                    ShareUtils.rateApp(StoreActivity.this);
                }

                @Override
                public void onFinish() {
                    hideProgressDialog();
                    super.onFinish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mService is non-null only between connect and disconnect, so whether the connection is
        // unbound depends on that state.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    /**
     * Only the 2000- and 5000-coin IDs are queried, so the 10000-coin ID gets no row even though
     * uploadPurchaseCoins maps it.
     */
    private void populateStoreItemsList() {
        ArrayList<String> skuList = new ArrayList<> ();
        skuList.add(STORE_2000_COINS);
        skuList.add(STORE_5000_COINS);
        final Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        final Bundle finalQuerySkus = querySkus;

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // Billing API version 3 for one-time "inapp" products; a RESPONSE_CODE of 0
                    // means success, and only then is DETAILS_LIST copied into itemsList.
                    skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", finalQuerySkus);
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        itemsList = skuDetails.getStringArrayList("DETAILS_LIST");
                    }
                }
                catch(Exception e) {
                    // Any exception leaves itemsList as it was before the call.
                    Util.logwtf(getBaseContext(), "Error to retrieve list");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if(storelist != null) {
                    // Each entry is a JSON object with productId, title and price; an entry
                    // missing one of these throws JSONException and is skipped, while the
                    // remaining rows are still added.
                    for (String thisResponse : itemsList) {
                        try {
                            JSONObject object = new JSONObject(thisResponse);
                            final String sku = object.getString("productId");
                            String title = object.getString("title");
                            String price = object.getString("price");

                            View v = getLayoutInflater().inflate(R.layout.layout_store_item, null);
                            TextView text = (TextView) v.findViewById(R.id.store_item_text);
                            text.setText(title);

                            Button button = (Button) v.findViewById(R.id.store_item_buy);
                            button.setText(price);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each button holds its own final sku, so a tap buys the
                                    // product shown in that row.
                                    buyItem(sku);
                                }
                            });

                            storelist.addView(v);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        task.execute(null, null, null);

    }

    private void buyItem(final String sku) {
        SecureRandom random = new SecureRandom();
        // Builds 130 random bits and writes them in base 32, which carries 5 bits per digit, so
        // the payload has at most 26 digits (130 / 5).
        developerPayload = new BigInteger(130, random).toString(32);

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The payload is passed in here so the purchase result can be matched against
                    // it later.
                    buyIntentBundle = mService.getBuyIntent(3, getPackageName(), sku, "inapp", developerPayload);
                }
                catch(Exception e) {
                    Util.logwtf(getBaseContext(), "Error to retrieve buy intent");

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // Only a response code of 0 launches the purchase screen, with request code 1001,
                // which onActivityResult matches.
                int response = buyIntentBundle.getInt("RESPONSE_CODE");
                if (response == 0) {
                    PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                    try {
                        // The empty fill-in intent and the zero flag masks and values send the
                        // intent exactly as the billing service built it.
                        startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
                                Integer.valueOf(0), Integer.valueOf(0),
                                Integer.valueOf(0));
                    }
                    catch (IntentSender.SendIntentException e) {
                        Util.logwtf(getBaseContext(), "Error to send intent sender for result");
                    }
                }

                super.onPostExecute(aVoid);
            }
        };

        task.execute(null, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            // A missing RESPONSE_CODE extra is read as 0.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    // optString returns an empty string when a key is missing, but getString
                    // throws for a missing purchaseToken, and that exception is caught below
                    // without any notification.
                    final String sku = jo.optString("productId");
                    String devPayload = jo.optString("developerPayload");
                    String orderId = jo.optString("orderId");
                    final String purchaseToken = jo.getString("purchaseToken");

                    // Consumes the purchase only when both the payload matches the token from
                    // buyItem and the billing response is 0; otherwise an error is shown.
                    if(devPayload.equals(developerPayload) && responseCode == 0) {
                        consumePurchase(sku, orderId, purchaseToken);
                    } else {
                        showNotification(getString(R.string.purchase_error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showNotification(getString(R.string.purchase_error));
            }
        }
    }

    /**
     * Consumes the purchase on the billing service so the same product can be bought again, and on
     * a response of 0 reports the coins to the server.
     */
    protected void consumePurchase(final String sku, final String orderId, final String purchaseToken) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            // Written on the background thread and read in onPostExecute on the UI thread.
            int response;

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    response = mService.consumePurchase(3, getPackageName(), purchaseToken);
                }
                catch(Exception e) {
                    Util.logwtf(getBaseContext(), "Error to retrieve consume purchase");

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (response == 0) {
                    uploadPurchaseCoins(sku, orderId);
                }
                super.onPostExecute(aVoid);
            }
        };

        task.execute(null, null, null);
    }

    private void uploadPurchaseCoins(final String sku, final String orderId) {
        String url = Constants.getRequestsURL() + Constants.URL_ME_PURCHASE_CURRENCY;

        // Maps the product ID to a coin count; for example "5000coins" gives 5000, and an ID
        // matching none of the three keeps 0.
        Integer coins = 0;
        if(sku.equals(STORE_5000_COINS)) coins = 5000;
        else if (sku.equals(STORE_2000_COINS)) coins = 2000;
        else if(sku.equals(STORE_10000_COINS)) coins = 10000;

        JSONObject jsonObject = new JSONObject();
        try {
            // The order ID from the purchase data is sent as the receipt, together with the coin
            // count.
            jsonObject.put("transaction_receipt", orderId);
            jsonObject.put("currency", coins);
        } catch (Exception e) {
            Util.logwtf(this, "Failed to JSON purchase currency");
            e.printStackTrace();
        }

        // A final copy so the response handler can use the count after the branches have assigned
        // it.
        final Integer finalCoins = coins;

        showProgressDialog();

        APICalls.putJSON(this, url, jsonObject, new TextHttpResponseHandler() {
            // Set by onFailure and read in onFinish, which runs after whichever result callback
            // fired.
            boolean failed = false;
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Util.logwtf(this, "Purchase currency coins failure " + url + " " + statusCode + " " + responseString);
                failed = true;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Util.logwtf(this, "Purchase currency coins success " + statusCode);

                // Adds the purchased coins to the local balance and redraws the label from the
                // reloaded user.
                MusicnessSQLiteManager.updateIncrementMyCoins(finalCoins);
                me = MusicnessSQLiteManager.getMe();
                updateView();
            }

            @Override
            public void onFinish() {
                // the purchase was already consumed, so keep retrying until the server records it
                if (failed) uploadPurchaseCoins(sku, orderId);
                else {
                    // The success notice appears only on the path without failure; each retry
                    // calls showProgressDialog again before its request.
                    hideProgressDialog();
                    showNotification(getString(R.string.purchase_success));
                }

                super.onFinish();
            }
        });
    }

}
