package com.welvalia.footballhighlight;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Shows the side menu beside the content; a menu tap swaps the content fragment.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, new MenuFragment())
					.replace(R.id.content_frame, new EmptyFragment())
					.commit();
		}
	}

	public void switchContent(Fragment fragment) {
		// The fragment shown already stays; replacing it with itself would remove it.
		if (fragment.isAdded()) {
			return;
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment)
				.commit();
	}
}
