/*
 * Downloads one segment of a multi-part file as an AsyncTask. It looks up the segment in its
 * owning DownloadInfo by index, then requests bytes from the segment's downloaded position through
 * its end. Those bytes are written into the owner's file at the same offset, and the segment's
 * position and byte count advance as each buffer lands. The segment is marked finished only if the
 * stream ends without a pause or error, and that flag is the task's result.
 */
package com.elmefen;

import android.os.AsyncTask;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * 分段下载任务
 * Fetches one DownloadSegment's byte range of the owner's URL into the owner's file, at the
 * segment's own offset.
 */
class ChunkDownloadTask extends AsyncTask<Integer, Integer, Boolean> {

	private DownloadInfo owner;
	private int index;

	public ChunkDownloadTask(DownloadInfo owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		DownloadSegment segment = owner.getSegment(index);
		LogUtils.debug(App.logTag, segment.getThreadName() + " range:" + segment.getDownloadedPos() + "-" + segment.getEnd());
		InputStream is = null;
		RandomAccessFile raf = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) owner.getUrl().openConnection();
			conn.setConnectTimeout(60000);
			conn.setRequestMethod("GET");
			// HTTP ranges are inclusive at both ends, so a segment spanning 333 to 665 asks for
			// 333 bytes.
			conn.setRequestProperty("Range", "bytes=" + segment.getDownloadedPos() + "-" + segment.getEnd());
			is = conn.getInputStream();
			// Each task opens its own handle and seeks to its own offset, so several segments can
			// fill one file side by side.
			raf = new RandomAccessFile(owner.getFile(), "rwd");
			raf.seek(segment.getDownloadedPos());
			byte[] buffer = new byte[4096];
			int len;
			// A paused segment stops here and stays unfinished, so prepareDownload restarts it
			// from the position reached.
			while (!segment.isPaused() && (len = is.read(buffer)) != -1) {
				raf.write(buffer, 0, len);
				// downloadedPos is the resume point for a later restart, while downloadedBytes
				// only counts what this segment has added.
				segment.setDownloadedPos(segment.getDownloadedPos() + len);
				segment.setDownloadedBytes(segment.getDownloadedBytes() + len);
			}
			if (!segment.isPaused()) {
				// An exception jumps past this line, so a failed segment stays unfinished and the
				// task returns false.
				segment.setFinished(true);
			}
		} catch (Exception e) {
			LogUtils.error(App.logTag, segment.getThreadName() + " " + e.getMessage());
		} finally {
			try {
				if (is != null) is.close();
				if (raf != null) raf.close();
			} catch (Exception e) {
				LogUtils.error(App.logTag, e.getMessage());
			}
		}
		LogUtils.debug(App.logTag, segment.getThreadName() + " finished:" + segment.isFinished());
		return segment.isFinished();
	}
}
