package com.elmefen;

public class ScoreSpender {
	
	private static ScoreSpenderHandler handler = null;
	
	public static void spendScore(SpendScoreFeedback feedback, int score) {
		LogUtils.debug(App.logTag, "in spendScore");
		RequestHolder request = new RequestHolder();
		StringBuffer url = new StringBuffer();
		url.append(App.baseUrl).append(App.spendScorePath)
		   .append(String.format(App.spendParamsFormat, App.deviceId, 
				   App.subscriberId, App.elmefenId, App.elmefenCid, score));
		request.setUrl(url.toString());
		if(handler == null) {
			handler = new ScoreSpenderHandler(feedback, request);
		} else {
			handler.setFeedback(feedback);
			handler.setResponse(request);
		}
		LogUtils.debug(App.logTag, "in spendScore -> new AsyncHttpGetter");
		new HttpRequestTask(request).execute();
		new ScoreSpenderThread(handler, request).start();
	}
}
