/*
 * One byte range of a DownloadInfo's file together with its progress fields. startChunk launches a
 * ChunkDownloadTask given the owner and this segment's 1-based index. For segments created by
 * DownloadInfo.startDownload, that index equals the segment's position in the owner's list as read
 * by getSegment.
 */
package com.elmefen;

/** 下载分段 */
public class DownloadSegment
{
	// 分段序号
	private int index = 0;

	private int fileStart = 0;

	// 线程名称
	private String threadName = "";

	// 开始位置
	private int start = 0;

	// 结束位置
	private int end = 0;

	// 当前下载位置
	private int downloadedPos = 0;

	// 下载块是否完成
	private boolean finished = false;

	// 下载是否暂停
	private boolean paused = false;

	// 下载分段已经完成的数量
	private int downloadedBytes = 0;

	// 下载类
	private DownloadInfo owner = null;

	public DownloadSegment(DownloadInfo owner)
	{
		this.owner = owner;
	}

	/**
	 * downloadedPos is compared with end by DownloadInfo.prepareDownload to decide if the segment
	 * is finished, while downloadedBytes is what getTotalDownloaded sums.
	 */
	public int getDownloadedPos()
	{
		return downloadedPos;
	}

	public int getDownloadedBytes()
	{
		return downloadedBytes;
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

	/** 1-based, as set by setIndex */
	public int getIndex()
	{
		return index;
	}

	public int getFileStart()
	{
		return fileStart;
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

	public void setDownloadedPos(int downloadedPos)
	{
		this.downloadedPos = downloadedPos;
	}

	public void setDownloadedBytes(int downloadedBytes)
	{
		this.downloadedBytes = downloadedBytes;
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

	/**
	 * Also overwrites threadName with "Thread" plus the index, so a custom name must be set after
	 * this call.
	 */
	public void setIndex(int index)
	{
		this.index = index;
		this.threadName = "Thread" + index;
	}

	public void setFileStart(int fileStart)
	{
		this.fileStart = fileStart;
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
		// Only the owner and index are passed, not this object, so setIndex must be called before
		// startChunk for the index to identify this segment.
		new ChunkDownloadTask(owner, index).execute(0);
	}
}
