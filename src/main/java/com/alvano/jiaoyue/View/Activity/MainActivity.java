/*
 * Shows a one-time image guide on first launch, and otherwise opens a fixed web page in a
 * full-screen WebView. onCreate reads a SharedPreferences flag, or the saved instance state, into
 * isFirstStart, and that one flag decides every later branch: whether guide URLs, pager fragments
 * and indicator dots are built, and whether the web page shows at once. On the guide path, the
 * pager listener moves the dot selection and reveals the enter button on the last image; the
 * button then swaps to the web view after a delay. Showing the web view checks connectivity first,
 * and when offline shows a notice that can be tapped to retry.
 */
package com.alvano.jiaoyue.View.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvano.jiaoyue.R;
import com.alvano.jiaoyue.View.Fragment.ViewPagerFragment;
import com.alvano.jiaoyue.View.Utils.DensityUtils;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
{

	public static final boolean IS_DEBUG = false;
	public static final String TARGET_URL = "http://m.exam-portal.example/";
	/**
	 * Name of the private preferences file that holds the launch flag.
	 */
	public static final String LOCAL_SET_FILE = "local_set_file";
	/**
	 * Used both as the preferences key and as the saved-state key; in preferences true means the
	 * app has launched before, while in saved state true means the guide was on screen.
	 */
	public static final String IS_FIRST_START = "is_first_star";
	/**
	 * Index of the final guide image; with the three URLs built in initGuidancePageUrls the pages
	 * are 0, 1 and 2, so the enter button appears on the third.
	 */
	public static final int LAST_IMAGE_POSITION = 2;
	public static final int INIT_INDICATOR_ITEM_POSITION = 0;
	@BindView( R.id.webView )
	WebView webView;
	@BindView( R.id.enter_web )
	Button enterWeb;
	@BindView( R.id.viewPager )
	ViewPager guidancePage;
	@BindView( R.id.network_unavailable_dialog )
	TextView networkUnavailableDialog;
	@BindView( R.id.root_view )
	RelativeLayout rootView;
	//	引导页图片的地址
	private List<String> imgUrls = new ArrayList<>();
	/**
	 * Guide pages built once from imgUrls and handed out by the adapter; the list stays empty when
	 * the guide is not shown.
	 */
	private List<Fragment> fragments = new ArrayList<>();
	/**
	 * One dot per fragment in page order, so a page position indexes straight into this list.
	 */
	private ArrayList<ImageView> indicatorItems = new ArrayList<>();
	/**
	 * Created only on the guide path, so it stays null otherwise and callers must check it.
	 */
	private LinearLayout indicatorContainer;
	
	/**
	 * Decides every guide-versus-web branch; set by checkIsFirstStart and possibly overridden from
	 * saved state.
	 */
	private boolean isFirstStart = false;
	private int indicatorMarginBottom = DensityUtils.dp2px( 10 );
	
	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                      WindowManager.LayoutParams.FLAG_FULLSCREEN );
		setContentView( R.layout.activity_main );
		ButterKnife.bind( this );
		// Fresco must be set up before the guide fragments load images through SimpleDraweeView.
		Fresco.initialize( this );
		checkIsFirstStart();
		// The stored flag is read first so that restored state can override it: after a rotation
		// mid-guide the preference already holds true, giving false here, but the bundle restores
		// true and the guide is rebuilt.
		if ( savedInstanceState != null ) {
			isFirstStart = savedInstanceState.getBoolean( IS_FIRST_START );
		}
		// URLs must be filled before initView builds fragments from them, and listeners are
		// attached only once the views they depend on exist.
		initData();
		initView();
		addListener();
	}
	
	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		// Stores whether the guide is still visible rather than the original flag, so a recreation
		// after the user has entered the site goes straight to the web view.
		outState.putBoolean( IS_FIRST_START, guidancePage.getVisibility() == View.VISIBLE );
	}
	
	private void checkIsFirstStart() {
		SharedPreferences sp = getSharedPreferences( LOCAL_SET_FILE, MODE_PRIVATE );
		// The default false for a missing key is what marks a first launch; the key is then
		// written as true so later launches skip the guide.
		boolean hasStartedBefore = sp.getBoolean( IS_FIRST_START, false );
		if ( !hasStartedBefore ) {
			saveIsFirstStartState( sp );
			this.isFirstStart = true;
		} else {
			this.isFirstStart = false;
		}
	}
	
	private void saveIsFirstStartState( SharedPreferences sp ) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean( IS_FIRST_START, true );
		// apply writes in the background; the decision is also kept in isFirstStart, so nothing
		// here waits on the write.
		editor.apply();
	}
	
	private void initData() {
		decideWhetherInitGuidancePageUrls();
	}
	
	private void decideWhetherInitGuidancePageUrls() {
		if ( isFirstStart ) {
			initGuidancePageUrls();
		}
	}
	
	private void initGuidancePageUrls() {
		
		imgUrls.add( createResourceUrl( R.drawable.index1 ) );
		imgUrls.add( createResourceUrl( R.drawable.index2 ) );
		imgUrls.add( createResourceUrl( R.drawable.index3 ) );
	}
	
	private String createResourceUrl( int resId ) {
		return "res://" + getPackageName() + "/" + resId;
	}
	
	private void initView() {
		
		setWebView();
		// Exactly one of these two branches runs, since they test the same flag in opposite
		// senses.
		decideWhetherStartGuidancePage();
		decideWhetherFirstShowWebView();
	}
	
	private void setWebView() {
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled( true );
		webView.setWebViewClient( new HelloWebViewClient() );
	}
	
	private void decideWhetherStartGuidancePage() {
		if ( isFirstStart ) {
			initAndStartGuidancePage();
		}
	}
	
	private void decideWhetherFirstShowWebView() {
		if ( !isFirstStart ) {
			showWebViewAndHideIndicator();
		}
	}
	
	private void initAndStartGuidancePage() {
		initFragments();
		// The adapter reads the fragments list directly, so initFragments must run first.
		guidancePage.setAdapter( new ImageViewPagerAdapter( getSupportFragmentManager() ) );
		
		// Dots are counted from fragments.size(), so they are built after the fragments.
		initIndicator();
	}
	
	private void initFragments() {
		for ( int i = 0; i < imgUrls.size(); i++ ) {
			// Each page receives its image URL and its index as fragment arguments.
			fragments.add( ViewPagerFragment.getInstance( imgUrls.get( i ), i ) );
		}
	}
	
	private void initIndicator() {
		createIndicatorContainerAndAddIntoRootView();
		createAndAddIndicatorItems();
		// Starts with the first dot selected, matching the pager's initial page.
		setCurrentSelectedIndicatorItem( INIT_INDICATOR_ITEM_POSITION );
	}
	
	private void setCurrentSelectedIndicatorItem( int selectedPosition ) {
		// Only the dot at selectedPosition is enabled and all others are disabled; the enabled
		// state is the only thing marking the selection, and a position outside the list leaves
		// every dot disabled.
		for ( int tempPosition = 0; tempPosition < indicatorItems.size(); tempPosition++ ) {
			if ( tempPosition == selectedPosition ) {
				indicatorItems.get( tempPosition ).setEnabled( true );
			} else {
				indicatorItems.get( tempPosition ).setEnabled( false );
			}
		}
	}
	
	private void createIndicatorContainerAndAddIntoRootView() {
		indicatorContainer = new LinearLayout( this );
		setIndicatorContainer( indicatorContainer );
		// Added after the layout's own children, so the RelativeLayout draws it over the pager at
		// the bottom edge.
		rootView.addView( indicatorContainer );
	}
	
	private void setIndicatorContainer( LinearLayout indicatorContainer ) {
		// Full width and 20 dp tall; centre gravity keeps the row of dots horizontally centred.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
		                                                                  DensityUtils.dp2px( 20 ) );
		
		setIndicatorContainerLayoutParams( lp );
		indicatorContainer.setGravity( Gravity.CENTER );
		indicatorContainer.setOrientation( LinearLayout.HORIZONTAL );
		indicatorContainer.setLayoutParams( lp );
	}
	
	private void setIndicatorContainerLayoutParams( RelativeLayout.LayoutParams lp ) {
		// Pinned to the parent's bottom, inset 10 dp on each side and indicatorMarginBottom from
		// the bottom.
		lp.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
		lp.leftMargin = DensityUtils.dp2px( 10 );
		lp.rightMargin = DensityUtils.dp2px( 10 );
		lp.bottomMargin = indicatorMarginBottom;
	}
	
	private void createAndAddIndicatorItems() {
		// Every dot is 8 by 8 dp with a 7 dp gap on its right; the same params object is passed
		// for each child.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( DensityUtils.dp2px( 8 ),
		                                                              DensityUtils.dp2px( 8 ) );
		lp.rightMargin = DensityUtils.dp2px( 7 );
		
		for ( int i = 0; i < fragments.size(); i++ ) {
			ImageView indicatorItem = createIndicatorItem();
			indicatorContainer.addView( indicatorItem, lp );
			indicatorItems.add( indicatorItem );
		}
	}
	
	private ImageView createIndicatorItem() {
		ImageView imageView = new ImageView( this );
		imageView.setBackgroundResource( R.drawable.background_indicator );
		imageView.setEnabled( false );
		return imageView;
	}
	
	private void addListener() {
		// Page changes matter only while the guide exists, so the listener is attached only on
		// first start.
		if ( isFirstStart ) {
			guidancePage.addOnPageChangeListener( new ViewPagerChangedListener() );
		}
		enterWeb.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v ) {
				
				// The button is hidden at once, and the web view replaces the guide one second
				// later.
				showWebViewDelay( 1000 );
				v.setVisibility( View.GONE );
			}
		} );
		
		networkUnavailableDialog.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v ) {
				
				// Tapping the offline notice reruns the connectivity check and loads the page if a
				// network is now connected.
				showWebViewAndHideIndicator();
			}
		} );
	}
	
	private void showWebViewAndHideIndicator() {
		guidancePage.setVisibility( View.GONE );
		webView.setVisibility( View.VISIBLE );
		
		// Offline, the web view is shown empty with the notice visible; online, the page loads and
		// the notice is hidden.
		if ( checkNetworkIsAvailable() ) {
			webView.loadUrl( TARGET_URL );
			networkUnavailableDialog.setVisibility( View.GONE );
		} else {
			networkUnavailableDialog.setVisibility( View.VISIBLE );
		}
		
		// The container exists only if the guide was built during this activity instance.
		if ( indicatorContainer != null ) {
			indicatorContainer.setVisibility( View.GONE );
		}
	}
	
	private void showWebViewDelay( long delayMillis ) {
		// The Handler binds to the creating thread's looper, here the main thread, so the runnable
		// runs where views may be changed.
		new Handler().postDelayed( new Runnable()
		{
			@Override
			public void run() {
				showWebViewAndHideIndicator();
			}
		}, delayMillis );
	}
	
	/**
	 * 检测网络连接是否正常
	 *
	 * @return 网络连接正常返回true 反之返回false
	 */
	private boolean checkNetworkIsAvailable() {
		// Returns true as soon as any network reports CONNECTED; a missing service or a null array
		// falls through to false.
		ConnectivityManager cm = ( ConnectivityManager ) getSystemService( Context.CONNECTIVITY_SERVICE );
		if ( cm != null ) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if ( info != null ) {
				for ( int i = 0; i < info.length; i++ ) {
					if ( info[ i ].getState() == NetworkInfo.State.CONNECTED ) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 用于webView的加载url
	 */
	private class HelloWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url ) {
			// Loads every clicked link in this same WebView and returns true, so navigation stays
			// inside the app.
			view.loadUrl( url );
			return true;
		}
	}
	
	/**
	 * 用于引导页面切换状态的改变
	 */
	private class ViewPagerChangedListener implements ViewPager.OnPageChangeListener
	{
		
		@Override
		public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
		
		}
		
		@Override
		public void onPageSelected( int position ) {
			// Once shown, the button stays visible even if the user swipes back to an earlier
			// page.
			if ( position == LAST_IMAGE_POSITION ) {
				enterWeb.setVisibility( View.VISIBLE );
			}
			changeIndicatorState( position );
		}
		
		@Override
		public void onPageScrollStateChanged( int state ) {
		
		}
		
		private void changeIndicatorState( int position ) {
			setCurrentSelectedIndicatorItem( position );
		}
	}
	
	/**
	 * 用于引导页面的适配器
	 */
	private class ImageViewPagerAdapter extends FragmentPagerAdapter
	{
		
		public ImageViewPagerAdapter( FragmentManager fm ) {
			super( fm );
		}
		
		@Override
		public Fragment getItem( int position ) {
			// Returns the prebuilt fragment; the count comes from the same list, so positions stay
			// in range.
			return fragments.get( position );
		}
		
		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
