package com.calnoren.solos.activity.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.calnoren.solos.R;

/**
 * Hosts one fragment, supplied by createFragment, in its only container. onActivityResult is left
 * to FragmentActivity, which hands the result of a fragment-started activity to that fragment.
 */
public abstract class SingleFragmentActivity extends FragmentActivity {

	/**
	 * Called only when the container is empty, that is on first creation, never after a
	 * recreation.
	 */
	protected abstract Fragment createFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		FragmentManager fm = getSupportFragmentManager();
		// After a recreation the manager has already put the old fragment back into the container.
		if (fm.findFragmentById(R.id.fragment_container) == null) {
			fm.beginTransaction().add(R.id.fragment_container, createFragment()).commit();
		}
	}
}
