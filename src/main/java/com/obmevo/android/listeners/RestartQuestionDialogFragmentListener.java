/*
 * Two callbacks, onRestartPressed and onNoPressed, so implementers handle each choice separately.
 */
package com.obmevo.android.listeners;

public interface RestartQuestionDialogFragmentListener {

    public void onRestartPressed();

    public void onNoPressed();
}
