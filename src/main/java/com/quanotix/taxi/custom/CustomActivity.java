package com.quanotix.taxi.custom;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base of the app's screens. TOUCH dims a view while it is pressed and returns false, so that its
 * click still fires.
 */
public class CustomActivity extends FragmentActivity implements View.OnClickListener {

	public static final View.OnTouchListener TOUCH = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setAlpha(0.6f);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setAlpha(1f);
			}
			return false;
		}
	};

	@Override
	public void onClick(View v) {
	}
}
