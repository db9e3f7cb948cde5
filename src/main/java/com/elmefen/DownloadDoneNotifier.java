/*
 * Polls a RequestHolder every 100 ms on its own thread until it reports loaded. It then posts an
 * empty message to the BannerAdHandler, so the handler's thread can act on the finished request.
 * An interrupt is printed and the polling goes on.
 */
package com.elmefen;

/**
 * 请求完成时通知处理器
 *
 */
class DownloadDoneNotifier extends Thread
{
	private BannerAdHandler handler;
	private RequestHolder request;

	public DownloadDoneNotifier(BannerAdHandler handler, RequestHolder request)
	{
		this.handler = handler;
		this.request = request;
	}

	public void run()
	{
		LogUtils.debug(App.logTag, "DownAdThread start");

		boolean isLoaded = false;

		while (!isLoaded)
		{
			isLoaded = request.getLoaded();
			if (isLoaded)
				break;

			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
					e.printStackTrace();
			}
		}

		handler.sendMessage(handler.obtainMessage());

		LogUtils.debug(App.logTag, "DownAdThread end");
	}
}
