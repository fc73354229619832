package com.obmevo.android.listeners;

/**
 * Both callbacks carry the same six song, album and artist values; ids are nullable Integers.
 */
public interface SongsPlayedListener {
    public void onAdapterReportClicked(String songName, Integer songId, String albumName, Integer albumId, String artistName, Integer artistId);
    public void onReportFragmentReportClicked(String songName, Integer songId, String albumName, Integer albumId, String artistName, Integer artistId);
}
