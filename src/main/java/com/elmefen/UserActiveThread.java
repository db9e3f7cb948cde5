/*
 * Polls the report request's loaded flag every 100 ms with no timeout, then posts one empty
 * message to UserActiveHandler.
 */
package com.elmefen;

class UserActiveThread extends Thread {

	private UserActiveHandler handler;
	private RequestHolder response;
	
	public UserActiveThread(UserActiveHandler handler, RequestHolder response) {
		this.handler = handler;
		this.response = response;
	}
	
	@Override
	public void run() {
		LogUtils.debug(App.logTag, "UserRunStatThread start");
		while(!response.getLoaded()) {
			try {
				// An interrupt is printed and ignored, and polling goes on.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		handler.sendMessage(handler.obtainMessage());
		LogUtils.info(App.logTag, "用户增加积分返回 => " + response.getBody());
		LogUtils.debug(App.logTag, "UserRunStatThread end");
	}
}
