/*
 * Shows a paged banner of app entries that advances itself every four seconds and lets the user
 * swipe, tap a page to open its details, or press a button to download or open the app.
 * setImageUris fills the shared lists of entries, page images and indicator dots, which the
 * adapter, the page listener and the auto-play task all read by the same index. Auto-play runs on
 * a single-thread scheduler whose task only moves currentItem forward and posts to the handler,
 * and the handler moves the pager on the view's own thread. Each page change then recolors the
 * dots, the four neighbour markers and the action button from the selected entry.
 */
package com.quabemex.huiwan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.quabemex.huiwan.R;
import com.quabemex.huiwan.bean.Appinfo;
import com.quabemex.huiwan.download.DownloadService;
import com.quabemex.huiwan.ui.category.GameDetailActivity;
import com.quabemex.huiwan.util.Constact;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("HandlerLeak")
public class SlideShowView extends FrameLayout {

	private ViewPager mViewPager;
	private LinearLayout mLinearLayout;
	// 轮播图图片
	private List<ImageView> imageViewsList;
	/**
	 * One dot per entry, kept in the same order as imageViewsList, so index i in both lists refers
	 * to entry i.
	 */
	private List<ImageView> dotViewsList;
	/**
	 * Private copy of the entries passed to setImageUris; every page index used by the listeners
	 * and helpers indexes into this list.
	 */
	private List<Appinfo> imageUris;
	/**
	 * Guards startPlay and stopPlay so that at most one scheduler runs at a time; it is true while
	 * a scheduler is running.
	 */
	private boolean mIsAutoPlay = false;
	private ImageView mbannerIcon;
	private ImageView mbanner_down;
	private Button mbannerbtn;
	/**
	 * The four markers that setVotbg recolors: 1 and 2 for the two entries before the current one,
	 * 3 and 4 for the two after it.
	 */
	private View mvot1;
	private View mvot2;
	private View mvot3;
	private View mvot4;

	/**
	 * A new executor is built on each startPlay, since a shut-down executor cannot be reused.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	// 当前轮播页
	private volatile int currentItem = 0;
	Context context;

	/**
	 * Color values are read once when the view is built; field initializers run after the
	 * FrameLayout constructor, so getResources is already usable here.
	 */
	int[] colors = new int[] { getResources().getColor(R.color.black),
			getResources().getColor(R.color.testbanner_color1),
			getResources().getColor(R.color.testbanner_color2),
			getResources().getColor(R.color.testbanner_color3),
			getResources().getColor(R.color.testbanner_color4) };

	int[] mvotcolors = new int[] { getResources().getColor(R.color.color_vot_fen) };

	@SuppressWarnings("deprecation")
	public SlideShowView(Context context) {
		this(context, null);
	}

	@SuppressWarnings("deprecation")
	public SlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * All constructors end here: the layout is inflated and the views are looked up before
	 * auto-play starts, because the scheduled task reads the image list.
	 */
	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
		if (imageUris.size() > 0) {
			setImageUris(imageUris, context);
		}
		// Starting here and again in onAttachedToWindow does no harm, because startPlay does
		// nothing while mIsAutoPlay is true.
		startPlay();
	}

	/**
	 * 初始化相关UI
	 * 
	 * @param context
	 */
	@SuppressWarnings({ "deprecation" })
	private void initUI(Context context) {
		// The lists are created before inflating, so later callbacks never find them null.
		this.context = context;
		imageViewsList = new ArrayList<ImageView>();
		dotViewsList = new ArrayList<ImageView>();
		imageUris = new ArrayList<Appinfo>();

		// Passing true for attachToRoot places the inflated children directly inside this
		// FrameLayout, so the findViewById calls below search them.
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this,
				true);

		mbanner_down = (ImageView) this.findViewById(R.id.banner_down);
		mLinearLayout = (LinearLayout) findViewById(R.id.linearlayout);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mbannerbtn = (Button) this.findViewById(R.id.game_cate_bannerbtn);
		mvot1 = (View) this.findViewById(R.id.vot1);
		mvot2 = (View) this.findViewById(R.id.vot2);
		mvot3 = (View) this.findViewById(R.id.vot3);
		mvot4 = (View) this.findViewById(R.id.vot4);
		// Lifting or cancelling a touch on the pager restarts auto-play; returning false leaves
		// the event to the pager, so swiping still works.
		mViewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					startPlay();
					break;
				}
				return false;
			}
		});
		mbannerIcon = (ImageView) findViewById(R.id.game_reco_bannericon);
	}

	/**
	 * 设置轮播图片
	 * 
	 * @param imageuris
	 * @param context
	 */
	@SuppressLint({ "ResourceAsColor", "NewApi" })
	public void setImageUris(final List<Appinfo> imageuris,
			final Context context) {

		// Each call rebuilds from scratch: old entries, pages and dots are dropped so that indexes
		// stay aligned with the new list.
		imageUris.clear();
		imageViewsList.clear();
		dotViewsList.clear();
		mLinearLayout.removeAllViews();
		// The entries are copied, so later changes to the caller's list do not shift the indexes
		// used here.
		for (int i = 0; i < imageuris.size(); i++) {
			imageUris.add(imageuris.get(i));
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Dots are spaced by a 5 px left margin, and every dot shares this one params object.
		lp.setMargins(5, 0, 0, 0);

		// 热点个数与图片特殊相关
		for (int i = 0; i < imageUris.size(); i++) {
			// Copied into a final local so that each click listener keeps its own entry index.
			final int index = i;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Pressing a page pauses auto-play and lifting the finger resumes it; returning false
			// still lets the click listener below fire.
			imageView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						stopPlay();
						break;
					case MotionEvent.ACTION_UP:
						startPlay();
						break;
					}
					return false;
				}
			});

			// Loads the entry's banner image into the page view through BitmapUtils.
			BitmapUtils bt = new BitmapUtils(context);
			 bt.display(imageView,imageUris.get(i).getmAppBs());
			imageViewsList.add(imageView);

			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The entry is put into the shared detail map under its app URL, and the same
					// URL is passed as an extra, so the detail screen can look the entry up by
					// that key.
					Intent it = new Intent(SlideShowView.this.context, GameDetailActivity.class);
					Constact.detailMapData.put(imageUris.get(index).getAppUrl(),
							imageUris.get(index));
					it.putExtra(Constact.TIAOZHUANAPPURL, imageUris.get(index)
							.getAppUrl());
					SlideShowView.this.context.startActivity(it);
				}
			});

			ImageView viewDot = new ImageView(getContext());
			// Only the first entry's icon is loaded here; onPageSelected loads it for later pages.
			if (i == 0) {
				bt.display(mbannerIcon, imageUris.get(0).getAppIcon());
			}
			viewDot.setLayoutParams(lp);
			dotViewsList.add(viewDot);

			mLinearLayout.addView(viewDot);
		}

		// setbtnBg reads entry 0, so it is called only when there is at least one entry.
		if (imageUris.size() > 0) {
			// 设置背景
			setbtnBg(0);
		}
		mViewPager.setFocusable(true);
		// A fresh adapter makes the pager drop its old pages and read the new lists.
		mViewPager.setAdapter(new MyPagerAdapter());
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	/**
	 * Tints the vot1 shape. extractAlpha keeps only the shape's alpha, and drawing that mask with
	 * a colored paint fills the shape with one color on a transparent bitmap of the same size.
	 */
	public Bitmap getAlphaBitmap(int color) {
		BitmapDrawable drawable = (BitmapDrawable) context
				.getResources().getDrawable(R.drawable.vot1);
		Bitmap source = drawable.getBitmap();
		Bitmap tinted = Bitmap.createBitmap(source.getWidth(),
				source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tinted);
		Paint paint = new Paint();
		paint.setColor(color);
		Bitmap mask = source.extractAlpha();
		canvas.drawBitmap(mask, 0, 0, paint);
		return tinted;
	}

	/**
	 * The same tinting as getAlphaBitmap, but on the vot2 shape, which chooseColor uses for
	 * markers 2 and 3.
	 */
	public Bitmap getAlphaBitmap2(int color) {
		BitmapDrawable drawable = (BitmapDrawable) context
				.getResources().getDrawable(R.drawable.vot2);
		Bitmap source = drawable.getBitmap();
		Bitmap tinted = Bitmap.createBitmap(source.getWidth(),
				source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tinted);
		Paint paint = new Paint();
		paint.setColor(color);
		Bitmap mask = source.extractAlpha();
		canvas.drawBitmap(mask, 0, 0, paint);
		return tinted;
	}

	/**
	 * 开始轮播(手动控制自动轮播与否，便于资源控制)
	 */
	private void startPlay() {
		// With an initial delay and a period of four seconds, the first automatic advance comes
		// four seconds after each start.
		if (!mIsAutoPlay) {
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
			scheduledExecutorService
					.scheduleAtFixedRate(new SlideShowTask(), 4, 4,
							TimeUnit.SECONDS);
			mIsAutoPlay = true;
		}
	}

	/**
	 * 停止轮播(手动控制自动轮播与否，便于资源控制)
	 */
	private void stopPlay() {
		if (mIsAutoPlay) {
			// After shutdown no further periodic runs start, and clearing the flag lets the next
			// startPlay build a new executor.
			scheduledExecutorService.shutdown();
			mIsAutoPlay = false;
		}
	}

	/**
	 * Auto-play stops when the view leaves its window, e.g. when its screen is closed, and starts
	 * again when it is attached.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping before calling super ends the background ticks, so no more messages are posted
		// for a detached view.
		stopPlay();
		super.onDetachedFromWindow();
	}

	/**
	 * 轮播切换任务
	 */
	private class SlideShowTask implements Runnable {

		@Override
		public void run() {
			synchronized (mViewPager) {
				// This runs on the executor thread. The modulo wraps the last page back to the
				// first: with 3 images, item 2 becomes 0. The page itself is only changed through
				// the handler, on the thread that owns the view. A tick before the images arrive
				// does nothing.
				if (imageViewsList.size() == 0)
					return;
				currentItem = (currentItem + 1) % imageViewsList.size();
				// An empty message is enough, because the handler reads currentItem itself.
				handler.obtainMessage().sendToTarget();
			}
		}

	}

	@SuppressLint({ "ResourceAsColor", "NewApi" })
	private void setImageBackground(int selectedItem) {
		for (int i = 0; i < dotViewsList.size(); i++) {
			if (i == selectedItem) {
				dotViewsList.get(i).setBackgroundResource(R.drawable.dot_focused);
			} else {
				dotViewsList.get(i).setBackgroundResource(R.drawable.dot_normal);
			}
		}
	}

	/**
	 * 轮播适配器
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object) {
			// The page itself is removed: after a refresh the list may no longer hold it.
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViewsList.get(position));
			return imageViewsList.get(position);
		}

		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The identity test works because instantiateItem returns the page view as its key.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no adapter state, which matches the empty restoreState.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	/**
	 * ViewPager页面变化监听器
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Set while the pager is settling and cleared when a drag starts, so at idle it tells
		 * whether the last scroll ended with a settle.
		 */
		boolean isAutoPlay = false;

		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
				isAutoPlay = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
				isAutoPlay = true;
				break;
			// A drag that reaches idle with no settle in between is taken as a swipe past an end,
			// and only then does the pager jump to the other end. For example, with 4 pages a
			// swipe left on page 3 lands here and sets page 0.
			case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
				// 当前为最后一张，此时从右向左滑，则切换到第一张
				if (mViewPager.getCurrentItem() == mViewPager.getAdapter()
						.getCount() - 1 && !isAutoPlay) {
					mViewPager.setCurrentItem(0);
				}
				// 当前为第一张，此时从左向右滑，则切换到最后一张
				else if (mViewPager.getCurrentItem() == 0 && !isAutoPlay) {
					mViewPager.setCurrentItem(mViewPager.getAdapter()
							.getCount() - 1);
				}
				break;
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@SuppressLint("NewApi")
		public void onPageSelected(final int pos) {
			// The modulo keeps the dot index inside the list.
			setImageBackground(pos % imageUris.size());
			BitmapUtils bt = new BitmapUtils(context);
			// The pos != size test keeps the icon lookup inside the list.
			if (imageUris.size() > 0 && imageUris.size() != pos) {
				bt.display(mbannerIcon, imageUris.get(pos).getAppIcon());
			}

			// setVotbg colors the markers from the entries around pos, and setbtnBg colors the
			// button from the entry at pos.
			setVotbg(pos);
			setbtnBg(pos);

			// Type "0" shows the download icon and text and type "1" the open icon and text; any
			// other value keeps the previous page's icon and text.
			if (imageUris.get(pos).getmAppOt().equals("0")) {
				mbanner_down.setImageResource(R.drawable.banner_task_down);
				mbannerbtn.setText("  免费下载");
			} else if (imageUris.get(pos).getmAppOt().equals("1")) {
				if (mbanner_down != null) {
					mbanner_down.setImageResource(R.drawable.banner_task_open);
				}
				mbannerbtn.setText("  打开试玩");
			}

			// The listener is replaced on each page change and captures pos, so a press always
			// acts on the entry shown now.
			mbannerbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(context, "down_btn_cli");
					if (imageUris.get(pos).getmAppOt().equals("0")) {
						try {

							// The boolean from addNewDownload picks which of the two toast
							// messages is shown; a database error is only logged.
							if (DownloadService.getDownloadManager(context)
									.addNewDownload(imageUris.get(pos))) {
								Toast.makeText(context,
										R.string.game_down_yiyou,
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context,
										R.string.game_down_yiyou2,
										Toast.LENGTH_LONG).show();
							}
						} catch (DbException e) {
							LogUtils.e(e.getMessage(), e);
						}

					} else if (imageUris.get(pos).getmAppOt().equals("1")) {

						// The entry's app URL is opened with the generic VIEW action, so the
						// system chooses which app handles it.
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(imageUris.get(pos)
								.getAppUrl());
						intent.setData(content_url);
						context.startActivity(intent);

					}
				}
			});

			// Syncing currentItem makes the next automatic tick continue from the page the user
			// chose rather than from the old one.
			currentItem = pos;

		}
	}

	/**
	 * 销毁ImageView资源，回收内存
	 */
	@SuppressWarnings("unused")
	private void destoryBitmaps() {

		// Clears each page drawable's callback so the drawable no longer refers to its view; the
		// bitmaps themselves are left as they are.
		for (int i = 0; i < imageViewsList.size(); i++) {
			ImageView imageView = imageViewsList.get(i);
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				// 解除drawable对view的引用
				drawable.setCallback(null);
			}
		}
	}

	/**
	 * Created on the thread that builds the view, so handleMessage runs there; this is where the
	 * pager actually moves, which in turn fires onPageSelected.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mViewPager.setCurrentItem(currentItem);
		}
	};

	/**
	 * Picks the button background by an exact match on the entry's color key; a key not listed
	 * here leaves the previous background in place.
	 */
	private void setbtnBg(int pos) {
		if (imageUris.get(pos).getmAppRgb().equals("116221118")) {
			mbannerbtn.setBackgroundResource(R.drawable.reco_banner_down_cuilv);
		} else if (imageUris.get(pos).getmAppRgb().equals("255152184")) {
			mbannerbtn.setBackgroundResource(R.drawable.reco_banner_down_fen);
		} else if (imageUris.get(pos).getmAppRgb().equals("116206212")) {
			mbannerbtn.setBackgroundResource(R.drawable.reco_banner_down_qing);
		} else if (imageUris.get(pos).getmAppRgb().equals("25515965")) {
			mbannerbtn.setBackgroundResource(R.drawable.reco_banner_down_cheng);
		} else if (imageUris.get(pos).getmAppRgb().equals("25220457")) {
			mbannerbtn.setBackgroundResource(R.drawable.reco_banner_down_huang);
		} else if (imageUris.get(pos).getmAppRgb().equals("251115115")) {
			mbannerbtn.setBackgroundResource(R.drawable.reco_banner_down_hong);
		} else if (imageUris.get(pos).getmAppRgb().equals("101188247")) {
			mbannerbtn.setBackgroundResource(R.drawable.reco_banner_down_lan);
		} else if (imageUris.get(pos).getmAppRgb().equals("205154223")) {
			mbannerbtn.setBackgroundResource(R.drawable.reco_banner_down_zi);
		} else if (imageUris.get(pos).getmAppRgb().equals("17921152")) {
			mbannerbtn.setBackgroundResource(R.drawable.reco_banner_down_lv);
		} else if (imageUris.get(pos).getmAppRgb().equals("254177121")) {
			mbannerbtn
					.setBackgroundResource(R.drawable.reco_banner_down_dancheng);
		}
	}

	/**
	 * Markers 3 and 4 take the next two entries and markers 2 and 1 the previous two, wrapping
	 * around the list. With 5 entries and pos 4, marker 3 gets entry 0, marker 4 gets entry 1,
	 * marker 2 gets entry 3 and marker 1 gets entry 2.
	 */
	private void setVotbg(int pos) {
		// size-1-pos counts the entries after pos; if there is at least one, pos+1 exists.
		if (imageUris.size() - 1 - pos >= 1) {
			chooseColor(imageUris.get(pos + 1).getmAppRgb(), 3);
		} else {
			chooseColor(imageUris.get(0).getmAppRgb(), 3);
		}

		// With exactly one entry after pos, the second-next entry wraps to 0; with none after pos,
		// it wraps to 1.
		if (imageUris.size() - 1 - pos >= 2) {
			chooseColor(imageUris.get(pos + 2).getmAppRgb(), 4);
		} else {
			if (imageUris.size() - 1 - pos == 1) {
				chooseColor(imageUris.get(0).getmAppRgb(), 4);
			} else {
				chooseColor(imageUris.get(1).getmAppRgb(), 4);
			}
		}

		// This range holds for pos from 1 to size-1, where pos-1 exists; at pos 0 the count equals
		// size-1, and the previous entry wraps to the last one.
		if (imageUris.size() - 1 - pos >= 0
				&& imageUris.size() - 1 - pos <= imageUris.size() - 2) {
			chooseColor(imageUris.get(pos - 1).getmAppRgb(), 2);
		} else {
			if (imageUris.size() - 1 - pos == imageUris.size() - 1) {
				chooseColor(imageUris.get(imageUris.size() - 1).getmAppRgb(), 2);
			}
		}

		// Two entries back from pos 0 is index size-2, and from pos 1 it is size-1; reading size-2
		// means the list must hold at least two entries.
		if (pos == 0) {
			chooseColor(imageUris.get(imageUris.size() - 2).getmAppRgb(), 1);
		} else if (pos == 1) {
			chooseColor(imageUris.get(imageUris.size() - 1).getmAppRgb(), 1);
		} else {
			chooseColor(imageUris.get(pos - 2).getmAppRgb(), 1);

		}
	}

	/**
	 * Maps an entry's color key to a tint for marker number vot, from 1 to 4: markers 1 and 4 use
	 * the vot1 shape, and markers 2 and 3 use the vot2 shape. An unknown key or marker number
	 * changes nothing, and each match builds a new bitmap.
	 */
	private void chooseColor(String color, int vot) {
		if (color.equals("116221118")) {
			if (vot == 3) {
				Drawable drawable = new BitmapDrawable(
						getAlphaBitmap2(getResources().getColor(
								R.color.color_vot_cuilv)));
				mvot3.setBackgroundDrawable(drawable);
			} else if (vot == 4) {
				Drawable drawable = new BitmapDrawable(getAlphaBitmap(
						getResources().getColor(R.color.color_vot_cuilv)));
				mvot4.setBackgroundDrawable(drawable);
			} else if (vot == 2) {
				Drawable drawable = new BitmapDrawable(
						getAlphaBitmap2(getResources().getColor(
								R.color.color_vot_cuilv)));
				mvot2.setBackgroundDrawable(drawable);
			} else if (vot == 1) {
				Drawable drawable = new BitmapDrawable(getAlphaBitmap(
						getResources().getColor(R.color.color_vot_cuilv)));
				mvot1.setBackgroundDrawable(drawable);
			}
		} else if (color.equals("255152184")) {
			if (vot == 3) {
				Drawable drawable = new BitmapDrawable(
						getAlphaBitmap2(getResources().getColor(
								R.color.color_vot_fen)));
				mvot3.setBackgroundDrawable(drawable);
			} else if (vot == 4) {
				Drawable drawable = new BitmapDrawable(getAlphaBitmap(
						getResources().getColor(R.color.color_vot_fen)));
				mvot4.setBackgroundDrawable(drawable);
			} else if (vot == 2) {
				Drawable drawable = new BitmapDrawable(
						getAlphaBitmap2(getResources().getColor(
								R.color.color_vot_fen)));
				mvot2.setBackgroundDrawable(drawable);
			} else if (vot == 1) {
				Drawable drawable = new BitmapDrawable(getAlphaBitmap(
						getResources().getColor(R.color.color_vot_fen)));
				mvot1.setBackgroundDrawable(drawable);
			}
		} else if (color.equals("116206212")) {
			if (vot == 3) {
				Drawable drawable = new BitmapDrawable(
						getAlphaBitmap2(getResources().getColor(
								R.color.color_vot_qing)));
				mvot3.setBackgroundDrawable(drawable);
			} else if (vot == 4) {
				Drawable drawable = new BitmapDrawable(getAlphaBitmap(
						getResources().getColor(R.color.color_vot_qing)));
				mvot4.setBackgroundDrawable(drawable);
			} else if (vot == 2) {
				Drawable drawable = new BitmapDrawable(
						getAlphaBitmap2(getResources().getColor(
								R.color.color_vot_qing)));
				mvot2.setBackgroundDrawable(drawable);
			} else if (vot == 1) {
				Drawable drawable = new BitmapDrawable(getAlphaBitmap(
						getResources().getColor(R.color.color_vot_qing)));
				mvot1.setBackgroundDrawable(drawable);
			}
		} else if (color.equals("25515965")) {
			if (vot == 3) {
				Drawable drawable = new BitmapDrawable(
						getAlphaBitmap2(getResources().getColor(
								R.color.color_vot_cheng)));
				mvot3.setBackgroundDrawable(drawable);
			} else if (vot == 4) {
				Drawable drawable = new BitmapDrawable(getAlphaBitmap(
						getResources().getColor(R.color.color_vot_cheng)));
				mvot4.setBackgroundDrawable(drawable);
			} else if (vot == 2) {
				Drawable drawable = new BitmapDrawable(
						getAlphaBitmap2(getResources().getColor(
								R.color.color_vot_cheng)));
				mvot2.setBackgroundDrawable(drawable);
			} else if (vot == 1) {
				Drawable drawable = new BitmapDrawable(getAlphaBitmap(
						getResources().getColor(R.color.color_vot_cheng)));
				mvot1.setBackgroundDrawable(drawable);
			}
		} else if (color.equals("25220457")) {
			if (vot == 3) {
				Drawable drawable = new BitmapDrawable(
						getAlphaBitmap2(getResources().getColor(
								R.color.color_vot_huang)));
				mvot3.setBackgroundDrawable(drawable);
			} else if (vot == 4) {
				Drawable drawable = new BitmapDrawable(getAlphaBitmap(
						getResources().getColor(R.color.color_vot_huang)));
				mvot4.setBackgroundDrawable(drawable);
			} else if (vot == 2) {
				Drawable drawable = new BitmapDrawable(
						getAlphaBitmap2(getResources().getColor(
								R.color.color_vot_huang)));
				mvot2.setBackgroundDrawable(drawable);
			} else if (vot == 1) {
				Drawable drawable = new BitmapDrawable(getAlphaBitmap(
						getResources().getColor(R.color.color_vot_huang)));
				mvot1.setBackgroundDrawable(drawable);
			}
		} else if (color.equals("251115115")) {
			if (vot == 3) {
				Drawable drawable = new BitmapDrawable(
						getAlphaBitmap2(getResources().getColor(
								R.color.color_vot_hong)));
				mvot3.setBackgroundDrawable(drawable);
			} else if (vot == 4) {
				Drawable drawable = new BitmapDrawable(getAlphaBitmap(
						getResources().getColor(R.color.color_vot_hong)));
				mvot4.setBackgroundDrawable(drawable);
			} else if (vot == 2) {
				Drawable drawable = new BitmapDrawable(
						getAlphaBitmap2(getResources().getColor(
								R.color.color_vot_hong)));
				mvot2.setBackgroundDrawable(drawable);
			} else if (vot == 1) {
				Drawable drawable = new BitmapDrawable(getAlphaBitmap(
						getResources().getColor(R.color.color_vot_hong)));
				mvot1.setBackgroundDrawable(drawable);
			}
		} else if (color.equals("101188247")) {
			if (vot == 3) {
				Drawable drawable = new BitmapDrawable(
						getAlphaBitmap2(getResources().getColor(
								R.color.color_vot_lan)));
				mvot3.setBackgroundDrawable(drawable);
			} else if (vot == 4) {
				Drawable drawable = new BitmapDrawable(getAlphaBitmap(
						getResources().getColor(R.color.color_vot_lan)));
				mvot4.setBackgroundDrawable(drawable);
			} else if (vot == 2) {
				Drawable drawable = new BitmapDrawable(
						getAlphaBitmap2(getResources().getColor(
								R.color.color_vot_lan)));
				mvot2.setBackgroundDrawable(drawable);
			} else if (vot == 1) {
				Drawable drawable = new BitmapDrawable(getAlphaBitmap(
						getResources().getColor(R.color.color_vot_lan)));
				mvot1.setBackgroundDrawable(drawable);
			}
		} else if (color.equals("205154223")) {
			if (vot == 3) {
				Drawable drawable = new BitmapDrawable(
						getAlphaBitmap2(getResources().getColor(
								R.color.color_vot_zi)));
				mvot3.setBackgroundDrawable(drawable);
			} else if (vot == 4) {
				Drawable drawable = new BitmapDrawable(getAlphaBitmap(
						getResources().getColor(R.color.color_vot_zi)));
				mvot4.setBackgroundDrawable(drawable);
			} else if (vot == 2) {
				Drawable drawable = new BitmapDrawable(
						getAlphaBitmap2(getResources().getColor(
								R.color.color_vot_zi)));
				mvot2.setBackgroundDrawable(drawable);
			} else if (vot == 1) {
				Drawable drawable = new BitmapDrawable(getAlphaBitmap(
						getResources().getColor(R.color.color_vot_zi)));
				mvot1.setBackgroundDrawable(drawable);
			}
		} else if (color.equals("17921152")) {
			if (vot == 3) {
				Drawable drawable = new BitmapDrawable(
						getAlphaBitmap2(getResources().getColor(
								R.color.color_vot_lv)));
				mvot3.setBackgroundDrawable(drawable);
			} else if (vot == 4) {
				Drawable drawable = new BitmapDrawable(getAlphaBitmap(
						getResources().getColor(R.color.color_vot_lv)));
				mvot4.setBackgroundDrawable(drawable);
			} else if (vot == 2) {
				Drawable drawable = new BitmapDrawable(
						getAlphaBitmap2(getResources().getColor(
								R.color.color_vot_lv)));
				mvot2.setBackgroundDrawable(drawable);
			} else if (vot == 1) {
				Drawable drawable = new BitmapDrawable(getAlphaBitmap(
						getResources().getColor(R.color.color_vot_lv)));
				mvot1.setBackgroundDrawable(drawable);
			}
		} else if (color.equals("254177121")) {
			if (vot == 3) {
				Drawable drawable = new BitmapDrawable(
						getAlphaBitmap2(getResources().getColor(
								R.color.color_vot_dancheng)));
				mvot3.setBackgroundDrawable(drawable);
			} else if (vot == 4) {
				Drawable drawable = new BitmapDrawable(getAlphaBitmap(
						getResources().getColor(R.color.color_vot_dancheng)));
				mvot4.setBackgroundDrawable(drawable);
			} else if (vot == 2) {
				Drawable drawable = new BitmapDrawable(
						getAlphaBitmap2(getResources().getColor(
								R.color.color_vot_dancheng)));
				mvot2.setBackgroundDrawable(drawable);
			} else if (vot == 1) {
				Drawable drawable = new BitmapDrawable(getAlphaBitmap(
						getResources().getColor(R.color.color_vot_dancheng)));
				mvot1.setBackgroundDrawable(drawable);
			}
		}
	}
}
