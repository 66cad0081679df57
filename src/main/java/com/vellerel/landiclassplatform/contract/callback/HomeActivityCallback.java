/*
 * Declares the two interfaces for loading the home screen background image: a presenter request
 * and a view callback for success or failure.
 */
package com.vellerel.landiclassplatform.contract.callback;

public interface HomeActivityCallback {
	interface Callback {
		void onGetBackgroundImageSuccess(String imgUrl, String promotionUrl, String promotionType);

		void onGetBackgroundImageFailure();
	}

	interface Presenter {
		void getBackgroundImageResource();
	}
}
