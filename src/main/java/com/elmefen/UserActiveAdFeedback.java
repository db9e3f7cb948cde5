/*
 * Kept in App.userActiveFeedback. UserActiveHandler passes 1 when "result" is "success" in any
 * letter case, otherwise 2, together with the score.
 */
package com.elmefen;

public interface UserActiveAdFeedback {

	public void doAfterActive(int isActive, int score);
}
