package com.elmefen;

public class ScoreGetter {

	/**
	 * Queries the current score. feedback may be null and is called on the main thread.
	 */
	public static void getScore(GetScoreFeedback feedback) {
		LogUtils.debug(App.logTag, "in getScore");
		RequestHolder request = new RequestHolder();
		StringBuffer url = new StringBuffer();
		url.append(App.baseUrl)
			.append(App.getScorePath)
		   .append(String.format(App.idParamsFormat, App.deviceId, 
				   App.subscriberId, App.elmefenId, App.elmefenCid));
		request.setUrl(url.toString());
		// Each call has its own handler, so overlapping calls keep their own reply and feedback.
		ScoreGetterHandler handler = new ScoreGetterHandler(feedback, request);
		LogUtils.debug(App.logTag, "in getScore -> new AsyncHttpGetter");
		new HttpRequestTask(request).execute();
		new ScoreGetterThread(handler, request).start();
	}
}
