/*
 * Runs the splash-screen startup sequence. When the network is connected, it fetches a published
 * app version in the background and either asks the view to show an update dialog or moves on.
 * When offline, it continues only if a stored resource ETag exists and the local game database
 * verifies. Continuing makes sure an app UUID is stored, then downloads, decrypts and stores
 * region config entries, and finally runs a login through the view. The login result decides
 * between a token refresh, the inherited setup, or going straight to the next screen. The
 * connectivity flag set in prepare is passed down this chain and chooses between setup and
 * skipping data sync.
 */
package com.quanefen.sight.presenter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.util.AESCBCUtil;
import com.quanefen.sight.common.util.ConfigUtil;
import com.quanefen.sight.common.util.PackageUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.SplashContract;
import com.quanefen.sight.db.DatabaseHelper;
import com.quanefen.sight.db.Task;
import com.quanefen.sight.db.methods.RegionConfigSubBeanMethods;
import com.quanefen.sight.dto.RegionConfigSubBeanDto;
import com.quanefen.sight.dto.external.ApplicationVersion;
import com.velrizo.sdk.common.IGHomeApi;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.StringUtils;

/**
 * スプラッシュ Presenter
 *
 */
public class SplashPresenter extends DataDownloadPresenter
		implements SplashContract.UserActions {

	/**
	 * View
	 */
	private final SplashContract.View splashView;

	/**
	 * Holds the same context passed to the superclass; the methods shown here read the inherited
	 * context field instead.
	 */
	private Context tempContext;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @param view View
	 */
	public SplashPresenter(Context context, SplashContract.View view) {
		super(context, view);
		this.splashView = view;
		tempContext=context;
	}

	/**
	 * アプリのバージョンを確認します。
	 */
	private void checkVersion() {
		// The fetch and comparison run in doInBackground, and the boolean it returns is handed to
		// onPostExecute to choose between the dialog and continuing.
		Task<Void, Void, Boolean> task = new Task<Void, Void, Boolean>(new Task.Steps<Void, Void, Boolean>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public Boolean doInBackground(Void... voids) {
				boolean requiresUpdate = false;
				HttpsURLConnection urlConnection = null;
				try {
					// The current time in whole seconds is passed with "cn" as format arguments to
					// the configured URL string resource, so each request URL carries the request
					// time.
					long timestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
					URL url = new URL(ResourceUtil.getString(context, ConfigUtil.getProperty("app.version.json"),
							Arrays.asList(new String[]{"cn", String.valueOf(timestamp)})));
					urlConnection = (HttpsURLConnection) url.openConnection();
					urlConnection.connect();
					// レスポンスを一行ずつ取得
					StringBuilder data = new StringBuilder();
					BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					String str = null;
					while ((str = br.readLine()) != null) {
						data.append(str + "\n");
					}
					br.close();
					// An exception in the fetch, parse or package lookup is caught below and
					// leaves requiresUpdate false, so startup continues as if the app were
					// current.
					ApplicationVersion applicationVersion = new Gson().fromJson(data.toString(), ApplicationVersion.class);
					// インストール済みのバージョンが公開バージョンより古い場合は更新が必要
					if (applicationVersion != null && compareVersions(context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0).versionName,
							applicationVersion.version) < 0) {
						// Example: installed 1.9 against published 1.10 compares the second parts
						// numerically as 9 < 10, so an update is required.
						requiresUpdate = true;
					}
				} catch (Exception e) {
				} finally {
					if (urlConnection != null) {
						try {
							urlConnection.disconnect();
						} catch (Exception ignore) {
						}
					}
				}
				return requiresUpdate;
			}

			@Override
			public void onPostExecute(Boolean requiresUpdate) {
				// Only a newer published version stops startup here; an equal or older one, or a
				// failed check, marks the app as latest and proceeds with isConnected true.
				if (requiresUpdate) {
					splashView.showUpdateAppDialog();
				} else {
					SettingUtil.saveBoolean("is_latest_app_version", true);
					proceed(true);
				}
			}
		});
		task.execute();
	}

	/**
	 * バージョン文字列を区切りごとに比較します。
	 *
	 * @param a バージョン
	 * @param b バージョン
	 * @return a が小さい場合は負、等しい場合は 0、大きい場合は正
	 */
	static int compareVersions(String a, String b) {
		// Dot-separated parts are compared in order, and the shorter version is padded with "0",
		// so 1.2 and 1.2.0 compare as equal.
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "0";
			String y = i < pb.length ? pb[i] : "0";
			// When both parts are all digits they compare as BigInteger, which avoids int overflow
			// and puts 10 after 9; otherwise plain String order applies, so 1.2a against 1.2b
			// gives a negative result.
			int c = (x.matches("\\d+") && y.matches("\\d+"))
					? new BigInteger(x).compareTo(new BigInteger(y)) : x.compareTo(y);
			// The first differing part decides the result; callers use only its sign.
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * 同期準備処理を行います。
	 */
	@Override
	public void prepare() {
		// Offline, the version check is skipped and startup continues only with usable local
		// resources; if those are not ready, the view shows an error dialog and nothing further
		// runs from here.
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo ni = cm.getActiveNetworkInfo();

		// ネットワークに接続されているか確認
		boolean isConnected = (ni != null && ni.isConnected());
		if (isConnected) {
			checkVersion();
		} else {
			if (isResourceReady()) {
				proceed(false);
			} else {
				splashView.showInvalidResourceFileErrorDialog();
			}
		}
	}

	/**
	 * リソースが準備出来ているかを判断します。
	 *
	 * @return リソースが準備出来ている場合は true、それ以外は false
	 */
	private boolean isResourceReady() {
		boolean ret = false;
		// An empty stored ETag means no resource download was recorded, so the database is not
		// verified and the result stays false.
		if (!SettingUtil.getResourceETag().equals("")) {
			ret = DatabaseHelper.verifyDatabase(context, "game.sqlite");
		}
		return ret;
	}

	/**
	 * リソース管理
	 *
	 * @param isConnected ネットワークで接続されているか
	 */
	private void proceed(boolean isConnected) {
		// A UUID is created only when none is stored, so later runs keep the same identifier.
		if(SettingUtil.loadString("app_uuid").isEmpty()){
			SettingUtil.saveString("app_uuid", UUID.randomUUID().toString());
		}
		// リージョンコンフィグファイルを取得
		downloadRegionConfigFile(isConnected);
	}

	/**
	 * RegionConfigFileを取得します。
	 *
	 * @param isConnected ネットワークで接続されているか
	 */
	private void downloadRegionConfigFile(final boolean isConnected){
		Task<Void, Void, Boolean> task = new Task<Void, Void, Boolean>(new Task.Steps<Void, Void, Boolean>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public Boolean doInBackground(Void... voids) {
				boolean result = true;
				HttpURLConnection urlConnection = null;
				try {
					URL url = new URL(ConfigUtil.getProperty("regionconfig.file.path"));
					urlConnection = (HttpURLConnection) url.openConnection();
					// Uses a plain GET with caching off and 10-second connect and read timeouts
					// (1000 * 10 ms).
					urlConnection.setRequestMethod("GET");
					urlConnection.setUseCaches(false);
					urlConnection.setConnectTimeout(1000 * 10);     // タイムアウト秒
					urlConnection.setReadTimeout(1000 * 10);
					Log.d("SplashPresenter", ConfigUtil.getProperty("regionconfig.file.path"));

					// HTTP 通信開始
					urlConnection.connect();
					// レスポンスを一行ずつ取得
					StringBuilder data = new StringBuilder();
					BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					String str = null;
					while ((str = br.readLine()) != null) {
						data.append(str + "\n");
					}
					br.close();
					// 取得データを復号
					String decryptStr = AESCBCUtil.decrypt(data.toString());
					// Gsonオブジェクトの作成
					Gson gson = new Gson();
					// JSON文字列を読み込み
					JsonObject jsonObject = gson.fromJson(decryptStr, JsonObject.class);

					// versionの取得
					String version = jsonObject.get("version").getAsString();
					// Both version keys must be present; a missing key makes get() return null,
					// and the resulting exception sets result false before any region data is
					// saved.
					String reviewVersion = jsonObject.get("reviewversion").getAsString();
                    Log.d("decryptStr", "Version: "+version+", ReviewVersion: "+reviewVersion);
					// データの確認
					ApplicationVersion applicationVersion = new ApplicationVersion(version);
					PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

					// レビュー用の場合は専用のコンフィグ情報を利用する
					boolean isReviewer = StringUtils.isNoneEmpty(reviewVersion) && reviewVersion.compareTo(pInfo.versionName) == 0;
					String logtag=this.getClass().getSimpleName();
					Log.i(logtag,"Use review config? "+isReviewer);
					// When the second version string is non-empty and exactly equals the installed
					// versionName, only the single object under the alternate region key is saved,
					// wrapped in a one-element list, and the region array is not read.
					if(isReviewer) {
						final RegionConfigSubBeanDto regionConfigSubBean = gson.fromJson(jsonObject.getAsJsonObject("reviewregion"), new TypeToken<RegionConfigSubBeanDto>() {
						}.getType());
						ArrayList<RegionConfigSubBeanDto> regionConfigSubBeanDtos = new ArrayList<RegionConfigSubBeanDto>() {{
							add(regionConfigSubBean);
						}};
						RegionConfigSubBeanMethods.saveRegionConfigSubBean(regionConfigSubBeanDtos);
					} else {
						// コンフィグのバージョンがパッケージのバージョン以上の場合
						boolean useThisConfig = compareVersions(applicationVersion.version, pInfo.versionName) >= 0;

						// The region array replaces the stored entries only when the config
						// version is at or above the installed one; for example, config 2.0 with
						// installed 2.1 compares negative and nothing is saved.
						JsonArray regions = jsonObject.getAsJsonArray("region");

						RegionConfigSubBeanMethods.readRegionConfigSubBean();

						if (useThisConfig){
							List<RegionConfigSubBeanDto> regionConfigSubBeanDtoList = gson.fromJson(regions, new TypeToken<List<RegionConfigSubBeanDto>>(){}.getType());

							RegionConfigSubBeanMethods.saveRegionConfigSubBean(regionConfigSubBeanDtoList);
						}
					}

				} catch (Exception e) {
					// A failure only sets result false; onPostExecute below runs the same login
					// flow regardless of the value.
					e.printStackTrace();
					result = false;
				}
				return result;
			}

			@Override
			public void onPostExecute(Boolean result) {
				// The view moves straight to the next screen when no UUID is stored, when the
				// server-controlled login flag is set (it is cleared first so it applies once), or
				// when no character is saved; otherwise the view runs the login.
				if(SettingUtil.getAppUUID().isEmpty()){
					splashView.startNextActivity();
				}else{
					if (SightApplication.getInstance().getServerControlPlayerLogin()){
						SightApplication.getInstance().setServerControlPlayerLogin(false);
						splashView.startNextActivity();
					}else{
						if (SettingUtil.getAppCharacter()==null){
							splashView.startNextActivity();
						}else{
							splashView.gHomeLogin(new IGHomeApi.Callback() {
								@Override
								public void callback(int responseCode, String msg, Map<String, String> map) {
									// Response code 0 is treated as success; any other code skips
									// the token and setup work and moves to the next screen.
									if (responseCode == 0) {
										System.out.println("splash userid=" + map.get("userid"));
										System.out.println("splash isGuest=" + "true".equals(map.get("isGuest") == null ? "" : map.get("isGuest")));

										String userId = map.get("userid");
										String ticket = map.get("ticket");

										final SightApplication sightApplication = SightApplication.getInstance();
										sightApplication.setUserId(userId);
										sightApplication.setTicket(ticket);
										// The user id is also used as the session id.
										sightApplication.setSessionId(userId);
										// A new token is requested when none is stored or the
										// stored app version differs from the installed one, for
										// example after an upgrade; otherwise the captured
										// isConnected chooses between the inherited setup and
										// skipping sync.
										final String appVersion = PackageUtil.getVersionName(context);
										// トークンが存在するか & スプラッシュ画面から次画面へ移行する前に、最新のバージョンをもっているかチェック
										if (SettingUtil.getAppToken().isEmpty() || !appVersion.equals(SettingUtil.getAppVersion())) {
											updateToken(appVersion);
										} else {
											// ネットワークからリソースが取れるかどうかにかかわらず、ユーザ情報は保存しておく
											if (isConnected) {
												// ネットワーク接続があれば既存の処理
												setup();
											} else {
												// ネットワーク接続が出来なければ、データ同期処理は終了させる
												splashView.startNextActivity();
											}
										}
									} else {
										splashView.startNextActivity();
									}
								}
							});

						}
					}
				}
			}
		});
		task.execute();
	}

}
