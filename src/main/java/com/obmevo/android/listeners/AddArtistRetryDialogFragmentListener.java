/*
 * Single-callback interface; implementers define the response to onRetryPressed when invoked.
 */
package com.obmevo.android.listeners;

public interface AddArtistRetryDialogFragmentListener {

    public void onRetryPressed();
}
