/*
 * Tests of the store, inviting friends, the help and settings screen with its feedback form and
 * tutorial, and the ended contest. Screens open from the main menu through open(), which casts the
 * top activity to the expected screen. Intents sent to other apps are read from the Device's
 * outside list; outside() takes the inner intent out of a chooser, so shares and links are checked
 * the same way. The server's player records and feedback list show what the app sent, and the
 * local DB and preferences show what it stored.
 */
package com.obmevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obmevo.android.activities.ConfigurationActivity;
import com.obmevo.android.activities.InitActivity;
import com.obmevo.android.activities.InviteFriendsActivity;
import com.obmevo.android.activities.MainActivity;
import com.obmevo.android.activities.PostGameViewActivity;
import com.obmevo.android.activities.SendReportActivity;
import com.obmevo.android.activities.StoreActivity;
import com.obmevo.android.activities.TutorialActivity;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.dialogs.AlertDialog;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.Preferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.device.Device;
import standin.server.GameServer;

/** Jobs 20 to 23: the store, inviting friends, help and settings, and the contest that is over. */
public class StoreHelpTest extends AppTestCase {

	private final GameServer server = GameServer.start().useFromApp();
	/**
	 * Read from the application context, so the values match those written by any screen.
	 */
	private final Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());

	@After
	public void stopServer() {
		endApp();
		server.stop();
	}

	/**
	 * Clicks the menu item and returns the top screen; a different screen on top fails with a
	 * ClassCastException.
	 */
	private static <T extends Activity> T open(Device device, Activity from, int menuItem, Class<T> screen) {
		shadowOf(from).clickMenuItem(menuItem);
		device.run();
		return screen.cast(device.top());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** An intent the app sent to another app (share, browser, market), taken out of the chooser. */
	private static Intent outside(Device device, int index) {
		Intent intent = device.outside().get(index);
		// A chooser intent carries the real intent in EXTRA_INTENT; other intents are returned as
		// they are.
		return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
	}

	@Test
	public void storeShowsCoinsListsPacksLeavesPurchasesUnpaidAndPaysForRatingOnce() {
		Device device = new Device();
		MainActivity main = Journeys.login(device, "alice", "alice123");
		// The coins are raised on the server after login; the store screen must show the server's
		// value, not the one stored at login.
		server.player("alice").coins = 1500;
		StoreActivity store = open(device, main, R.id.store, StoreActivity.class);
		LinearLayout packs = (LinearLayout) store.findViewById(R.id.store_list);
		// The wait covers both the coin text and the two packs, which load separately.
		assertTrue(device.waitFor(() -> text(store, R.id.store_coins).contains("1500") && packs.getChildCount() == 2, 10000));
		assertEquals("2000 monedas", text(packs.getChildAt(0), R.id.store_item_text));

		// buying opens the store app's purchase screen, which never pays: the coins stay as they were
		packs.getChildAt(1).findViewById(R.id.store_item_buy).performClick();
		assertTrue(device.waitFor(() -> shadowOf(store).getLastIntentSenderRequest() != null, 5000));
		// The purchase goes out as an intent-sender request with request code 1001; because it
		// never completes, the coins stay at 1500 on both sides.
		assertEquals(1001, shadowOf(store).getLastIntentSenderRequest().requestCode);
		assertEquals(1500, server.player("alice").coins);
		assertEquals(Integer.valueOf(1500), MusicnessSQLiteManager.getMe().getCurrency());

		// rating the app gives 100 coins once and opens its store page
		store.findViewById(R.id.store_rate_app).performClick();
		// Rating adds 100 coins once: 1500 + 100 = 1600, and the rate button is hidden for good.
		assertTrue(device.waitFor(() -> text(store, R.id.store_coins).contains("1600"), 10000));
		assertEquals(1600, server.player("alice").coins);
		assertEquals(View.GONE, store.findViewById(R.id.store_rate_app).getVisibility());
		assertTrue(outside(device, device.outside().size() - 1).getDataString().startsWith("market://details"));
		device.back();
		StoreActivity again = open(device, main, R.id.store, StoreActivity.class);
		// A store screen opened again still hides the rate button.
		assertEquals(View.GONE, again.findViewById(R.id.store_rate_app).getVisibility());

		// invite friends
		again.findViewById(R.id.store_invite_friends).performClick();
		device.run();
		assertTrue(device.top() instanceof InviteFriendsActivity);
	}

	@Test
	public void inviteFriendsShowsSharesAndCopiesTheRegistrationCode() {
		Device device = new Device();
		MainActivity main = Journeys.login(device, "alice", "alice123");
		StoreActivity store = open(device, main, R.id.store, StoreActivity.class);
		store.findViewById(R.id.store_invite_friends).performClick();
		device.run();
		InviteFriendsActivity invite = (InviteFriendsActivity) device.top();
		// The registration code comes from the logged-in account.
		assertEquals("Tu código: ALICE2014", text(invite, R.id.your_code));

		int before = device.outside().size();
		// Each of the three share buttons sends one intent out of the app; after unwrapping, each
		// is an ACTION_SEND whose text holds the code.
		for (int button : new int[] { R.id.btnShareAll, R.id.btnShareFacebook, R.id.btnShareTwitter }) {
			invite.findViewById(button).performClick();
			device.run();
		}
		assertEquals(before + 3, device.outside().size());
		for (int i = before; i < before + 3; i++) {
			Intent share = outside(device, i);
			assertEquals(Intent.ACTION_SEND, share.getAction());
			assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("ALICE2014"));
		}
		// The third button's text ends with the invite path for its service.
		assertTrue(outside(device, before + 2).getStringExtra(Intent.EXTRA_TEXT).endsWith("/invite/twitter"));

		// Tapping the code box copies the code to the clipboard and shows a toast.
		invite.findViewById(R.id.registration_code_box).performClick();
		ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("ALICE2014", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(invite.getString(R.string.registration_code_copied), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpSendsAReportOpensRatingLinksAndSharesAndPagesThroughTheTutorial() {
		Device device = new Device();
		MainActivity main = Journeys.login(device, "alice", "alice123");
		ConfigurationActivity help = open(device, main, R.id.help, ConfigurationActivity.class);

		// report a problem: alice's e-mail address is known, so only the text is asked for
		help.findViewById(R.id.btnConfigReport).performClick();
		device.run();
		SendReportActivity report = (SendReportActivity) device.top();
		// The account already has an e-mail address, so the e-mail field is hidden and the server
		// receives the account's address.
		assertEquals(View.GONE, report.findViewById(R.id.report_email_container).getVisibility());
		((EditText) report.findViewById(R.id.report_text)).setText("A year question showed the wrong album");
		// The action_settings item sends the report; the wait ends when the confirmation dialog is
		// shown.
		shadowOf(report).clickMenuItem(R.id.action_settings);
		assertTrue(device.waitFor(() -> report.getFragmentManager().findFragmentByTag(AlertDialog.TAG) != null, 10000));
		JsonObject sent = server.feedback().get(0);
		// The subject marks the message as an in-app report and ends with the user name.
		assertEquals("[Musicness][Report][Android-inapp]alice", sent.get("subject").getAsString());
		assertEquals("alice@example.com", sent.get("email").getAsString());
		assertEquals("A year question showed the wrong album", sent.get("message").getAsString());
		// Accepting the confirmation closes the report screen and returns to the help screen.
		accept(device, report);
		assertSame(help, device.top());

		// rate the app, the links, sharing the app
		int before = device.outside().size();
		// Seven rows, each sending one intent out of the app, checked below by their order: rate,
		// three links, legal, then two shares.
		for (int row : new int[] { R.id.btnConfigRate, R.id.btnConfigTwitter, R.id.btnConfigFacebook, R.id.btnConfigWeb,
				R.id.btnConfigLegal, R.id.btnConfigShareTwitter, R.id.btnConfigShareFacebook }) {
			help.findViewById(row).performClick();
			device.run();
		}
		assertEquals(before + 7, device.outside().size());
		assertTrue(outside(device, before).getDataString().startsWith("market://details"));
		assertEquals(help.getString(R.string.url_twitter), outside(device, before + 1).getDataString());
		assertEquals(help.getString(R.string.url_musicness_legal), outside(device, before + 4).getDataString());
		assertTrue(outside(device, before + 5).getStringExtra(Intent.EXTRA_TEXT).endsWith(help.getString(R.string.share_app_twitter_url)));
		// The second share's text starts with the user name.
		assertTrue(outside(device, before + 6).getStringExtra(Intent.EXTRA_TEXT).startsWith("Soy alice en Musicness"));

		// the tutorial, page by page, and its last page's button closes it
		help.findViewById(R.id.btnConfigTutorials).performClick();
		device.run();
		TutorialActivity tutorial = (TutorialActivity) device.top();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_pager);
		// Three pages; the end button only exists on the last page.
		assertEquals(3, pager.getAdapter().getCount());
		assertNull(tutorial.findViewById(R.id.btnEnd));
		pager.setCurrentItem(1);
		device.run();
		pager.setCurrentItem(2);
		device.run();
		Button end = (Button) tutorial.findViewById(R.id.btnEnd);
		assertEquals(tutorial.getString(R.string.tutorial_close), end.getText().toString());
		// The end button closes the tutorial and returns to the help screen.
		end.performClick();
		device.run();
		assertSame(help, device.top());
	}

	@Test
	public void feedbackFromAGuestNeedsAValidEMailAndAGuestCanShareTheApp() {
		Device device = new Device();
		// A guest has no e-mail address, so the feedback form shows the e-mail field.
		ConfigurationActivity help = open(device, guest(device), R.id.help, ConfigurationActivity.class);
		help.findViewById(R.id.btnConfigFunctions).performClick();
		device.run();
		SendReportActivity feedback = (SendReportActivity) device.top();
		assertEquals(View.VISIBLE, feedback.findViewById(R.id.report_email_container).getVisibility());
		((EditText) feedback.findViewById(R.id.report_text)).setText("More folk artists, please");
		EditText email = (EditText) feedback.findViewById(R.id.report_email);

		// The list is taken before the send and compared after it, so it gathers the banners shown
		// in between.
		List<String> banners = SyncNotificationsTest.banners(feedback);
		// An address without "@" stops the send with the fill-all-data banner, and the server gets
		// no feedback.
		email.setText("guest.example.com");
		shadowOf(feedback).clickMenuItem(R.id.action_settings);
		device.run();
		assertEquals(List.of(feedback.getString(R.string.fill_all_data)), banners);
		assertTrue(server.feedback().isEmpty());

		// A valid address lets the feedback go out with that address and the feedback subject.
		email.setText("guest@example.com");
		shadowOf(feedback).clickMenuItem(R.id.action_settings);
		assertTrue(device.waitFor(() -> feedback.getFragmentManager().findFragmentByTag(AlertDialog.TAG) != null, 10000));
		assertEquals("guest@example.com", server.feedback().get(0).get("email").getAsString());
		assertTrue(server.feedback().get(0).get("subject").getAsString().startsWith("[Musicness][Feedback][Android-inapp]"));
		accept(device, feedback);

		// sharing the app needs no username
		int before = device.outside().size();
		// Sharing the app works for a guest, whose share text needs no user name.
		help.findViewById(R.id.btnConfigShareFacebook).performClick();
		device.run();
		assertEquals(before + 1, device.outside().size());
		assertTrue(outside(device, before).getStringExtra(Intent.EXTRA_TEXT).endsWith(help.getString(R.string.share_app_facebook_url)));
	}

	@Test
	public void theContestIsOverSoItsMenuItemAndPromoStayHidden() {
		// The contest's end time is already in the past, which the rest of the test depends on.
		assertTrue(Constants.ATRESMEDIA_FINISH_CONTEST_TIME < System.currentTimeMillis());
		Device device = new Device();
		MainActivity main = Journeys.login(device, "alice", "alice123");
		// the options menu as the framework builds it before showing it
		Menu menu = new RoboMenu(main);
		// The menu is created and then prepared, in the order the framework uses before showing
		// it.
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.contest).isVisible());
		assertTrue(menu.findItem(R.id.store).isVisible());
		// Each promo view on the main screen stays GONE, no tips screen opens, and the promo-shown
		// flag is never set.
		for (int promo : new int[] { R.id.atresmedia_title, R.id.atresmedia_title2, R.id.atresmedia_button }) {
			assertEquals(View.GONE, main.findViewById(promo).getVisibility());
		}
		assertNull(device.find(PostGameViewActivity.class));
		assertFalse(prefs.readBoolean(Constants.PREFERENCES_ATRESMEDIA_PROMO_SHOWN));
	}

	/**
	 * A player who started as a guest and comes back to the app: the main screen, without an
	 * account (the first run's sync has stored the guest's profile).
	 */
	private MainActivity guest(Device device) {
		// The first run registers the guest; waiting for the stored profile makes sure the main
		// screen finds one.
		InitActivity init = Journeys.firstRun(device);
		assertTrue(device.waitFor(() -> MusicnessSQLiteManager.getMe() != null, 30000));
		// Clearing the first-run flag makes the next init screen go straight to the main screen.
		prefs.setFirstTime(false);
		init.finish();
		device.run();
		device.launch(InitActivity.class);
		if (device.top() instanceof PostGameViewActivity) {
			device.back(); // the "save your progress" tips shown to guests
		}
		return (MainActivity) device.top();
	}

	/**
	 * Presses the positive button of the app's confirmation dialog, found by its tag.
	 */
	private static void accept(Device device, Activity host) {
		DialogFragment dialog = (DialogFragment) host.getFragmentManager().findFragmentByTag(AlertDialog.TAG);
		((android.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.run();
	}

	/**
	 * The same text lookup as above, for a row view instead of an activity.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
