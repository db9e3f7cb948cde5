package com.elmefen;

/** 下载分段 */
public class DownloadSegment
{
	// 分段序号
	private int downloadedPos = 0;

	private int downloadedBytes = 0;

	// 线程名称
	private String threadName = "";

	// 开始位置
	private int start = 0;

	// 结束位置
	private int end = 0;

	// 当前下载位置
	private int fileStart = 0;

	// 下载块是否完成
	private boolean finished = false;

	// 下载是否暂停
	private boolean paused = false;

	// 下载分段已经完成的数量
	private int downloadedBytes2 = 0;

	// 下载类
	private DownloadInfo owner = null;

	public DownloadSegment(DownloadInfo owner)
	{
		this.owner = owner;
	}

	/**
	 * Returns fileStart, which setDownloadedPos writes.
	 */
	public int getDownloadedPos()
	{
		return fileStart;
	}

	/**
	 * Returns downloadedBytes2, which setDownloadedBytes writes, not the downloadedBytes field.
	 */
	public int getDownloadedBytes()
	{
		return downloadedBytes2;
	}

	/** 获取下载分段结束位置 */
	public int getEnd()
	{
		return end;
	}

	/** 获取下载类 */
	public DownloadInfo getOwner()
	{
		return owner;
	}

	/** 获取下载块是否完成 */
	public boolean isFinished()
	{
		return finished;
	}

	/**
	 * Returns the 1-based index stored in downloadedPos by setIndex.
	 */
	public int getIndex()
	{
		return downloadedPos;
	}

	/**
	 * Returns the downloadedBytes field, which setFileStart writes.
	 */
	public int getFileStart()
	{
		return downloadedBytes;
	}

	public String getThreadName()
	{
		return threadName;
	}

	public int getStart()
	{
		return start;
	}

	/** 获取下载暂停标识 */
	public boolean isPaused()
	{
		return paused;
	}

	/** 设置下载暂停标识 */
	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	public void setDownloadedPos(int fileStart)
	{
		this.fileStart = fileStart;
	}

	public void setDownloadedBytes(int downloadedBytes)
	{
		this.downloadedBytes2 = downloadedBytes;
	}

	/** 设置下载分段结束位置 */
	public void setEnd(int end)
	{
		this.end = end;
	}

	/** 设置下载类 */
	public void setOwner(DownloadInfo owner)
	{
		this.owner = owner;
	}

	/** 设置下载块结束标识 */
	public void setFinished(boolean finished)
	{
		this.finished = finished;
	}

	public void setIndex(int index)
	{
		this.downloadedPos = index;
		// The thread name always follows the index, for example "Thread3" for index 3.
		this.threadName = "Thread" + index;
	}

	public void setFileStart(int fileStart)
	{
		this.downloadedBytes = fileStart;
	}

	/**
	 * 设置线程名称
	 * @param threadName 线程名称
	 */
	public void setThreadName(String threadName)
	{
		this.threadName = threadName;
	}

	public void setStart(int start)
	{
		this.start = start;
	}

	/** 开始线程下载 */
	public void startChunk()
	{
		// Passes the segment index, so setIndex must run before this call.
		new ChunkDownloadTask(owner, downloadedPos).execute(0);
	}
}
