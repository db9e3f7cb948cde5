package com.elmefen;

public class ScoreSpender {
	
	/**
	 * Asks the server to spend the given score. The reply reaches feedback on the main thread.
	 */
	public static void spendScore(SpendScoreFeedback feedback, int score) {
		LogUtils.debug(App.logTag, "in spendScore");
		RequestHolder request = new RequestHolder();
		StringBuffer url = new StringBuffer();
		url.append(App.baseUrl).append(App.spendScorePath)
		   .append(String.format(App.spendParamsFormat, App.deviceId, 
				   App.subscriberId, App.elmefenId, App.elmefenCid, score));
		request.setUrl(url.toString());
		// Each call has its own handler, so overlapping calls keep their own reply and feedback.
		ScoreSpenderHandler handler = new ScoreSpenderHandler(feedback, request);
		LogUtils.debug(App.logTag, "in spendScore -> new AsyncHttpGetter");
		new HttpRequestTask(request).execute();
		new ScoreSpenderThread(handler, request).start();
	}
}
