/*
 * Polls the spend request's loaded flag every 100 ms with no timeout, then posts one empty message
 * to ScoreSpenderHandler, which reads the body.
 */
package com.elmefen;

class ScoreSpenderThread extends Thread {

	private ScoreSpenderHandler handler;
	private RequestHolder response;
	
	public ScoreSpenderThread(ScoreSpenderHandler handler, RequestHolder response) {
		this.handler = handler;
		this.response = response;
	}
	
	@Override
	public void run() {
		LogUtils.debug(App.logTag, "ScoreSpenderDownAdThread start");
		while(!response.getLoaded()) {
			try {
				// An interrupt is printed and ignored, and polling goes on.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		handler.sendMessage(handler.obtainMessage());
		LogUtils.info(App.logTag, "消费积分返回 => " + response.getBody());
		LogUtils.debug(App.logTag, "ScoreSpenderDownAdThread end");
	}
}
