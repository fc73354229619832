// Stand-in for android.support.v13.app.FragmentStatePagerAdapter (support-v13, not served by any
// registry here). Only what the app uses: pages of framework android.app.Fragment, each added to
// the pager when shown and removed when the pager drops it.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {

	private final FragmentManager fragmentManager;
	private final ArrayList<Fragment> fragments = new ArrayList<>();
	private FragmentTransaction transaction;

	public FragmentStatePagerAdapter(FragmentManager fm) {
		fragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (position < fragments.size() && fragments.get(position) != null) {
			return fragments.get(position);
		}
		Fragment fragment = getItem(position);
		while (fragments.size() <= position) {
			fragments.add(null);
		}
		fragments.set(position, fragment);
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		transaction.add(container.getId(), fragment);
		return fragment;
	}

	/**
	 * Unlike the support library, which saves a removed page's fragment state and restores it when
	 * that page is shown again, this stub drops the fragment and keeps no state.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (position < fragments.size()) {
			fragments.set(position, null);
		}
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		transaction.remove((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			transaction.commitAllowingStateLoss();
			transaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
