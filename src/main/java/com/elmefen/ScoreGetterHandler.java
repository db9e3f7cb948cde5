/*
 * Turns a finished score request into a feedback call on the main thread. A body with an integer
 * "score" stores that value in App.score and reports (1, score). An empty body or bad JSON reports
 * (2, 0) and leaves App.score alone. With null feedback, App.score is still updated.
 */
package com.elmefen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class ScoreGetterHandler extends Handler {

	private RequestHolder response;
	private GetScoreFeedback feedback;
	
	public ScoreGetterHandler(GetScoreFeedback feedback, RequestHolder response) {
		super(Looper.getMainLooper());
		this.feedback = feedback;
		this.response = response;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if(StringUtils.isNotEmpty(response.getBody())) {
			try {
				JSONObject json = new JSONObject(response.getBody());
				int score = json.getInt("score");
				LogUtils.debug(App.logTag, "ScoreGetter get score : " + score);
				App.score = score;
				if(feedback != null) {
					feedback.doAfterGetScore(1, score);	
				}
				
			} catch (JSONException e) {
				if(feedback != null) {
					feedback.doAfterGetScore(2, 0);
				}
				LogUtils.error(App.logTag, e.getMessage());
			}
		} else if(feedback != null) {
			feedback.doAfterGetScore(2, 0);
		}
	}
}
