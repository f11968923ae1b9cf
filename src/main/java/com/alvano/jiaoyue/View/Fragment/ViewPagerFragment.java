/*
 * Displays one guide image: getInstance packs the image URI and page index into the fragment's
 * arguments, onCreateView inflates the page layout, and onActivityCreated, which runs after the
 * view exists, sets the URI on the SimpleDraweeView so Fresco loads it.
 */
package com.alvano.jiaoyue.View.Fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvano.jiaoyue.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ViewPagerFragment extends Fragment
{

	/**
	 * Keys into the arguments bundle; only their uniqueness matters.
	 */
	public static final String URL = "图片地址";
	public static final String POSITION = "Fragment的序号";
	
	private Context mContext;
	private View rootView;
	
	public static Fragment getInstance( String url, int position ) {
		Fragment fragment = new ViewPagerFragment();
		Bundle bundle = new Bundle();
		bundle.putString( URL, url );
		bundle.putInt( POSITION, position );
		// Arguments, rather than constructor fields, let the framework restore these values when
		// it recreates the fragment.
		fragment.setArguments( bundle );
		return fragment;
	}
	
	@Nullable
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
	                          Bundle savedInstanceState ) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate( R.layout.fragment_rollview, container, false );
	}
	
	@Override
	public void onActivityCreated( @Nullable Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );
		mContext = getActivity();
		rootView = getView();
		initView();
	}
	
	private void initView() {
		SimpleDraweeView draweeView = rootView.findViewById( R.id.drawView );
		// Reads back the URI that getInstance stored in the arguments.
		draweeView.setImageURI( Uri.parse( getArguments().getString( URL ) ) );
	}
}
