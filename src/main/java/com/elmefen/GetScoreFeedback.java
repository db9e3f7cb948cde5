/*
 * Called by ScoreGetterHandler on the main thread with 1 and the score, or with 2 and 0.
 */
package com.elmefen;

public interface GetScoreFeedback {
	
	public void doAfterGetScore(int isSuccess, int score);

}
