/*
 * Three callbacks: retryQuestion, exitGame, and publishResults taking a nullable Integer and a
 * flag.
 */
package com.obmevo.android.listeners;

public interface QuestionnaireListener {

    public void retryQuestion();

    public void publishResults(Integer newShopCoins, boolean doubleCoins);

    public void exitGame();
}
