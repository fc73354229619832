package com.obmevo.android.classes;

/**
 * Class that extends the class that defines items for the profile list: a button with a text.
 */
public class ArtistProfileAdapterItemButton extends ArtistProfileAdapterItem{
    private String title;

    public ArtistProfileAdapterItemButton(String title) {
        this.title = title;
    }

    /**
     * Gets the text shown on this row.
     */
    public String getTitle() {
        return title;
    }
}
