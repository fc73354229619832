/*
 * Feeds a list view with one row per followed artist, showing its cover, its name, the user's
 * position in that artist's ranking with the follower count, the best score and the percentage of
 * correct answers. Rows are recycled through YourArtistViewHolder, and each value is rewritten on
 * every bind, so nothing from an earlier artist remains. The artist list may be null, and in that
 * case the adapter reports no rows.
 */
package com.obmevo.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevo.android.R;
import com.obmevo.android.classes.Album;
import com.obmevo.android.classes.Artist;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter that will manage the ListView with Artist that the user follows, containing also some statistics information about those Artists
 */
public class YourArtistsAdapter extends BaseAdapter {

	private Context					context;	
	/**
	 * May be null; getCount, getItem, getItemId and getView each check for that.
	 */
	private ArrayList<Artist> 		artists;

	public YourArtistsAdapter(ArrayList<Artist> artists, Context ctx) {
		super();
		this.artists = artists;
		this.context = ctx;
	}


	public ArrayList<Artist> getArtists() {
		return artists;
	}


	public void setArtists(ArrayList<Artist> artists) {
		this.artists = artists;
	}


	public int getCount() {
		return artists == null ? 0 : artists.size();
	}

	/**
	 * Returns null past the last index; with an empty list size() - 1 is -1, so no non-negative
	 * position passes.
	 */
	public Object getItem(int postion) {
		return artists != null && postion <= artists.size() - 1 ? artists.get(postion) : null;
	}

	public long getItemId(int position) {
		return artists == null ? -1 : position > artists.size() - 1 ? -1 : (long) artists.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final YourArtistViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_top_artists_item, parent, false);
			viewHolder = new YourArtistViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.top_artist_image);
			viewHolder.textViewArtist = (TextView) convertView.findViewById(R.id.top_artist_name);
			viewHolder.textViewPosition = (TextView) convertView.findViewById(R.id.top_artist_position);
			viewHolder.textViewScore = (TextView) convertView.findViewById(R.id.top_artist_max_score);
			viewHolder.textViewCorrect = (TextView) convertView.findViewById(R.id.top_artist_correct_questions);
			viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.top_artist_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (YourArtistViewHolder) convertView.getTag();
		}
		// A position past the end makes the method return a null view instead of the recycled row.
		if (artists != null && position <= artists.size() - 1) {

			Artist artist = artists.get(position);
			if (artist.getAlbums() != null && artist.getAlbums().size() > 0) {
				String url = "";
				Album album;
				// Takes the first non-null album whose artwork has a non-empty local path.
				for (int i = 0; i < artist.getAlbums().size(); i++) {
					album = artist.getAlbums().get(i);
					if (album != null && album.getArtworkMedia() != null && album.getArtworkMedia().getLocalUrl() != null && !album.getArtworkMedia().getLocalUrl().equals("")) {
						url = album.getArtworkMedia().getLocalUrl();
						break;
					}
				}
				// url still holds the initial empty literal only when no album gave a path; a path
				// that no longer exists on disk also falls back to the placeholder.
				if (url != "") {
					File imgFle = new File(url);
					if (imgFle.exists()) {
						ImageLoader.getInstance().displayImage("file://" + imgFle.getAbsolutePath(), viewHolder.image);
					} else {
						viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.no_cover_alpha));
					}
				} else {
					viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.no_cover_alpha));
				}
			} else {
				viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.no_cover_alpha));
			}
			viewHolder.textViewArtist.setText(artist.getName());
			// The your_position string carries # for the rank and $ for the follower count, e.g.
			// rank 3 with 120 followers puts 3º and 120 into those slots, while rank -1 is shown
			// as a dash.
			String finaltext = context.getString(R.string.your_position);
			if (artist.getUserPositionInTop().equals(-1)) {
				finaltext = finaltext.replace("#", "-");
			} else {
				finaltext = finaltext.replace("#", artist.getUserPositionInTop() + "º");
			}
			finaltext = finaltext.replace("$", artist.getNumberOfFollowers().toString());
			viewHolder.textViewPosition.setText(finaltext);
			viewHolder.textViewScore.setText(artist.getMaxScore().toString());
			// Correct answers over total questions as a percentage, left at 0 when there are no
			// questions so that nothing is divided by zero; rounding to one decimal turns 7 of 9
			// (77.777...) into round(777.77) = 778, then 77.8, shown as 77.8%.
			double percentage = 0;
			if(!artist.getNumberOfQuestions().equals(0)){
				percentage = (((artist.getNumberOfCorrectQuestions() * 1.0) / artist.getNumberOfQuestions()) * 100);
			}
			percentage = (double) Math.round(percentage * 10) / 10;
			viewHolder.textViewCorrect.setText(percentage + "%");

			viewHolder.linearLayout.setClickable(false);

		} else {
			convertView = null;
		}
		return convertView;
	}

	/**
	 * Class used to abstract how the views will be accessed
	 */
	class YourArtistViewHolder {
		ImageView image;
		TextView textViewArtist;
		TextView textViewPosition;
		TextView textViewScore;
		TextView textViewCorrect;
		LinearLayout linearLayout;
	}
}
