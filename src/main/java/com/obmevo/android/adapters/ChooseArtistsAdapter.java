/*
 * Drives a grid for picking artists, optionally followed by one extra "+" cell at index
 * artists.size(). Selection is stored as Artist objects rather than positions. That lets
 * setSelected and isSelected stay correct after the filter swaps artists for a narrower list. The
 * filter always searches the copy taken at construction and publishes its result by replacing
 * artists and notifying the grid. Grid cells are sized as squares from the parent's width.
 */
package com.obmevo.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevo.android.R;
import com.obmevo.android.classes.Album;
import com.obmevo.android.classes.Artist;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChooseArtistsAdapter extends BaseAdapter implements Filterable {

    /**
     * When true, getCount reports one more than the artist count and the last position is the "+"
     * cell.
     */
    boolean plus = true;

    public void setPlus(boolean p) {
        plus = p;
    }

    Context context;
    ArrayList<Artist> artists;
    /**
     * Copy made once in the constructor: a separate list holding the same Artist objects, used as
     * the unfiltered source for every search.
     */
    ArrayList<Artist> artists_original;
    /**
     * Artists chosen so far, in the order they were first selected; kept across filtering.
     */
    ArrayList<Artist> selected;
    ArrayList<Artist> filtered;

    public ChooseArtistsAdapter(ArrayList<Artist> artists, Context context) {
        this.artists = artists;
        this.context = context;
        this.artists_original = (ArrayList<Artist>) artists.clone();
        selected = new ArrayList<Artist>();
        this.filtered = new ArrayList<Artist>();
    }

    public int getCount() {
        if (!plus)
            return artists.size();
        else
            return artists.size() + 1;
    }

    public Object getItem(int position) {
        // The "+" position yields a marker string and id -1 instead of an artist.
        return position == artists.size() ? "mas" : artists.get(position);
    }

    public long getItemId(int position) {
        return position == artists.size() ? -1 : artists.get(position).getId();
    }

    public void setSelected(int position) {

        // Toggles membership with contains and remove, which compare using Artist.equals; calling
        // it twice for the same position restores the earlier state.
        if (position != artists.size()) { // It's not "plus" clicked
            Artist a = artists.get(position);
            if (selected.contains(a)) {
                selected.remove(a);
            } else {
                selected.add(a);
            }
        }
    }

    public boolean isSelected(int position) {
        if (position == artists.size())
            return false;

        return selected.contains(artists.get(position));
    }

    /**
     * Adds and never removes. Each id is matched only against the currently shown artists, so
     * artists hidden by an active filter are not selected, and an artist already present is not
     * added twice.
     */
    public void setSelected(ArrayList<Integer> ids) {

        for (int i = 0; i < ids.size(); i++) {
            for (int j = 0; j < artists.size(); j++) {
                if (ids.get(i).equals(artists.get(j).getId())) {
                    Artist a = artists.get(j);
                    if (!selected.contains(a)) {
                        selected.add(a);
                    }
                }
            }
        }
    }

    public ArrayList<Artist> getSelected() {
        return selected;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        // A new view is inflated on every call.
        if (artists != null && position <= artists.size()) {
            if (position == artists.size()) { // "+"
                view = LayoutInflater.from(context).inflate(
                        R.layout.layout_choose_artists_item_plus, parent, false);
            } else {
                view = LayoutInflater.from(context).inflate(
                        R.layout.layout_choose_artists_item, parent, false);

                ViewHolder holder = null;

                if (view != null) {
                    holder = (ViewHolder) view.getTag();
                }

                if (holder == null) {
                    holder = new ViewHolder();
                    holder.title = (TextView) view
                            .findViewById(R.id.layout_choose_artists_item_text);
                    holder.image = (ImageView) view
                            .findViewById(R.id.layout_choose_artists_item_image);
                    holder.relativeLayout = (RelativeLayout) view.findViewById(R.id.layout_choose_artistst_item_background);
                    view.setTag(holder);
                }

                Artist a = artists.get(position);

                if (a.getName() != null) {
                    holder.title.setText(a.getName());
                }

                String localUrl = "";
                // The tile image is taken from the first album, in list order, whose artwork has a
                // non-empty local path.
                if (a.getAlbums() != null && a.getAlbums().size() > 0) {
                    for (int i = 0; i < a.getAlbums().size(); i++) {
                        Album album = a.getAlbums().get(i);
                        if (album != null && album.getArtworkMedia() != null &&
                                album.getArtworkMedia().getLocalUrl() != null && !album.getArtworkMedia().getLocalUrl().equals("")) {
                            localUrl = album.getArtworkMedia().getLocalUrl();
                            break;
                        }
                    }
                }

                ImageLoader.getInstance().displayImage("file://" + localUrl, holder.image);

                // The background colour is set in both branches, because selection can change
                // between redraws of the same position.
                if (isSelected(position)) {
                    holder.relativeLayout.setBackgroundColor(view.getResources().getColor(R.color.select_artist_selected));
                } else {
                    holder.relativeLayout.setBackgroundColor(view.getResources().getColor(R.color.select_artist_unselected));
                }
            }

            if (parent instanceof GridView) {
                // Get the layout parameters for the GridView
                GridView parentGridLayout = (GridView) parent;

                // Cells are made square at an even share of the grid width, e.g. a 720-pixel grid
                // with 3 columns gives 240 by 240 cells. The cast holds because inflating against
                // the parent gives the view the parent's layout parameter type.
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view
                        .getLayoutParams();

                int width = parentGridLayout.getWidth()
                        / parentGridLayout.getNumColumns();

                layoutParams.width = width;
                layoutParams.height = width;
                view.setLayoutParams(layoutParams);
            }
        }
        return view;
    }

    public class ViewHolder {
        public TextView title;
        public ImageView image;
        public RelativeLayout relativeLayout;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call.
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // artists now refers to this run's filtered list; the next performFiltering fills a
                // new one.
                artists = (ArrayList<Artist>) results.values;
                notifyDataSetChanged();
            }

            // Under Filter's contract this runs on a worker thread, and it reads only
            // artists_original, never artists.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();

                // Matching is a case-insensitive substring test on the name; an empty constraint
                // matches every artist, so clearing the search restores the full list.
                String con = constraint.toString().toLowerCase();
                ArrayList<Artist> filtered = new ArrayList<Artist>();
                for (int i = 0; i < artists_original.size(); i++) {
                    Artist originalArtist = artists_original.get(i);

                    if (originalArtist.getName().toLowerCase().contains(con)) {
                        filtered.add(originalArtist);
                    }
                }

                results.count = filtered.size();
                results.values = filtered;

                return results;
            }
        };

        return filter;
    }

}
