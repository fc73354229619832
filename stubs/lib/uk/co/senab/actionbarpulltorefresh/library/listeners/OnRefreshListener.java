// Stand-in for ActionBar-PullToRefresh's OnRefreshListener (library not served by any registry
// here): called when the user pulls a PullToRefreshLayout down far enough.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
	void onRefreshStarted(View view);
}
