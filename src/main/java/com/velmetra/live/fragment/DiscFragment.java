/*
 * Offers three tappable boxes, each opening its own web activity: first_box starts DiscActWeb,
 * second_box starts DiscStoreWeb and three_box starts DiscForeShowWeb. The fragment takes no
 * arguments and keeps no state, so newInstance only constructs it.
 */
package com.velmetra.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmetra.live.R;
import com.velmetra.live.ui.DiscActWeb;
import com.velmetra.live.ui.DiscForeShowWeb;
import com.velmetra.live.ui.DiscStoreWeb;

public class DiscFragment extends MBaseFragment implements View.OnClickListener {

	public static final String TAG = "DiscFragment";

	public static MBaseFragment newInstance() {
		DiscFragment fragment = new DiscFragment();
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.disc_fragment,
				null);
		rootView.findViewById(R.id.first_box).setOnClickListener(this);
		rootView.findViewById(R.id.second_box).setOnClickListener(this);
		rootView.findViewById(R.id.three_box).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Each intent carries no extras, so each page receives nothing from this fragment, and a
		// click from any other view id falls through to default and does nothing.
		switch (v.getId()) {
			case R.id.first_box:
				Intent actWeb = new Intent(getActivity(), DiscActWeb.class);
				startActivity(actWeb);
				break;
			case R.id.second_box:
				Intent store = new Intent(getActivity(),DiscStoreWeb.class);
				startActivity(store);
				break;
			case R.id.three_box:
				Intent foreShow = new Intent(getActivity(),DiscForeShowWeb.class);
				startActivity(foreShow);
				break;
			default:
				break;
		}
	}
}
