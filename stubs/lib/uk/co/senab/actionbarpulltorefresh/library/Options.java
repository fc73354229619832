// Stand-in for ActionBar-PullToRefresh's Options (library not served by any registry here).
package uk.co.senab.actionbarpulltorefresh.library;

public final class Options {

	/** Fraction of the layout's height a pull must cover to start a refresh. */
	float scrollDistance = .5f;

	public static Builder create() {
		return new Builder();
	}

	public static class Builder {
		private final Options options = new Options();

		public Builder scrollDistance(float distance) {
			options.scrollDistance = distance;
			return this;
		}

		/** The real library shrinks its action-bar header after this delay; this stand-in draws no header. */
		public Builder minimize(int delay) {
			return this;
		}

		public Options build() {
			return options;
		}
	}
}
