package com.jaldara.jsaq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * How to use the app. After the first launch it carries the start-up data on to MainActivity;
 * opened from the menu it just returns.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		findViewById(R.id.help_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					Intent mainIntent = new Intent(HelpActivity.this, MainActivity.class);
					mainIntent.putExtras(extras);
					startActivity(mainIntent);
				}
				finish();
			}
		});
	}
}
