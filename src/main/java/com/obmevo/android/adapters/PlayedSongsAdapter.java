/*
 * Lists songs already played, each row showing artist, title and local artwork. Each row also has
 * an action area that is either a report button or a purchase-link button. The reporting flag
 * picks between them when the row is drawn. In reporting mode a click passes the song, album and
 * artist names and ids to the hosting screen; otherwise it opens the album's store URL. The host
 * context doubles as the listener, so it has to implement SongsPlayedListener.
 */
package com.obmevo.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevo.android.R;
import com.obmevo.android.classes.Song;
import com.obmevo.android.listeners.SongsPlayedListener;
import com.obmevo.android.util.ShareUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class PlayedSongsAdapter extends BaseAdapter {

    ArrayList<Song> songs;
    Context context;
    boolean reporting = false;
    private SongsPlayedListener listener;

    public PlayedSongsAdapter(ArrayList<Song> songs, Context context) {
        this.songs = songs;
        this.context = context;
        // The cast throws ClassCastException if the context does not implement the listener
        // interface.
        listener = ((SongsPlayedListener) context);
    }

    public int getCount() {
        return songs.size();
    }

    public Object getItem(int index) {
        return songs.get(index);
    }

    public long getItemId(int index) {
        // Row ids are the song ids rather than positions.
        return songs.get(index).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Recycled rows are reused, but their child views are looked up again on every call.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.layout_songs_played_item, parent, false);
        }
        Song song = songs.get(position);

        TextView artist = (TextView) v.findViewById(R.id.songs_played_item_artist);
        artist.setText(song.getArtist().getName());

        TextView name = (TextView) v.findViewById(R.id.songs_played_item_song);
        name.setText(song.getName());

        ImageView image = (ImageView) v.findViewById(R.id.songs_played_item_image);
        // A recycled row may still show, or still be loading, the previous song's artwork
        ImageLoader.getInstance().cancelDisplayTask(image);
        // The placeholder is set first so it stays when there is no album artwork or the local
        // file is gone; only files that exist on disk are handed to the loader.
        image.setImageResource(R.drawable.game_cover_placeholder);
        if (song.getAlbum() != null && song.getAlbum().getArtworkMedia() != null) {
            String localUrl = song.getAlbum().getArtworkMedia().getLocalUrl();
            if (localUrl != null && !localUrl.equals("")) {
                File imgFle = new File(localUrl);
                if (imgFle.exists()) {
                    ImageLoader.getInstance().displayImage("file://" + imgFle.getAbsolutePath(), image);
                }
            }
        }
        LinearLayout downloadLayout = (LinearLayout) v.findViewById(R.id.songs_played_item_download);
        RelativeLayout reportinglayout = (RelativeLayout) v.findViewById(R.id.songs_played_item_report);

        if (reporting) {
            reportinglayout.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);
            final Song finalsong = song;
            reportinglayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The report event is sent only when both album and artist are present,
                    // because their names and ids are part of it.
                    if (listener != null && finalsong.getAlbum() != null && finalsong.getArtist() != null) {
                        listener.onAdapterReportClicked(finalsong.getName(), finalsong.getId(), finalsong.getAlbum().getName(), finalsong.getAlbumId(), finalsong.getArtist().getName(), finalsong.getArtistId());
                    }
                }
            });
        }

        // The purchase link appears only outside reporting mode, and only when the album has a
        // non-empty store URL.
        if (song.getAlbum() != null && !song.getAlbum().getiTunesUrl().equals("") && !reporting) {
            reportinglayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
            final String urlsong = song.getAlbum().getiTunesUrl();

            downloadLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ShareUtils.openWeb(context, urlsong);
                }
            });
        } else if (!reporting) {
            // A recycled row may still show the previous song's link
            downloadLayout.setVisibility(View.GONE);
        }
        return v;
    }

    public boolean isReporting() {
        return reporting;
    }

    /**
     * The flag is read only in getView, so rows already on screen switch mode only when the list
     * redraws them, e.g. after notifyDataSetChanged.
     */
    public void setReporting(boolean reporting) {
        this.reporting = reporting;
    }
}
