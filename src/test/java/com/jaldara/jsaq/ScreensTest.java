/*
 * Builds three secondary activities under Robolectric and checks what each does on start or on a
 * click. The help screen closes without starting anything. The PDF screen either toasts that no
 * viewer exists, or copies the bundled standard to files/docs and hands a content URI to the
 * viewer. The web screen loads the URL it is given. The last test also opens a live HTTP
 * connection to the support URL, so it needs network access.
 */
package com.jaldara.jsaq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import android.support.v4.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Help from the menu, the standard reference, and feedback and support. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void helpFromTheMenuJustReturns() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		help.findViewById(R.id.help_ok).performClick();
		// Opened on its own, OK only finishes: no next activity is started.
		assertNull(shadowOf(help).getNextStartedActivity());
		assertTrue(help.isFinishing());
	}

	@Test
	public void standardReferenceOpensTheBundledPdfInTheViewerOrSaysThereIsNone() throws Exception {
		// FileProvider keeps each authority's roots in a static cache: forget an earlier test's folders
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		// With no activity registered for a PDF view intent, nothing is started and the
		// no_pdf_viewer toast is shown.
		PDFActivity none = Robolectric.buildActivity(PDFActivity.class).setup().get();
		assertNull(shadowOf(none).getNextStartedActivity());
		assertEquals(none.getString(R.string.no_pdf_viewer), ShadowToast.getTextOfLatestToast());

		// the host has a PDF viewer installed
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "org.example.viewer";
		viewer.activityInfo.name = "org.example.viewer.View";
		// Registers the viewer for the same URI and MIME type the activity is expected to send.
		shadowOf(none.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(
				Uri.parse("content://com.jaldara.jsaq.fileprovider/docs/standard.pdf"), "application/pdf"), viewer);
		// A new activity is built, because the first one already looked for a viewer during its
		// setup.
		PDFActivity activity = Robolectric.buildActivity(PDFActivity.class).setup().get();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("content://com.jaldara.jsaq.fileprovider/docs/standard.pdf", view.getData().toString());
		// The read grant is needed because the viewer reads the file through the content URI.
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The copy under files/docs must begin with the PDF header, so the asset must have been
		// written out.
		byte[] file = Files.readAllBytes(new File(activity.getFilesDir(), "docs/standard.pdf").toPath());
		assertTrue(new String(file, "US-ASCII").startsWith("%PDF-"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void feedbackAndSupportLoadTheSupportPage() throws Exception {
		String url = RuntimeEnvironment.getApplication().getString(R.string.support_url);
		WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", url)).setup().get();
		// The WebView's last loaded URL must be the one passed in the url extra.
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		// Reaches the live page, so this check fails offline; it needs a 200 response with an HTML
		// content type.
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		assertTrue(page.getContentType().startsWith("text/html"));
	}
}
