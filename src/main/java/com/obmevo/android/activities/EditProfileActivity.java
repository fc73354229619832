package com.obmevo.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.obmevo.android.R;
import com.obmevo.android.classes.APIMe;
import com.obmevo.android.classes.Media;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.fragments.CropImageFragment;
import com.obmevo.android.global.Constants;
import com.obmevo.android.listeners.CropImageFragmentListener;
import com.obmevo.android.util.AnalyticsHelper;
import com.obmevo.android.util.Util;
import com.obmevo.android.webservices.APICalls;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the player's first and last name, Twitter user and avatar. Started from the drawer header
 * with "name", "surname", "twitter" and optionally "image" (local avatar path), or with "username"
 * right after registering. The profile is sent with PUT URL_ME (the avatar as a base64 PNG) and,
 * once the server accepts it, stored in the local "me" row and its avatar media row.
 */
public class EditProfileActivity extends ActivityBase implements CropImageFragmentListener {

	private static final int PICK_IMAGE = 1;
	private static final int AVATAR_SIZE = 300;

	EditText name;
	EditText surname;
	EditText twitter;
	ImageView avatar;

	/** The cropped avatar, null until the player applies a crop. */
	Bitmap picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		name = (EditText) findViewById(R.id.edit_profile_name);
		surname = (EditText) findViewById(R.id.edit_profile_surname);
		twitter = (EditText) findViewById(R.id.edit_profile_twitter);
		avatar = (ImageView) findViewById(R.id.edit_profile_avatar);

		Bundle b = getIntent().getExtras();
		if (b == null) b = new Bundle();
		name.setText(b.getString("name"));
		surname.setText(b.getString("surname"));
		twitter.setText(b.getString("twitter"));
		if (b.getString("image") != null) {
			Bitmap image = BitmapFactory.decodeFile(b.getString("image"));
			if (image != null) avatar.setImageBitmap(image);
		}

		String username = b.getString("username");
		if (username == null) {
			MusicnessSQLiteManager.getInstance(this);
			APIMe me = MusicnessSQLiteManager.getMe();
			if (me != null) username = me.getUsername();
		}
		((TextView) findViewById(R.id.edit_profile_username)).setText(username);

		View.OnClickListener pick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType("image/*");
				startActivityForResult(i, PICK_IMAGE);
			}
		};
		avatar.setOnClickListener(pick);
		findViewById(R.id.edit_profile_change_picture).setOnClickListener(pick);

		findViewById(R.id.edit_profile_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) return;

		Bitmap source = null;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			source = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			Util.logwtf(this, "Unable to read picked image " + e);
		}

		if (source == null) {
			showNotification(getString(R.string.edit_profile_image_error));
			return;
		}

		// The crop screen slides over the content, like the buy sheet of ChooseLevelActivity
		getFragmentManager().beginTransaction()
				.setCustomAnimations(R.animator.slide_from_bottom, R.animator.slide_to_bottom, R.animator.slide_from_bottom, R.animator.slide_to_bottom)
				.add(android.R.id.content, new CropImageFragment(source), CropImageFragment.TAG).commitAllowingStateLoss();
	}

	@Override
	public void onApplyPressed() {
		CropImageFragment crop = (CropImageFragment) getFragmentManager().findFragmentByTag(CropImageFragment.TAG);
		Bitmap result = crop.getResult();
		if (result != null && result.getWidth() > 0 && result.getHeight() > 0) {
			picture = Bitmap.createScaledBitmap(result, AVATAR_SIZE, AVATAR_SIZE * result.getHeight() / result.getWidth(), true);
			avatar.setImageBitmap(picture);
		}
		crop.closeFragment();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open crop screen first
		CropImageFragment crop = (CropImageFragment) getFragmentManager().findFragmentByTag(CropImageFragment.TAG);
		if (crop != null) crop.closeFragment();
		else super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void save() {
		final byte[] png = picture == null ? null : toPNG(picture);

		JSONObject obj = new JSONObject();
		try {
			obj.put("first_name", name.getText().toString());
			obj.put("last_name", surname.getText().toString());
			obj.put("twitter_username", twitter.getText().toString());
			if (png != null) {
				obj.put("avatar", Base64.encodeToString(png, Base64.NO_WRAP));
				obj.put("avatar_content_type", "image/png");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		final String url = Constants.getRequestsURL() + Constants.URL_ME;
		APICalls.putJSON(this, url, obj, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String res) {
				Util.logwtf(this, "Edit profile success " + url + " " + res);
				updateUserInDB(res, png);
				hideProgressDialog();
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
				Util.logwtf(this, "Edit profile failure " + url + " " + statusCode + " " + errorResponse);
				hideProgressDialog();
				showNotification(getString(R.string.edit_profile_error));
				AnalyticsHelper.sendEvent(EditProfileActivity.this, AnalyticsHelper.CATEGORY_USER_ACCOUNT, AnalyticsHelper.ACTION_ERROR_TO_EDIT_PROFILE, errorResponse, null);
			}
		});
	}

	/**
	 * Stores the names and Twitter user in the "me" row and, when a new picture was chosen, writes
	 * it to a new file (a new name, so the drawer's image cache does not show the old one) linked
	 * as the avatar media row; the server's answer (APIMe) gives the avatar's remote url.
	 */
	private void updateUserInDB(String res, byte[] png) {
		MusicnessSQLiteManager.getInstance(this);
		APIMe me = MusicnessSQLiteManager.getMe();
		if (me == null) return;

		me.setFirst_name(name.getText().toString());
		me.setLast_name(surname.getText().toString());
		me.setTwitter_username(twitter.getText().toString());
		MusicnessSQLiteManager.insertOrUpdateMe(me);

		if (png == null) return;

		String remote = "";
		try {
			APIMe server = new Gson().fromJson(res, APIMe.class);
			if (server != null && server.getAvatar() != null && server.getAvatar().getUrl() != null) remote = server.getAvatar().getUrl();
		} catch (Exception e) {
			Util.logwtf(this, "Unable to parse ME after editing the profile");
		}

		try {
			File file = new File(getExternalFilesDir(null), "myavatar" + System.currentTimeMillis() + ".png");
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(png);
			fos.close();

			Integer mediaid = -1;
			if (me.getMedia() != null) {
				mediaid = me.getMedia().getId();
				if (me.getMedia().getLocalUrl() != null) new File(me.getMedia().getLocalUrl()).delete();
			}
			mediaid = MusicnessSQLiteManager.insertOrUpdateMedia(new Media(mediaid, file.getAbsolutePath(), remote, "png"));
			MusicnessSQLiteManager.updateMyAvatar(mediaid, me.getId());
		} catch (Exception e) {
			Util.logwtf(this, "Unable to save the avatar " + e);
		}
	}

	private byte[] toPNG(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
