/*
 * Subclasses Renderer for Song, but getView returns null and setUpView does nothing, so render()
 * returns null.
 */
package com.obmevo.android.adapters;

import android.view.LayoutInflater;
import android.view.View;

import com.obmevo.android.classes.Song;

public class SongRenderer extends Renderer<Song>
{
    public SongRenderer(Song item, LayoutInflater p_oInflater)
    {
        super(item, p_oInflater);

    }

    @Override
    protected View getView() {
        return null;
    }

    @Override
    protected void setUpView() {

    }
}
