/*
 * Three argument-free callbacks implementers provide: onCreatePressed, onUnlockPressed and
 * refreshActivity.
 */
package com.obmevo.android.listeners;

public interface RegisterDialogFragmentListener {

    public void onCreatePressed();

    public void onUnlockPressed();

    public void refreshActivity();
}
