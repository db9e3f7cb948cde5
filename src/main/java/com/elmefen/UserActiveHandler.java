/*
 * Handles the reply to the install report. If App.userActiveFeedback is set, it stores "score" in
 * App.score and reports 1 when "result" equals "success" ignoring case, otherwise 2. Bad JSON or a
 * missing key reports (2, 0), and with no feedback set it does nothing.
 */
package com.elmefen;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class UserActiveHandler extends Handler {
	
	private RequestHolder response;
	
	/**
	 * No looper is given, so the handler binds to the looper of the thread that constructs it, and
	 * that thread must have one.
	 */
	public UserActiveHandler(RequestHolder response) {
		this.response = response;
	}

	@Override
	public void handleMessage(Message msg) {
		LogUtils.debug(App.logTag, 
				(App.userActiveFeedback == null) ? "App.userActiveAdFeedback is null" : "App.userActiveAdFeedback is not null");
		if(App.userActiveFeedback != null) {
			try {
				JSONObject json = new JSONObject(response.getBody());
				int score = json.getInt("score");
				String result = json.getString("result");
				App.score = score;
				App.userActiveFeedback.doAfterActive((result != null && result.equalsIgnoreCase("success"))? 1 : 2, score);
			} catch (JSONException e) {
				App.userActiveFeedback.doAfterActive(2, 0);
				LogUtils.error(App.logTag, e.getMessage());
			}
		}
	}
}
