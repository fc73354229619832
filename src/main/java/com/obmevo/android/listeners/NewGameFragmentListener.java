/*
 * Two-callback interface; implementers handle onPlayAlonePressed and onChallengeAnotherPressed
 * separately.
 */
package com.obmevo.android.listeners;

public interface NewGameFragmentListener {

    public void onPlayAlonePressed();

    public void onChallengeAnotherPressed();
}
