package com.obmevo.android.classes;

/**
 * Class that extends the class that defines items for the profile list
 */
public class ArtistProfileAdapterItemFan extends ArtistProfileAdapterItem{
    private APIUserTop user;

    /**
     * The user is stored as given. null is accepted and later returned as is by getUser.
     */
    public ArtistProfileAdapterItemFan(APIUserTop user) {
        this.user = user;
    }

    /**
     * Gets the user at this position in the profile list.
     * @return APIUserTop object which contains all the information we need about a user (fan).
     */
    public APIUserTop getUser() {
        return user;
    }

    /**
     * Sets the user at this position in the profile list.
     * @param user APIUserTop object which contains all the information we need about a user (fan).
     */
    public void setUser(APIUserTop user) {
        this.user = user;
    }
}
