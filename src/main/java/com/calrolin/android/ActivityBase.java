/*
 * Base for the module's activities. onCreate keeps the saved state and then calls the subclass's
 * init, and onDestroy hides any progress dialog before the subclass's destory runs. It also finds
 * views by resource name through Res. showProgress and hideProgress share one non-cancellable
 * progress dialog that is made on first use.
 */
package com.calrolin.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.calrolin.framework.utils.Res;

public abstract class ActivityBase extends Activity {

	protected ActivityBase me = this;
	protected Bundle savedInstanceState = null;
	private ProgressDialog progress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		init();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before teardown so it is not left showing on a destroyed window.
		hideProgress();
		destory();
		super.onDestroy();
	}

	protected abstract void init();

	protected abstract void destory();

	public View findViewById(String idName) {
		return findViewById(Res.getId(this, idName));
	}

	public View findViewById(View parent, String idName) {
		return parent.findViewById(Res.getId(this, idName));
	}

	public void showProgress() {
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setCancelable(false);
		}
		progress.show();
	}

	public void hideProgress() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}
}
