/*
 * Shows rules text in a single text view under a toolbar with a back button and the action-rules
 * title. The caller passes the text in the "rules" intent extra, and a missing extra leaves the
 * view empty.
 */
package com.seltetec.nfmedia.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.base.BaseToolBarActivity;

public class ActionRulesActivity extends BaseToolBarActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_action_rules);
		String content = getIntent().getStringExtra("rules");
		showBackBtn();
		showToolbarTitle(true);
		setTitle(R.string.action_rules);
		TextView rules = (TextView) findViewById(R.id.id_rules);
		rules.setText(content);
	}

}
