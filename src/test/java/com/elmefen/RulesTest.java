/*
 * Tests the rules, branches and error paths beneath the jobs: config key handling, ad parsing and
 * weighting, segment splitting and resume, the WebViewClient's routing of URLs and downloads,
 * failing score replies, and install broadcasts. Most tests call the SDK's internal classes
 * directly and feed them the local server's own replies, edited to reach each branch. Where a test
 * changes App's static paths or score, it restores them before it ends, because the SDK state is
 * shared across tests.
 */
package com.elmefen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

/** The rules, branches and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends Host {


	@Test
	public void configRequiredOptionalAndRepeatedKeys() throws Exception {
		JSONObject missingRequired = new JSONObject(HttpHelper.fetchText(server.base + "getconfig.jsp", ""));
		missingRequired.remove("ad_show_log_uri");
		AdConfig config = new AdConfig();
		try {
			// Removing a required key makes parseConfig throw a JSONException.
			config.parseConfig(missingRequired);
			fail();
		} catch (JSONException e) {
			// Keys read before the missing one are kept; ad_show_log_uri stays "" and
			// interval_get_config stays 0, because parsing stopped first.
			assertEquals("getadlist.jsp", config.getAdListUri());
			assertEquals("", config.getAdShowLogUri());
			assertEquals(0, config.getIntervalGetConfig());
		}

		JSONObject missingOptional = new JSONObject(HttpHelper.fetchText(server.base + "getconfig.jsp", ""));
		missingOptional.remove("log_suggest_uri");
		App.logSuggestPath = App.logAdDownPath = "kept.jsp";
		parse(missingOptional.toString());
		// An absent optional key keeps the earlier path, while a key that is present
		// (ad_down_log_uri) overwrites it.
		assertEquals("kept.jsp", App.logSuggestPath);
		assertEquals("logaddown.jsp", App.logAdDownPath);

		App.logAdDownPath = "kept.jsp";
		parse(missingOptional.toString());
		// A second parse of the same reply leaves logAdDownPath as it was set in between, so a
		// repeated reply does not reapply its paths.
		assertEquals("kept.jsp", App.logAdDownPath);
		App.logSuggestPath = "logsuggest.jsp";
		// Both paths are reset to their served values for later tests.
		App.logAdDownPath = "logaddown.jsp";
	}

	private static void parse(String reply) {
		RequestHolder request = new RequestHolder();
		request.setBody(reply);
		request.setLoaded(true);
		// run() is called instead of start(), so the parse finishes on this thread before the
		// assertions.
		new ConfigParseThread(null, request).run();
	}

	@Test
	public void adParseCapsWeightReadsColoursAndSkipsABadItem() throws Exception {
		JSONArray ads = new JSONArray(HttpHelper.fetchText(server.base + "getadlist.jsp", ""));
		ads.getJSONObject(0).put("weight", 250);
		ads.getJSONObject(1).put("font_color", "ff8000");
		// The {"id":3} item between the two good ads is skipped, leaving two ads.
		List list = AdInfo.parseList(new JSONArray(Arrays.asList(ads.get(0), new JSONObject("{\"id\":3}"), ads.get(1))));
		assertEquals(2, list.size());
		AdInfo image = (AdInfo) list.get(0), text = (AdInfo) list.get(1);
		// A weight of 250 is capped at 100.
		assertEquals(100, image.getWeight());
		assertEquals(Color.argb(0xff, 0xff, 0xe0, 0xb2), image.getBgColor());
		// The eight-digit bg_color is read as ARGB, and the six-digit font_color as an opaque RGB
		// colour.
		assertEquals(Color.rgb(0xff, 0x80, 0x00), text.getFontColor());
		assertEquals(Color.argb(0xff, 0x15, 0x65, 0xc0), text.getBgColor());
	}

	@Test
	public void adQueueCountsWeightsDropsFailedImagesAndUnweightedAdsAndSkipsARepeat() throws Exception {
		JSONArray ads = new JSONArray(HttpHelper.fetchText(server.base + "getadlist.jsp", ""));
		JSONObject broken = new JSONObject(ads.getJSONObject(0).toString());
		// Ad 3 has an image URL that returns 404, and ad 4 has weight 0; neither must reach the
		// queue.
		ads.put(broken.put("id", 3).put("weight", 20).put("img_url", server.base + "img/missing.png"));
		ads.put(new JSONObject(ads.getJSONObject(1).toString()).put("id", 4).put("weight", 0));
		int[] loaded = new int[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				loaded[0]++;
			}
		};
		AdQueue queue = new AdQueue();
		new AdListLoader().load(handler, queue, ads.toString());
		// The loader posts one message to the handler once the queue is filled.
		await(() -> loaded[0] == 1);

		int[] turns = new int[5];
		AdInfo first = queue.next();
		turns[first.getAdId()]++;
		for (int i = 1; i < queue.size(); i++) turns[queue.next().getAdId()]++;
		// One full cycle of five turns holds ad 1 three times, ad 2 twice, and ads 3 and 4 never.
		assertArrayEquals(new int[] { 0, 3, 2, 0, 0 }, turns);
		// After a full cycle, next wraps around to the first ad again.
		assertEquals(first, queue.next());

		AdQueue repeat = new AdQueue();
		new AdListLoader().load(handler, repeat, ads.toString());
		idle(500);
		// Loading the same list again posts no message and leaves the new queue empty.
		assertEquals(1, loaded[0]);
		assertEquals(0, repeat.size());
	}

	@Test
	public void downloadSplitsWithARemainderAndResumesOnlyUnfinishedSegments() throws Exception {
		File dir = Files.createTempDirectory("segments").toFile();
		DownloadInfo split = download(dir, "split.bin", 1000);
		split.setThreadCount(3);
		split.startDownload();
		LinkedList segments = split.getSegments();
		// 1000 bytes over 3 threads gives three parts of 1000/3 = 333 bytes, plus one more segment
		// for the remainder.
		assertEquals(4, segments.size());
		int[][] ranges = new int[4][];
		for (int i = 0; i < 4; i++) {
			DownloadSegment segment = (DownloadSegment) segments.get(i);
			ranges[i] = new int[] { segment.getStart(), segment.getEnd() };
		}
		// Each segment starts one past the previous end, and the last one runs from 999 to the
		// file length.
		assertArrayEquals(new int[][] { { 0, 332 }, { 333, 665 }, { 666, 998 }, { 999, 1000 } }, ranges);
		// startDownload sizes the file to the full length before any bytes arrive.
		assertEquals(1000, split.getFile().length());

		int half = server.apk.length / 2;
		DownloadInfo resume = download(dir, "resume.apk", server.apk.length);
		resume.setUrl(new URL(server.base + "app/RewardApp.apk"));
		DownloadSegment done = new DownloadSegment(resume), rest = new DownloadSegment(resume);
		done.setEnd(half - 1);
		done.setDownloadedPos(half);
		rest.setStart(half);
		rest.setDownloadedPos(half);
		// The end is one past the last APK byte; AdServer cuts a range that runs past the end.
		rest.setEnd(server.apk.length);
		done.setIndex(1);
		rest.setIndex(2);
		resume.setSegments(new LinkedList(Arrays.asList(done, rest)));
		resume.prepareDownload();
		await(resume::isAllFinished);
		byte[] saved = Files.readAllBytes(resume.getFile().toPath());
		// The first half is never fetched, so it stays zero.
		assertArrayEquals(new byte[half], Arrays.copyOf(saved, half));
		assertArrayEquals(Arrays.copyOfRange(server.apk, half, server.apk.length), Arrays.copyOfRange(saved, half, saved.length));
		// Only the unfinished segment makes a request.
		assertEquals(1, server.requestsTo("app/").size());
	}

	private static DownloadInfo download(File dir, String name, int length) {
		DownloadInfo info = new DownloadInfo();
		info.setSaveDir(dir.getPath() + "/");
		info.setFileName(name);
		info.setFileLength(length);
		return info;
	}

	@Test
	public void webViewClientLoadsPagesNamesDownloadsAndSkipsSmallFilesAndUnwritableFolders() throws Exception {
		App.init(app);
		Intent intent = new Intent(app, AdShowActivity.class).putExtra("url", server.base + "showlist.jsp");
		AdShowActivity activity = Robolectric.buildActivity(AdShowActivity.class, intent).setup().get();
		WebView web = webView(activity);
		AdWebViewClient client = (AdWebViewClient) shadowOf(web).getWebViewClient();

		client.shouldOverrideUrlLoading(web, server.base + "page/1.html");
		// A page URL is loaded into the WebView itself.
		assertEquals(server.base + "page/1.html", shadowOf(web).getLastLoadedUrl());

		client.shouldOverrideUrlLoading(web, server.base + "img/red.png?adid=7&appname=small.apk");
		await(() -> server.requestsTo("img/red.png").size() == 1);
		idle(500);
		// The 48×48 PNG downloaded under an .apk name is not kept, and no notification is left.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "adsdk/red.png").exists());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).size());

		File saveDir = new File(Environment.getExternalStorageDirectory(), "adsdk");
		// A plain file at the folder's path stops the folder from being created, so that download
		// leaves no notification.
		Files.write(saveDir.toPath(), new byte[0]);
		client.shouldOverrideUrlLoading(web, server.base + "app/RewardApp.apk?adid=7");
		await(() -> server.requestsTo("app/").size() == 1);
		idle(500);
		assertEquals(0, shadowOf(notifications).size());

		saveDir.delete();
		client.shouldOverrideUrlLoading(web, server.base + "app/RewardApp.apk?adid=7&back=/list");
		// Once the folder can be made, the APK is saved under the name from the URL path, and the
		// installer is started on it.
		assertEquals(saveDir.getCanonicalPath() + "/RewardApp.apk", awaitStartedActivity().getData().getPath());
	}

	@Test
	public void scoreRepliesThatAreNotTheExpectedJsonOrDoNotComeFail() {
		int[] got = new int[8];
		// showlist.jsp answers with HTML, so neither score reply parses as the expected JSON.
		App.getScorePath = App.spendScorePath = "showlist.jsp";
		App.score = 42;
		try {
			App.getScore((isSuccess, score) -> {
				got[0] = isSuccess;
				got[1] = score;
			});
			await(() -> got[0] != 0);
			App.spendScore((isSuccess, score) -> {
				got[2] = isSuccess;
				got[3] = score;
			}, 10);
			await(() -> got[2] != 0);
			// With the server stopped, both requests fail outright instead.
			server.stop();
			App.getScore((isSuccess, score) -> {
				got[4] = isSuccess;
				got[5] = score;
			});
			App.spendScore((isSuccess, score) -> {
				got[6] = isSuccess;
				got[7] = score;
			}, 10);
			await(() -> got[4] != 0 && got[6] != 0);
		} finally {
			App.getScorePath = "getscore.jsp";
			App.spendScorePath = "spendscore.jsp";
		}
		// Each failing getScore reports 2 with score 0, and each failing spendScore reports 2 with
		// the kept score of 42.
		assertArrayEquals(new int[] { 2, 0, 2, 42, 2, 0, 2, 42 }, got);
	}

	@Test
	public void installReceiverIgnoresAnotherPackageAndRewardsOneWithNoLauncher() {
		int[] active = new int[1];
		App.userActiveFeedback = (isActive, score) -> active[0] = isActive;
		IntentFilter added = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		added.addDataScheme("package");
		// The receiver is registered only for APP_PACKAGE, with from 2 and ad id 7.
		app.registerReceiver(new AppInstallReceiver(AdServer.APP_PACKAGE, 2, 7), added);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		idle(500);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, server.requestsTo("logsuggest.jsp").size());
		// A broadcast for another package starts nothing, logs nothing and gives no reward.
		assertEquals(0, active[0]);

		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + AdServer.APP_PACKAGE)));
		await(() -> active[0] != 0);
		assertEquals(1, active[0]);
		// The matching package is rewarded and logged twice, even though no launcher activity
		// exists to start.
		assertEquals(2, server.requestsTo("logsuggest.jsp").size());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
