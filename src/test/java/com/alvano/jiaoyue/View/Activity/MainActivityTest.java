/*
 * Robolectric tests that start MainActivity from the app's launcher intent and check its
 * behaviour: fullscreen window and bound views, the guide pager on first start versus the web view
 * afterwards, the page dots, the delayed switch from guide to web, the web view's settings, the
 * offline notice and dp-to-px rounding. Every test goes through launcher(), which runs the full
 * lifecycle. Shared preferences persist between launches within one test, so a second launch()
 * sees what the first one stored and skips the guide.
 */
package com.alvano.jiaoyue.View.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvano.jiaoyue.R;
import com.alvano.jiaoyue.View.Fragment.ViewPagerFragment;
import com.alvano.jiaoyue.View.Utils.DensityUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.soloader.SoLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
public class MainActivityTest
{

	/**
	 * Returns the activity after launcher() has taken it through setup.
	 */
	private MainActivity launch() {
		return launcher().get();
	}

	private ActivityController<MainActivity> launcher() {
		// Puts SoLoader in test mode so that the Fresco initialisation run by the activity can
		// proceed on the JVM without native libraries.
		SoLoader.setInTestMode();
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage( app.getPackageName() );
		// Checks that the manifest's launcher entry resolves to MainActivity, so each test starts
		// the activity the way the home screen would.
		assertEquals( MainActivity.class.getName(), intent.getComponent().getClassName() );
		// setup() drives create, start, postCreate, resume and visible in order, so views and
		// listeners are ready on return.
		return Robolectric.buildActivity( MainActivity.class, intent ).setup();
	}

	private LinearLayout dots( MainActivity activity ) {
		// The dot indicator is taken to be the last child of rootView; if the layout adds a view
		// after it, this cast fails.
		return ( LinearLayout ) activity.rootView.getChildAt( activity.rootView.getChildCount() - 1 );
	}

	private void assertSelectedDot( MainActivity activity, int selected ) {
		// Exactly one dot, the one at selected, must be enabled; the bound of 3 matches the three
		// guide pages.
		for ( int i = 0; i < 3; i++ ) {
			assertEquals( i == selected, dots( activity ).getChildAt( i ).isEnabled() );
		}
	}

	private void setNetwork( int type, NetworkInfo.State state ) {
		ConnectivityManager cm = ( ConnectivityManager ) RuntimeEnvironment.getApplication().getSystemService( Context.CONNECTIVITY_SERVICE );
		// Replaces the shadowed info for this network type with one that is available and in the
		// given state.
		shadowOf( cm ).setNetworkInfo( type, ShadowNetworkInfo.newInstance( null, type, 0, true, state ) );
	}

	@Test
	public void launchIsFullscreenWithViewsBoundAndFrescoReady() {
		MainActivity activity = launch();
		assertTrue( ( activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN ) != 0 );
		assertSame( activity.findViewById( R.id.root_view ), activity.rootView );
		assertNotNull( activity.guidancePage );
		assertNotNull( activity.webView );
		assertNotNull( activity.enterWeb );
		assertNotNull( activity.networkUnavailableDialog );
		assertTrue( Fresco.hasBeenInitialized() );
	}

	@Test
	public void guideShowsOnFirstStartOnly() {
		ActivityController<MainActivity> controller = launcher();
		MainActivity first = controller.get();
		// After the first launch the first-start flag reads true.
		assertTrue( first.getSharedPreferences( MainActivity.LOCAL_SET_FILE, Context.MODE_PRIVATE )
		                 .getBoolean( MainActivity.IS_FIRST_START, false ) );
		assertEquals( View.VISIBLE, first.guidancePage.getVisibility() );
		assertEquals( View.GONE, first.webView.getVisibility() );

		// Recreating the same controller, as on rotation, must still show the guide rather than
		// the web view.
		MainActivity rotated = controller.recreate().get();
		assertEquals( View.VISIBLE, rotated.guidancePage.getVisibility() );
		assertEquals( View.GONE, rotated.webView.getVisibility() );

		// A fresh launch in the same test reads the flag stored above, so the guide is hidden and
		// the web view shown.
		MainActivity later = launch();
		assertEquals( View.GONE, later.guidancePage.getVisibility() );
		assertEquals( View.VISIBLE, later.webView.getVisibility() );
	}

	@Test
	public void guidePagesShowTheirPictures() {
		MainActivity activity = launch();
		assertEquals( 3, activity.guidancePage.getAdapter().getCount() );
		int[] pictures = { R.drawable.index1, R.drawable.index2, R.drawable.index3 };
		for ( int i = 0; i < 3; i++ ) {
			activity.guidancePage.setCurrentItem( i );
			// Runs pending main-thread work so the pager commits the page's fragment and its view
			// exists.
			ShadowLooper.idleMainLooper();
			Fragment page = ( ( FragmentPagerAdapter ) activity.guidancePage.getAdapter() ).getItem( i );
			assertTrue( page instanceof ViewPagerFragment );
			SimpleDraweeView picture = page.getView().findViewById( R.id.drawView );
			assertTrue( picture.getController().toString().contains( "res://com.alvano.jiaoyue/" + pictures[ i ] ) );
		}
	}

	@Test
	public void dotsFollowThePageInView() {
		MainActivity activity = launch();
		assertEquals( 3, dots( activity ).getChildCount() );
		assertSelectedDot( activity, 0 );
		// setCurrentItem notifies the page listener at once, so no looper idling is needed before
		// checking the dots.
		activity.guidancePage.setCurrentItem( 2 );
		assertSelectedDot( activity, 2 );
		activity.guidancePage.setCurrentItem( 1 );
		assertSelectedDot( activity, 1 );
	}

	@Test
	public void enterOnLastPageShowsTheWebASecondLater() {
		MainActivity activity = launch();
		assertEquals( View.GONE, activity.enterWeb.getVisibility() );
		activity.guidancePage.setCurrentItem( 2 );
		assertEquals( View.VISIBLE, activity.enterWeb.getVisibility() );

		activity.enterWeb.performClick();
		assertEquals( View.GONE, activity.enterWeb.getVisibility() );
		// At 999 ms the guide is still showing; one more millisecond reaches the 1000 ms delay and
		// the switch happens.
		ShadowLooper.idleMainLooper( 999, TimeUnit.MILLISECONDS );
		assertEquals( View.VISIBLE, activity.guidancePage.getVisibility() );
		ShadowLooper.idleMainLooper( 1, TimeUnit.MILLISECONDS );
		assertEquals( View.GONE, activity.guidancePage.getVisibility() );
		assertEquals( View.GONE, dots( activity ).getVisibility() );
		assertEquals( View.VISIBLE, activity.webView.getVisibility() );
		assertEquals( MainActivity.TARGET_URL, shadowOf( activity.webView ).getLastLoadedUrl() );
	}

	@Test
	public void webPageLoadsWithJavaScriptAndKeepsLinksInside() {
		// The first launch uses up the first start, so the second goes straight to the web view.
		launch();
		MainActivity activity = launch();
		assertTrue( activity.webView.getSettings().getJavaScriptEnabled() );
		assertEquals( MainActivity.TARGET_URL, shadowOf( activity.webView ).getLastLoadedUrl() );
		String link = MainActivity.TARGET_URL + "course";
		// The client returns true and loads the link in the same view instead of leaving the app.
		assertTrue( shadowOf( activity.webView ).getWebViewClient().shouldOverrideUrlLoading( activity.webView, link ) );
		assertEquals( link, shadowOf( activity.webView ).getLastLoadedUrl() );
	}

	@Test
	public void offlineNoticeRetriesOnTap() {
		launch();
		// The mobile network is marked disconnected before the second launch, so that launch loads
		// no page.
		setNetwork( ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED );
		MainActivity activity = launch();
		assertEquals( View.VISIBLE, activity.networkUnavailableDialog.getVisibility() );
		assertNull( shadowOf( activity.webView ).getLastLoadedUrl() );

		activity.networkUnavailableDialog.performClick();
		// Tapping while still offline keeps the notice visible.
		assertEquals( View.VISIBLE, activity.networkUnavailableDialog.getVisibility() );

		setNetwork( ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED );
		activity.networkUnavailableDialog.performClick();
		assertEquals( View.GONE, activity.networkUnavailableDialog.getVisibility() );
		assertEquals( MainActivity.TARGET_URL, shadowOf( activity.webView ).getLastLoadedUrl() );
	}

	@Test
	@Config( qualifiers = "hdpi" )
	public void dp2pxRoundsAtTheScreenDensity() {
		// At hdpi (1.5x), 3 dp is 4.5 px and comes out as 5, so halves round up; 10 dp is exactly
		// 15.
		assertEquals( 5, DensityUtils.dp2px( 3 ) );
		assertEquals( 15, DensityUtils.dp2px( 10 ) );
		ImageView dot = ( ImageView ) dots( launch() ).getChildAt( 0 );
		// 12 px and 11 px match dp2px(8) and dp2px(7) at 1.5x, the latter rounded up from 10.5.
		assertEquals( 12, dot.getLayoutParams().width );
		assertEquals( 11, ( ( LinearLayout.LayoutParams ) dot.getLayoutParams() ).rightMargin );
	}
}
