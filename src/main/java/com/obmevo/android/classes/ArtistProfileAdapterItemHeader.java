package com.obmevo.android.classes;

/**
 * Class that extends the class that defines items for the profile list: a section title.
 */
public class ArtistProfileAdapterItemHeader extends ArtistProfileAdapterItem{
    private String title;

    public ArtistProfileAdapterItemHeader(String title) {
        this.title = title;
    }

    /**
     * Gets the text shown on this row.
     */
    public String getTitle() {
        return title;
    }
}
