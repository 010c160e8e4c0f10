/*
 * Drives single wall page actions by passing action URLs to the page's web view client. Each test
 * then checks the client's events, requests, started activities and loaded script. Most tests open
 * the wall first; the launch test installs a package before that, and the download test resets the
 * download controller.
 */
package cn.domob.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import cn.domob.download.DownloadController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class WallActionsTest extends ServerTest {

	@Test
	public void impressionsCountInNextReport() throws Exception {
		openWall();
		play("domob://impReport?ids=1,2&trs=tr1,tr2");
		await("type=show_list");
		controller.sendBack();
		// Each shown id is counted once, giving 1:1,2:1.
		await("iffd=1:1,2:1");
	}

	@Test
	public void appealNeedsNameAndKeepsEmail() throws Exception {
		openWall();
		play("domob://appealinfo?email=a@b.c");
		// The first appeal has no name and sends nothing, so only this one reaches the server.
		play("domob://appealinfo?name=App&id=1&email=a@b.c");
		await("js javascript:appealResult()");
		assertEquals(1, count("\nappeal {"));
		play("domob://initAppeal?callback=ac");
		await("js javascript:ac({\"email\":\"a@b.c\"");
	}

	@Test
	public void toastOutappUnknownAndBack() throws Exception {
		openWall();
		play("domob://toast?id=1&msg=hi");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		play("domob://outapp?id=1&url=http%3A%2F%2Fexample.com%2F");
		Intent view = shadowOf(activity).getNextStartedActivity();
		// The url parameter is decoded once, giving the plain address.
		assertEquals(Intent.ACTION_VIEW + " http://example.com/", view.getAction() + " " + view.getData());
		play("domob://unknown?id=1&url=http%3A%2F%2Fexample.com%2F");
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The back key listener is read from View's internal listener fields, since the page
		// offers no public getter for it.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mListenerInfo"), "mOnKeyListener");
		keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		await("js javascript:back()");
		// By now two item_clicked events have been reported.
		await("type=item_clicked", 2);
	}

	@Test
	public void inappOpensPageAndReportsLoad() throws Exception {
		openWall();
		// This url is encoded twice, yet the landing page loads the plain address.
		play("domob://inapp?id=1&tr=tr1&url=http%253A%252F%252Fexample.com%252Foffer");
		WebView landing = find(ShadowDialog.getLatestDialog(), WebView.class);
		assertEquals("http://example.com/offer", shadowOf(landing).getLastLoadedUrl());
		// The page finish is fired by hand, and it leads to the load_success event.
		shadowOf(landing).getWebViewClient().onPageFinished(landing, "http://example.com/offer");
		await("type=load_success");
	}

	@Test
	public void downloadInstallsThenLaunches() throws Exception {
		Field instance = DownloadController.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the singleton lets the next init register a new install receiver in this test.
		instance.set(null, null);
		openWall();
		play("domob://initTemplate?callback=cb");
		await("sucess;");
		play("domob://download?id=1&tr=tr1&url=" + Uri.encode("http://127.0.0.1:" + server.port() + "/file/offer1.apk"));
		await("type=download_finish");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		// The finished download stored the APK path, named after ad id 1, in the appeal info.
		String apk = AppealHelper.getInstance().getAppealInfo(activity).getJSONObject("ads").getJSONObject("1").getString("apk");
		assertTrue(apk, apk.endsWith("1.apk") && new java.io.File(apk).length() > 0);
		assertEquals(Uri.parse("file://" + apk), shadowOf(activity).getNextStartedActivity().getData());
		install("com.example.offer1");
		// This broadcast's package data gives com.example.offer1, matching the downloaded ad.
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.offer1")));
		await("type=install_success");
		await("type=act");
	}

	@Test
	public void launchStartsInstalledAppElseFailsafe() throws Exception {
		install("com.example.offer1");
		openWall();
		play("domob://launch?id=1&tr=tr1&pkg=com.example.offer1");
		assertEquals("com.example.offer1", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
		await("type=act");
		// offer2 is not installed, so the decoded failsafe toast runs instead.
		play("domob://launch?id=2&tr=tr2&pkg=com.example.offer2&failsafe=domob%3A%2F%2Ftoast%3Fmsg%3Dhi");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		await("type=la_failsafe_success");
	}

	@Test
	public void videoSendsReportAndStartsVideoWall() throws Exception {
		openWall();
		play("domob://video");
		await("\nreport {");
		await("\nvideo {");
	}
}
