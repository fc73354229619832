/*
 * Drives a contest promotion screen and its in-app VIP purchase. onCreate decides whether the
 * registration entry is shown and starts a one-hour discount window from the first visit, which is
 * kept in preferences. It also shows the days left in the contest, hides the VIP offer once it has
 * been bought, and routes every tappable container to onClick. The purchase runs as a chain:
 * buyVIP checks local coins against price and posts a report; on success it deducts the coins
 * locally and calls updateCoins, which sends the same negative amount to the server. If that call
 * fails the local coins are given back; if it succeeds VIP is recorded in preferences. The fields
 * me, price and discount are shared by every step of this chain.
 */
package com.obmevo.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.obmevo.android.R;
import com.obmevo.android.classes.APIMe;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.Preferences;
import com.obmevo.android.util.AnalyticsHelper;
import com.obmevo.android.util.ShareUtils;
import com.obmevo.android.util.Util;
import com.obmevo.android.webservices.APICalls;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ContestActivity extends ActivityBase implements View.OnClickListener {

    private APIMe me;
    /**
     * Set once in onCreate while the one-hour window is open. Every analytics event sends it as 1
     * or 0, and the register intent carries it too.
     */
    private boolean discount = false;
    /**
     * VIP cost in coins, halved to 3100 while the discount is active. buyVIP compares it with the
     * user's currency and uses it to choose the report subject, and both local and server coin
     * updates move by this amount.
     */
    private Integer price = 6200;
    /**
     * Whole minutes left in the discount window, truncated, so the last partial minute shows as 0.
     */
    private Integer minutes_left = 0;
    private String timestamp_visited_string;
    private Long timestamp_visited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest);

        getActionBar().setDisplayHomeAsUpEnabled(true);


        // getInstance is called with this context before the static accessors; every database
        // access in this class follows that same order.
        MusicnessSQLiteManager.getInstance(this);
        me = MusicnessSQLiteManager.getMe();

        // Set register state
        if (me.getDate_registered()!= null && !me.getDate_registered().isEmpty()){
            LinearLayout register = (LinearLayout)findViewById(R.id.contest_register_container);
            register.setVisibility(View.GONE);
        } else {
            LinearLayout register = (LinearLayout)findViewById(R.id.contest_register_container);
            register.setVisibility(View.VISIBLE);
        }

        // Check if it's discount
        Preferences preferences = new Preferences(this);
        // The first-visit time is stored as a millisecond string. An unparseable value falls back
        // to now without rewriting the stored value, so the window is measured from this launch.
        timestamp_visited_string = preferences.read(Constants.PREFERENCES_ATRESMEDIA_CONTEST_VISITED_TIME);
        if (timestamp_visited_string != null && !timestamp_visited_string.isEmpty()) {
            try {
                timestamp_visited = Long.decode(timestamp_visited_string);
            } catch (Exception e) {
                Util.logwtf(this, "Error parsing date visited");
                timestamp_visited = System.currentTimeMillis();
            }
        } else {
            // On the very first visit the current time is persisted, so the discount window keeps
            // counting across restarts instead of starting over.
            timestamp_visited = System.currentTimeMillis();
            timestamp_visited_string = String.valueOf(timestamp_visited);
            preferences.write(Constants.PREFERENCES_ATRESMEDIA_CONTEST_VISITED_TIME, timestamp_visited_string);
        }

        // 3600000 ms is one hour. For example, twenty minutes after the first visit, 2,400,000 ms
        // remain and minutes_left becomes 40. With 30 seconds left, discount is still true but
        // minutes_left is 0.
        Long finish_promo = timestamp_visited + 3600000;
        if ((finish_promo - System.currentTimeMillis() > 0)) {
            discount = true;
            minutes_left = Long.valueOf((finish_promo-System.currentTimeMillis())/60000).intValue();
        }

        if (discount) {
            // Set discount text in buy vip container
            TextView title = (TextView)findViewById(R.id.contest_vip_container_title);
            // fromHtml renders markup contained in the string resource.
            title.setText(Html.fromHtml(getString(R.string.contest_become_vip_discount)));

            Button button = (Button)findViewById(R.id.contest_vip_container_button);
            // The '#' placeholder in the button label receives the remaining minutes.
            button.setText(getString(R.string.contest_50_discount).replace("#", minutes_left.toString()));

            // Half the regular price. buyVIP's subject check depends on price no longer being
            // 6200.
            price = 3100;
        }


        // Set text of days left to participate
        Long days_left = (Constants.ATRESMEDIA_FINISH_CONTEST_TIME-System.currentTimeMillis())/(1000*60*60*24);
        TextView days_left_text = (TextView)findViewById(R.id.contest_days_left);
        if (days_left >= 0 && days_left < 1) {
            days_left_text.setText(R.string.contest_zero_days_to_participate);
        } else if (days_left >= 1 && days_left < 2) {
            days_left_text.setText(R.string.contest_one_day_to_participate);
        } else {
            days_left_text.setText(getString(R.string.contest_X_days_to_participate).replace("#", String.valueOf(days_left.intValue())));
        }

        // Check if the user is VIP
        boolean vip_bought = preferences.readBoolean(Constants.PREFERENCES_ATRESMEDIA_VIP_BOUGHT);
        // Once updateCoins has stored the purchase flag, the offer and its title stay hidden on
        // later visits too.
        if (vip_bought) {
            LinearLayout vip_container = (LinearLayout)findViewById(R.id.contest_vip_container);
            vip_container.setVisibility(View.GONE);
            TextView vip_title = (TextView)findViewById(R.id.contest_vip_title);
            vip_title.setVisibility(View.GONE);
        }


        // Assign events
        LinearLayout register = (LinearLayout)findViewById(R.id.contest_register_container);
        // All containers and the VIP button share this activity as listener; onClick tells them
        // apart by view id.
        register.setOnClickListener(this);

        LinearLayout invite = (LinearLayout)findViewById(R.id.contest_invite_container);
        invite.setOnClickListener(this);

        LinearLayout good = (LinearLayout)findViewById(R.id.contest_good_position_container);
        good.setOnClickListener(this);

        LinearLayout twitter = (LinearLayout)findViewById(R.id.contest_twitter_container);
        twitter.setOnClickListener(this);

        LinearLayout facebook = (LinearLayout)findViewById(R.id.contest_facebook_container);
        facebook.setOnClickListener(this);

        LinearLayout buy = (LinearLayout)findViewById(R.id.contest_buy_container);
        buy.setOnClickListener(this);

        LinearLayout bases = (LinearLayout)findViewById(R.id.contest_bases_container);
        bases.setOnClickListener(this);

        Button vip = (Button) findViewById(R.id.contest_vip_container_button);
        vip.setOnClickListener(this);

        TextView contest_invite_container_description = (TextView) findViewById(R.id.contest_invite_container_description);
        // The '#' placeholder receives the user's registration code, which friends use when
        // invited.
        String textInvite = getString(R.string.contest_invite_friends_content).replace("#", me.getRegistration_code());
        contest_invite_container_description.setText(textInvite);
    }


    @Override
    protected void onResume() {

        super.onResume();
        MusicnessSQLiteManager.getInstance(this);
        me = MusicnessSQLiteManager.getMe();

        // Set register state
        if (me.getDate_registered()!= null && !me.getDate_registered().isEmpty()){
            LinearLayout register = (LinearLayout)findViewById(R.id.contest_register_container);
            register.setVisibility(View.GONE);
        } else {
            LinearLayout register = (LinearLayout)findViewById(R.id.contest_register_container);
            register.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true so the menu is allowed to show, though no items are added; up navigation is
     * handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Backward navigation
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // In the analytics calls, the last argument records whether the discount was active
            // when the action happened.
            case R.id.contest_vip_container_button:
                buyVIP();
                AnalyticsHelper.sendEvent(this, "AtresmediaPromo", "Buy VIP pressed", null, discount ? 1L : 0L);
                break;
            case R.id.contest_register_container:
                Intent i = new Intent(this, RegisterActivity.class);
                // Passes the discount flag as a long extra, so the registration screen can tell a
                // discounted visit apart.
                i.putExtra("atresmedia", discount ? 1L : 0L);
                startActivity(i);

                overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
                AnalyticsHelper.sendEvent(this, "AtresmediaPromo", "Create account pressed", null, discount ? 1L : 0L);
                break;
            case R.id.contest_invite_container:
                // Opens a chooser between Twitter and a general share; unlike the other cases,
                // analytics is sent only after a target is picked.
                openSelectorShare();
                break;
            case R.id.contest_good_position_container:
                Intent i2 = new Intent(this, ChallengeAFriendActivity.class);
                startActivity(i2);

                overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
                AnalyticsHelper.sendEvent(this, "AtresmediaPromo", "Go to challenge user", null, discount ? 1L : 0L);
                break;
            case R.id.contest_twitter_container:
                ShareUtils.openWeb(this, getString(R.string.url_twitter));
                AnalyticsHelper.sendEvent(this, "AtresmediaPromo", "Follow Musicness on Twitter", "AtresmediaPromoContestInfo", discount ? 1L : 0L);
                break;
            case R.id.contest_facebook_container:
                ShareUtils.openWeb(this, getString(R.string.url_facebook));
                AnalyticsHelper.sendEvent(this, "AtresmediaPromo", "Follow Musicness on Facebook", "AtresmediaPromoContestInfo", discount ? 1L : 0L);
                break;
            case R.id.contest_buy_container:
                ShareUtils.openWeb(this, getString(R.string.contest_buy_tickets_url));
                AnalyticsHelper.sendEvent(this, "AtresmediaPromo", "Buy tickets pressed", null, discount ? 1L : 0L);
                break;
            case R.id.contest_bases_container:
                ShareUtils.openWeb(this, getString(R.string.contest_bases_url));
                AnalyticsHelper.sendEvent(this, "AtresmediaPromo", "See contest info and bases", null, discount ? 1L : 0L);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a two-item dialog: index 0 shares to Twitter, and any other index uses the general
     * share. The dialog is dismissed before sharing begins.
     */
    private void openSelectorShare(){

        final CharSequence[] items = { getString(R.string.twitter), getString(R.string.others)};
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.share)
                .setItems(items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (which == 0){
                                    // Twitter
                                    ShareUtils.share(ContestActivity.this, "twi", null, null, getString(R.string.contest_share_twitter).replace("$", me.getRegistration_code()).replace("#", getString(R.string.contest_share_registration_code_url)));
                                    AnalyticsHelper.sendEvent(ContestActivity.this, "AtresmediaPromo", "Share action", "Twitter - AtresmediaPromoContestInfo", null);
                                } else {
                                    // All
                                    ShareUtils.share(ContestActivity.this, "all", null, null, getString(R.string.contest_share_all).replace("$", me.getRegistration_code()).replace("#", getString(R.string.contest_share_registration_code_url)));
                                    AnalyticsHelper.sendEvent(ContestActivity.this, "AtresmediaPromo", "Share action", "Other - AtresmediaPromoContestInfo", null);

                                }
                            }
                        }).create();

        dialog.show();
    }

    /**
     * Starts the purchase chain. Not enough coins leads to the store screen; otherwise a report is
     * posted, and on success the coins are deducted locally and synced to the server by
     * updateCoins.
     */
    private void buyVIP(){

        // Check if enough coins
        if (me == null || me.getCurrency() < price) {
            // Show store activity
            Intent i = new Intent(this, StoreActivity.class);
            i.putExtra("message", getString(R.string.dont_have_enough_coins));
            startActivity(i);

            overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
            AnalyticsHelper.sendEvent(this, "AtresmediaPromo", "No coins to buy VIP", null, discount ? 1L : 0L);
        } else {
            // Report the purchase
            boolean send = true;

            String subject;
            // Integer.equals against the boxed 6200 picks the regular subject. After onCreate has
            // set 3100, the discounted subject is used instead.
            if (price.equals(6200)) {
                subject = "[Musicness][AtresmediaPromo][Android] VIP comprado - " + me.getUsername() + "(ID = " + me.getId() + ")";
            } else {
                subject = "[Musicness][AtresmediaPromo][Android] VIP descuento comprado - " + me.getUsername() + "(ID = " + me.getId() + ")";
            }
            String email = "";
            // A null email is sent as an empty string, so the report always contains the field.
            if (me.getEmail() == null) {
                email = "";
            } else {
                email = me.getEmail();
            }

            JSONObject jsonObject = new JSONObject();
            // If building the JSON fails, send stays false and nothing is posted or deducted.
            try {
                jsonObject.put("subject", subject);
                jsonObject.put("message", "VIP");
                jsonObject.put("email", email);
            } catch (JSONException e) {
                e.printStackTrace();
                send = false;
            }

            if (send) {

                String url = Constants.getRequestsURL() + Constants.URL_FEEDBACK;
                // onStart shows the progress dialog and onFailure hides it. onSuccess leaves it
                // open, because updateCoins' onFinish closes it after the second request.
                APICalls.postJSON(this, url, jsonObject, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                        showNotification(getString(R.string.failed_to_conect_try_again));
                        hideProgressDialog();
                        AnalyticsHelper.sendEvent(ContestActivity.this, "AtresmediaPromo", "VIP purchased failed", null, discount ? 1L : 0L);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        // Update coins on local DB
                        MusicnessSQLiteManager.getInstance(getBaseContext());
                        // Deducts locally before the server update. For example, a discounted
                        // purchase subtracts 3100 coins.
                        MusicnessSQLiteManager.updateIncrementMyCoins(price * -1);
                        updateCoins();
                    }

                    @Override
                    public void onStart() {
                        showProgressDialog();
                        super.onStart();
                    }
                });
            }
        }
    }

    /**
     * Sends the negative price as a currency change for the current user. It must follow the local
     * deduction in buyVIP, because its failure path adds price back to undo that deduction.
     */
    private void updateCoins() {

        String url = Constants.getRequestsURL() + Constants.URL_ME_CURRENCY;

        JSONObject jsonObject = new JSONObject();
        boolean send = true;

        try {
            jsonObject.put("currency", price * -1);
        } catch (Exception e) {
            Util.logwtf(this, "Failed to JSON updateCoins");
            e.printStackTrace();
            send = false;
        }

        if (send) {
            APICalls.putJSON(this, url, jsonObject, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Inside the anonymous handler, this refers to the handler, not the activity,
                    // so the log is tagged with the handler object.
                    Util.logwtf(this, "Upload coins failure " + url+" "+statusCode+" "+responseString);
                    showNotification(getString(R.string.failed_to_conect_try_again));

                    // Give the coins back on local DB
                    MusicnessSQLiteManager.getInstance(getBaseContext());
                    // Adds price back, reversing the local deduction made in buyVIP's onSuccess.
                    MusicnessSQLiteManager.updateIncrementMyCoins(price);
                    AnalyticsHelper.sendEvent(ContestActivity.this, "AtresmediaPromo", "VIP purchased failed", null, discount ? 1L : 0L);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Util.logwtf(this, "Upload coins success " + statusCode);
                    showNotification(getString(R.string.you_are_vip));

                    Preferences preferences = new Preferences(getBaseContext());
                    // This flag is what onCreate reads to keep the VIP offer hidden on later
                    // visits.
                    preferences.writeBoolean(Constants.PREFERENCES_ATRESMEDIA_VIP_BOUGHT, true);

                    LinearLayout vip_container = (LinearLayout)findViewById(R.id.contest_vip_container);
                    vip_container.setVisibility(View.GONE);
                    TextView vip_title = (TextView)findViewById(R.id.contest_vip_title);
                    vip_title.setVisibility(View.GONE);
                    AnalyticsHelper.sendEvent(ContestActivity.this, "AtresmediaPromo", "Buy VIP purchased", null, discount ? 1L : 0L);
                }

                @Override
                public void onFinish() {
                    // Runs after either success or failure and closes the progress dialog opened
                    // in buyVIP's onStart.
                    hideProgressDialog();
                    super.onFinish();
                }
            });
        }
    }
}
