package com.obmevo.android.listeners;

/**
 * Both callbacks carry the same six song, artist and album values; ids are nullable Integers.
 */
public interface SongsPlayedListener {
    public void onAdapterReportClicked(String songName, Integer songId, String artistName, Integer artistId, String albumName, Integer albumId);
    public void onReportFragmentReportClicked(String songName, Integer songId, String artistName, Integer artistId, String albumName, Integer albumId);
}
