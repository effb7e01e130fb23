/*
 * Activity whose onCreate calls equals on a null string, so creating it throws a
 * NullPointerException.
 */
package com.seltetec.common.crash;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String str = null;
		str.equals("");
	}

}
