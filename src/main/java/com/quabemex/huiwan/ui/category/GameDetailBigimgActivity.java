/*
 * Shows a list of image URLs full screen, one image per page, and closes when any image is tapped.
 * The URLs come from the Serializable intent extra "imgslist" and the start index from "pos".
 * onCreate reads the display size and the extras, then initview binds an ImageAdapter to the
 * Gallery and selects pos. The adapter sizes each image to the display and loads it from its URL
 * with BitmapUtils. onResume also scrolls the HorizontalScrollView to the same index, and the
 * pause and resume hooks report to MobclickAgent.
 */
package com.quabemex.huiwan.ui.category;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.quabemex.huiwan.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GameDetailBigimgActivity extends Activity{
	
	Context context;
	private Gallery mgamebigImg_gallery;
	private List<String> mimgsList = new ArrayList<String>();
	/**
	 * Used only when the intent has no "pos" extra, since onCreate passes 6 as the default; both
	 * the Gallery selection and the scroll offset in onResume read it.
	 */
	private int pos = 6;
	/**
	 * Display width and height in pixels, read once in onCreate; every image is given exactly this
	 * size, so one picture fills the screen.
	 */
	private int mWidth;
	private int mHeight;
	private ImageAdapter mgamedetail_gallery_adapter;
	private LinearLayout show_pic_linear;
	
	private int screenWidth;
	private int screenHeight;
	
	 HorizontalScrollView mScrollView=null;
     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_image_view);
		context=this;
		WindowManager windowManager = getWindowManager();  
		Display display = windowManager.getDefaultDisplay();
		mWidth=getWindowManager().getDefaultDisplay().getWidth();
		mHeight=getWindowManager().getDefaultDisplay().getHeight();
		
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// Replaces the empty list made at the field; the adapter reads whatever list is held here
		// on each getCount and getView call.
		mimgsList=(List<String>) getIntent().getSerializableExtra("imgslist");
		pos=getIntent().getIntExtra("pos", 6);
		initview();
	}
	private void initview() {
		show_pic_linear=(LinearLayout)findViewById(R.id.big_pic_linaerlayout);
		mScrollView = (HorizontalScrollView)findViewById(R.id.big_pic_scrollview);
		mgamebigImg_gallery=(Gallery)this.findViewById(R.id.gamedetail_bigimg_gallery);
		mgamedetail_gallery_adapter=new ImageAdapter(context);
		mgamebigImg_gallery.setAdapter(mgamedetail_gallery_adapter);
		// Must follow setAdapter, because the selection is checked against the adapter's item
		// count.
		mgamebigImg_gallery.setSelection(pos);
		mgamebigImg_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				finish();
			}
		});
	}
	/**
	 * Takes a View so it can serve as a click handler; v is ignored and the activity simply
	 * closes.
	 */
	public void finish(View v){
		finish();
	}
	private void settingBigImg() {
		int statusBarHeight=getStatusBarHeight();
		screenHeight=screenHeight-statusBarHeight*2;
		screenWidth=screenWidth-statusBarHeight*6/5;
		for(int i=0;i<mimgsList.size();i++){
			ImageView show_image = new ImageView(context);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(mWidth,mHeight);
			params.setMargins(5, 0, 5, 0);
			show_image.setLayoutParams(params);
			StringBuffer bigImageUrl = new StringBuffer(mimgsList.get(i));
			show_image.setScaleType(ImageView.ScaleType.FIT_XY);
			show_image.setTag(bigImageUrl.toString());
			show_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			show_pic_linear.addView(show_image,i);
			BitmapUtils bt=new BitmapUtils(context);
			bt.display(show_image, bigImageUrl.toString());
			show_image.setVisibility(View.VISIBLE);
		}
	}
	private int getStatusBarHeight() { 
        int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        return Resources.getSystem().getDimensionPixelSize(resourceId);
    }
	@Override
	protected void onPause() {
		super.onPause();
		// Only when the activity is closing are the exit animations set to none (0, 0), so the
		// screen disappears without a transition.
		if (isFinishing()){
			overridePendingTransition(0, 0);
		}
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		// Posting delays the scroll until the view has been laid out; a scrollTo made before
		// layout would not take effect. Example: pos 2 and mWidth 1080 give 2*1080 + 2*10 = 2180
		// pixels, that is the width plus 10 pixels for each earlier image.
		mScrollView.post(new Runnable() {  
            public void run() {  
            	if(pos > 0){  
                    mScrollView.scrollTo(pos*mWidth + pos*10, 0);  
            	}   
            };  
		});
	}
	/**
	 * getItem and getItemId both return the position itself; getView builds a fresh ImageView and
	 * BitmapUtils on every call and never reuses convertView.
	 */
	class ImageAdapter extends BaseAdapter{
		private Context context;
		public ImageAdapter(Context c){
			this.context=c;
		}
		
		public int getCount() {
			return mimgsList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(context);
			BitmapUtils bt=new BitmapUtils(context);
			// 加载图片
			bt.display(imageView, mimgsList.get(position));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Gallery.LayoutParams is used because the Gallery is the view's parent; with mWidth
			// and mHeight this makes every item exactly one screen in size.
			imageView.setLayoutParams(new Gallery.LayoutParams(mWidth, mHeight));
			return imageView;
		}
	}
}
