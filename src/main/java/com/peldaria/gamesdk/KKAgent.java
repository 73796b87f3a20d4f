/*
 * Singleton entry point that sets up the SDK subsystems and drives account login. init stores the
 * app id, normalises the orientation and initialises the database, device info, REST client,
 * tracker and downloader in that order. addAccount starts a callback chain: the real-name
 * configuration check, then UpgradeCallback to checkUpgrade, NoticeCallback to checkNotices,
 * LoginCheckCallback queueing a LOGIN popup, and LoginCallback calling tryToLogin. tryToLogin
 * chooses the login screen, the device-account resume screen or an automatic account login. That
 * automatic login's OauthCallback then uses the tracking helpers and dismissProgress. The progress
 * dialog is the only instance state.
 */
package com.peldaria.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.text.TextUtils;

import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.account.AccountType;
import com.peldaria.gamesdk.db.DatabaseExecutor;
import com.peldaria.gamesdk.downloader.DownloadManager;
import com.peldaria.gamesdk.floatmenu.DeviceInfo;
import com.peldaria.gamesdk.floatmenu.FloatingMenuManager;
import com.peldaria.gamesdk.floatmenu.LoginStateManager;
import com.peldaria.gamesdk.floatmenu.NoticePresenter;
import com.peldaria.gamesdk.floatmenu.PopupQueue;
import com.peldaria.gamesdk.floatmenu.RealNameHelper;
import com.peldaria.gamesdk.floatmenu.ResourceHelper;
import com.peldaria.gamesdk.floatmenu.UpdateChecker;
import com.peldaria.gamesdk.pay.AppBindManager;
import com.peldaria.gamesdk.rest.NetworkAgent;
import com.peldaria.gamesdk.rest.model.OauthResultModel;
import com.peldaria.gamesdk.tracker.EventType;
import com.peldaria.gamesdk.tracker.analytics.EventTracker;
import com.peldaria.gamesdk.tracker.entity.LoginModel;
import com.peldaria.gamesdk.tracker.entity.NewUserModel;
import com.peldaria.gamesdk.tracker.entity.ProfileSetModel;
import com.peldaria.gamesdk.ui.LoginActivity;
import com.peldaria.gamesdk.ui.ResumeDeviceAccountActivity;
import com.peldaria.gamesdk.util.CommonUtils;
import com.peldaria.gamesdk.util.DeviceUtils;
import com.cyvetec.library.downloader.model.NotificationConfig;

/**
 * 用法 KKAgent.getInstance().
 */

public class KKAgent {
	/**
	 * Created lazily; the private constructor makes getInstance the only way to obtain it.
	 */
	private static KKAgent sAgent;
	/**
	 * Opened by showProgress during automatic login and closed by dismissProgress, which
	 * OauthCallback calls on both success and failure.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Orientation values handed on to DeviceInfo.setStatus.
	 */
	public static final int PORTRAIT = 1;
	public static final int LANDSCAPE = 0;

	private KKAgent() {
	}

	/**
	 * 单例获取实例
	 * 
	 * @return KKAgent的单例实例
	 */
	public static synchronized KKAgent getInstance() {
		if (sAgent == null) {
			synchronized (KKAgent.class) {
				if (sAgent == null) {
					sAgent = new KKAgent();
				}
			}
		}
		return sAgent;
	}

	/**
	 * 
	 * @param application
	 *            Application 实例
	 * @param appId
	 *            AiBeiPay应用身份ID
	 * @param track
	 *            开启分析
	 */
	public void init(Application application, String appId, boolean... track) {
		// Defaults to portrait. The track flags pass through unchanged; if omitted, they arrive as
		// an empty array.
		init(application, appId, PORTRAIT, track);
	}

	/**
	 * 
	 * @param application
	 *            Application 实例
	 * @param appId
	 *            AiBeiPay应用身份ID
	 * @param track
	 *            开启分析
	 * @param config
	 *            启用自定义通知栏样式
	 */
	public void init(Application application, String appId,
			NotificationConfig config, boolean... track) {
		// Defaults to portrait; the notification config ends up in DownloadManager.setup.
		init(application, appId, PORTRAIT, config, track);
	}

	public void init(Application application, String appId,
			int orientation, boolean... track) {
		AccountManager.getInstance().setAppId(appId);
		// 非法的方向值按横屏处理
		if (orientation != LANDSCAPE && orientation != PORTRAIT) {
			// For example, an orientation of 2 is stored as 0.
			orientation = LANDSCAPE;
		}

		initDatabaseExecutor(application);

		// Device info is initialised before initRest and initTrack, which both read
		// DeviceInfo.identity.
		initClient(application, orientation);

		initRest(application, track);

		initTrack(application, track);

		// The only difference from the config variant: the downloader starts through
		// DownloadManager.init with no notification config.
		initDownloader(application);
	}

	public void init(Application application, String appId,
			int orientation, NotificationConfig config,
			boolean... track) {
		AccountManager.getInstance().setAppId(appId);

		// 非法的方向值按横屏处理
		if (orientation != LANDSCAPE && orientation != PORTRAIT) {
			orientation = LANDSCAPE;
		}

		initDatabaseExecutor(application);

		initClient(application, orientation);

		initRest(application, track);

		initTrack(application, track);

		initDownloader(application, config);
	}

	/**
	 * 添加账号
	 * 
	 * @param activity
	 *            界面的实例
	 * @param openId
	 *            账号的openId
	 * @param callBack
	 *            账号登陆的回调
	 */
	public void addAccount(Activity activity, String openId,
			OauthResultCallBack<OauthResultModel> callBack) {
		// The open id and result callback are stored first, because tryToLogin at the end of the
		// chain reads the open id and OauthCallback reports to this callback.
		AccountManager.getInstance().setOpenId(activity, openId);
		AccountManager.getInstance().setResultCallback(callBack);
		// Drops anything already queued before the new chain adds its LOGIN popup.
		PopupQueue.getInstance().clear();
		showFloatingMenu(activity);
		// Each later step runs from the previous step's callback, whatever result it receives. A
		// null activity at any step stops the chain with only a printed stack trace.
		checkRealNameConfig(activity);
	}

	/**
	 * 切换账号
	 * 
	 * @param activity
	 *            界面的实例
	 * @param callBack
	 *            账号登陆的回调
	 */
	public void changeAccount(Activity activity,
			OauthResultCallBack<OauthResultModel> callBack) {
		// Skips the real-name, upgrade and notice checks and the floating menu: after logout and
		// storing the new callback, it goes straight to tryToLogin.
		removeAccount(activity);
		AccountManager.getInstance().setResultCallback(callBack);
		tryToLogin(activity);
	}

	/**
	 * 删除账号
	 * 
	 * @param context
	 * 
	 */
	public void removeAccount(Context context) {
		AccountManager.getInstance().logout(context);
	}

	public void startPay(Activity context, String payJson, String customerId,
			PayResultCallBack resultCallBack) {
		// When real-name verification is required, the verification screen opens instead, no order
		// is created and resultCallBack is not called for this request.
		if (RealNameHelper.needsRealName(context, 1)) {
			RealNameHelper.startRealNameOauth(context);
			return;
		}
		AppBindManager.getInstance().createOrder(context, payJson, customerId,
				resultCallBack);
	}

	public void showFloatingMenu(final Activity context) {
		// new Handler() binds to the calling thread's Looper, so this must run on a thread with a
		// Looper; the menu appears 200 ms later.
		new Handler().postDelayed(new FloatingMenuTask(this, context), 200);
	}

	public void destroyFloatingMenu(Activity activity) {
		FloatingMenuManager.getInstance(activity).close();
	}

	private void checkRealNameConfig(final Activity context) {
		if (context == null) {
			new NullPointerException("Context is NULL !!!!!!!!!")
					.printStackTrace();
			return;
		}
		// 检查实名认证配置可用性
		RealNameHelper.startRealNameCheck(context, new UpgradeCallback(this, context));
	}

	final void checkUpgrade(final Activity context) {
		if (context == null) {
			new NullPointerException("Context is NULL !!!!!!!!!")
					.printStackTrace();
			return;
		}
		// 检查 “应用更新”
		UpdateChecker.checkUpdate(context, new NoticeCallback(this, context));

	}

	final void checkNotices(final Activity context) {
		if (context == null) {
			new NullPointerException("Context is NULL !!!!!!!!!")
					.printStackTrace();
			return;
		}
		// 检查公告
		NoticePresenter.fetchNotices(context, new LoginCheckCallback(this, context));
	}

	/**
	 * Reached at the end of addAccount's chain and directly from changeAccount.
	 */
	final void tryToLogin(final Activity context) {
		if (context == null) {
			new NullPointerException("Context is NULL !!!!!!!!!")
					.printStackTrace();
			return;
		}

		// Without an open id, the stored account is logged out and the login screen opens; nothing
		// else runs.
		if (TextUtils.isEmpty(AccountManager.getInstance().getOpenId(context))) {
			AccountManager.getInstance().logout(context);
			LoginActivity.startActivity(context);
			return;
		}

		boolean isDeviceLogin = AccountManager.getInstance().isDeviceLogin(context);

		// 存在需要绑定的 appid，先绑定
		String appId = DeviceUtils.getAppId(context);
		// Binding happens before the branch, so it applies to device-account, logged-out and
		// logged-in paths alike.
		if (!TextUtils.isEmpty(appId)) {
			AppBindManager.getInstance().init(context, appId);
		}

		if (isDeviceLogin) {
			ResumeDeviceAccountActivity.startActivity(context);
		} else {
			boolean isLoggedIn = AccountManager.getInstance().isLoggedIn(
					context);

			// Not logged in: the game gets onRemoveAccount if it registered a callback, listeners
			// get LOGGED_OUT, and the login screen opens.
			if (!isLoggedIn) {
				// 没有登陆过，直接登陆
				AccountManager.getInstance().logout(context);
				if (AccountManager.getInstance().getResultCallback() != null)
					AccountManager.getInstance().getResultCallback()
							.onRemoveAccount();
				LoginStateManager.getInstance().notifyAllListeners(
						LoginStateManager.LoginState.LOGGED_OUT);
				LoginActivity.startActivity(context);
			} else {
				// Logged in: a progress dialog covers the KK_ACCOUNT login, and OauthCallback
				// dismisses it on either outcome.
				showProgress(context, "kk_gamesdk_toast_account_login");
				AccountManager.getInstance().loginByAccountType(context,
						AccountType.KK_ACCOUNT,
						new OauthCallback(this, context));
			}
		}
	}

	private void initClient(Context context, int orientation) {
		DeviceInfo.init(context);
		// Receives the already normalised value, 0 or 1.
		DeviceInfo.setStatus(orientation);
	}

	private void initRest(Context context, boolean... track) {
		NetworkAgent.getInstance()
				.init(context, DeviceInfo.identity, track);
	}

	private void initTrack(Context context, boolean... track) {
		// 注册DataTrack
		EventTracker.getInstance()
				.init(context, DeviceInfo.identity, track);
	}

	private void initDownloader(Application context) {
		DownloadManager.getInstance().init(context);
	}

	private void initDownloader(Application context, NotificationConfig config) {
		DownloadManager.getInstance().setup(context, config);
	}

	private void initDatabaseExecutor(Context context) {
		DatabaseExecutor.init(context);
	}

	// region <track>
	final void trackProfileSet(Context context, boolean isTourist) {
		// The cast relies on getOrCreateModel returning a ProfileSetModel for profile_set. The
		// shared model is filled in place and then sent through uploadProfile rather than
		// trackModel.
		ProfileSetModel profileSetModel = (ProfileSetModel) EventTracker
				.getInstance().getOrCreateModel(EventType.profile_set);

		profileSetModel.AppID = AccountManager.getInstance().getAppId();
		profileSetModel.Role = isTourist ? ProfileSetModel.ROLE_TOURIST : ProfileSetModel.ROLE_REGISTERED;

		EventTracker.getInstance().uploadProfile(context);
	}

	final void trackNewUser(Context context, boolean isTourist) {
		// Same pattern for NewUser; the model returned for this type must be a NewUserModel.
		NewUserModel registerModel = (NewUserModel) EventTracker
				.getInstance().getOrCreateModel(EventType.NewUser);

		registerModel.AppID = AccountManager.getInstance().getAppId();
		registerModel.Role = isTourist ? NewUserModel.ROLE_TOURIST : NewUserModel.ROLE_REGISTERED;

		EventTracker.getInstance().trackModel(context, EventType.NewUser);
	}

	final void trackLogin(Context context, boolean newAccount,
			boolean isTourist) {
		LoginModel loginModel = (LoginModel) EventTracker.getInstance()
				.getOrCreateModel(EventType.Login);

		loginModel.AppID = AccountManager.getInstance().getAppId();
		loginModel.Role = isTourist ? LoginModel.ROLE_TOURIST : LoginModel.ROLE_REGISTERED;
		// Mirrors newAccount, which OauthCallback takes from the response's is_new_account.
		loginModel.FirstTimeLogin = newAccount;
		loginModel.AuthorizeType = LoginModel.AUTHORIZE_LOGIN;

		EventTracker.getInstance().trackModel(context, EventType.Login);
	}

	// endregion

	private void showProgress(Activity context, String key) {
		// A finishing activity gets no dialog.
		if (CommonUtils.isFinishing(context))
			return;
		// A dialog that is still showing is closed first, so the field never loses track of a
		// visible one.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			dismissProgress();
		}
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(ResourceHelper.getString(context, key));
		mProgressDialog.show();
	}

	public void dismissProgress() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				// A Dialog's getContext returns a wrapper around the context it was built with, so
				// the base context is unwrapped for the finishing check.
				ContextWrapper cw = (ContextWrapper) mProgressDialog
						.getContext();
				Context context = cw.getBaseContext();
				// If that context is finishing, dismiss is skipped and only the reference is
				// dropped.
				if (!CommonUtils.isFinishing(context)) {
					try {
						mProgressDialog.dismiss();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} finally {
						mProgressDialog = null;
					}
				}
			}
			// The reference is cleared on every path, so the next showProgress starts fresh.
			mProgressDialog = null;
		}
	}
}
