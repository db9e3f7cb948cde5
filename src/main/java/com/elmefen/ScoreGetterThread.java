/*
 * Polls the request's loaded flag every 100 ms with no timeout, then posts one empty message to
 * ScoreGetterHandler, which reads the body.
 */
package com.elmefen;

class ScoreGetterThread extends Thread {
	
	private ScoreGetterHandler handler;
	private RequestHolder response;
	
	public ScoreGetterThread(ScoreGetterHandler handler, RequestHolder response) {
		this.handler = handler;
		this.response = response;
	}
	
	@Override
	public void run() {
		LogUtils.debug(App.logTag, "ScoreGetterDownAdThread start");
		while(!response.getLoaded()) {
			try {
				// An interrupt is printed and ignored, and polling goes on.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		handler.sendMessage(handler.obtainMessage());
		LogUtils.info(App.logTag, "查询积分返回 => " + response.getBody());
		LogUtils.debug(App.logTag, "ScoreGetterDownAdThread end");
	}
}
