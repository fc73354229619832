/*
 * Feeds a list view with one row per follower: each row shows the follower's avatar, username and
 * a grid of square tiles for those of the follower's artist ids that match an artist in the local
 * database. The artist list is read from the database once in the constructor, and the hosting
 * context also serves as the click listener. getView recycles rows through ViewHolder, clears and
 * rebuilds the artist grid on each bind, and sets a click that reports the follower together with
 * the ids of the artists that were matched.
 */
package com.obmevo.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.android.R;
import com.obmevo.android.classes.APIUserSearchFollower;
import com.obmevo.android.classes.Album;
import com.obmevo.android.classes.Artist;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.Constants;
import com.obmevo.android.listeners.RandomChallengeListener;
import com.obmevo.android.util.Util;
import com.obmevo.android.views.SquareRelativeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter that will manage the {@link android.widget.ListView}  of the followers when sending a random challenge
 */
public class RandomChallengeAdapter extends BaseAdapter {

	private Context						context;	
	private ArrayList<APIUserSearchFollower> 	 	followers;
	/**
	 * Loaded once in the constructor, so rows only show artists present at that moment, and later
	 * database changes are not seen by this adapter.
	 */
	private ArrayList<Artist> 						allArtists;
	private RandomChallengeListener 				listener;

	public RandomChallengeAdapter(ArrayList<APIUserSearchFollower> followers, Context ctx) {
		super();
		this.followers = followers;
		this.context = ctx;
		MusicnessSQLiteManager.getInstance(context);
		allArtists = MusicnessSQLiteManager.getAllArtists();
		// The context must implement RandomChallengeListener, otherwise this cast throws
		// ClassCastException and the adapter is never built.
		listener = (RandomChallengeListener) context;
	}


	public ArrayList<APIUserSearchFollower> getFollowers() {
		return followers;
	}


	public void setFollowers(ArrayList<APIUserSearchFollower> followers) {
		this.followers = followers;
	}


	public Context getContext() {
		return context;
	}


	public void setContext(Context context) {
		this.context = context;
	}


	/**
	 * followers must be non-null, because its size is read with no check.
	 */
	public int getCount() {
		return followers.size();
	}

	/**
	 * Returns null for a position at or past the end of the list, e.g. position 5 when there are 5
	 * followers.
	 */
	public Object getItem(int postion) {
		return postion < followers.size() ? followers.get(postion) : null;
	}

	/**
	 * Widens the follower's Integer id to long; -1 marks a position past the end.
	 */
	public long getItemId(int position) {
		return position < followers.size() ? (long) followers.get(position).getId() : -1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Inflates the row and looks up its three child views only for a new row; a recycled row
		// brings its cached ViewHolder back through the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_pending_challenge, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) convertView.findViewById(R.id.pending_challenge_username);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.pending_challenge_picture);
			viewHolder.artistsgrid = (GridLayout) convertView.findViewById(R.id.pending_challenge_artists);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final APIUserSearchFollower follower = (APIUserSearchFollower) getItem(position);
		// The avatar url is appended to the base URL; a null avatar, null url or empty url shows
		// the placeholder instead, which also replaces any image left behind by a recycled row.
		if (follower.getAvatar() != null && follower.getAvatar().getUrl() != null && !follower.getAvatar().getUrl().isEmpty()) {
			ImageLoader.getInstance().displayImage(Constants.getBaseURL() + follower.getAvatar().getUrl(), viewHolder.image);
		}else {
			viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.no_cover));
		}

		viewHolder.text.setText(follower.getUsername());

		// A recycled row still holds the previous follower's tiles, so the grid is emptied before
		// new ones are added.
		viewHolder.artistsgrid.removeAllViews();

		ArrayList<Integer> artistsIds = follower.getArtists();
		Artist artist = null;

		// Collects the ids of artists that were found locally and got a tile; ids with no local
		// match are left out, and a duplicate id in the follower's list gives a duplicate entry
		// and tile.
		final ArrayList<Integer> commonartistsids = new ArrayList<Integer>();

		if (artistsIds != null && artistsIds.size() > 0 && viewHolder.artistsgrid != null) {
			for (int j = 0; j < artistsIds.size(); j++) {
				artist = null;
				// Linear search through all local artists for each follower id, so the cost grows
				// with both list sizes; ids are compared as Integer objects with equals.
				for (int i = 0; i < allArtists.size(); i++) {
					Artist aux = allArtists.get(i);
					if (aux.getId().equals(artistsIds.get(j))) {
						artist = aux;
						break;
					}
				}
				if (artist != null) {
					commonartistsids.add(artist.getId());
					SquareRelativeLayout relativeLayout = (SquareRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_user_profile_common_item, null, false);
					relativeLayout.setIs_from_main(true);
					ImageView artistimage = (ImageView) relativeLayout.findViewById(R.id.user_profile_common_image);
					String url = "";
					// Uses the first album whose artwork has a non-empty local path, turned into a
					// file URI; getAlbums() is read with no null check, so each matched artist
					// must carry a non-null album list.
					for (int i = 0; i < artist.getAlbums().size(); i++) {
						Album album = artist.getAlbums().get(i);
						if (album.getArtworkMedia() != null && album.getArtworkMedia().getLocalUrl() != null && !album.getArtworkMedia().getLocalUrl().equals("")) {
							url = "file://" + album.getArtworkMedia().getLocalUrl();
							break;
						}
					}
					if (!url.equals("")) {
						ImageLoader.getInstance().displayImage(url, artistimage);
					} else {
						artistimage.setImageDrawable(context.getResources().getDrawable(R.drawable.no_cover_alpha));
					}
					GridLayout parentGridLayout = viewHolder.artistsgrid;
					// Each tile is a square of grid width / column count, e.g. 300 px / 3 columns
					// = 100 px. Integer division drops the remainder. If the grid has not been
					// laid out yet, getWidth() is 0, and the size is taken again once it is.
					int width = parentGridLayout.getWidth() / parentGridLayout.getColumnCount();
					// The tile was inflated without a parent, so its size comes only from these
					// params, which are set to the square width computed above.
					GridLayout.LayoutParams lparams = new GridLayout.LayoutParams();
					lparams.width = width;
					lparams.height = width;
					viewHolder.artistsgrid.addView(relativeLayout, lparams);
					Util.sizeSquareTileOnLayout(parentGridLayout, relativeLayout, lparams);
				}
			}
		}

		convertView.setMinimumHeight(100);
		convertView.setClickable(true);
		// The listener captures this bind's follower and id list; a new listener is set on every
		// bind, so a recycled row reports the follower it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onFollowerPressed(follower, commonartistsids);
				}
			}
		});
		return convertView;
	}

	/**
	 * 	Class that will store or access to each view of th ListView
	 */
	public class ViewHolder {
		/**
		 * Kept on each row view through setTag, so findViewById runs only once per inflated row.
		 */
		public TextView 	text;
		public ImageView 	image;
		public GridLayout	artistsgrid;
	}

}
