/*
 * Backs a list that shows an artist profile as mixed rows: section headers, buttons, albums and
 * fans, each drawn from its own layout. getView picks a branch by the item's runtime class. It
 * reuses a recycled row only when the row's tag holds the matching holder class, and inflates a
 * fresh layout otherwise. A parallel list of booleans, one per item, records which positions have
 * already played the fan slide-in animation. Because of that list, rows should be replaced or
 * inserted through setItems or addToPosition so the two lists keep the same length.
 */
package com.obmevo.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.obmevo.android.R;
import com.obmevo.android.classes.ArtistProfileAdapterItem;
import com.obmevo.android.classes.ArtistProfileAdapterItemAlbum;
import com.obmevo.android.classes.ArtistProfileAdapterItemButton;
import com.obmevo.android.classes.ArtistProfileAdapterItemFan;
import com.obmevo.android.classes.ArtistProfileAdapterItemHeader;
import com.obmevo.android.global.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ArtistProfileAdapter extends BaseAdapter {
    /**
     * Row models in display order; the list passed in is kept as is, so changes made to it
     * elsewhere alter the count without touching animated, and isAnimated then reports false.
     */
    private ArrayList<ArtistProfileAdapterItem> items;
    private Context context;
    private static Integer CONTENT = 0;
    private static Integer HOLDER = 1;
    /**
     * One flag per item position, true once that row has been animated; index i describes items
     * index i only while both lists have the same size.
     */
    private ArrayList<Boolean> animated;

    public ArtistProfileAdapter(ArrayList<ArtistProfileAdapterItem> data, Context context) {
        this.items = data;
        this.context = context;
        this.animated = new ArrayList<Boolean>();
        // Every row starts out not yet animated.
        for (int i = 0; i < data.size(); i++) {
            animated.add(false);
        }
    }

    public ArrayList<ArtistProfileAdapterItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ArtistProfileAdapterItem> items) {
        this.items = items;
        // Replacing the items resets all flags, so every fan row animates again the next time it
        // appears.
        this.animated = new ArrayList<Boolean>();
        for (int i = 0; i < items.size(); i++) {
            animated.add(false);
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Ids are the positions themselves, so they shift when addToPosition inserts a row.
        return position;
    }

    public void addToPosition(ArtistProfileAdapterItem item, int position) {
        // Inserts only into a non-empty list; on null or empty items nothing is added. The flag
        // goes in at the same index so later flags move with their rows, e.g. inserting at 2 in a
        // 5-item list moves old flag 2 to index 3.
        if (items != null && items.size() > 0) {
            items.add(position, item);
            animated.add(position, false);
        }
    }

    private boolean isAnimated(int position) {
        boolean ret = false;
        // Returns true only when the flag exists and both lists have equal length; a size mismatch
        // or an out-of-range position reads as not animated, so the row animates.
        if (items != null && items.size() > position && animated != null && animated.size() == items.size()) {
            if (animated.get(position) != null)
                ret = animated.get(position);
        }
        return ret;
    }

    private void setAnimated(int position) {
        // Does nothing under the same conditions that make isAnimated report false.
        if (items != null && items.size() > position && animated != null && animated.size() == items.size()) {
            animated.set(position, true);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ArtistProfileAdapterItem item = null;
        // An out-of-range position leaves item null, so no branch runs and convertView is returned
        // as passed in.
        try {
            item = items.get(position);
        } catch (Exception e) {
        }
        if (item != null) {
            if (item instanceof ArtistProfileAdapterItemHeader) {
                HeaderViewHolder headerholder = null;
                // BaseAdapter reports a single view type by default, so the list may hand back a
                // recycled row of any of the four layouts; the instanceof check on the tag decides
                // whether it can be reused.
                if (convertView != null && convertView.getTag() instanceof HeaderViewHolder) {
                    headerholder = (HeaderViewHolder) convertView.getTag();
                }
                if (convertView == null || headerholder == null) {
                    // Inflating against the parent without attaching gives the row the list's
                    // layout parameters.
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_artist_profile_header, parent, false);

                    headerholder = new HeaderViewHolder();
                    headerholder.headertitle = (TextView) convertView
                            .findViewById(R.id.artist_profile_header_title);

                    convertView.setTag(headerholder);
                }

                ArtistProfileAdapterItemHeader itemheader = (ArtistProfileAdapterItemHeader) item;
                headerholder.headertitle.setText(itemheader.getTitle());


            } else if (item instanceof ArtistProfileAdapterItemButton) {
                ButtonViewHolder buttonholder = null;
                if (convertView != null && convertView.getTag() instanceof ButtonViewHolder) {
                    buttonholder = (ButtonViewHolder) convertView.getTag();
                }
                if (convertView == null || buttonholder == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_artist_profile_button, parent, false);

                    buttonholder = new ButtonViewHolder();
                    buttonholder.text = (TextView) convertView.findViewById(R.id.artist_profile_button_text);
                    convertView.setTag(buttonholder);
                }

                ArtistProfileAdapterItemButton itembutton = (ArtistProfileAdapterItemButton) item;
                buttonholder.text.setText(itembutton.getTitle());

            } else if (item instanceof ArtistProfileAdapterItemAlbum) {
                AlbumViewHolder albumholder = null;
                if (convertView != null && convertView.getTag() instanceof AlbumViewHolder) {
                    albumholder = (AlbumViewHolder) convertView.getTag();
                }
                if (convertView == null || albumholder == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_artist_profile_album, parent, false);

                    albumholder = new AlbumViewHolder();
                    albumholder.albumtitle = (TextView) convertView.findViewById(R.id.artist_profile_album_name);
                    albumholder.albumcover = (ImageView) convertView.findViewById(R.id.artist_profile_album_picture);
                    convertView.setTag(albumholder);
                }

                ArtistProfileAdapterItemAlbum itemalbum = (ArtistProfileAdapterItemAlbum) item;
                albumholder.albumtitle.setText(itemalbum.getAlbum().getName());
                if (itemalbum.getAlbum().getArtworkMedia() != null && itemalbum.getAlbum().getArtworkMedia().getLocalUrl() != null && !itemalbum.getAlbum().getArtworkMedia().getLocalUrl().equals("")) {
                    ImageLoader.getInstance().displayImage("file://" + itemalbum.getAlbum().getArtworkMedia().getLocalUrl(), albumholder.albumcover);
                } else {
                    // A recycled row may still show, or still be loading, the previous album's cover
                    ImageLoader.getInstance().cancelDisplayTask(albumholder.albumcover);
                    albumholder.albumcover.setImageResource(R.drawable.no_cover);
                }
            } else if (item instanceof ArtistProfileAdapterItemFan) {
                FanViewHolder fanholder = null;
                if (convertView != null && convertView.getTag() instanceof FanViewHolder) {
                    fanholder = (FanViewHolder) convertView.getTag();
                }
                if (convertView == null || fanholder == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_artist_profile_fan, parent, false);

                    fanholder = new FanViewHolder();
                    fanholder.fanimage = (RoundedImageView) convertView.findViewById(R.id.artist_profile_fan_picture);
                    fanholder.fanscore = (TextView) convertView.findViewById(R.id.artist_profile_fan_score);
                    fanholder.fanusername = (TextView) convertView.findViewById(R.id.artist_profile_fan_username);
                    convertView.setTag(fanholder);
                }

                ArtistProfileAdapterItemFan itemfan = (ArtistProfileAdapterItemFan) item;

                // Avatar paths are relative and are appended to the server base URL; without an
                // avatar or URL the placeholder drawable is shown instead.
                if (itemfan.getUser().getAvatar() != null && itemfan.getUser().getAvatar().getUrl() != null) {

                    ImageLoader.getInstance().displayImage(Constants.getBaseURL() + itemfan.getUser().getAvatar().getUrl(), fanholder.fanimage);
                } else {
                    fanholder.fanimage.setImageDrawable(context.getResources().getDrawable(R.drawable.no_cover));
                }

                // The score string resource holds a # marker that is replaced with the whole part
                // of the online score, e.g. 12.7 shows as 12.
                fanholder.fanscore.setText(context.getString(R.string.score_doubledot).replace("#", String.valueOf(itemfan.getUser().getOnline_score().intValue())));

                fanholder.fanusername.setText(itemfan.getUser().getUsername());

                // The slide-in plays only the first time a position is drawn; when the list
                // scrolls back, the stored flag skips it.
                if (!isAnimated(position)) {
                    Animation animation = AnimationUtils.loadAnimation(context,
                            R.anim.slide_in_top);
                    convertView.startAnimation(animation);
                    setAnimated(position);
                }
            }
        }
        return convertView;
    }

    /**
     * Holds the fan row's child views so findViewById runs only when the row is inflated.
     */
    class FanViewHolder {
        RoundedImageView fanimage;
        TextView fanscore;
        TextView fanusername;
    }

    class AlbumViewHolder {
        TextView albumtitle;
        ImageView albumcover;
    }

    class HeaderViewHolder {
        TextView headertitle;
    }

    class ButtonViewHolder {
        TextView text;
    }
}
