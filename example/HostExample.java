/*
 * Runs the SDK inside a Robolectric activity and prints what the ad server sends back. The server
 * address comes from the adserver system property. HostActivity.onCreate initialises App, adds a
 * BannerAd and shows it with an install-reward callback. The test then runs the main looper for
 * six seconds and prints each new banner drawing. After that it clicks the banner, asks for the
 * score and spends 10 of it, and finally opens the download list. The SDK's replies arrive as
 * posts to the main looper, so each step after a request idles that looper before reading the
 * result.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmefen.AdShowActivity;
import com.elmefen.App;
import com.elmefen.BannerAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app that embeds the SDK, run under Robolectric as its Android host, against the ad server
 * that -Dadserver names (the stand-in in stubs/ by default). It prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	public static class HostActivity extends Activity {
		BannerAd banner;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			App.init(this);
			banner = new BannerAd(this);
			LinearLayout layout = new LinearLayout(this);
			layout.addView(banner);
			setContentView(layout);
			// The callback prints the install-reward result whenever the SDK calls it back.
			banner.show((isActive, score) -> System.out.println("install reward: " + isActive + ", score " + score));
		}
	}

	@Test
	public void run() throws Exception {
		// The URL is set before the activity is built, so it is already in place when onCreate
		// calls App.init.
		App.baseUrl = System.getProperty("adserver", "http://127.0.0.1:8080/sdk/");
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		BannerAd banner = host.banner;

		View last = null;
		// idle() is the loop's update step, so posted banner changes run between checks until 6000
		// ms have passed.
		for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end; idle()) {
			View shown = banner.getChildAt(0);
			// Views are compared by identity, so a drawing is printed once when it appears, not on
			// every pass.
			if (shown != null && shown != last) {
				ViewGroup ad = (ViewGroup) shown;
				// An ad view with two children is read as an icon followed by a TextView; any
				// other count is printed as an image.
				String content = ad.getChildCount() == 2 ? "icon and text \"" + ((TextView) ad.getChildAt(1)).getText() + "\"" : "image";
				// %08x prints the ARGB colour as eight hex digits, for example 0xffffe0b2 as
				// ffffe0b2.
				String on = banner.getBackground() instanceof ColorDrawable
						? String.format("colour #%08x", ((ColorDrawable) banner.getBackground()).getColor()) : "background image";
				System.out.println("banner turned to: " + content + " on " + on);
				last = shown;
			}
		}
		banner.performClick();
		// started() blocks until the click has started an activity, then reads the url extra from
		// its intent.
		System.out.println("click opened: " + started().getStringExtra("url"));

		App.getScore((isSuccess, score) -> System.out.println("get score: " + isSuccess + ", score " + score));
		// The 1500 ms idle gives the score reply time to arrive and run its callback before the
		// spend request starts.
		idle(1500);
		App.spendScore((isSuccess, score) -> System.out.println("spend 10: " + isSuccess + ", score " + score), 10);
		idle(1500);

		banner.showDownList();
		Intent list = started();
		// The list intent is used to build AdShowActivity, so the page's title can be read from a
		// real activity.
		Activity page = Robolectric.buildActivity(AdShowActivity.class, list).setup().get();
		System.out.println("download list opened: " + page.getTitle() + " " + list.getStringExtra("url"));
		banner.destroy();
	}

	private static Intent started() throws InterruptedException {
		Intent intent;
		// This loop has no time limit, so it spins for as long as no activity is started.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null) {
			idle();
		}
		return intent;
	}

	/** The SDK's threads post to the main looper, which the host runs. */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// The 20 ms sleep lets the SDK's background threads work between looper runs.
		Thread.sleep(20);
	}

	private static void idle(long millis) throws InterruptedException {
		// Calls idle() repeatedly until millis have passed; each pass takes at least 20 ms, and a
		// millis of 0 runs none.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) idle();
	}
}
