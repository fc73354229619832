/*
 * Shows a three-page swipeable tip sequence whose content depends on the integer "type" intent
 * extra. onCreate binds a ViewPager to a FragmentStatePagerAdapter and a circle indicator, reads
 * type, and picks the title and two images for it. The Done button moves forward one page; on the
 * last page it opens the activity matching type and finishes this one. Back moves one page
 * backwards until the first page, then leaves normally. The type field is shared by onCreate, the
 * Done listener and the adapter's getItem, which uses it to pick the text for each page.
 */
package com.obmevo.android.activities;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.android.R;
import com.obmevo.android.fragments.PostGameFragment;
import com.obmevo.android.util.AnalyticsHelper;
import com.viewpagerindicator.CirclePageIndicator;

public class PostGameViewActivity extends ActivityBase {

    /**
     * The number of pages (wizard steps) to show.
     */
    private static final int NUM_PAGES = 3;

    /**
     * BENEFITS, CHALLENGES, INVITE_FRIENDS and ATRESMEDIA_PROMO are the accepted values of the
     * "type" intent extra, not page indexes.
     */
    public static final int BENEFITS = 0;

    public static final int CHALLENGES = 1;

    public static final int INVITE_FRIENDS = 2;

    public static final int ATRESMEDIA_PROMO = 3;

    /**
     * The pager widget, which handles animation and allows swiping horizontally
     * to access previous and next wizard steps.
     */
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;

    /**
     * Set once from the intent in onCreate and read by the Done listener and getItem.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_game_view);

        ActionBar actionBar = getActionBar();
        // The action bar is hidden, so the Done and indicator views in the layout are the only
        // navigation besides Back.
        actionBar.hide();

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.post_game_view_bar_indicator);
        // The indicator follows the pager, showing one dot per page from getCount.
        circlePageIndicator.setViewPager(mPager);

        // A missing extra falls back to BENEFITS.
        type = getIntent().getIntExtra("type", BENEFITS);

        TextView titleview = (TextView) findViewById(R.id.post_game_view_title);

        // Any value other than the four constants, e.g. 7, falls through to the invite title.
        if (type == BENEFITS) {
            titleview.setText(getString(R.string.pg_benefits_title));
        } else if (type == CHALLENGES) {
            titleview.setText(getString(R.string.pg_challenges_title));
        } else if (type == ATRESMEDIA_PROMO) {
            // Literal text rather than a string resource, so it is not localized.
            titleview.setText("Barcelona Beach Festival");
        } else {
            titleview.setText(getString(R.string.pg_invite_title));
        }

        ImageView cabecera = (ImageView) findViewById(R.id.post_game_view_backgroundimage);

        ImageView fondo = (ImageView) findViewById(R.id.post_game_view_backgrounddrawable);

        // Same branch order as the title, so an unknown type also gets the invite images.
        if (type == BENEFITS) {
            cabecera.setImageDrawable(getResources().getDrawable(R.drawable.pgq_create_account));
            fondo.setImageDrawable(getResources().getDrawable(R.drawable.postgameviewset_benefits));
        } else if (type == CHALLENGES) {
            cabecera.setImageDrawable(getResources().getDrawable(R.drawable.pgw_challenge));
            fondo.setImageDrawable(getResources().getDrawable(R.drawable.postgameviewset_challenges));
        } else if (type == ATRESMEDIA_PROMO) {
            cabecera.setImageDrawable(getResources().getDrawable(R.drawable.atresmedia_promo));
            fondo.setImageDrawable(getResources().getDrawable(R.drawable.postgameviewset_atresmedia));
        } else {
            cabecera.setImageDrawable(getResources().getDrawable(R.drawable.pgw_invite_friends));
            fondo.setImageDrawable(getResources().getDrawable(R.drawable.postgameviewset_invite));
        }

        TextView done = (TextView) findViewById(R.id.post_game_view_bar_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 is the last page only while NUM_PAGES is 3; changing the page count
                // requires changing this check.
                if (mPager.getCurrentItem() == 2) {
                    // An unknown type hits default, launches nothing, and the screen still
                    // finishes below.
                    switch (type) {
                        case BENEFITS:
                            Intent registerIntent = new Intent(PostGameViewActivity.this, RegisterActivity.class);
                            // Tells RegisterActivity it was opened from this flow.
                            registerIntent.putExtra("frompostgame", true);
                            PostGameViewActivity.this.startActivity(registerIntent);
                            PostGameViewActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
                            break;

                        case CHALLENGES:
                            Intent challengeIntent = new Intent(PostGameViewActivity.this, ChallengeAFriendActivity.class);
                            PostGameViewActivity.this.startActivity(challengeIntent);
                            PostGameViewActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);

                            // Sent with a null value, unlike the share events that carry a game
                            // count.
                            AnalyticsHelper.sendEvent(PostGameViewActivity.this, "PostGameBasicTips", "BasicTipsAndPromos", "PostGameAboutChallenges", null);
                            break;

                        case INVITE_FRIENDS:
                            Intent inviteIntent = new Intent(PostGameViewActivity.this, InviteFriendsActivity.class);
                            PostGameViewActivity.this.startActivity(inviteIntent);
                            PostGameViewActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);

                            AnalyticsHelper.sendEvent(PostGameViewActivity.this, "PostGameBasicTips", "BasicTipsAndPromos", "PostGameInviteFriendsBenefits", null);
                            break;

                        // The promo branch opens ContestActivity and sends no analytics event.
                        case ATRESMEDIA_PROMO:
                            Intent contestIntent = new Intent(PostGameViewActivity.this, ContestActivity.class);
                            PostGameViewActivity.this.startActivity(contestIntent);
                            PostGameViewActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);

                            break;

                        default:
                            break;
                    }

                    // Finishing after startActivity drops this screen from the back stack, so Back
                    // from the launched screen does not return here.
                    PostGameViewActivity.this.finish();
                } else {
                    // Not on the last page yet: step forward one page instead of leaving.
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.post_game_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back on the first page leaves the screen; on later pages it steps back one page, e.g.
        // from page 2 to page 1.
        if (mPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    /**
     * A simple pager adapter that represents NUM_PAGES PostGameFragment objects, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Pages are built through the activity's FragmentManager.
         */
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Stays empty for an unknown type and is passed on to the fragment as is.
            String value = "";

            switch (type) {
                case BENEFITS:
                    // Positions 0 and 1 get the first two strings; the else branch serves position
                    // 2, the last page given getCount.
                    if (position == 0) {
                        value = getString(R.string.pg_benefits_1);
                    } else if (position == 1) {
                        value = getString(R.string.pg_benefits_2);
                    } else {
                        value = getString(R.string.pg_benefits_3);
                    }
                    break;

                case CHALLENGES:
                    if (position == 0) {
                        value = getString(R.string.pg_challenges_1);
                    } else if (position == 1) {
                        value = getString(R.string.pg_challenges_2);
                    } else {
                        value = getString(R.string.pg_challenges_3);
                    }
                    break;

                case INVITE_FRIENDS:
                    if (position == 0) {
                        value = getString(R.string.pg_invite_1);
                    } else if (position == 1) {
                        value = getString(R.string.pg_invite_2);
                    } else {
                        value = getString(R.string.pg_invite_3);
                    }
                    break;

                case ATRESMEDIA_PROMO:
                    if (position == 0) {
                        value = getString(R.string.contest_atresmedia_promo_1);
                    } else if (position == 1) {
                        value = getString(R.string.contest_atresmedia_promo_2);
                    } else {
                        value = getString(R.string.contest_atresmedia_promo_3);
                    }
                    break;

                default:
                    break;
            }

            // A new fragment is built on every call, since the state adapter may destroy pages and
            // ask for them again.
            return PostGameFragment.newInstance(value);
        }

        @Override
        public int getCount() {
            // Constant page count, independent of type.
            return NUM_PAGES;
        }
    }
}
