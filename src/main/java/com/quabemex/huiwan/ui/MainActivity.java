/*
 * Hosts the game hall screen, which switches between four fragments (cate, reco, rank and down)
 * with four tab buttons, each tab having an indicator view. Launching with the "frompush" extra
 * set to "push", or resuming with MyPushReceiver.isFromPUSH set, shows the rank tab instead of the
 * cate tab. A java.util.Timer counts time on the shown tab in stayMillis, and upMaidian1 reports
 * it with currentTabCode on every tab tap and in onPause; onResume starts a new count. onResume
 * also copies a saved uid and token into HttpConnectBase and preferences when the saved token time
 * differs from the stored one. A connectivity receiver registered in onCreate sends message 2 to
 * the UI handlers of other screens once a network is connected, and the back key must be pressed
 * twice within three seconds to finish.
 */
package com.quabemex.huiwan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabemex.huiwan.R;
import com.quabemex.huiwan.net.HttpConnectBase;
import com.quabemex.huiwan.receive.MyPushReceiver;
import com.quabemex.huiwan.service.TaskHeartbeatService;
import com.quabemex.huiwan.util.Constact;
import com.quabemex.huiwan.util.DateUtil;
import com.quabemex.huiwan.util.EntryptLocalUser;
import com.quabemex.huiwan.util.NetworkUtils;
import com.quabemex.huiwan.util.PreferenceUtils;
import com.quabemex.huiwan.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 游戏大厅主界面
 * 
 */
public class MainActivity extends FragmentActivity
{    
    private Context context; 
    /**
     * Set in onCreate and used by the static upMaidian1 as its request context, so upMaidian1
     * needs onCreate to have run first.
     */
    public static Context mcontext; 
    /**
     * Fetched by id in initView. After initView, onResume's push branch and each tab tap, exactly
     * one of these four is shown and the rest are hidden.
     */
    private Fragment mgameCateFragment;// 游戏分类
    private Fragment mgameRecoFragment;// 游戏推荐
    private Fragment mgameRankingFragment;// 游戏排行
    private Fragment mgameDownFragment;// 下载管理

    /**
     * All four buttons share one BtnOnclick, which chooses the tab by view id.
     */
    private FrameLayout mgameCateBtn;
    private FrameLayout mgameRecoBtn;
    private FrameLayout mgameDownBtn;
    private FrameLayout mgameRankBtn;

    /**
     * Indicators kept in step with the fragments: the shown tab's view is VISIBLE and the other
     * three are INVISIBLE.
     */
    private View mgameCateView;
    private View mgameRecoView;
    private View mgameDownView;
    private View mgameRankView;

    private static RelativeLayout mtitle;

    private static LinearLayout mtab;

    /**
     * Screen size in pixels, set in onCreate and kept statically so other code can read it.
     */
    public static int screenWidth ;
    public static int screenHeight;

    /**
     * Armed by a back press in the menu-closed path; mHandler clears it two seconds later when its
     * delayed message arrives.
     */
    private static boolean mIsAboutToExit = false;
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mIsAboutToExit = false;
        }
    };
    
    /**
     * Index of the tab opened by the last tap as a string: cate "0", reco "1", rank "2", down "3".
     * It changes only on tab taps.
     */
    public static String isactivity = "0";

    /** 更新UI Handler 用以改变UI更新数据等 */
    public static Handler mHandlerUI = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
       
        // Window features can't be requested once content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
       
        mcontext = this;
        
      
        // from is read before initView, which picks the first tab from it; getStringExtra returns
        // null when the extra is absent, and initView treats null like any value other than
        // "push".
        Intent intent = getIntent();
        if(intent !=null ){
            from = getIntent().getStringExtra("frompush");
            
        }
        initView();
        // startService on a service that is already running delivers the new intent to it again,
        // so each onCreate reaches TaskHeartbeatService.
        Intent it = new Intent(MainActivity.this, TaskHeartbeatService.class);
        startService(it);
        
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        
        Log.i("maindebug", "宽"+getWindowManager().getDefaultDisplay().getWidth()+"  高"+getWindowManager().getDefaultDisplay().getHeight());
        
        // Listens for CONNECTIVITY_ACTION broadcasts for the whole life of the activity.
        mnetchangeReceiver = new NetWorkChangeBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered here and unregistered in onDestroy.
        registerReceiver(mnetchangeReceiver, filter);
        
        Log.i("maindebug", "极光注册ID"+JPushInterface.getRegistrationID(mcontext));
    }    
    
    private void initView()
    {
        mgameCateBtn = (FrameLayout) findViewById(R.id.game_cateBtn);
        mgameRecoBtn = (FrameLayout) findViewById(R.id.game_recoBtn);
        mgameDownBtn = (FrameLayout) findViewById(R.id.game_downBtn);
        mgameRankBtn=(FrameLayout) findViewById(R.id.game_rank);
               
        mgameCateView=findViewById(R.id.game_cate_dian);
        mgameRecoView=findViewById(R.id.game_reco_dian);
        mgameDownView=findViewById(R.id.game_down_dian);
        mgameRankView=findViewById(R.id.game_rank_dian);
        
        // Worked cases: from "push" shows the rank indicator, while null, the default "moren" or
        // any other string shows the cate indicator.
        if (null != from) {
            if (from.equals("push")) {
                mgameRankView.setVisibility(View.VISIBLE);
                mgameCateView.setVisibility(View.INVISIBLE);
            }else{
                mgameRankView.setVisibility(View.INVISIBLE);
                mgameCateView.setVisibility(View.VISIBLE);
            }
        } else {
            mgameRankView.setVisibility(View.INVISIBLE);
            mgameCateView.setVisibility(View.VISIBLE);
        }
        mgameRecoView.setVisibility(View.INVISIBLE);
        mgameDownView.setVisibility(View.INVISIBLE);
        
        
        // Each show or hide below is its own committed transaction. commit is asynchronous, so
        // they all take effect together when the main thread next runs them.
        mgameCateFragment = getSupportFragmentManager().findFragmentById(R.id.game_cateFragment);
        mgameRecoFragment = getSupportFragmentManager().findFragmentById(R.id.game_RecoFragment);
        mgameDownFragment = getSupportFragmentManager().findFragmentById(R.id.game_DownFragment);
        mgameRankingFragment= getSupportFragmentManager().findFragmentById(R.id.game_RankFragment);
        if (null != from) {
            if (from.equals("push")) {
                getSupportFragmentManager().beginTransaction().hide(mgameCateFragment).commit();
                getSupportFragmentManager().beginTransaction().show(mgameRankingFragment).commit();
            }else{
                getSupportFragmentManager().beginTransaction().show(mgameCateFragment).commit();
                getSupportFragmentManager().beginTransaction().hide(mgameRankingFragment).commit();
                
            }
        } else {
            getSupportFragmentManager().beginTransaction().show(mgameCateFragment).commit();
            getSupportFragmentManager().beginTransaction().hide(mgameRankingFragment).commit();
        }
 
        getSupportFragmentManager().beginTransaction().hide(mgameRecoFragment).commit();
        getSupportFragmentManager().beginTransaction().hide(mgameDownFragment).commit();
        // Cleared here so that onResume, which runs right after onCreate, does not switch to the
        // rank tab again on this launch; only a flag set later takes effect there.
        MyPushReceiver.isFromPUSH=false;
        
        // The first report after launch uses the cate tab's code, "1100005", like every later one.
        currentTabCode="1100005";

        mtitle=(RelativeLayout)findViewById(R.id.title);
        mtab=(LinearLayout)findViewById(R.id.tab);

        // 给各个tab按钮设置点击监听
        BtnOnclick btn = new BtnOnclick();
        mgameCateBtn.setOnClickListener(btn);
        mgameRecoBtn.setOnClickListener(btn);
        mgameDownBtn.setOnClickListener(btn);
        mgameRankBtn.setOnClickListener(btn);
                
        // Menu panel. search, UseLogin, Setting, backgroundtouch and the back key all set it to
        // GONE.
        mMenuList = findViewById(R.id.menu_list);

        
        mLoginText = (TextView) findViewById(R.id.user_login_text);

    }
    
    private TextView mLoginText;
    public void game_btn_submit(View v) {
    }
    
    /**
     * Opens SettingActivity but leaves mMenuList as it is, unlike Setting below.
     */
    public void showmenu(View view){
        Intent intent = new Intent(MainActivity.this,
                SettingActivity.class);
        startActivity(intent);
    }
    
    /**
     * Each menu action starts its screen and then hides mMenuList, so the panel is closed when the
     * user returns.
     */
    public void search(View view){
        Intent intent = new Intent(MainActivity.this,
                SearchActivity.class);
        startActivity(intent);
        mMenuList.setVisibility(View.GONE);
    }
    
    public void UseLogin(View view){
        Intent intent = new Intent(MainActivity.this,
                LoginActivity.class);
        startActivity(intent);
        mMenuList.setVisibility(View.GONE);
    }
    public void Setting(View view){
        Intent intent = new Intent(MainActivity.this,
                SettingActivity.class);
        startActivity(intent);
        mMenuList.setVisibility(View.GONE);
    }
    
    private View mMenuList;
    /**
     * Every case hides the other fragments, shows its own, updates the indicators and reports the
     * stay on the tab being left. Tapping the tab already shown still sends a report and restarts
     * the count.
     */
    private class BtnOnclick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            
            case R.id.game_cateBtn:
                isactivity = "0";
                getSupportFragmentManager().beginTransaction().hide(mgameRecoFragment).commit();
                getSupportFragmentManager().beginTransaction().hide(mgameDownFragment).commit();
                getSupportFragmentManager().beginTransaction().hide(mgameRankingFragment).commit();
                getSupportFragmentManager().beginTransaction().show(mgameCateFragment).commit();
                mgameCateView.setVisibility(View.VISIBLE);
                mgameRecoView.setVisibility(View.INVISIBLE);
                mgameDownView.setVisibility(View.INVISIBLE);
                mgameRankView.setVisibility(View.INVISIBLE);
                
                // The prompt only warns: the tab has already switched and the report below is
                // still sent.
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext()))
                {
                    // 如果网络异常则提示用户.
                    ToastUtil.showPromptDialog(MainActivity.this, 0,
                            -1, R.string.network_error);
                }
                
                // Every tab switch follows the same order: stop the counter, report the time for
                // the tab being left (currentTabCode), reset the counter, start a new timer, then set
                // currentTabCode to the code of the tab being opened.
                mTimer.cancel();  
                // Worked case: 3.45 s on reco and then a tap on cate sends ("1100006", "1100006",
                // "3400", ""), because 34 ticks of 100 have run, and the count restarts from 0.
                upMaidian1(currentTabCode,currentTabCode,stayMillis+"","");
                stayMillis=0;
                setTimerTask();
                currentTabCode= "1100005";
                break;

            case R.id.game_recoBtn:
                isactivity = "1";
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext()))
                {
                    // 如果网络异常则提示用户.
                    ToastUtil.showPromptDialog(MainActivity.this, 0,
                            -1, R.string.network_error);
                }
                getSupportFragmentManager().beginTransaction().hide(mgameCateFragment).commit();
                getSupportFragmentManager().beginTransaction().show(mgameRecoFragment).commit();
                getSupportFragmentManager().beginTransaction().hide(mgameDownFragment).commit();
                getSupportFragmentManager().beginTransaction().hide(mgameRankingFragment).commit();
                
                mgameCateView.setVisibility(View.INVISIBLE);
                mgameRecoView.setVisibility(View.VISIBLE);
                mgameDownView.setVisibility(View.INVISIBLE);
                mgameRankView.setVisibility(View.INVISIBLE);
                
                mTimer.cancel();
                 
                upMaidian1(currentTabCode,currentTabCode,stayMillis+"","");
                // This order differs from the cate case but gives the same result, because the old
                // code has already been sent and the new one is read only at the next report.
                currentTabCode= "1100006";
                stayMillis=0;
                setTimerTask();
                break;
            // Same sequence as the other tabs, except that no network check is made here.
            case R.id.game_rank:
                isactivity = "2";
                getSupportFragmentManager().beginTransaction().hide(mgameCateFragment).commit();
                getSupportFragmentManager().beginTransaction().hide(mgameRecoFragment).commit();
                getSupportFragmentManager().beginTransaction().hide(mgameDownFragment).commit();
                getSupportFragmentManager().beginTransaction().show(mgameRankingFragment).commit();
                
                mgameCateView.setVisibility(View.INVISIBLE);
                mgameRecoView.setVisibility(View.INVISIBLE);
                mgameDownView.setVisibility(View.INVISIBLE);
                mgameRankView.setVisibility(View.VISIBLE);

                 mTimer.cancel();
                upMaidian1(currentTabCode,currentTabCode,stayMillis+"","");
                stayMillis=0;
                currentTabCode= "1100004";
                setTimerTask();
                break;
            case R.id.game_downBtn:
                isactivity = "3";
                if ( !NetworkUtils.isNetworkAvailable(getApplicationContext())){
                    // 如果网络异常则提示用户.
                    ToastUtil.showPromptDialog(MainActivity.this, 0, -1, R.string.network_error);
                }
                getSupportFragmentManager().beginTransaction().hide(mgameCateFragment).commit();
                getSupportFragmentManager().beginTransaction().hide(mgameRecoFragment).commit();
                getSupportFragmentManager().beginTransaction().show(mgameDownFragment).commit();
                getSupportFragmentManager().beginTransaction().hide(mgameRankingFragment).commit();
                // Showing a hidden fragment doesn't run its lifecycle onResume, so it is called
                // directly to run whatever that method does each time this tab is opened.
                mgameDownFragment.onResume();
                mgameCateView.setVisibility(View.INVISIBLE);
                mgameRecoView.setVisibility(View.INVISIBLE);
                mgameDownView.setVisibility(View.VISIBLE);
                mgameRankView.setVisibility(View.INVISIBLE);
                
                mTimer.cancel();
                upMaidian1(currentTabCode,currentTabCode,stayMillis+"","");
                stayMillis=0;
                currentTabCode= "1100007";
                setTimerTask();
                break;

            default:
                break;

            }
        }
    }
      
    /**
     * Only the back key is consumed here; other keys go to the default handling and its result is
     * returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // sNextBackExit is true only within three seconds of a first press: the else branch
            // below sets it and ExitAppCount.onFinish clears it.
            if (sNextBackExit)
            {
                // finish() only requests closing, so the menu and flag handling below still runs
                // in this call.
                exitApp();
                if (mMenuList.getVisibility() == View.VISIBLE)
                {
                    mMenuList.setVisibility(View.GONE);
                }
                else if (!mIsAboutToExit)
                {
                    mIsAboutToExit = true;
                    mHandler.sendEmptyMessageDelayed(0, 2 * 1000);
                }
                else
                {
                    finish();
                }
                
            }
            else
            {
                // First press: set the flag, show the hint and open the three-second window.
                sNextBackExit = true;
                Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
                // 在倒计时结束前再次按下返回键则退出
                startExitAppCoundDownTimer();
                
            }
            
        }
        else
        {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    /**
     * Static, so the set state is shared by every instance of this activity until ExitAppCount
     * clears it.
     */
    private static boolean sNextBackExit = false;
    /**
     * onCreate overwrites this with the "frompush" extra, which may be null.
     */
    private String from = "moren";

    /**
     * 退出应用
     */
    private void exitApp()
    {
        finish();
    }

    /**
     * 开启定时器
     */
    private void startExitAppCoundDownTimer()
    {
        // Counts 3000 ms in 1000 ms ticks. onTick is empty, so only onFinish has an effect.
        new ExitAppCount(3 * 1000, 1 * 1000).start();
    }

    /**
     * 开启定时器的计时功能
     * 
     */
    class ExitAppCount extends CountDownTimer
    {
        public ExitAppCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            sNextBackExit = false;
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
        }
    }

    @Override
    protected void onResume()
    {
        
        // Handled once: the flag is cleared before the rank tab is shown, so later resumes keep
        // the tab the user picked. currentTabCode and isactivity are not changed here.
        if(MyPushReceiver.isFromPUSH){
            MyPushReceiver.isFromPUSH=false;
            getSupportFragmentManager().beginTransaction().hide(mgameCateFragment).commit();
            getSupportFragmentManager().beginTransaction().hide(mgameRecoFragment).commit();
            getSupportFragmentManager().beginTransaction().hide(mgameDownFragment).commit();
            getSupportFragmentManager().beginTransaction().show(mgameRankingFragment).commit();
            
            mgameCateView.setVisibility(View.INVISIBLE);
            mgameRecoView.setVisibility(View.INVISIBLE);
            mgameDownView.setVisibility(View.INVISIBLE);
            mgameRankView.setVisibility(View.VISIBLE);
            
        }
        
        
        if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
            // With no stored uid, registration is requested asynchronously, and the rest of this
            // block still runs with whatever uid is stored now.
            if(PreferenceUtils.getUid(getApplicationContext())==null||"".equals( PreferenceUtils.getUid(getApplicationContext()))){
                HttpConnectBase.getRegistByAsynPost(MainActivity.this);
            }
            if(!PreferenceUtils.getUid(getApplicationContext()).equals("")){
                // The map returned by EntryptLocalUser.readSDFile is read by the keys
                // Constact.UID, ATOK, TIME and USERTYPE; an empty map leaves everything unchanged.
                HashMap<String, String> hashmap = EntryptLocalUser.readSDFile();
                if (hashmap.size() > 0) { 
                    String localatoktime = hashmap.get(Constact.TIME);
                    String atoktime =  PreferenceUtils.getAtokTime();
                    // Worked cases: stored time "" with a saved time present adopts the saved uid
                    // and token; stored time equal to the saved time does nothing; a missing saved
                    // time does nothing.
                    if (atoktime == null||"".equals(atoktime)) {
                        if (localatoktime != null && !localatoktime.equals(atoktime)) {
                           
                            // uid and token go both into the HttpConnectBase statics used by
                            // requests now and into preferences. The time is stored as well, so
                            // the next resume finds the two times equal and skips this.
                            HttpConnectBase.sUserID = hashmap.get(Constact.UID);
                            PreferenceUtils.setUid(getApplicationContext(),hashmap.get(Constact.UID));
                            HttpConnectBase.sAtok =  hashmap.get(Constact.ATOK);
                            PreferenceUtils.setAtok(getApplicationContext(),hashmap.get(Constact.ATOK));
                            PreferenceUtils.setAtokTime(localatoktime);
                             String userType = hashmap.get(Constact.USERTYPE);
                             // Personal data is fetched only when the saved user type equals
                             // Constact.NORMALUSER.
                             if (Constact.NORMALUSER.equals(userType)) {
                                 HttpConnectBase.getPresonalData(); 
                            }
                        }
                    }else{
                        if(atoktime.equals(localatoktime)){
                            
                        }else{
                            if (localatoktime != null && !localatoktime.equals(atoktime)) {
                                HttpConnectBase.sUserID = hashmap.get(Constact.UID);
                                PreferenceUtils.setUid(getApplicationContext(),hashmap.get(Constact.UID));
                                HttpConnectBase.sAtok =  hashmap.get(Constact.ATOK);
                                PreferenceUtils.setAtok(getApplicationContext(),hashmap.get(Constact.ATOK));
                                PreferenceUtils.setAtokTime(localatoktime);
                                 String userType = hashmap.get(Constact.USERTYPE);
                                 if (Constact.NORMALUSER.equals(userType)) {
                                     HttpConnectBase.getPresonalData(); 
                                }

                            }
                            
                        }
                    }
                }
            }
            
            // JPush resume is reported only when a network is available.
            JPushInterface.onResume(getApplicationContext());
        }else{
            ToastUtil.showPromptDialog(MainActivity.this, 0, -1, R.string.network_error);
        }
        // One-time report: when getfirstLogin is "2" and a uid is stored, "1100000" is sent and
        // the value is set to "1", so later resumes skip this.
        if(PreferenceUtils.getfirstLogin().equals("2")&&!PreferenceUtils.getUid(mcontext).equals("")){
            Log.i("maindebug", "PreferenceUtils.getUid(mcontext)"+PreferenceUtils.getUid(mcontext));
            upMaidian1("1100000", "", "",""); 
            PreferenceUtils.setfirstLogin("1");
        }
        
        MobclickAgent.onResume(this); // 统计时长
        // Starts the stay count for the shown tab. onPause cancels it, so each resume and pause
        // pair produces one report.
        setTimerTask();
        super.onResume();
    }

    @Override
    protected void onPause()
    { 
        // The timer is cancelled before the count is read so no tick changes stayMillis after the
        // value is sent; tab taps use the same order.
        mTimer.cancel();
        upMaidian1(currentTabCode,currentTabCode,stayMillis+"","");
        stayMillis=0;
       
        JPushInterface.onPause(getApplicationContext());
        MobclickAgent.onPause(this); // 统计时长
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(mnetchangeReceiver);
        super.onDestroy();
    }
    
    /**
     * Hides the menu panel. It takes a View so it can serve as a click handler.
     */
    public void backgroundtouch(View view){
       
        mMenuList.setVisibility(View.GONE);
    }
    
    //NetWorkChange注册
    private NetWorkChangeBroadcastReceiver mnetchangeReceiver;
    /**
     * A non-static inner class, so it can only be created through an activity instance, as
     * onCreate does.
     */
    public  class NetWorkChangeBroadcastReceiver extends BroadcastReceiver
    {
      
        @Override
        public void onReceive(Context context, Intent intent)
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] networkInfos = null;
            if (null != connectivityManager)
            {
                // The loop stops at the first CONNECTED network, so each broadcast sends at most
                // one round of messages.
                networkInfos = connectivityManager.getAllNetworkInfo();
                for (int i = 0; i < networkInfos.length; i++)
                {
                    NetworkInfo.State networkState = networkInfos[i].getState();
                    if (NetworkInfo.State.CONNECTED == networkState)
                    {
                        System.out.println("------------> Network is ok");
                        // GameCategorieActivity gets message 2 only when its banner list is null
                        // or empty, while GameRankingActivity and GameRecoActivity get it on every
                        // broadcast that finds a connected network.
                        if(GameCategorieActivity.mGamebannerList==null||GameCategorieActivity.mGamebannerList.size()<=0){
                            Message msg=GameCategorieActivity.getUiHandler().obtainMessage(2);
                            msg.sendToTarget();
                        }
                        Message msg1=GameRankingActivity.getUiHandler().obtainMessage(2);
                        msg1.sendToTarget();
                        
                        Message msg2=GameRecoActivity.getUiHandler().obtainMessage(2);
                        msg2.sendToTarget();
                        
                      
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Replaced on every setTimerTask call: a cancelled java.util.Timer can't schedule tasks again,
     * so each start needs a new one.
     */
    private Timer mTimer;
    /**
     * Milliseconds on the current tab since its last report, in steps of 100. For example, 1250 ms
     * gives 12 ticks and "1200" is sent. Each report resets it to 0.
     */
    private volatile int stayMillis=0; 
    /**
     * A new Timer is created on every call, so callers must cancel the previous mTimer first or
     * the old one keeps adding to stayMillis. The counter adds 100 after the first 100 ms and then
     * every 100 ms, so it measures time on the current tab rounded down to 100 ms.
     */
    private void setTimerTask() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                
                // This runs on the Timer thread; stayMillis is volatile, so the UI thread, which
                // cancels the timer before it reads and resets the counter, sees the ticks so far.
                stayMillis=stayMillis+100;
                
            }
        }, 100, 100);
    }
    
    /**
     * Code sent for the tab being left. It is set in initView and on tab taps, but not in
     * onResume.
     */
    private String currentTabCode="";
    
    /**
     * 上传activity维度
     * [activity]activity_name滞留时长
     */ 
    public static void upMaidian1(String statid ,String activityname,String time,String gid){
        // Startapp.dataUtil must be set before any report, or the next line throws a
        // NullPointerException.
        DateUtil dataUtil=Startapp.dataUtil;
        String sendTime=dataUtil.getCurrentDate(DateUtil.dateFormatYMDHMS);
        HttpConnectBase.upmaidianm(MainActivity.mcontext, statid,activityname,time,gid, sendTime,NetworkUtils.getProvider(),NetworkUtils.getCurrentNetworkType(), new RequestCallBack<String>(){
            @Override
            public void onFailure(HttpException exception, String responseText) {
              //上传打点
                Log.i("maindebug", "getBeacons____onFailure"+exception.getExceptionCode()+":"+responseText);
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                
                Log.i("maindebug", "getBeacons____onSuccess______result:");
                  
            }
        });
        
    }
    
}
