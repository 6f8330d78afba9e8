/*
 * Runs the main screen: five tab images along the bottom, each bound to a navigation entry from
 * the server or from cached nav JSON, over a frame that shows one fragment per tab and hides the
 * rest. On create it registers with WeChat and a download-complete receiver. Online,
 * requestAppInfo chains into requestNavInfo; offline, cached nav JSON rebuilds the tabs, or the
 * error view appears if nothing is cached. responseData fills mListNav and calls initUI, which
 * tags the tabs and shows the selected page through replactShowPager. Tab clicks and
 * setCurrentFragment share one listener, and mSelectPosition and mStrCurrentPagerName survive
 * recreation through saved state.
 */
package com.tordarex.ui.act;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.tordarex.constants.ProjectConstants.Url;
import com.tordarex.data.CurrentUser;
import com.tordarex.data.DataRequestCreator;
import com.tordarex.entity.AppInfoEntity;
import com.tordarex.entity.NavItemRespEntity;
import com.tordarex.entity.PushEntity;
import com.tordarex.helper.ProjectHelper;
import com.tordarex.impl.MainPageTitle;
import com.tordarex.impl.NavPageItem;
import com.tordarex.muyi.R;
import com.tordarex.ui.base.BaseActivity;
import com.tordarex.ui.base.BaseWebFragment;
import com.tordarex.ui.frg.CustomerFragment;
import com.tordarex.ui.frg.DetailWebFragment;
import com.tordarex.ui.frg.PersonalFragment;
import com.tordarex.ui.frg.ProductFragment;
import com.tordarex.ui.frg.SupplyFragment;
import com.tordarex.ui.frg.TopFragment;
import com.tordarex.utils.AddLinkUtils;
import com.tordarex.utils.DialogUtils;
import com.tordarex.utils.NavPageUtils;
import com.tordarex.utils.OrderLinkUtils;
import com.tordarex.utils.SwitchUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 程序首页
 * 
 */
public class MainActivity extends BaseActivity implements NavPageItem {

	private static final String sAppId = "YOUR_WECHAT_APP_ID";

	/**
	 * Time of the last back press in milliseconds; starting at 0 makes the first press always show
	 * the exit toast.
	 */
	private long mLastBackTime = 0;
	/**
	 * Nav entries in server order, appended to by responseData; mSelectPosition indexes into this
	 * list.
	 */
	private List<NavItemRespEntity> mListNav = new ArrayList<NavItemRespEntity>();
	/**
	 * Index into mListNav of the selected tab; initUI uses it to choose both the selected image
	 * and the URL of the first page loaded.
	 */
	private int mSelectPosition = 0;

	private TextView mTxvTitle;
	private ActionBar mActionBar;
	/**
	 * Fragment last shown by replactShowPager; reload, loadNavUrl, setTitle and setCurrentFragment
	 * act on it only when it has the matching type.
	 */
	private Fragment mCurrentFragment;

	private ImageView mImvProduct;
	private ImageView mImvSupply;
	private ImageView mImvTop;
	private ImageView mImvCustomer;
	private ImageView mImvMore;

	/**
	 * Class name of the shown fragment, which is also its fragment manager tag; empty makes initUI
	 * fall back to TopFragment.
	 */
	private String mStrCurrentPagerName;

	/**
	 * Shared tab handler: the clicked view's tag is the NavItemRespEntity set by initUI, its URL
	 * is appended to the host as KEY_WEB_URL, and indexOf on the same tag records the position,
	 * e.g. the entry at index 2 sets mSelectPosition to 2.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("KEY_WEB_URL", Url.URL_HOST.concat(((NavItemRespEntity) v.getTag()).getUrl()));
			// All five selections are cleared first so that the case below leaves exactly the
			// clicked tab selected.
			resetBtnState();
			mSelectPosition = mListNav.indexOf(v.getTag());
			switch (v.getId()) {
			case R.id.imv_main_top:
				replactShowPager(TopFragment.class.getName(), bundle);
				mImvTop.setSelected(true);
				break;
			case R.id.imv_main_product:
				// Only the product page receives these extra arguments: a create flag, no action
				// bar setup, and three API URLs for status, category and crop lists.
				bundle.putBoolean("KEY_IS_SHOW_CREATE", true);
				bundle.putBoolean("KEY_IS_INIT_ACTION_BAR", false);
				bundle.putString("KEY_STATUS_URL", Url.API_PRODUCT_STATUS);
				bundle.putString("KEY_CATEGORY_URL", Url.API_PRODUCT_CATEGORY);
				bundle.putString("KEY_CROP_URL", Url.API_PRODUCT_CROP);
				replactShowPager(ProductFragment.class.getName(), bundle);
				mImvProduct.setSelected(true);
				break;
			case R.id.imv_main_supply:
				replactShowPager(SupplyFragment.class.getName(), bundle);
				mImvSupply.setSelected(true);
				break;
			case R.id.imv_main_customer:
				replactShowPager(CustomerFragment.class.getName(), bundle);
				mImvCustomer.setSelected(true);
				break;
			case R.id.imv_main_more:
				replactShowPager(PersonalFragment.class.getName(), bundle);
				mImvMore.setSelected(true);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the NavPageUtils.popActivity call in confirmExitAction.
		NavPageUtils.pushActivity(this);

		// 向微信注册
		registerWeiXin();
		// The receiver registered here is released in onDestroy.
		registerDownloadResult();

		// 记录屏幕旋转前选中的标签
		mSelectPosition = savedInstanceState != null ? savedInstanceState.getInt("SelectPosition", 0) : 0;
		// 记录屏幕旋转前选中的页面
		mStrCurrentPagerName = savedInstanceState != null ? savedInstanceState.getString("SelectFragmentName") : "";

		// The layout must be set before the action bar setup and any findViewById calls below.
		setContentView(R.layout.act_main);

		initActionBar();
		customActionBarTitle();

		// Nav JSON cached by responseData after an earlier successful parse; it is used here only
		// when there is no network.
		String navInfo = CurrentUser.getsInstance().obtainUserNavInfo();
		// Online, the app info request chains into the nav request that builds the tabs; offline,
		// the cached JSON rebuilds them, and with nothing cached the error view offers a retry.
		if (ProjectHelper.isNetworkConnected(this)) {
			requestAppInfo();
		} else {
			if (TextUtils.isEmpty(navInfo)) {
				showErrorView();
			} else {
				responseData(navInfo);
			}
		}

		// The launching intent may carry push extras; later intents arrive through onNewIntent.
		handlePushIntent(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume re-fetches app info so checkUpdate can compare versions.
		requestCheckAppInfo();
	}

	@Override
	protected void onDestroy() {
		unRegisterDownloadResult();
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// 记录屏幕旋转前选中的标签
		mSelectPosition = savedInstanceState != null ? savedInstanceState.getInt("SelectPosition", 0) : 0;
		// 记录屏幕旋转前选中的页面
		mStrCurrentPagerName = savedInstanceState != null ? savedInstanceState.getString("SelectFragmentName") : "";
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read back in onCreate and onRestoreInstanceState.
		outState.putInt("SelectPosition", mSelectPosition);
		outState.putString("SelectFragmentName", mStrCurrentPagerName);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handlePushIntent(intent);
	}

	@Override
	public void onBackPressed() {
		// Back never finishes the activity directly; see confirmExitAction.
		confirmExitAction();
	}

	@Override
	protected boolean isAllowCheckAppInfo() {
		return false;
	}

	@Override
	public void reload() {
		if (mCurrentFragment != null && mCurrentFragment instanceof BaseWebFragment) {
			((BaseWebFragment) mCurrentFragment).reload();
		}
	}

	@Override
	public String getNavPageName() {
		return "";
	}

	@Override
	public void finishPage() {

	}

	@Override
	public void loadNavUrl(String url) {
		if (mCurrentFragment != null && mCurrentFragment instanceof BaseWebFragment) {
			((BaseWebFragment) mCurrentFragment).loadCookiesUrl(url);
		}
	}

	private void registerWeiXin() {
		// Registers this app with the WeChat SDK using sAppId at startup.
		IWXAPI api = WXAPIFactory.createWXAPI(this, sAppId);
		api.registerApp(sAppId);
	}

	@Override
	public void requestAppInfo() {
		// Posts the OS name and the JPush registration ID to the info API. A non-empty reply is
		// stored in CurrentUser and passed to switchToMainActivity, and only then is
		// requestNavInfo called, so the tabs depend on this call succeeding; a failure shows just
		// a toast.
		String ID = JPushInterface.getRegistrationID(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("AppOS", "Android");
		params.addBodyParameter("RegistrationId", ID);

		new DataRequestCreator().setReqeustUrl(Url.API_INFO).setRequestParams(params).setCallBack(new RequestCallBack<String>() {

			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo != null) {
					String responseStr = responseInfo.result;
					if (!TextUtils.isEmpty(responseStr)) {
						CurrentUser.getsInstance().responseAppInfo(responseStr);
						switchToMainActivity(CurrentUser.getsInstance().getAppInfoEntity());

						requestNavInfo();
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				ProjectHelper.toastError(MainActivity.this);
			}
		}).commit();

	}

	private void initActionBar() {
		// Shows only the custom title view, with no home or up button; customActionBarTitle relies
		// on mActionBar being set here.
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setHomeButtonEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_action_bar));
	}

	private void customActionBarTitle() {
		mTxvTitle = new TextView(this);
		mTxvTitle.setTextSize(16);
		mTxvTitle.setTextColor(Color.WHITE);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Clears the horizontal gravity bits, keeps any vertical bits and sets CENTER_HORIZONTAL,
		// so the title is centered in the bar.
		lp.gravity = lp.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.CENTER_HORIZONTAL;
		mActionBar.setCustomView(mTxvTitle, lp);
	}

	private void showLoadingView() {
		// Used by the error view's retry before requestAppInfo runs again.
		findViewById(R.id.inc_loading).setVisibility(View.VISIBLE);

		final TextView txvLoadingHint = (TextView) findViewById(R.id.txv_loading);
		if (txvLoadingHint != null) {
			txvLoadingHint.setText("努力加载中…");
			txvLoadingHint.postDelayed(new Runnable() {

				@Override
				public void run() {
					txvLoadingHint.setText("努力加载中…");
				}
			}, 3000);
		}
	}

	private void showContentView() {
		findViewById(R.id.inc_loading).setVisibility(View.GONE);
		findViewById(R.id.inc_error).setVisibility(View.GONE);
	}

	private void showErrorView() {
		// Hides the loading view; the hint text is replaced only when the device is offline, and
		// tapping the error area shows loading and retries requestAppInfo.
		findViewById(R.id.inc_loading).setVisibility(View.GONE);
		findViewById(R.id.inc_error).setVisibility(View.VISIBLE);

		if (!ProjectHelper.isNetworkConnected(this)) {
			((TextView) findViewById(R.id.txv_error_hint)).setText("亲，网络断了哦，请检查网络设置");
		}

		findViewById(R.id.inc_error).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoadingView();
				requestAppInfo();
			}
		});
	}

	/**
	 * Binds the five tab images to the shared listener. For each nav entry, every tab whose
	 * keyword appears in the URL is shown, tagged and selected if its index equals
	 * mSelectPosition; a later entry overwrites an earlier tag. For example, URLs "/Index" and
	 * "/Product" with mSelectPosition 1 select only the product image.
	 */
	private void initUI() {
		mImvCustomer = (ImageView) findViewById(R.id.imv_main_customer);
		mImvMore = (ImageView) findViewById(R.id.imv_main_more);
		mImvProduct = (ImageView) findViewById(R.id.imv_main_product);
		mImvTop = (ImageView) findViewById(R.id.imv_main_top);
		mImvSupply = (ImageView) findViewById(R.id.imv_main_supply);

		mImvCustomer.setOnClickListener(mClickListener);
		mImvProduct.setOnClickListener(mClickListener);
		mImvMore.setOnClickListener(mClickListener);
		mImvTop.setOnClickListener(mClickListener);
		mImvSupply.setOnClickListener(mClickListener);

		int size = mListNav.size();
		// With no nav entries the listeners are still attached, but no page is shown.
		if (size == 0) {
			return;
		}

		for (int i = 0; i < mListNav.size(); i++) {
			NavItemRespEntity entity = mListNav.get(i);
			String url = entity.getUrl();
			if (url.contains("Index")) {
				mImvTop.setVisibility(View.VISIBLE);
				mImvTop.setTag(entity);
				mImvTop.setSelected(i == mSelectPosition);
			}
			if (url.contains("Product")) {
				mImvProduct.setVisibility(View.VISIBLE);
				mImvProduct.setTag(entity);
				mImvProduct.setSelected(i == mSelectPosition);
			}
			if (url.contains("Demand")) {
				mImvSupply.setVisibility(View.VISIBLE);
				mImvSupply.setTag(entity);
				mImvSupply.setSelected(i == mSelectPosition);
			}
			if (url.contains("Customer")) {
				mImvCustomer.setVisibility(View.VISIBLE);
				mImvCustomer.setTag(entity);
				mImvCustomer.setSelected(i == mSelectPosition);
			}
			if (url.contains("Personal") || url.contains("More")) {
				mImvMore.setVisibility(View.VISIBLE);
				mImvMore.setTag(entity);
				mImvMore.setSelected(i == mSelectPosition);
			}
		}

		Bundle bundle = new Bundle();
		// mSelectPosition must lie within mListNav, since it can come from saved state.
		bundle.putString("KEY_WEB_URL", Url.URL_HOST.concat(mListNav.get(mSelectPosition).getUrl()));
		// The page URL comes from mSelectPosition, but the fragment class comes from
		// mStrCurrentPagerName, defaulting to TopFragment when nothing was restored.
		mStrCurrentPagerName = TextUtils.isEmpty(mStrCurrentPagerName) ? TopFragment.class.getName() : mStrCurrentPagerName;
		replactShowPager(mStrCurrentPagerName, bundle);

	}

	/**
	 * Shows the fragment tagged with the given class name, creating it with the bundle on first
	 * use, and hides the other tab fragments in the same transaction; a null or empty name does
	 * nothing.
	 */
	private void replactShowPager(String toShowPagerName, Bundle bundle) {
		if (toShowPagerName == null || toShowPagerName.length() == 0) {
			return;
		}

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		String title = "";

		// Looking up by class name keeps one instance per page class; once it exists, the new
		// bundle is not applied, so its URL stays the one it was created with.
		Fragment fragment = fm.findFragmentByTag(toShowPagerName);
		if (fragment == null) {
			if (bundle != null) {
				String url = bundle.getString("KEY_WEB_URL");
				try {
					Uri uri = Uri.parse(url);
					// The title comes from the PageTitle query parameter on first creation. When an
					// existing page is shown again, it gives the title it was created with.
					title = uri.getQueryParameter("PageTitle");
					bundle.putString("KEY_WEB_TITLE", title);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			fragment = Fragment.instantiate(this, toShowPagerName, bundle);
			ft.add(R.id.frl_main, fragment, toShowPagerName);
		} else if (fragment.getArguments() != null) {
			title = fragment.getArguments().getString("KEY_WEB_TITLE");
		}

		ft.show(fragment);
		mCurrentFragment = fragment;

		// 要隐藏的Fragment列表
		List<String> toHideFragment = new ArrayList<String>();
		toHideFragment.add(TopFragment.class.getName());
		toHideFragment.add(CustomerFragment.class.getName());
		toHideFragment.add(SupplyFragment.class.getName());
		toHideFragment.add(PersonalFragment.class.getName());
		toHideFragment.add(ProductFragment.class.getName());

		for (int i = 0; i < toHideFragment.size(); i++) {
			String toHideFragmentStr = toHideFragment.get(i);
			Fragment currentFragment = fm.findFragmentByTag(toHideFragmentStr);
			if (currentFragment != null && !toShowPagerName.equals(toHideFragmentStr)) {
				ft.hide(currentFragment);
			}
		}

		// commitAllowingStateLoss lets this run from network callbacks even after the activity
		// state has been saved.
		ft.commitAllowingStateLoss();
		mStrCurrentPagerName = toShowPagerName;
		// A null title from the query or the arguments becomes an empty string.
		setTitle(TextUtils.isEmpty(title) ? "" : title);
	}

	private void handlePushIntent(Intent intent) {
		// A forced-logout flag sends the user to login and finishes this screen. Otherwise, a push
		// entity with a detail URL opens DetailWebFragment in its own activity.
		if (intent != null) {
			boolean isLoginByOtherDevice = intent.getBooleanExtra("isLoginByOtherDevice", false);
			if (isLoginByOtherDevice) {
				// 被迫下线
				SwitchUtils.switchToUserLogin(this);
				finish();
			} else {
				PushEntity entity = intent.getParcelableExtra("KEY_PUSH_ENTITY");
				if (entity != null) {
					String detailUrl = entity.getDetailUrl();
					if (!TextUtils.isEmpty(detailUrl)) {
						// Relative paths get the host prefixed. Values starting with "http" (so
						// "https" too) are used as they are.
						if (!detailUrl.startsWith("http")) {
							detailUrl = Url.URL_HOST.concat(detailUrl);
						}

						Bundle bundle = new Bundle();
						bundle.putString("KEY_WEB_URL", detailUrl);
						SwitchUtils.switchToDetailFragmentActivity(this, DetailWebFragment.class.getName(), bundle);
					}
				}
			}
		}
	}

	private void resetBtnState() {
		// Clears every tab's selected state; callers then select one.
		mImvProduct.setSelected(false);
		mImvMore.setSelected(false);
		mImvCustomer.setSelected(false);
		mImvTop.setSelected(false);
		mImvSupply.setSelected(false);
	}

	private void requestNavInfo() {
		// Fetches the nav JSON. An unparsable or empty reply, or a failed request, shows the error
		// view, logs the user out, opens login and finishes this activity.
		new DataRequestCreator().setReqeustUrl(Url.API_TOP_NAV).setCallBack(new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				boolean isResponseData = responseData(responseInfo != null ? responseInfo.result : "");
				if (isResponseData) {
					showContentView();
				} else {
					showErrorView();
					CurrentUser.getsInstance().loginOut(MainActivity.this);
					SwitchUtils.switchToUserLogin(MainActivity.this);
					MainActivity.this.finish();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				showErrorView();
				CurrentUser.getsInstance().loginOut(MainActivity.this);
				SwitchUtils.switchToUserLogin(MainActivity.this);
				MainActivity.this.finish();
			}
		}).commit();
	}

	/**
	 * Parses the "Home" array of objects with Name, Url and Code into mListNav. It returns true
	 * only when the array is non-empty and the whole parse succeeds. A missing "Home" gives an
	 * empty string, which makes the JSONArray constructor throw, so the result is false.
	 */
	private boolean responseData(String responseInfo) {
		boolean hasData = false;
		JSONObject jsonRespons;

		if (!TextUtils.isEmpty(responseInfo)) {
			// The link utilities receive the raw JSON before it is parsed here, whether or not
			// parsing later succeeds.
			AddLinkUtils.init(responseInfo);
			OrderLinkUtils.init(responseInfo);
			try {
				jsonRespons = new JSONObject(responseInfo);
				JSONArray jsonArray = new JSONArray(jsonRespons.optString("Home"));

				if (jsonArray == null || jsonArray.length() == 0) {
					return hasData;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.optJSONObject(i);
					NavItemRespEntity entity = new NavItemRespEntity();
					entity.setName(obj.optString("Name"));
					entity.setUrl(obj.optString("Url"));
					entity.setCode(obj.optString("Code"));
					mListNav.add(entity);
				}

				// The tabs are built only after every entry has been added, so the position check
				// in initUI sees the full list.
				initUI();
				// The JSON is cached only after a successful parse and UI build, so offline
				// start-up reuses the last good reply.
				CurrentUser.getsInstance().saveUserNavInfo(responseInfo);
				hasData = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return hasData;
	}

	private void confirmExitAction() {
		// Example: with mLastBackTime at 0, a press at 10000 ms shows the toast and stores 10000;
		// a press at 11500 gives 1500, which is not over 2000, so the process is killed.
		if (System.currentTimeMillis() - mLastBackTime > 2000) {
			Toast.makeText(this, "再按一次退出程序！", Toast.LENGTH_SHORT).show();
			mLastBackTime = System.currentTimeMillis();
		} else {
			NavPageUtils.popActivity("Back", "", "");
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private boolean checkUpdate() {
		// Compares the server's app version with the installed versionCode and shows the update
		// dialog when the server's is higher. If the package lookup throws, versionCode stays 0,
		// so any positive server version prompts. Returns whether the dialog was shown.
		boolean result = false;
		AppInfoEntity entity = CurrentUser.getsInstance().getAppInfoEntity();
		if (entity == null) {
			return result;
		}

		int versionCode = 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (entity.getAppVersion() > versionCode) {
			DialogUtils.showUpdateVesionDialog(this, entity.getAppUrl());
			result = true;
		}

		return result;
	}

	// 以下实现APP升级
	private BroadcastReceiver mReceiver;

	private void registerDownloadResult() {
		// Fires on every download-complete broadcast: it dismisses the progress dialog, then looks
		// for an APK named after app_name in the external Download folder.
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				DialogUtils.dimissProgressDialog();
				try {
					File apkFile = new File(Environment.getExternalStorageDirectory() + "/Download/"
							+ getResources().getString(R.string.app_name) + ".apk");
					// Installation is offered only for an APK of this package signed like the
					// installed app.
					if (!isSignedAsInstalledApp(apkFile)) {
						return;
					}
					Intent intent1 = new Intent(Intent.ACTION_VIEW);
					// NEW_TASK is set because the activity is started from the receiver's context.
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent1.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
					context.startActivity(intent1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	private void unRegisterDownloadResult() {
		unregisterReceiver(mReceiver);
	}

	/**
	 * True only when the file exists, its archive info parses, its package name equals ours, and
	 * its signature array equals the installed one element by element; any exception gives false.
	 */
	private boolean isSignedAsInstalledApp(File apkFile) {
		if (apkFile == null || !apkFile.isFile()) {
			return false;
		}
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void setTitle(String title) {
		// Text is set only when the title passes isChineseChar. Then a MainPageTitle fragment's
		// own title replaces it if that title is non-empty, does not start with "http" and passes
		// the same check.
		if (!isFinishing() && mTxvTitle != null && ProjectHelper.isChineseChar(title)) {
			mTxvTitle.setText(title);

			if (mCurrentFragment != null && mCurrentFragment instanceof MainPageTitle) {
				String s = ((MainPageTitle) mCurrentFragment).obtainPageTitleStr();
				if (!TextUtils.isEmpty(s) && !s.startsWith("http") && ProjectHelper.isChineseChar(s)) {
					mTxvTitle.setText(s);
				}
			}
		}
	}

	public void requestCheckAppInfo() {
		// Sends the same request as requestAppInfo, but runs checkUpdate before
		// switchToMainActivity and does not reload the nav.
		String ID = JPushInterface.getRegistrationID(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("AppOS", "Android");
		params.addBodyParameter("RegistrationId", ID);

		new DataRequestCreator().setReqeustUrl(Url.API_INFO).setRequestParams(params).setCallBack(new RequestCallBack<String>() {

			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo != null) {
					String responseStr = responseInfo.result;
					if (!TextUtils.isEmpty(responseStr)) {
						CurrentUser.getsInstance().responseAppInfo(responseStr);
						checkUpdate();
						switchToMainActivity(CurrentUser.getsInstance().getAppInfoEntity());
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				ProjectHelper.toastError(MainActivity.this);
			}
		}).commit();
	}

	/**
	 * 代码发起
	 */
	public void setCurrentFragment(String pageName, boolean isReload) {
		// The first keyword found in pageName picks the tab, and its click is simulated through
		// the shared listener; "More" is not mapped here, although initUI maps it. An unmatched
		// name switches nothing, but the reload below can still apply to the current page.
		if (pageName.contains("Index")) {
			mClickListener.onClick(mImvTop);
		} else if (pageName.contains("Product")) {
			mClickListener.onClick(mImvProduct);
		} else if (pageName.contains("Demand")) {
			mClickListener.onClick(mImvSupply);
		} else if (pageName.contains("Customer")) {
			mClickListener.onClick(mImvCustomer);
		} else if (pageName.contains("Personal")) {
			mClickListener.onClick(mImvMore);
		}

		// With isReload, the page shown after switching is reloaded.
		if (isReload && mCurrentFragment != null && mCurrentFragment instanceof BaseWebFragment) {
			((BaseWebFragment) mCurrentFragment).reload();
		}
	}
}
