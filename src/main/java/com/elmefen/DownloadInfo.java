/*
 * Describes one file download split into byte-range segments. startDownload creates the save
 * directory and a file pre-sized to fileLength, divides the length into ranges, and starts a
 * ChunkDownloadTask per segment through DownloadSegment.startChunk. prepareDownload reuses an
 * existing segment list and restarts only segments whose position is still before their end.
 * Progress and completion are not kept up to date in fields: getTotalDownloaded and isAllFinished
 * recompute them from all segments on each call.
 */
package com.elmefen;

import android.app.Notification;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;

public class DownloadInfo
{
	// 任务数
	private int taskCount = 0;

	// 广告ID
	private int adId = 0;

	// 标题
	private String title = "";

	// 下载地址文本
	private String urlString = "";

	// 下载地址
	private URL url = null;

	// 保存目录
	private String saveDir = "";

	// 文件名
	private String fileName = "";

	// 文件
	private File file = null;

	// 文件大小
	private int fileLength = 0;

	// 总共下载大小
	private int totalDownloaded = 0;

	// 全部下载结束
	private boolean allFinished = false;

	// 是否暂停
	private boolean paused = false;

	// 下载分段
	private LinkedList segments = new LinkedList();

	// 线程数
	private int threadCount = 1;

	// 头标识
	private int startId = 1;

	// 进度条
	private ProgressBar progressBar = null;

	// 文本视图
	private TextView textView = null;

	private Notification notification;
	
	private int notificationId = 0;
	
	/** 暂停所有下载分段 */
	public void pauseAll()
	{
		// Only the segments' paused flags are set; this object's own paused field is left as it
		// is.
		for (Iterator iterator = segments.iterator(); iterator.hasNext();)
		{
			DownloadSegment ds = (DownloadSegment) iterator.next();
			ds.setPaused(true);
		}
	}

	public int getTotalDownloaded()
	{
		// Reset and recomputed from the segments on every call, so a value given to
		// setTotalDownloaded lasts only until the next get.
		totalDownloaded = 0;
		for (Iterator iterator = segments.iterator(); iterator.hasNext();)
		{
			DownloadSegment ds = (DownloadSegment) iterator.next();
			totalDownloaded += ds.getDownloadedBytes();
		}
		return totalDownloaded;
	}

	public File getFile()
	{
		return file;
	}

	public DownloadSegment getSegment(int index)
	{
		// Takes a 1-based index, matching setIndex(i + 1) in startDownload. An index above the
		// size returns null, index equal to the size returns the last segment, and 0 or below
		// makes get throw IndexOutOfBoundsException.
		if (index > segments.size())
			return null;
		return (DownloadSegment) segments.get(index - 1);
	}

	/** 获取segments列表 */
	public LinkedList getSegments()
	{
		return segments;
	}

	/** 获取文件名 */
	public String getFileName()
	{
		return fileName;
	}

	public String getTitle()
	{
		return title;
	}

	public String getUrlString()
	{
		return urlString;
	}

	public int getTaskCount()
	{
		return taskCount;
	}

	/** 获取保存目录 */
	public String getSaveDir()
	{
		return saveDir;
	}

	/** 获取进度条 */
	public ProgressBar getProgressBar()
	{
		return progressBar;
	}

	/** 获取头标识 */
	public int getStartId()
	{
		return startId;
	}

	/** 获取文本视图 */
	public TextView getTextView()
	{
		return textView;
	}

	/** 获取线程数 */
	public int getThreadCount()
	{
		return threadCount;
	}

	/** 获取文件大小 */
	public int getFileLength()
	{
		return fileLength;
	}

	/** 获取下载地址 */
	public URL getUrl()
	{
		return url;
	}

	/** 获取下载结束标识 */
	public boolean isAllFinished()
	{
		// Recomputed on each call, overriding setAllFinished; an empty segment list counts as
		// finished.
		allFinished = true;
		for (Iterator iterator = segments.iterator(); iterator.hasNext();)
		{
			DownloadSegment ds = (DownloadSegment) iterator.next();
			if (!ds.isFinished())
			{
				allFinished = false;
			}
		}
		return allFinished;
	}

	/** 获取下载暂停标识 */
	public boolean isPaused()
	{
		return paused;
	}

	/** 准备下载 */
	public void prepareDownload()
	{
		try
		{
			// mkdir creates only the last directory level, and the file path below joins saveDir
			// and fileName directly, so saveDir must end with a separator.
			File dir = new File(saveDir);

			if (!dir.exists())
				dir.mkdir();

			file = new File(saveDir + fileName);
			if (!file.exists())
			{
				// "rwd" mode with setLength gives a new file its full size before any segment
				// starts. An existing file is kept as it is, whatever its length.
				RandomAccessFile raf = new RandomAccessFile(file, "rwd");
				try
				{
					raf.setLength(fileLength);
				}
				finally
				{
					raf.close();
				}
			}

			for (Iterator iterator = segments.iterator(); iterator.hasNext();)
			{
				DownloadSegment ds = (DownloadSegment) iterator.next();
				ds.setPaused(false);

				// finished is recomputed from the position instead of trusting the stored flag; a
				// segment whose downloadedPos has reached end is not restarted.
				if (ds.getDownloadedPos() < ds.getEnd())
				{
					ds.setFinished(false);
				}
				else
				{
					ds.setFinished(true);
				}

				if (!ds.isFinished())
				{
					ds.startChunk();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogUtils.error(App.logTag, e.getMessage());
		}
	}

	public void setTotalDownloaded(int totalDownloaded)
	{
		this.totalDownloaded = totalDownloaded;
	}

	public void setAllFinished(boolean allFinished)
	{
		this.allFinished = allFinished;
	}

	/** 设置文件 */
	public void setFile(File file)
	{
		this.file = file;
	}

	/** 设置segments列表 */
	public void setSegments(LinkedList segments)
	{
		this.segments = segments;
	}

	/** 设置文件名 */
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	/** 设置标题 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/** 设置描述 */
	public void setUrlString(String urlString)
	{
		this.urlString = urlString;
	}

	/** 设置任务数 */
	public void setTaskCount(int taskCount)
	{
		this.taskCount = taskCount;
	}

	/** 设置保存目录 */
	public void setSaveDir(String saveDir)
	{
		this.saveDir = saveDir;
	}

	/** 设置进度条 */
	public void setProgressBar(ProgressBar progressBar)
	{
		this.progressBar = progressBar;
	}

	/** 设置下载暂停标识 */
	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	/** 设置头标识 */
	public void setStartId(int startId)
	{
		this.startId = startId;
	}

	/** 设置文本视图 */
	public void setTextView(TextView textView)
	{
		this.textView = textView;
	}

	/** 设置线程数 */
	public void setThreadCount(int threadCount)
	{
		this.threadCount = threadCount;
	}

	/** 设置文件大小 */
	public void setFileLength(int fileLength)
	{
		this.fileLength = fileLength;
	}

	/** 设置下载地址 */
	public void setUrl(URL url)
	{
		this.url = url;
	}

	/** 开始下载; false when the file could not be made */
	public boolean startDownload()
	{
		try
		{
			File dir = new File(saveDir);
			if (!dir.exists())
			{
				dir.mkdir();
			}
			file = new File(saveDir + fileName);
			if (!file.exists())
			{
				RandomAccessFile raf = new RandomAccessFile(file, "rwd");
				try
				{
					raf.setLength(fileLength);
				}
				finally
				{
					raf.close();
				}
			}

			// Example: fileLength 10 and threadCount 3 give range 3 and remainder 1, so
			// threadCount becomes 4, with segments 0-2, 3-5, 6-8 and a last one from 9 to end 10.
			// With fileLength 9, the three segments are 0-2, 3-5 and 6-9. The field itself is
			// raised, so a later call starts from the larger count, and a threadCount of 0 throws
			// ArithmeticException here.
			int range = fileLength / threadCount;

			if (fileLength % threadCount != 0)
			{
				threadCount++;
			}
			
			LogUtils.debug(App.logTag, "down thread:" + threadCount);
			
			for (int i = 0; i < threadCount; i++)
			{
				DownloadSegment segment = new DownloadSegment(this);
				if (i < threadCount - 1)
				{
					segment.setStart(i * range);
					segment.setDownloadedPos(i * range);
					segment.setEnd((i + 1) * range - 1);
				}
				else
				{
					segment.setStart(i * range);
					segment.setDownloadedPos(i * range);
					segment.setEnd(fileLength);
				}

				segment.setIndex(i + 1);
				segments.add(segment);
				// Each segment's task starts as soon as it is added, before later segments exist.
				segment.startChunk();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogUtils.error(App.logTag, e.getMessage());
			// Any exception returns false. Segments already started keep running and stay in the
			// list.
			return false;
		}
		return true;
	}

	public void setAdId(int adId)
	{
		this.adId = adId;
	}

	public int getAdId()
	{
		return adId;
	}

	public void setNotificationId(int notificationId)
	{
		this.notificationId = notificationId;
	}

	public int getNotificationId()
	{
		return notificationId;
	}

	public void setNotification(Notification notification)
	{
		this.notification = notification;
	}

	public Notification getNotification()
	{
		return notification;
	}

}
