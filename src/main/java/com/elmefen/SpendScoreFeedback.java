/*
 * Called by ScoreSpenderHandler on the main thread with the server's result code, or 2 on failure,
 * together with the score.
 */
package com.elmefen;

public interface SpendScoreFeedback {
	
	public void doAfterSpendScore(int isSuccess, int score);

}
