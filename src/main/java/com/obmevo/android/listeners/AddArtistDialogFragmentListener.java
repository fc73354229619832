/*
 * Single-callback interface; implementers define what onYesPressed does when invoked.
 */
package com.obmevo.android.listeners;

public interface AddArtistDialogFragmentListener {

    public void onYesPressed();
}
