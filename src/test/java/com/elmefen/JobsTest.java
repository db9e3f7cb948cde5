/*
 * Tests each job the SDK does for its host, end to end, against the local AdServer started by
 * Host. The jobs covered are start-up, config, banner rotation, clicks, the download list, APK
 * download, the install reward and scores. Each test drives the public entry points, idles the
 * main looper through Host.await until the expected effect shows, and then checks both the Android
 * side and the requests the server recorded. The banner tests call destroy in a finally block so
 * their executors stop even when an assertion fails.
 */
package com.elmefen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import adserver.AdServer;

/** One test a job of the SDK, each from its start, against the ad-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends Host {

	/** The host app's activity, which the banner and the download list start from. */
	Activity host = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void startUpReadsTheHostAndLogsTheOpen() throws Exception {
		// A last-known network fix is seeded before init, so the open log has a location to
		// report.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.25);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		App.init(app);
		assertEquals("1001", App.elmefenId);
		assertEquals("2002", App.elmefenCid);
		assertEquals("1.0", App.appVersion);
		for (int id : new int[] { App.notificationLayoutId, App.notificationDrawableId, App.notificationIconId,
				App.notificationProgressId, App.notificationPercentId, App.notificationAppNameId }) {
			// App.init must have resolved every notification resource id to a non-zero value.
			assertNotEquals(0, id);
		}
		// Start-up makes exactly one open-log request and one config request.
		await(() -> server.requestsTo("logopen.jsp").size() == 1 && server.requestsTo("getconfig.jsp").size() == 1);
		String open = server.requestsTo("logopen.jsp").get(0);
		// Splitting the path-and-query on & gives 13 pieces, and the first piece also carries the
		// path.
		assertEquals(13, open.split("&").length);
		assertTrue(open, open.contains("&yeahyoo_id=1001&yeahyoo_cid=2002&device_type=android&"));
		assertTrue(open, open.contains("&app_version=1.0&sdk_version=2&"));
		// The location is the last parameter and equals the URL-encoded toString of the seeded
		// fix.
		assertTrue(open, open.endsWith("&location=" + URLEncoder.encode(fix.toString(), "utf-8")));
	}

	@Test
	public void configSetsThePathsAndReschedulesTheBanner() {
		// These stale values must all be replaced by the server's config (600, 900 and 1) for the
		// checks below to pass.
		App.showListPath = App.logOpenDownloadListPath = "stale.jsp";
		App.getConfigIntervalSeconds = App.getAdIntervalSeconds = 300;
		App.adTurnIntervalSeconds = 15;
		BannerAd banner = new BannerAd(host);
		try {
			banner.show();
			// The ad schedule starts at 300 s, so a delay above 600 can only come from the
			// server's 900 s interval having rescheduled it.
			await(() -> delay(banner.adFuture) > 600);
			assertEquals("showlist.jsp", App.showListPath);
			assertEquals("logopendownloadlist.jsp", App.logOpenDownloadListPath);
			assertEquals(1, App.adTurnIntervalSeconds);
			assertEquals(600, App.getConfigIntervalSeconds);
			// A delay above 300 means the config task was rescheduled to the server's 600 s
			// interval.
			assertTrue(delay(banner.configFuture) > 300);
		} finally {
			banner.destroy();
		}
	}

	private static long delay(Future future) {
		// getDelay truncates to whole seconds, and the cast assumes the executor handed back a
		// ScheduledFuture.
		return ((ScheduledFuture) future).getDelay(TimeUnit.SECONDS);
	}

	@Test
	public void bannerTurnsDrawsAndLogsBothAdsAndStopsWhileHidden() {
		BannerAd banner = new BannerAd(host);
		Set<String> drawn = new HashSet<String>();
		try {
			banner.show();
			// add returns true only for a drawing not seen before, so the condition can only pass
			// on the pass that adds the last missing drawing.
			await(() -> drawn.add(drawing(banner))
					&& drawn.containsAll(Arrays.asList("image on " + 0xffffe0b2, "<b>Ad two</b> icon and text on image")));
			// The trailing & stops adid=1 from also matching adid=10.
			await(() -> !server.requestsTo("logadshow.jsp?adid=1&").isEmpty()
					&& !server.requestsTo("logadshow.jsp?adid=2&").isEmpty());

			banner.hide();
			assertEquals(View.INVISIBLE, banner.getVisibility());
			// The 300 ms wait lets show logs already in flight land before the count is taken.
			idle(300);
			int shown = server.requestsTo("logadshow.jsp").size();
			idle(2000);
			// No show is logged during the 2 s that the banner is hidden.
			assertEquals(shown, server.requestsTo("logadshow.jsp").size());
			banner.show();
			assertEquals(View.VISIBLE, banner.getVisibility());
			await(() -> server.requestsTo("logadshow.jsp").size() > shown);
		} finally {
			banner.destroy();
		}
		// destroy must have shut down all three executors.
		assertTrue(banner.configExecutor.isShutdown() && banner.adExecutor.isShutdown() && banner.turnExecutor.isShutdown());
	}

	/** What the banner draws now: its one ad's content and its background. */
	private static String drawing(BannerAd banner) {
		// Returns null while nothing is drawn; await adds that null to the set once, and it never
		// matches.
		if (banner.getChildCount() == 0) return null;
		ViewGroup ad = (ViewGroup) banner.getChildAt(0);
		Drawable bg = banner.getBackground();
		String on = bg instanceof ColorDrawable ? " on " + ((ColorDrawable) bg).getColor()
				: bg instanceof BitmapDrawable ? " on image" : " on " + bg;
		if (ad.getChildCount() == 1 && ((ImageView) ad.getChildAt(0)).getDrawable() != null) return "image" + on;
		if (ad.getChildCount() == 2 && ((ImageView) ad.getChildAt(0)).getDrawable() != null)
			return Html.toHtml((Spanned) ((TextView) ad.getChildAt(1)).getText(), 0).replaceAll("<p[^>]*>|</p>|\\n", "") + on;
		// Any other shape, such as an ad whose image has not loaded yet, counts as "other".
		return "other";
	}

	@Test
	public void bannerClickOpensTheAdPageAndLogsTheClick() {
		App.init(app);
		BannerAd banner = new BannerAd(host);
		try {
			banner.show();
			await(() -> banner.getChildCount() > 0);
			banner.performClick();
			Intent page = awaitStartedActivity();
			assertEquals(AdShowActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(1, page.getIntExtra("from", 0));
			// Takes the digits before .html, so ".../page/2.html" gives "2".
			String adId = page.getStringExtra("url").replaceAll(".*/page/(\\d+)\\.html$", "$1");
			assertTrue(page.getStringExtra("url"), page.getStringExtra("url").startsWith(server.base + "page/"));
			await(() -> !server.requestsTo("logadclick.jsp?from=1&adid=" + adId + "&").isEmpty());
			// The ids read by App.init appear in the click log.
			assertTrue(server.requestsTo("logadclick.jsp").get(0).contains("&yeahyoo_id=1001&yeahyoo_cid=2002&"));
		} finally {
			banner.destroy();
		}
	}

	@Test
	public void downloadListOpensTheListPageAndLogsIt() {
		App.init(app);
		new BannerAd(host).showDownList();
		Intent list = awaitStartedActivity();
		String url = list.getStringExtra("url");
		// The list URL starts with the user id and ends with the host ids and SDK version.
		assertTrue(url, url.startsWith(server.base + "showlist.jsp?uid="));
		assertTrue(url, url.endsWith("&yeahyoo_id=1001&yeahyoo_cid=2002&sdk_version=2"));
		AdShowActivity activity = Robolectric.buildActivity(AdShowActivity.class, list).setup().get();
		assertEquals("热门应用", activity.getTitle());
		// The activity's WebView loads exactly the URL from the intent.
		assertEquals(url, shadowOf(webView(activity)).getLastLoadedUrl());
		await(() -> server.requestsTo("logopendownloadlist.jsp").size() == 1);
	}

	@Test
	public void appDownloadSavesTheApkAndOpensTheInstaller() throws Exception {
		Intent install = downloadApp(null);
		File apk = new File(install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(server.apk, Files.readAllBytes(apk.toPath()));
		// A completed download logs one download and one click, both with from=2 and adid=7.
		await(() -> server.requestsTo("logaddown.jsp?from=2&adid=7&").size() == 1);
		assertEquals(1, server.requestsTo("logadclick.jsp?from=2&adid=7&").size());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// No notification remains once the download has finished.
		assertEquals(0, shadowOf(notifications).size());
	}

	/** Opens the download list as the host does, follows its .apk link, and returns the install intent. */
	Intent downloadApp(UserActiveAdFeedback feedback) throws Exception {
		App.init(app);
		DownListAd.show(host, feedback);
		Intent list = awaitStartedActivity();
		AdShowActivity activity = Robolectric.buildActivity(AdShowActivity.class, list).setup().get();
		// The test reads the list page over HTTP itself and takes the first .apk link together
		// with its query, for example ".../app/RewardApp.apk?adid=7&appname=Reward%20App".
		Matcher link = Pattern.compile("href=\"([^\"]+\\.apk[^\"]*)\"").matcher(HttpHelper.fetchText(list.getStringExtra("url"), ""));
		assertTrue(link.find());
		WebView web = webView(activity);
		// The link is handed to the WebViewClient as a tap on it would be.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
		Intent install = awaitStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		return install;
	}

	@Test
	public void installRewardLaunchesTheAppAndGivesTheScore() throws Exception {
		int[] active = new int[2];
		downloadApp((isActive, score) -> {
			active[0] = isActive;
			active[1] = score;
		});
		ComponentName main = new ComponentName(AdServer.APP_PACKAGE, AdServer.APP_PACKAGE + ".MainActivity");
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		// The package is registered with a launcher activity, so the SDK can find something to
		// start after the install.
		packages.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, launcher);
		// The PACKAGE_ADDED broadcast carries the installed app's package name as package:<name>.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + AdServer.APP_PACKAGE)));
		await(() -> active[0] != 0);
		assertEquals(1, active[0]);
		// The reward callback receives 100 + 50 = 150, the score that the type-2 suggest log
		// returns.
		assertEquals(AdServer.START_SCORE + AdServer.INSTALL_REWARD, active[1]);
		assertEquals(main, awaitStartedActivity().getComponent());
		assertEquals(1, server.requestsTo("logsuggest.jsp?from=2&adid=7&type=1&").size());
		// The install is logged once as type 1 and once as type 2.
		assertEquals(1, server.requestsTo("logsuggest.jsp?from=2&adid=7&type=2&").size());
	}

	@Test
	public void getScoreGivesTheServersScore() {
		int[] got = new int[2];
		App.getScore((isSuccess, score) -> {
			got[0] = isSuccess;
			got[1] = score;
		});
		await(() -> got[0] != 0);
		assertArrayEquals(new int[] { 1, AdServer.START_SCORE }, got);
		// The score from the callback is also kept, so the no-argument getScore returns it.
		assertEquals(AdServer.START_SCORE, App.getScore());
	}

	@Test
	public void spendScoreGivesTheResultAndWhatIsLeft() {
		int[] got = new int[2];
		App.spendScore((isSuccess, score) -> {
			got[0] = isSuccess;
			got[1] = score;
		}, 30);
		await(() -> got[0] != 0);
		// 100 - 30 leaves 70, which both the callback and the kept score report.
		assertArrayEquals(new int[] { 1, AdServer.START_SCORE - 30 }, got);
		assertEquals(AdServer.START_SCORE - 30, App.getScore());

		int[] first = new int[2], second = new int[2];
		App.spendScore((isSuccess, score) -> {
			first[0] = isSuccess;
			first[1] = score;
		}, 10);
		App.spendScore((isSuccess, score) -> {
			second[0] = isSuccess;
			second[1] = score;
		}, 20);
		await(() -> first[0] != 0 && second[0] != 0);
		int left = AdServer.START_SCORE - 60;
		assertTrue(Arrays.toString(first) + Arrays.toString(second), first[0] == 1 && second[0] == 1
				&& (first[1] == left + 20 && second[1] == left || first[1] == left && second[1] == left + 10));
	}
}
