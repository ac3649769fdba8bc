/*
 * Shows a list of apps passed in through the intent extra "moregame" and opens GameDetailActivity
 * for a tapped row. onCreate reads the list before initView builds the adapter over it. The click
 * listener looks up the same list field by position, so the clicked item matches the row shown.
 * Resume and pause are reported to MobclickAgent.
 */
package com.quabemex.huiwan.ui.recommendation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quabemex.huiwan.R;
import com.quabemex.huiwan.adapter.AdAppInfoAdapter;
import com.quabemex.huiwan.bean.Appinfo;
import com.quabemex.huiwan.ui.category.GameDetailActivity;
import com.quabemex.huiwan.util.Constact;
import com.quabemex.huiwan.util.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MoreRecoActivity extends Activity {
	private RelativeLayout mtitle;
	private ListView mmoregameList;
	Context context;
	AdAppInfoAdapter mMappAdapter;
	private List<Appinfo> mAppmoreGameList = new ArrayList<Appinfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The unchecked cast replaces the empty ArrayList from the field declaration, so the extra
		// must hold a List of Appinfo.
		mAppmoreGameList = (List<Appinfo>) getIntent().getSerializableExtra("moregame");
		setContentView(R.layout.activity_more_game);
		initView();
	}

	private void initView() {
		mtitle = (RelativeLayout)findViewById(R.id.title);
		mmoregameList = (ListView)findViewById(R.id.game_moregame_list);
		mMappAdapter = new AdAppInfoAdapter(mAppmoreGameList, context);
		mmoregameList.setAdapter(mMappAdapter);
		// The title bar is tinted only when the stored red value is non-empty; green and blue are
		// then parsed as well, and any non-numeric value makes Integer.parseInt throw.
		if(!PreferenceUtils.getRGBIMgR().equals("")){
			 mtitle.setBackgroundColor(Color.rgb(Integer.parseInt(PreferenceUtils.getRGBIMgR()),
        			 Integer.parseInt(PreferenceUtils.getRGBIMgG()),
        			 Integer.parseInt(PreferenceUtils.getRGBIMgB())));
		}
		mmoregameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(context, GameDetailActivity.class);// 展现详情
				// The tapped Appinfo is stored in the shared map under its app URL, the same
				// string sent as the TIAOZHUANAPPURL extra.
				Constact.detailMapData.put(mAppmoreGameList.get(position).getAppUrl(), mAppmoreGameList.get(position));
				it.putExtra(Constact.TIAOZHUANAPPURL, mAppmoreGameList.get(position).getAppUrl());
				MoreRecoActivity.this.startActivity(it);
			}
		});
	}

	/**
	 * The single View parameter matches the signature Android requires for click handlers named in
	 * layout XML.
	 */
	public void finish(View v){
		finish();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);       //统计时长
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
