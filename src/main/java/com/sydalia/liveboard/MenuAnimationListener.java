/*
 * Keeps the web area and the view stacking in step with a menu slide run by a view Animation,
 * reading media_visibility on the cast LiveBoard. At the start, landscape or tablet screens shrink
 * the web area when media is shown. At the end, portrait screens shrink it and landscape or tablet
 * screens expand it, and the menu layout is raised last so it stays on top.
 */
package com.sydalia.liveboard;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.animation.Animation;

public class MenuAnimationListener implements Animation.AnimationListener{

	private LiveBoard liveBoard;

	public MenuAnimationListener(Activity ctx) {
		this.liveBoard = ((LiveBoard)ctx);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		LiveLog.d("INDUS", "onanimation end media_visibility "+liveBoard.media_visibility);


		if (liveBoard.media_visibility) {
			if(liveBoard.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				liveBoard.resizeWeb("shrinkweb");
			}
			// Each bringToFront puts its view above its siblings, so the web layout, drawing panel
			// and nav bar stack in that order, and the menu is raised after them.
			liveBoard.webLayout.bringToFront();
			liveBoard.rootLayout.bringChildToFront(liveBoard.drawingPanel);
			liveBoard.findViewById(R.id.nav_bar).bringToFront();

			liveBoard.menuLayout.bringToFront();
		}else {
			if(liveBoard.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
					|| liveBoard.isTablet(liveBoard.currentActivity)) {
				liveBoard.resizeWeb("expandweb");
			}

		}

		liveBoard.menuLayout.bringToFront();

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	@Override
	public void onAnimationStart(Animation animation){
		LiveLog.d("INDUS Class","media::"+liveBoard.media_visibility);
		LiveLog.d("INDUS", "Animation started");

		if (liveBoard.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE 
				|| liveBoard.isTablet(liveBoard.currentActivity)) {
			if(liveBoard.media_visibility) {
				liveBoard.resizeWeb("shrinkweb");
			}
		}
	}
}
