package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.DataDownloadContract;
import com.quanefen.sight.dto.LoginCharacterDto;
import com.quanefen.sight.model.ResourceDownloadParams;
import com.velrizo.sdk.GHome;
import com.velrizo.sdk.common.IGHomeApi;

import java.util.Arrays;
import java.util.Collections;

/**
 * データダウンロード画面の基底クラス（スプラッシュ画面、キャラクターデータ取得画面）
 */
public abstract class DataDownloadActivity extends BaseActivity implements DataDownloadContract.View {

    // ===========================================================
    // Fields
    // ===========================================================

    /** Presenter */
    protected DataDownloadContract.UserActions dataDownloadPresenter;

    /** ダウンロード進捗ビュー */
    private LinearLayout downloadView;
    /** ダウンロード進捗バー */
    private ProgressBar downloadProgressBar;
    /** ダウンロード進捗テキスト */
    private TextView downloadProgressTextView;

    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 基本設定
        this.isCancelable = false;
        this.handleNotifications = false;
    }

    /**
     * Views（setContentView後に呼び出す）
     */
    protected void setupViews() {
        this.downloadView = (LinearLayout) findViewById(R.id.view_download);
        this.downloadProgressBar = (ProgressBar) findViewById(R.id.progress_download);
        this.downloadProgressTextView = (TextView) findViewById(R.id.txt_download_progress);
    }

    // ===========================================================
    // DataDownloadContract.View
    // ===========================================================

    /**
     * ログイン画面へ（saltが保存されている場合）
     */
    @Override
    public void commenceLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void gHomeLogin(final IGHomeApi.Callback callback) {
        GHome.getInstance().login(this, callback);
    }

    /**
     * キャラクター選択画面へ（リージョンが保存されていない場合）
     */
    @Override
    public void selectCharacter() {
        Intent intent = new Intent(this, CharacterSelectionActivity.class);
        intent.putExtra("START_LOGIN_ACTIVITY", true);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * 次の画面へ
     * スプラッシュ画面からキャラクター未選択（またはトークン削除済み）の場合はスタート画面、
     * それ以外はホーム画面
     */
    @Override
    public void startNextActivity() {
        Intent intent;
        if (this instanceof SplashActivity
                && (SettingUtil.getAppCharacter() == null || SettingUtil.getAppToken().isEmpty())) {
            intent = new Intent(this, StartActivity.class);
        } else {
            intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * リソースのダウンロードを開始
     */
    @Override
    public void startResourceDownload(ResourceDownloadParams params) {
        setDownloadProgress(params.fileSize, 0);
        setDownloadViewVisibility(View.VISIBLE);
        dataDownloadPresenter.startResourceDownload(params);
    }

    /**
     * リソースの更新完了：住所録を読み込み、次の画面へ
     */
    @Override
    public void onUpdateComplete() {
        setDownloadViewVisibility(View.GONE);
        dataDownloadPresenter.loadAddressBook();
        startNextActivity();
    }

    /**
     * ダウンロードの進捗を表示（バックグラウンドスレッドから呼ばれる）
     * DataDownloadPresenterは(ファイルサイズ, ダウンロード済みサイズ)の順で渡す
     *
     * @param fileSize       リソースの合計サイズ
     * @param downloadedSize ダウンロード済みのサイズ
     */
    @Override
    public void setDownloadProgress(final int fileSize, final int downloadedSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadProgressBar == null || fileSize <= 0) {
                    return;
                }
                downloadProgressBar.setMax(fileSize);
                downloadProgressBar.setProgress(downloadedSize);
                downloadProgressTextView.setText(ResourceUtil.getString(DataDownloadActivity.this,
                        "l014_download_progress", Arrays.asList(
                                ResourceUtil.convertToMB(downloadedSize), ResourceUtil.convertToMB(fileSize))));
            }
        });
    }

    @Override
    public void setDownloadViewVisibility(final int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadView != null) {
                    downloadView.setVisibility(visibility);
                }
            }
        });
    }

    /**
     * 解凍（更新）の進捗を表示（バックグラウンドスレッドから呼ばれる）
     *
     * @param progress 進捗(0 - 100)
     */
    @Override
    public void setUpdateProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadProgressBar == null) {
                    return;
                }
                downloadProgressBar.setMax(100);
                downloadProgressBar.setProgress(progress);
                downloadProgressTextView.setText(ResourceUtil.getString(DataDownloadActivity.this,
                        "l014_update_progress", Collections.singletonList(String.valueOf(progress))));
            }
        });
    }

    /**
     * 取得したキャラクターを保存
     */
    @Override
    public void showCharacter(LoginCharacterDto dto) {
        SettingUtil.saveObject("app_character", dto);
        ((SightApplication) getApplicationContext()).initialize();
    }
}
