/*
 * Shows game categories in a grid, loaded from the network. getrecoGameinfo runs from init during
 * onCreateView and again when UiHandler receives message 2. It clears mGameFenleiList, refills it
 * from the reply's "CatTree" array, then sends message 1 to mHandler, which shows the grid and
 * notifies GameListAdapter. The adapter reads the outer list directly. Tapping a cell opens
 * CategoryListActivity with that category's name and id, and onResume and onPause report page
 * start and end to MobclickAgent.
 */
package com.quabemex.huiwan.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.quabemex.huiwan.R;
import com.quabemex.huiwan.bean.GameFenleiBean;
import com.quabemex.huiwan.net.HttpConnectBase;
import com.quabemex.huiwan.ui.category.CategoryListActivity;
import com.quabemex.huiwan.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 游戏推荐界面 分类
public class GameRecoActivity extends Fragment implements View.OnClickListener {
    /**
     * Set only in onAttach, which the framework calls before onCreateView, so init, the adapter
     * and the intents receive the activity.
     */
    private Context mContext;

    private View mView;
    private GridView mLeibieGrid;
    private GameListAdapter gridAdapter;
    private LinearLayout msearchLine;
    private List<GameFenleiBean> mGameFenleiList = new ArrayList<GameFenleiBean>();
    /**
     * Static, and replaced with a new UiHandler on each init, so getUiHandler returns the handler
     * of the most recently created view.
     */
    private static Handler mUiHandler;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout root is returned unattached; the framework adds it to container.
        mView = inflater.inflate(R.layout.activity_game_reco, container, false);
        init();
        return mView;
    }

    // end onCreateView

    private void init() {
        mUiHandler = new UiHandler();
        mLeibieGrid = (GridView) mView.findViewById(R.id.fenlei_grid);
        // The adapter keeps this context for inflating cells and for its BitmapUtils.
        gridAdapter = new GameListAdapter(mContext);
        msearchLine = (LinearLayout) mView.findViewById(R.id.search_line);
        mLeibieGrid.setAdapter(gridAdapter);
        mLeibieGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                Intent it = new Intent(mContext,
                        CategoryListActivity.class);
                // The category is sent to CategoryListActivity as the extras "cate" (name) and
                // "catid" (id), taken from the list at the tapped position.
                it.putExtra("cate", mGameFenleiList.get(position).getMcat_name());
                it.putExtra("catid", mGameFenleiList.get(position).getMcat_id());
                startActivity(it);
            }
        });
        msearchLine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 跳转搜索
                Intent it = new Intent(mContext, SearchActivity.class);
                startActivity(it);
            }
        });
        getrecoGameinfo();
    }

    // end init()

    @Override
    public void onResume() {
        // 页面统计 starts
        MobclickAgent.onPageStart("GameRecoActivity");
        // 页面统计 ends
        super.onResume();
    }

    @Override
    public void onPause() {
        // 页面统计 starts
        MobclickAgent.onPageEnd("GameRecoActivity");
        // 页面统计 ends
        super.onPause();
    }

    private void initview() {
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onAttach(Activity activity) {
        mContext = activity;
        super.onAttach(activity);
    }

    private void getrecoGameinfo() {
        HttpConnectBase.getnewRecoGame(mContext, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.i("lym",
                        "getnewRecoGame____onFailure" + strMsg + ":"
                                + String.valueOf(errorNo));
                // The network-error dialog appears only for errorNo 0; other failures are only
                // logged.
                if (errorNo == 0) {
                    ToastUtil.showPromptDialog(MainActivity.mcontext,
                            0, -1,
                            R.string.network_error);
                }
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                // The list the adapter reads is cleared and refilled from the network callback,
                // and the grid is notified when message 1 arrives, also after a bad reply.
                mGameFenleiList.clear();
                try {
                    JSONObject jsonobject = new JSONObject(t);
                    // A reply without "CatTree" throws JSONException; message 1 is still sent so
                    // the grid shows the cleared list.
                    JSONArray sJsonArray = jsonobject.getJSONArray("CatTree");
                    if (sJsonArray.length() > 0) {
                        for (int i = 0; i < sJsonArray.length(); i++) {
                            JSONObject object = (JSONObject) sJsonArray.get(i);
                            GameFenleiBean gfb = new GameFenleiBean();
                            gfb.setMcat_name(getJsonString(object, "name"));
                            gfb.setMcat_img(getJsonString(object, "image"));
                            gfb.setMcat_id(getJsonString(object, "cat_id"));
                            mGameFenleiList.add(gfb);
                        }
                    }
                    mHandler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(1);
                }

            }
        });
    }

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message message) {
            // Message 1 is sent after every success callback, including a bad reply, so the grid
            // becomes visible even when the list is empty.
            switch (message.what) {
            case 1: // 数据加载完成，显示分类
                mLeibieGrid.setVisibility(View.VISIBLE);
                gridAdapter.notifyDataSetChanged();
                break;
            }
        };
    };

    // 判断在指定字符串中是否包含某个字符串
    public static boolean iscontain(String text, String subText) {
        return text.contains(subText);
    }

    /**
     * An inner class rather than a holder of its own data: every count, item and cell is read from
     * the fragment's mGameFenleiList at call time.
     */
    private class GameListAdapter extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;
        private BitmapUtils bt;

        private GameListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            bt = new BitmapUtils(mContext);
        }

        @Override
        public int getCount() {
            // The null check guards getCount only; getItem and getView index the list directly.
            return mGameFenleiList == null ? 0 : mGameFenleiList.size();
        }

        @Override
        public Object getItem(int position) {
            return mGameFenleiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GameFenleiBean gfb = mGameFenleiList.get(position);
            // Cells are inflated only when no recycled view is given; a recycled view carries its
            // ViewHolder in its tag, so the findViewById lookups run once per cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.gridview_item, null);
                mHolder = new ViewHolder();
                mHolder.appName = (TextView) convertView
                        .findViewById(R.id.Itemname);
                mHolder.appIcon = (ImageView) convertView
                        .findViewById(R.id.ItemImage);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            mHolder.appName.setText(gfb.getMcat_name());
            // BitmapUtils loads the category image from the given URI into the icon view.
            bt.display(mHolder.appIcon, gfb.getMcat_img());
            return convertView;
        }

        /**
         * One holder field is shared by all calls and reassigned on each getView; it is valid only
         * during that call.
         */
        private ViewHolder mHolder;

        /**
         * Only appName and appIcon are assigned in getView; the other fields stay null.
         */
        class ViewHolder {
            ImageView appdown;
            TextView appName;
            TextView appdesc;
            TextView appIncome;
            ImageView appIcon;
        }
    }

    /**
     * Returns "" when the key is missing or getString throws, so every bean field is a non-null
     * string.
     */
    private String getJsonString(JSONObject object, String key) {
        String s = "";
        try {
            s = object.getString(key);
        } catch (Exception e) {
        }
        return s;
    }

    public static Handler getUiHandler() {
        return mUiHandler;
    }

    /**
     * Message 2 reruns getrecoGameinfo, which clears and reloads the category list; other message
     * codes are ignored.
     */
    class UiHandler extends Handler {
        public UiHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2:
                getrecoGameinfo();
                break;
            default:
                break;
            }
        }
    }
}
