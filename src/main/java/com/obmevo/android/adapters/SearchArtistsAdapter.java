package com.obmevo.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmevo.android.classes.ITunesArtist;

import java.util.ArrayList;

/**
 * Adapter for the list of iTunes search results. The item id is the artist's iTunes id, which is
 * the id the chosen artist is downloaded with.
 */
public class SearchArtistsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ITunesArtist> artists;

	public SearchArtistsAdapter(Context ctx, ArrayList<ITunesArtist> artists) {
		this.context = ctx;
		this.artists = artists;
	}

	public int getCount() {
		return artists.size();
	}

	public Object getItem(int position) {
		return artists.get(position);
	}

	public long getItemId(int position) {
		return artists.get(position).getArtistId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(artists.get(position).getArtistName());
		return convertView;
	}
}
