package com.obmevo.android.classes;

/**
 * Base class that represents items for the profile list, for example a fan of
 * the artist (ArtistProfileAdapterItemFan).
 */
public class ArtistProfileAdapterItem {
    /**
     * This base class carries no state. Subclasses add the data each row shows.
     */
    public ArtistProfileAdapterItem() {}

}
