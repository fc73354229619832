// Stand-in for ActionBar-PullToRefresh's setup entry point (library not served by any registry
// here). from(activity)...setup(layout) hands the listener and options to the layout.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

	public static SetupWizard from(Activity activity) {
		return new SetupWizard();
	}

	public static class SetupWizard {
		private boolean allChildrenArePullable;
		private OnRefreshListener listener;
		private Options options = new Options();

		public SetupWizard allChildrenArePullable() {
			allChildrenArePullable = true;
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			this.listener = listener;
			return this;
		}

		public SetupWizard options(Options options) {
			this.options = options;
			return this;
		}

		public void setup(PullToRefreshLayout layout) {
			layout.setup(allChildrenArePullable, listener, options);
		}
	}
}
