/*
 * Robolectric tests with native graphics that drive the login, registration and profile-editing
 * screens against a test game server. They check the local database, the preferences, the views
 * shown and what the server stored. Each test gets a fresh server wired into the app and a device
 * wrapper, and after each test the app is ended before the server stops. Helpers open the login or
 * register screen, fill and submit the forms, and read the wait dialog's progress text or the
 * colour at a view's centre. device.run and device.waitFor, with timeouts in milliseconds, pace
 * the steps.
 */
package com.obmevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevo.android.activities.EditProfileActivity;
import com.obmevo.android.activities.InitActivity;
import com.obmevo.android.activities.MainActivity;
import com.obmevo.android.activities.RegisterActivity;
import com.obmevo.android.classes.APIMe;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.dialogs.AddArtistRetryDialogFragment;
import com.obmevo.android.dialogs.WaitDialogFragment;
import com.obmevo.android.fragments.CropImageFragment;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.Preferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.device.Device;
import standin.server.GameServer;

/** Jobs 3 and 4: log in with username and password; create an account and edit the profile. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTestCase {

	private final GameServer server = GameServer.start().useFromApp();
	private final Device device = new Device();

	@After
	public void stopServer() {
		// The app is ended first so nothing still running reaches a stopped server.
		endApp();
		server.stop();
	}

	@Test
	public void loginDownloadsTheFollowedArtistsAndSyncs() {
		// Stats seeded on the server before login; the sync must bring back 4321 as the user's max
		// score and 870 for artist 1002.
		server.player("alice").stats.put("max_score", 4321);
		server.player("alice").artistStats.put(1002, new HashMap<>(Map.of("max_score", 870)));
		MainActivity main = Journeys.login(device, "alice", "alice123");

		assertEquals(3, MusicnessSQLiteManager.getAllArtistsIds().size());
		// The top list fills asynchronously, so it is polled for its three rows rather than read
		// once.
		assertTrue(device.waitFor(() -> ((LinearLayout) main.findViewById(R.id.top_list)).getChildCount() == 3, 20000));
		assertEquals(Constants.PREFERENCES_USER, new Preferences(main).read(Constants.PREFERENCES_REGISTERED_AS));
		assertEquals("alice", ((TextView) main.findViewById(R.id.username)).getText().toString());
		// the login sync: avatar file, statistics, artist statistics
		assertTrue(device.waitFor(() -> {
			APIMe me = MusicnessSQLiteManager.getMe();
			return me.getMedia() != null && new File(me.getMedia().getLocalUrl()).exists()
					&& MusicnessSQLiteManager.getMaxScoreUser() == 4321
					&& MusicnessSQLiteManager.getArtist(1002).getMaxScore() == 870;
		}, 90000)); // queued behind the main screen's own sync, which may download the artists again
	}

	@Test
	public void aWrongPasswordShowsTheMessage() {
		InitActivity init = openLogin();
		// The banner list is taken before logging in so it records every message shown afterwards.
		List<String> banners = SyncNotificationsTest.banners(init);
		login(init, "alice", "wrong-pass");
		assertTrue(device.waitFor(() -> banners.contains(init.getString(R.string.wrong_username_or_password)), 20000));
		assertNull(device.find(MainActivity.class));
		assertNull(MusicnessSQLiteManager.getMe());

		// with no request token from the server the login ends with the same message, not waiting on
		banners.clear();
		// Second case: the credentials are right but the token step fails, and the same
		// wrong-credentials message is still expected.
		server.refuseRequestTokens();
		login(init, "alice", "alice123");
		assertTrue(device.waitFor(() -> banners.contains(init.getString(R.string.wrong_username_or_password)), 20000));
		assertNull(device.find(MainActivity.class));
	}

	@Test
	public void aPlayerWhoFollowsNoArtistsReachesTheMainScreen() {
		server.player("alice").artists.clear();
		Journeys.login(device, "alice", "alice123");
		assertTrue(MusicnessSQLiteManager.getAllArtistsIds().isEmpty());
	}

	/** A server that answers the profile or the followed artists with an error ends the login with a notice, without asking again and again. */
	@Test
	public void aServerErrorAfterTheTokensEndsTheLogin() {
		InitActivity init = openLogin();
		List<String> banners = SyncNotificationsTest.banners(init);
		for (String request : new String[] { "GET me/artists", "GET me" }) {
			// Integer.MAX_VALUE makes every later call to this request fail, so a login that kept
			// retrying would never reach exactly one banner.
			server.failNext(request, Integer.MAX_VALUE);
			login(init, "alice", "alice123");
			// Exactly one banner and no wait dialog means the login stopped after a single notice;
			// the message names the request if it fails.
			assertTrue(request, device.waitFor(() -> banners.size() == 1 && progress(init) == null, 20000));
			// The banner is removed so the next request in the loop starts again from an empty
			// list.
			assertEquals(init.getString(R.string.error_connection), banners.remove(0));
			assertNull(device.find(MainActivity.class));
		}
	}

	@Test
	public void aFailedArtistDownloadIsRetried() {
		// Album downloads are refused so the artist download fails and the retry dialog appears.
		server.refuseAlbums(true);
		InitActivity init = openLogin();
		login(init, "alice", "alice123");
		assertTrue(device.waitFor(() -> init.getFragmentManager().findFragmentByTag(AddArtistRetryDialogFragment.TAG) != null, 30000));
		// Refusal is lifted before pressing retry, so the second attempt can succeed.
		server.refuseAlbums(false);
		AddArtistRetryDialogFragment retry = (AddArtistRetryDialogFragment) init.getFragmentManager().findFragmentByTag(AddArtistRetryDialogFragment.TAG);
		((AlertDialog) retry.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// the download goes on, naming each artist in the progress text
		List<String> shown = new ArrayList<>();
		// While polling for the main screen, each distinct progress message is recorded, because
		// the wait dialog changes its text as the artists download.
		assertTrue(device.waitFor(() -> {
			String message = progress(init);
			if (message != null && !shown.contains(message)) shown.add(message);
			return device.find(MainActivity.class) != null;
		}, 30000));
		// At least one progress text must name the followed artist; the collected list is printed
		// if not.
		assertTrue(shown.toString(), shown.stream().anyMatch(m -> m.contains("Nora Vale")));
		assertEquals(3, MusicnessSQLiteManager.getAllArtistsIds().size());
	}

	@Test
	public void createAnAccountAndEditTheProfile() throws Exception {
		RegisterActivity register = openRegister();
		List<String> banners = SyncNotificationsTest.banners(register);
		// The username is already taken on the server, so only the error banner is expected and no
		// account is made.
		fillRegister(register, "alice", "carol@example.com", "");
		assertTrue(device.waitFor(() -> banners.contains(register.getString(R.string.username_already_exists)), 20000));

		// A free username goes on to the profile editor, and the server must have stored the email
		// given.
		fillRegister(register, "carol", "carol@example.com", "");
		assertTrue(device.waitFor(() -> device.top() instanceof EditProfileActivity, 20000));
		EditProfileActivity edit = (EditProfileActivity) device.top();
		assertEquals("carol", ((TextView) edit.findViewById(R.id.edit_profile_username)).getText().toString());
		assertEquals("carol@example.com", server.player("carol").email);
		assertEquals(Constants.PREFERENCES_USER, new Preferences(edit).read(Constants.PREFERENCES_REGISTERED_AS));

		((EditText) edit.findViewById(R.id.edit_profile_name)).setText("Carol");
		((EditText) edit.findViewById(R.id.edit_profile_surname)).setText("King");
		((EditText) edit.findViewById(R.id.edit_profile_twitter)).setText("carolking");
		// the picker is another app: it answers with a picture, as the system hands it back
		edit.findViewById(R.id.edit_profile_change_picture).performClick();
		device.run();
		// The last intent sent outside the app is taken as the picker request.
		Intent pick = device.outside().get(device.outside().size() - 1);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picker's answer is fed back as a result holding the file URI of a 400x300 red
		// picture.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(Color.RED))));
		device.run();
		Fragment crop = edit.getFragmentManager().findFragmentByTag(CropImageFragment.TAG);
		// a rotation or a restore makes the crop screen anew from its class and arguments, as the framework does
		Fragment restored = Fragment.instantiate(edit, CropImageFragment.class.getName(), crop.getArguments());
		// The rebuilt fragment must carry the picked picture in its arguments; the width 400 comes
		// from picture().
		assertEquals(400, ((Bitmap) restored.getArguments().getParcelable("source")).getWidth());
		// Applying the crop and then saving sends the name, surname, Twitter handle and avatar to
		// the server.
		crop.getView().findViewById(R.id.crop_image_apply).performClick();
		device.run();
		edit.findViewById(R.id.edit_profile_save).performClick();

		assertTrue(device.waitFor(() -> device.top() instanceof MainActivity, 20000));
		MainActivity main = (MainActivity) device.top();
		assertEquals("carol", ((TextView) main.findViewById(R.id.username)).getText().toString());
		// Name and surname are shown joined by one space.
		assertEquals("Carol King", ((TextView) main.findViewById(R.id.fullname)).getText().toString());
		assertEquals("carolking", server.player("carol").twitter);
		assertNotNull(server.player("carol").avatar);
		ImageView avatar = (ImageView) main.findViewById(R.id.avatar);
		// The avatar loads asynchronously; the test waits until its centre pixel is the red of the
		// picked picture.
		assertTrue(device.waitFor(() -> centre(avatar) == Color.RED, 20000));
	}

	@Test
	public void registerChecksTheFieldsAndNamesWhatTheServerRefuses() {
		RegisterActivity register = openRegister();
		List<String> banners = SyncNotificationsTest.banners(register);
		// An email without a top-level domain must leave the create button disabled.
		fillRegister(register, "carol", "carol@example", "");
		assertFalse(register.findViewById(R.id.register_create).isClickable());
		((EditText) register.findViewById(R.id.register_email)).setText("carol@example.com");
		((EditText) register.findViewById(R.id.register_password2)).setText("other-pass");
		// A valid email with mismatched passwords must still keep the button disabled.
		assertFalse(register.findViewById(R.id.register_create).isClickable());

		// This email belongs to another player, so the server's refusal must show as a banner.
		fillRegister(register, "carol", "bob@example.com", "");
		assertTrue(device.waitFor(() -> banners.contains(register.getString(R.string.email_already_exists)), 20000));
		// An unknown registration code is refused with its own message, and no account may exist
		// afterwards.
		fillRegister(register, "carol", "carol@example.com", "NOCODE");
		assertTrue(device.waitFor(() -> banners.contains(register.getString(R.string.no_valid_registration_code)), 20000));
		assertNull(server.player("carol"));
	}

	private InitActivity openLogin() {
		// The login screen is reached from the first-run screen through its have-an-account
		// button.
		Journeys.firstRun(device);
		device.top().findViewById(R.id.yatengocuenta).performClick();
		device.run();
		return (InitActivity) device.top();
	}

	private void login(Activity init, String username, String password) {
		((EditText) init.findViewById(R.id.login_username)).setText(username);
		((EditText) init.findViewById(R.id.login_password)).setText(password);
		// The queue is run after typing so the screen settles before the click.
		device.run();
		init.findViewById(R.id.login_button).performClick();
		device.run();
	}

	/** A new player opens "register" in the main screen's drawer. */
	private RegisterActivity openRegister() {
		Journeys.newPlayer(device).findViewById(R.id.user_register).performClick();
		device.run();
		return (RegisterActivity) device.top();
	}

	private void fillRegister(Activity register, String username, String email, String code) {
		((EditText) register.findViewById(R.id.register_username)).setText(username);
		((EditText) register.findViewById(R.id.register_email)).setText(email);
		((EditText) register.findViewById(R.id.register_password)).setText("secret-pass");
		((EditText) register.findViewById(R.id.register_password2)).setText("secret-pass");
		((EditText) register.findViewById(R.id.register_code)).setText(code);
		device.run();
		// The button is clicked only when the form enables it, so invalid input is never sent and
		// is checked through the button's state.
		if (register.findViewById(R.id.register_create).isClickable()) register.findViewById(R.id.register_create).performClick();
		device.run();
	}

	/** A picture of one colour in a file, as a gallery app would hand it over. */
	private static File picture(int color) throws Exception {
		// 400 by 300 pixels of a single colour, so any crop of it keeps that colour.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The colour at the centre of what the view shows. */
	private static int centre(View view) {
		// An avatar not yet laid out has no pixels; 0 is returned, which never equals opaque red,
		// so waitFor keeps polling.
		if (view.getWidth() == 0 || view.getHeight() == 0) return 0;
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The view is drawn into a bitmap of its own size and the pixel at half width and half
		// height is read.
		return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	private static String progress(Activity activity) {
		Fragment f = activity.getFragmentManager().findFragmentByTag(WaitDialogFragment.TAG);
		// Null when no wait dialog is showing; otherwise the text the dialog was given in its
		// arguments.
		return f == null ? null : f.getArguments().getString("MESSAGE");
	}
}
