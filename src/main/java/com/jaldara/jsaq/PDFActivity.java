package com.jaldara.jsaq;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.jaldara.jsaq.util.Crashlytics;
import com.jaldara.jsaq.util.MyLog;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * Opens the bundled air-quality standard reference in the device's PDF viewer, then finishes.
 */
public class PDFActivity extends Activity {
	static final String PDF_ASSET = "standard.pdf";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Viewers read it through the FileProvider, so it is copied out of the assets first.
			File pdf = new File(new File(getFilesDir(), "docs"), PDF_ASSET);
			FileUtils.copyInputStreamToFile(getAssets().open(PDF_ASSET), pdf);
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", pdf);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/pdf");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			} else {
				MyLog.showMessage(getApplicationContext(), getString(R.string.no_pdf_viewer));
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
		finish();
	}
}
