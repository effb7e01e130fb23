/*
 * Runs a home screen of nine image tiles in a GridView, each backed by one of nine placeholder
 * ADPicModel slots that a server list fills by position index. Tapping a tile routes by its link
 * type to a web page, to capture, or to a show-status request whose reply opens the vote or live
 * screen. App broadcasts, a jpush_extra intent extra and the avatar and new-video buttons also
 * launch screens, and every HTTP reply comes back through onHttpResult keyed by request code.
 * mLinkType and mChannelName are set on a tap and read when the show-status reply arrives, so that
 * tap must come before the reply.
 */
package com.seltetec.nfmedia.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltetec.common.net.ErrorCode;
import com.seltetec.common.net.NanoHTTPD;
import com.seltetec.common.utils.DeviceUtil;
import com.seltetec.common.utils.JSONUtil;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.AppConstants;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.models.ADPicModel;
import com.seltetec.nfmedia.models.ADPicResultModel;
import com.seltetec.nfmedia.models.JudgeResultModel;
import com.seltetec.nfmedia.models.LocationModel;
import com.seltetec.nfmedia.models.UserInfoResultModel;
import com.seltetec.nfmedia.utils.Utils;
import com.seltetec.nfmedia.widgets.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivityNineGrid extends BaseActivity implements View.OnClickListener{
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions,mNinePicOptions;
	private GridView mGridView;
	private ADAdapter mAdapter;
	private ImageView img_newvideo;
	private CircleImageView img_avatar;
	/**
	 * Stays null unless useCustomTypeFace() is true, so onDestroy stops it only when it was
	 * created.
	 */
	private MeidaHTTPD server;
	
	/**
	 * Request codes that onHttpResult uses to tell replies apart; the location lookup uses the
	 * literal 772 in the same way.
	 */
	private final static int Request_ad_pics = 1;
	private final static int Request_judge_show_status = 2;
	private final static int Request_user_info = 3;
	
	/**
	 * Passed to startActivityForResult by the jpush_extra, shoot-guide and capture launches;
	 * onActivityResult passes every code on to super unchanged.
	 */
	private final static int LAUNCH_LOGIN = 201;
	private final static int LAUNCH_SHOOT_GUIDE = 202;
	private final static int LAUNCH_NOTICE = 203;
	private final static int LAUNCH_USER_CENTER = 205;
	private final static int LAUNCH_CAPTURE = 206;
	
	/**
	 * A second back press within this many milliseconds exits. For example, a press at 5000 stores
	 * 5000, a press at 5800 gives 800, which is not over 1000, so exit() runs, while a press at
	 * 6200 shows the toast again and resets the time.
	 */
	private final static int TIME_WAITTING_FOR_EXIT = 1000;
	/**
	 * Starting at 0 means the first back press always shows the toast, because the current time is
	 * far more than 1000 ms past zero.
	 */
	private long mExitTime = 0;
	
	/**
	 * Set from the tapped tile just before judgeShowStatus, then read when the show-status reply
	 * is handled.
	 */
	private String mLinkType;
	private String mChannelName;
	
	/**
	 * Always holds exactly nine slots after initADList; server entries are copied into existing
	 * slots and never added, so list order is grid order.
	 */
	private List<ADPicModel> mADList = new ArrayList<ADPicModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_nine_grid);
		
		// Fills the nine slots before initView attaches the adapter, so the grid shows nine
		// placeholder tiles at its first layout.
		initADList();
		initView();
		// The receiver registered here is unregistered in onDestroy, so it is live only for this
		// activity's lifetime.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.seltetec.nfmedia.action.START_NOTICE");
		intentFilter.addAction("com.seltetec.nfmedia.action.EXIT_APP");
		intentFilter.addAction("com.seltetec.nfmedia.action.USER_ACTION");
		intentFilter.addAction("com.seltetec.nfmedia.action.START_CAPTURE");
		intentFilter.addAction("com.seltetec.nfmedia.action.START_CAPTURE_IMMEDIATE");
		intentFilter.addAction("com.seltetec.nfmedia.action.START_LOGIN");
		registerReceiver(mBroadcastReceiver, intentFilter);
		
		if (AppApplication.useCustomTypeFace()) {
			try {
				server = new MeidaHTTPD();
				server.start();	
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Restores the stored login state before the requests below are issued.
		if (DBManager.getInstance(mContext).isLogin()) {
			loadUserInfo();
		}
		
		// Handles the intent that launched the activity; later intents arrive through onNewIntent.
		parseJPushIntent(getIntent());
		
		mOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.dfavatar)
		.showImageForEmptyUri(R.drawable.dfavatar)
		.showImageOnFail(R.drawable.dfavatar)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
		
		mNinePicOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_nine_grid_none)
		.showImageForEmptyUri(R.drawable.ic_nine_grid_none)
		.showImageOnFail(R.drawable.ic_nine_grid_none)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
		
		// The first call uses the relative-path overload; the second passes a null host with an
		// absolute URL, and its reply is parsed as a LocationModel under code 772.
		requestHttpService(false, "/voteFlow/get_home_page_scroll_list", null, Request_ad_pics);
		requestHttpService(
				null, false, "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json", null, 772, false);
	}

	/**
	 * Each new ADPicModel has no postion_index, so getView shows the empty-tile image until a
	 * server entry fills that slot.
	 */
	private void initADList() {
		for (int i = 0;i < 9;i++) {
			mADList.add(new ADPicModel());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent() calls see this one rather than the
		// launch intent.
		setIntent(intent);
		parseJPushIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the avatar on every return to this screen; a logged-out user or an empty
		// stored URL both fall back to the default drawable.
		if (DBManager.getInstance(mContext).isLogin()) {
			if (!Utils.isEmpty(DBManager.getInstance(mContext).getUserAvatarUrl())) {
				mImageLoader.displayImage(
						DBManager.getInstance(mContext).getUserAvatarUrl(), img_avatar, mOptions);
			} else {
				img_avatar.setImageResource(R.drawable.dfavatar);
			}
		} else {
			img_avatar.setImageResource(R.drawable.dfavatar);
		}
	}
	
	private void initView() {
		mGridView = (GridView) findViewById(R.id.gridview);
		img_avatar = (CircleImageView) findViewById(R.id.img_avatar);
		img_newvideo = (ImageView) findViewById(R.id.img_newvideo);
		img_avatar.setOnClickListener(this);
		img_newvideo.setOnClickListener(this);
		
		mAdapter = new ADAdapter();
		mGridView.setAdapter(mAdapter);
	}

	/**
	 * Reads jpush_extra as a JSON string and opens its "url" value in NFMediaActivity. A missing
	 * extra, empty text, invalid JSON or an empty url all end without launching anything.
	 */
	private void parseJPushIntent(Intent intent) {
		if (intent != null && intent.hasExtra("jpush_extra")) {
			String str_extra = intent.getStringExtra("jpush_extra");
			if (!TextUtils.isEmpty(str_extra)) {
				try {
					JSONObject jsonObj = new JSONObject(str_extra);
					String str_url = JSONUtil.getString(jsonObj, "url");
					if (!TextUtils.isEmpty(str_url)) {
						Intent it = new Intent(mContext, NFMediaActivity.class);
						it.putExtra("load_url", str_url);
						startActivityForResult(it, LAUNCH_NOTICE);
					}
				} catch (Exception e) {//json解析异常就不跳转的
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		if (server != null) {
			server.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_avatar:
			//用户中心或者登录页
			startUserCenterOrLogin();
			break;
		case R.id.img_newvideo:
			//最新视频
			if (checkNetwork() && checkLogin()) {
				startNewVideoActivity();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The start_from value tells LoginActivity which entry point opened it: "main" from tiles and
	 * broadcasts, "mine" from the avatar.
	 */
	private void startLogin(String from) {
		Intent intent = new Intent(mContext,LoginActivity.class);
		intent.putExtra("start_from", from);
		startActivity(intent);
	}
	
	private void startCaptureOrGuide() {
		// The first shoot goes through the guide screen with start_from "from_shoot"; every later
		// shoot opens capture directly.
		if (DBManager.getInstance(mContext).isFirstShoot()) {
			Intent intent = new Intent(mContext,CameraGuidePageActivity.class);
			intent.putExtra("start_from", "from_shoot");
			startActivityForResult(intent,LAUNCH_SHOOT_GUIDE);
		} else {
			//直接进入录像页面
			startCaptureActivity();
		}
	}
	
	private void startCaptureActivity() {
		Intent intent = new Intent(mContext,CaptureActivity.class);
		startActivityForResult(intent,LAUNCH_CAPTURE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool;
		// Only the back key's ACTION_DOWN is consumed here; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			//点击一次退出提示，再次点击退出程序
			if (System.currentTimeMillis() - mExitTime > TIME_WAITTING_FOR_EXIT) {
				showToast("再按一次退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				exit();
			}
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		
		return bool;
	}
	
	/**
	 * Clears cookies, the two WebView databases and the in-memory image cache, then finishes.
	 * Errors while clearing are swallowed so that finish() still runs; the disk image cache is
	 * left in place.
	 */
	private void exit() {
		//清理cookies和缓存数据
		try {
			DeviceUtil.clearAllCookies(this);
			deleteDatabase("webview.db");
	        deleteDatabase("webviewCache.db");
		} catch (Exception e) {
		}
		
        mImageLoader.clearMemoryCache();//先清理图片缓存再退出吧
		finish();
	}
	
	private void createExistDialog() {
		new AlertDialog.Builder(mContext)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setMessage(R.string.exit)
		.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
		.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
		.show();
	}

	@Override
	protected void onHttpResult(int requestCode, String resultStr) {
		// Ad list success is code "0", while the other replies use status "success". postion_index
		// is 1-based: "3" copies into mADList[2]. "10" gives 9, which is not below 9, so it is
		// skipped. "0" gives get(-1), whose exception is caught and that entry is skipped, as is a
		// non-numeric index.
		if (requestCode == Request_ad_pics) {
			ADPicResultModel model = Utils.Json2Entity(resultStr, ADPicResultModel.class);
			if (model == null) {
	    		showParseError(requestCode);
	    	} else {
				if ("0".equalsIgnoreCase(model.getCode())) {
					String list = model.getList_data();
					if (!TextUtils.isEmpty(list)) {
						List<ADPicModel> alist = Utils.json2EntityArray(list, ADPicModel.class);
						if (alist != null) {
							for (ADPicModel m : alist) {
								try {
									int index = Integer.parseInt(m.getPostion_index());
									if ((index - 1) < mADList.size()) {
										ADPicModel n = mADList.get(index - 1);
										n.copy(m);
									}
								} catch (Exception e) {
									continue;
								}
							}
							
							// Notifies the grid once, after all copies, so it redraws a single
							// time per reply.
							mAdapter.notifyDataSetChanged();
						}
					}
				} else {
					showToast(model.getMsg());
				}
	    	}
		} else if (requestCode == Request_judge_show_status) {
			JudgeResultModel judgemodel = Utils.Json2Entity(resultStr, JudgeResultModel.class);
			if (judgemodel == null) {
	    		showParseError(requestCode);
	    	} else {
				if ("success".equalsIgnoreCase(judgemodel.getStatus())) {
					if ("show".equals(judgemodel.getType())) {
						// The show id is kept both in memory and in DBManager as the common show
						// id.
						AppApplication.mShowId = judgemodel.getShow_id();
						DBManager.getInstance(mContext).setCommonShowId(AppApplication.mShowId);
        				String wopen = null;
        				String wid = null;
        				// window_info is itself a JSON string; its "timestamp" and "wid" are
        				// passed on as extras only when they are present.
        				String windowInfo = judgemodel.getWindow_info();
        				if (!TextUtils.isEmpty(windowInfo)) {
        					JSONObject windowJsonObj = JSONUtil.parseJSONObject(windowInfo);
            				if (windowJsonObj != null) {
								wopen = JSONUtil.getString(windowJsonObj, "timestamp");
								wid = JSONUtil.getString(windowJsonObj, "wid");
							}
        				}
        				
        				if ("NATIVE_VOTE".equals(mLinkType)) {
        					//直接进入投票
        					startVoteActivity(judgemodel.getVote_status() == 1,wopen,wid,judgemodel.getLottery_active_flg());
        				} else if ("NATIVE_LIVE".equals(mLinkType)) {
        					//直接进入直播
        					((AppApplication)getApplicationContext()).invokeCloseActivity();
        					Intent it = new Intent(mContext, LookBackVideoActivity.class);
        					it.putExtra("show_subject", judgemodel.getShow_subject());
        					it.putExtra("default_video_img_url", judgemodel.getTopic_pic());
        					it.putExtra("show_lottery", judgemodel.getLottery_active_flg());
        					it.putExtra("channel_name", mChannelName);
        					// show_video_now is true only when this show id equals the one stored
        					// last time; otherwise the new id is stored and false is sent. For
        					// example, stored "A" with reply "A" gives true, and reply "B" stores
        					// "B" and gives false.
        					boolean bool = false;//判断是否更换了直播
        					if (AppApplication.mShowId != null && AppApplication.mShowId.equals(
        							DBManager.getInstance(mContext).getShowId())) {
        						bool =true;
							} else {
								DBManager.getInstance(mContext).setShowId(AppApplication.mShowId);
							}
        					it.putExtra("vote_status",judgemodel.getVote_status()==1);
        					if (wopen != null) {
                				it.putExtra("timestamp", wopen);
                			}
                			if (wid != null) {
                				it.putExtra("wid", wid);
                			}
							it.putExtra("carmera_name", judgemodel.getCamera_name());
        					it.putExtra("show_video_now", bool);
        					startActivity(it);
        				}
					} else if ("url".equals(judgemodel.getType())) {
						// "user_login" is checked first, so a URL containing both words opens
						// login. A URL containing neither word, or a null URL, launches nothing.
						String url = judgemodel.getChange_url();
						if (url != null) {
							if (url.contains("user_login")) {
								//登录页面
								Intent intent = new Intent(mContext,LoginActivity.class);
								startActivity(intent);
							} else if (url.contains("before")) {
								//开播页面
								Intent intent = new Intent(mContext,NFMediaActivity.class);
								intent.putExtra("load_url", AppConstants.MAIN_HOST+"/voteFlow/before_show");
								startActivity(intent);
							}							
						}
					}
				} else if ("failed".equalsIgnoreCase(judgemodel.getStatus())) {
					showToast("节目尚未开始，请稍后再试");
				}
	    	}
		} else if (requestCode == Request_user_info) {
			UserInfoResultModel model = Utils.Json2Entity(resultStr, UserInfoResultModel.class);
			if (model == null) {
	    		showParseError(requestCode);
	    	} else {
				// On success the avatar is shown, and user type, avatar URL and nickname are
				// written to DBManager, with type and nickname also kept in
				// AppApplication.mUserInfo.
				if ("success".equalsIgnoreCase(model.getStatus())) {
					loadAvatar(model.getAvatar_url(),img_avatar);
					AppApplication.mUserInfo.userType = model.getUser_type();
					DBManager.getInstance(mContext).setUserType(AppApplication.mUserInfo.userType);
					DBManager.getInstance(mContext).setUserAvatarUrl(model.getAvatar_url());
					DBManager.getInstance(mContext).setUserNickName(model.getNickname());
					AppApplication.mUserInfo.nickName = model.getNickname();
				} else {
					showToast(model.getMsg());
				}
	    	}
		} else if (requestCode == 772) {
			LocationModel model = Utils.Json2Entity(resultStr, LocationModel.class);
			if (model == null) {
				AppApplication.mLoacation = new LocationModel();
	    	} else {
	    		AppApplication.mLoacation = model;
	    	}
		}
	}
	

	@Override
	protected void onHttpResultError(int requestCode, ErrorCode errCode) {
		// Only the 772 request reacts to errors; failures of the other requests produce no message
		// here.
		switch (requestCode) {
		case 772:
			AppApplication.mLoacation = new LocationModel();
			break;
		default:
			break;
		}
	}
	
	private void startNoticeActivity() {
		//先跳转直播预告
		Intent intent = new Intent(mContext,NFMediaActivitySimple.class);
		// Opens the before_show page in NFMediaActivitySimple, while the "before" branch of
		// onHttpResult opens the same page in NFMediaActivity.
		intent.putExtra("load_url", AppConstants.MAIN_HOST+"/voteFlow/before_show");
		startActivity(intent);
	}
	
	private void startNewVideoActivity() {
		//跳转最新视频
		Intent intent = new Intent(mContext,NFMediaActivity.class);
		intent.putExtra("load_url", AppConstants.MAIN_HOST+"/voteFlow/newest_video_list");
		startActivity(intent);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.seltetec.nfmedia.action.START_NOTICE".equals(action)) {
				//直播预告
				startNoticeActivity();
			} else if ("com.seltetec.nfmedia.action.EXIT_APP".equals(action)) {
				exit();
			} else if ("com.seltetec.nfmedia.action.USER_ACTION".equals(action)) {
				// Defaults to -1 when the extra is missing, which matches neither branch, so
				// nothing happens.
				int user_action = intent.getIntExtra("user_action", -1);
				if (4098 == user_action) {
					//登录成功
					//加载头像
					String avatarUrl = DBManager.getInstance(mContext).getUserAvatarUrl();
					System.out.println("-->avatarUrl:"+avatarUrl);
					// Fetches fresh user info; the reply is handled under Request_user_info, which
					// updates the avatar and the stored profile.
					requestHttpService(false, "/userManage/user_edit_json", null, Request_user_info);
				} else if (4097 == user_action) {
					//登陆失败
					img_avatar.setImageResource(R.drawable.dfavatar);
				}
			} else if ("com.seltetec.nfmedia.action.START_CAPTURE".equals(action)){
				startCaptureOrGuide();
			} else if ("com.seltetec.nfmedia.action.START_LOGIN".equals(action)){
				startLogin("main");
			} else if ("com.seltetec.nfmedia.action.START_CAPTURE_IMMEDIATE".equals(action)){
				startCaptureActivity();
			}
		}
	};
	
	/**
	 * Reads mADList directly, so changes copied into its slots appear after notifyDataSetChanged
	 * without replacing the list.
	 */
	private class ADAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mADList.size();
		}

		@Override
		public Object getItem(int position) {
			return mADList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						mContext).inflate(R.layout.item_nine_grid, null);
				holder.img_nine_item = (ImageView)convertView.findViewById(R.id.img_nine_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			ADPicModel entity = mADList.get(position);
			// An unparsable index leaves temp at 0, so the position can never equal -1 and the
			// empty-tile image is shown. A filled slot shows its picture only when its
			// postion_index matches its grid position.
			int temp = 0;
			try {
				temp = Integer.parseInt(entity.getPostion_index());
			} catch (Exception e) {
				//ignore
			}
			if (position == (temp - 1)) {
				mImageLoader.displayImage(entity.getPic_url(),holder.img_nine_item,mNinePicOptions);
			} else {
				mImageLoader.displayImage(null,holder.img_nine_item,mNinePicOptions);
			}
			
			// A new listener is set on each bind and looks up the model at click time, so a slot
			// filled after binding still routes by its new data.
			holder.img_nine_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (position < mADList.size()) {
						ADPicModel model = mADList.get(position);
						// A slot whose enable is not "true" only shows a "stay tuned" style toast,
						// whatever its link type.
						if ("true".equalsIgnoreCase(model.getEnable())) {
							//判断是否需要登录了
							if (!"true".equalsIgnoreCase(model.getLogin_flg())) {
								if ("WEB".equals(model.getLink_type())) {
									//跳转网页
									if (checkNetwork()) {
										Intent intent = new Intent(mContext, NFMediaActivitySimple.class);
										intent.putExtra("load_url" , model.getWeb_url());
										startActivity(intent);
									}
								} else if ("NATIVE_OPEN_CAMARA".equals(model.getLink_type())){
									//跳转拍摄
									if (checkNetwork() && checkLogin()) {
										DBManager.getInstance(mContext).setDVWebUrl(model.getWeb_url());
										startCaptureOrGuide();
									}
								} else if ("NATIVE_LIVE".equals(model.getLink_type())
										|| "NATIVE_VOTE".equals(model.getLink_type())) {
									//跳转直播
									mLinkType = model.getLink_type();
									mChannelName = model.getChannel_name();
									judgeShowStatus();
								}
							} else if (checkLogin()){
								//需要登录的处理
								if ("WEB".equals(model.getLink_type())) {
									//跳转网页
									if (checkNetwork()) {
										Intent intent = new Intent(mContext, NFMediaActivitySimple.class);
										intent.putExtra("load_url" , model.getWeb_url());
										startActivity(intent);
									}
								} else if ("NATIVE_OPEN_CAMARA".equals(model.getLink_type())){
									if (checkNetwork() && checkLogin()) {
										DBManager.getInstance(mContext).setDVWebUrl(model.getWeb_url());
										//跳转拍摄
										startCaptureOrGuide();
									}
								} else if ("NATIVE_LIVE".equals(model.getLink_type())
										|| "NATIVE_VOTE".equals(model.getLink_type())) {
									//跳转直播
									mLinkType = model.getLink_type();
									mChannelName = model.getChannel_name();
									judgeShowStatus();
								}
							}
						} else {
							Utils.showCustomToastBig(mContext, "敬请期待");
						}
					}
				}
			});
			
			return convertView;
		}
		
		private class ViewHolder {
			private ImageView img_nine_item;
		}
	}
	
	private boolean checkNetwork() {
		// On no network it shows the error itself, so callers only need to stop when it returns
		// false.
		if (!Utils.isNetworkAvailable()) {
			showNetworkError();
			return false;
		}
		
		return true;
	}
	
	private boolean checkLogin(){
		// Opens the login screen as a side effect when it returns false, so callers just stop.
		if (!DBManager.getInstance(mContext).isLogin()) {
			startLogin("main");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Copies the stored id, type and nickname into AppApplication.mUserInfo, then registers the
	 * alias with that id and syncs cookies before showing the stored avatar.
	 */
	private void loadUserInfo() {
		AppApplication.mUserInfo.userId = DBManager.getInstance(mContext).getUserId();
		AppApplication.mUserInfo.userType = DBManager.getInstance(mContext).getUserType();
		AppApplication.mUserInfo.nickName = DBManager.getInstance(mContext).getUserNickName();
		registerAlisaId(AppApplication.mUserInfo.userId);
		syncCookies();
		mImageLoader.displayImage(
				DBManager.getInstance(mContext).getUserAvatarUrl(), img_avatar, mOptions);
	}
	
	/**
	 * Answers every request, whatever its URI, method or parameters, with the same font file from
	 * assets, served as application/octet-stream on PORT.
	 */
	private class MeidaHTTPD extends NanoHTTPD {

		private static final int PORT = 8777;

		public MeidaHTTPD() throws IOException {
	    		super(PORT);
		}

		@Override
		public Response serve(String uri, Method method,
		        Map<String, String> headers, Map<String, String> parms,
		        Map<String, String> files) {
		    StringBuilder buf = new StringBuilder();
		    for (Map.Entry<String, String> kv : headers.entrySet())
		    	buf.append(kv.getKey() + " : " + kv.getValue() + "\n");
		    // If the asset cannot be opened, the stack trace is printed and null is returned.
		    Response response = null;	
		    try {
				response = new Response(Response.Status.OK, "application/octet-stream", 
						getAssets().open("MFYueHei_Noncommercial-ExLight.otf"));
			} catch (IOException e) {
				e.printStackTrace();
			}    	
		    return response;
		}
	}
	
	private void startUserCenterOrLogin() {
		if (DBManager.getInstance(mContext).isLogin()) {
			//跳转到用户中心
			Intent intent = new Intent(mContext,UserActivityNew.class);
			startActivity(intent);
		} else {
			//跳转登录页面
			startLogin("mine");
		}
	}
	
	/**
	 * show_abstain is sent under the "show_result" key, and callers pass vote_status == 1 for it.
	 */
	private void startVoteActivity(boolean show_abstain,String timestamp,String wid,String show_lottery) {
		//跳转投票页面
		Intent intent = new Intent(mContext,VoteActivity.class);
		intent.putExtra("show_result",show_abstain);
		intent.putExtra("show_lottery", show_lottery);
		if (timestamp != null) {
			intent.putExtra("timestamp", timestamp);
		}
		if (wid != null) {
			intent.putExtra("wid", wid);
		}
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case LAUNCH_CAPTURE:
			break;
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void judgeShowStatus() {
		// NATIVE_LIVE asks TYPE_B_HOST and every other link type asks MAIN_HOST; the reply is
		// handled under Request_judge_show_status.
		String host = AppConstants.MAIN_HOST;
		if ("NATIVE_LIVE".equals(mLinkType)) {
			host = AppConstants.TYPE_B_HOST;
		}
		requestHttpService(host, false, "/voteFlow/judge_show_status", null, Request_judge_show_status, true);
	}
	
}
