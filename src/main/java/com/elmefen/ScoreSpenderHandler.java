/*
 * Turns a finished spend request into a feedback call on the main thread. "result" is passed
 * through as is, along with "score" when present, which also goes into App.score; otherwise the
 * current App.score is passed. An empty body, bad JSON or a missing "result" reports 2 with the
 * current App.score. Nothing happens when feedback is null.
 */
package com.elmefen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class ScoreSpenderHandler extends Handler {

	private RequestHolder response;
	private SpendScoreFeedback feedback;
	
	public ScoreSpenderHandler(SpendScoreFeedback feedback, RequestHolder response) {
		super(Looper.getMainLooper());
		this.feedback = feedback;
		this.response = response;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if(feedback != null && StringUtils.isNotEmpty(response.getBody())) {
			try {
				JSONObject json = new JSONObject(response.getBody());
				int result = json.getInt("result");
				int score = App.score;
				// This has its own try, so a reply without "score" still reports its result.
				try {
					score = json.getInt("score");
					App.score = score;
				} catch (Exception e) {
					LogUtils.error(App.logTag, e.getMessage());
				}
				feedback.doAfterSpendScore(result, score);
			} catch (JSONException e) {
				feedback.doAfterSpendScore(2, App.score);
				LogUtils.error(App.logTag, e.getMessage());
			}
		} else if(feedback != null) {
			feedback.doAfterSpendScore(2, App.score);
		}
	}
}
