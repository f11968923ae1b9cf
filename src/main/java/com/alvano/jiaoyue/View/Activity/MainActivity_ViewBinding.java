/*
 * Fills MainActivity's view fields by resource id when the activity is bound, and clears them
 * again on unbind.
 */
package com.alvano.jiaoyue.View.Activity;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alvano.jiaoyue.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
	protected T target;

	public MainActivity_ViewBinding(T target, Finder finder, Object source) {
		this.target = target;

		// Each lookup is required and typed, so a missing id or a view of another class fails here
		// instead of leaving a null field.
		target.rootView = finder.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", RelativeLayout.class);
		target.guidancePage = finder.findRequiredViewAsType(source, R.id.viewPager, "field 'guidancePage'", ViewPager.class);
		target.webView = finder.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
		target.enterWeb = finder.findRequiredViewAsType(source, R.id.enter_web, "field 'enterWeb'", Button.class);
		target.networkUnavailableDialog = finder.findRequiredViewAsType(source, R.id.network_unavailable_dialog, "field 'networkUnavailableDialog'", TextView.class);
	}

	@Override
	public void unbind() {
		T target = this.target;
		// A second unbind throws, because the first one already set target to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.rootView = null;
		target.guidancePage = null;
		target.webView = null;
		target.enterWeb = null;
		target.networkUnavailableDialog = null;

		// Dropping the target reference is what marks this binding as cleared.
		this.target = null;
	}
}
