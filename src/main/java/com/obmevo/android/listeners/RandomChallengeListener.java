/*
 * One callback that hands implementers an APIUserSearchFollower together with an ArrayList of
 * Integer ids.
 */
package com.obmevo.android.listeners;

import com.obmevo.android.classes.APIUserSearchFollower;

import java.util.ArrayList;

public interface RandomChallengeListener {

    public void onFollowerPressed(APIUserSearchFollower follower, ArrayList<Integer> commonArtistsIds);
}
