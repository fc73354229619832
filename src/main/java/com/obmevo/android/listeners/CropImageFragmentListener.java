/*
 * Single-callback interface; implementers define the action that onApplyPressed runs.
 */
package com.obmevo.android.listeners;

public interface CropImageFragmentListener {

    public void onApplyPressed();
}
