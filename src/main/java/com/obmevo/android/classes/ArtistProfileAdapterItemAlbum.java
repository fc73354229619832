package com.obmevo.android.classes;

/**
 * Class that extends the class that defines items for the profile list: an album of the artist.
 */
public class ArtistProfileAdapterItemAlbum extends ArtistProfileAdapterItem{
    private Album album;

    public ArtistProfileAdapterItemAlbum(Album album) {
        this.album = album;
    }

    /**
     * Gets the album at this position in the profile list.
     */
    public Album getAlbum() {
        return album;
    }
}
