/*
 * Feeds a grid of blurred album covers that fills a background by cycling through a list of image
 * URLs. The grid is told there are 300 cells, and each position maps onto the URL list by
 * remainder, so covers repeat. Each cover is loaded with caching and then blurred in the
 * completion callback. A URL that fails to load is removed from the shared list and the grid is
 * refreshed, which shifts the mapping of later positions.
 */
package com.obmevo.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.obmevo.android.R;
import com.obmevo.android.util.BoxBlurFilter;
import com.obmevo.android.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class CoverBackgroundAdapter extends BaseAdapter {

    ArrayList<String> coverUrls;
    Context context;

    public CoverBackgroundAdapter(ArrayList<String> coverUrls, Context context) {
        this.coverUrls = coverUrls;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count is fixed and does not depend on the size of the URL list.
        return 300;
    }

    @Override
    public Object getItem(int position) {
        String s = "";

        try {
            // e.g. with 7 URLs, position 23 maps to index 2; an empty list makes the remainder
            // throw, and the caught exception leaves the empty string.
            s = coverUrls.get(position % coverUrls.size()); // endless when it reaches the end of list!
        } catch (Exception e) {
        }
        return s;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_cover_background_item, parent, false);
        ImageView image = (ImageView) view.findViewById(R.id.cover_background_image);

        String imageUrl = "";

        try {
            imageUrl = coverUrls.get(position % coverUrls.size()); // endless when it reaches the end of list!
        } catch (Exception e) {
        }
        if (imageUrl != null && !imageUrl.equals("")) {
            ImageLoader loader = ImageLoader.getInstance();

            // Covers are cached in memory and on disk, downsampled by powers of two and faded in
            // over 400 ms, and they show black while loading, for an empty URI or on failure.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .displayer(new FadeInBitmapDisplayer(400))
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .showImageForEmptyUri(R.color.black)
                    .showImageOnFail(R.color.black)
                    .showStubImage(R.color.black)
                    .build();

            loader.displayImage(imageUrl, image, options, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage) {

                    int width = loadedImage.getWidth();
                    int height = loadedImage.getHeight();

                    // A radius-1 box blur runs over the decoded pixels as an int array. A new
                    // ARGB_8888 bitmap built from the result replaces the one the loader
                    // displayed.
                    BoxBlurFilter filter = new BoxBlurFilter();
                    filter.setRadius(1);
                    int arr[] = Util.bitmapToIntArray(loadedImage);
                    arr = filter.filter(arr, width, height);
                    Bitmap bitmap = Bitmap.createBitmap(arr, width, height, Bitmap.Config.ARGB_8888);

                    ImageView imageview = (ImageView) loadedView;

                    imageview.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    // Every entry equal to the failed URI is removed and the grid is refreshed
                    // after each removal, so later positions remap onto the shorter list.
                    for (int i = 0; i < coverUrls.size(); i++) {
                        if (coverUrls.get(i).equals(imageUri)) {
                            // Stepping back keeps the next URL, now at i, from being skipped
                            coverUrls.remove(i--);
                            notifyDataSetChanged();
                        }
                    }
                    super.onLoadingFailed(imageUri, view, failReason);
                }


            });
        }
        if (parent instanceof GridView) {
            // Get the layout parameters for the GridView
            GridView parentGridLayout = (GridView) parent;

            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view
                    .getLayoutParams();

            // Same square sizing as the choose-artists grid: the width divided by the column
            // count, used for both sides.
            int width = parentGridLayout.getWidth()
                    / parentGridLayout.getNumColumns();

            layoutParams.width = width;
            layoutParams.height = width;
            view.setLayoutParams(layoutParams);
        }
        return view;
    }
}
