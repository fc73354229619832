package com.obmevo.android.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.obmevo.android.R;
import com.obmevo.android.fragments.TutorialFragment;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Pages of TutorialFragment, one per tutorial layout; the last page's button ends the tutorial.
 * Opened from the help screen ("FROM_CONFIG") it just closes; otherwise it goes on to the main screen.
 */
public class TutorialActivity extends ActivityBase implements TutorialFragment.TutorialFragmentInterface {

	private static final int[] PAGES = { R.layout.fragment_tutorial_1, R.layout.fragment_tutorial_2, R.layout.fragment_tutorial_3 };

	private ViewPager mPager;

	private boolean fromConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		getActionBar().hide();

		fromConfig = getIntent().getBooleanExtra("FROM_CONFIG", false);

		mPager = (ViewPager) findViewById(R.id.tutorial_pager);
		mPager.setAdapter(new TutorialPagerAdapter(getFragmentManager()));

		CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.tutorial_indicator);
		circlePageIndicator.setViewPager(mPager);
	}

	@Override
	public void onEndTutorial() {
		if (!fromConfig) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back steps through the pages; on the first one it leaves the screen.
		if (mPager.getCurrentItem() == 0) {
			super.onBackPressed();
		} else {
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		}
	}

	private class TutorialPagerAdapter extends FragmentStatePagerAdapter {
		public TutorialPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			TutorialFragment fragment = TutorialFragment.newInstance(position, PAGES[position]);
			if (position == PAGES.length - 1) {
				fragment.setButtonText(getString(fromConfig ? R.string.tutorial_close : R.string.tutorial_end));
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return PAGES.length;
		}
	}
}
