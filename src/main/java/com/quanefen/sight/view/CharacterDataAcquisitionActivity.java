/*
 * Screen shown while character data is downloaded, built on DataDownloadActivity. It sets its
 * layout and crystal animation and picks the guide text from the FIRST extra. It then creates a
 * DataDownloadPresenter and calls setup. The animation follows the lifecycle: stopped on pause,
 * started on resume and destroyed on destroy. showCharacter adds the name, face image and content
 * reveal on top of the base handling.
 */
package com.quanefen.sight.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.CrystalAnimation;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.LoginCharacterDto;
import com.quanefen.sight.presenter.DataDownloadPresenter;
import com.quanefen.sight.view.util.ImageUtil;

/**
 * キャラクターデータ取得画面
 */
public class CharacterDataAcquisitionActivity extends DataDownloadActivity {

    // ===========================================================
    // Fields
    // ===========================================================

    /** アニメーションView */
    private CrystalAnimation animationView;

    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate.
        super.defaultTheme();
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_character_data_acquisition);
        // Assigned before onResume, which starts the animation.
        this.animationView = (CrystalAnimation)findViewById(R.id.view_animation);

        // Views
        setupViews();

        // ガイド文
        boolean first = getIntent().getBooleanExtra("FIRST", false);
        // FIRST is only true when launched from CharacterConfirmationActivity; otherwise the
        // normal announcement key is used.
        String key = (first) ? "l014_announce_1st" : "l014_announce_normal";
        ((TextView)findViewById(R.id.txt_guide)).setText(
                ResourceUtil.getString(this, key, null));

        // 表示制御・条件分岐
        this.dataDownloadPresenter = new DataDownloadPresenter(this, this);
        // dataDownloadPresenter is inherited from DataDownloadActivity; it must be assigned before
        // setup is called.
        this.dataDownloadPresenter.setup();
    }

    /**
     * Stopping on pause and starting on resume keeps the animation running only while the screen
     * is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // アニメーション停止
        this.animationView.stopAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // アニメーション再開
        this.animationView.startAnimation();
    }

    /**
     * キャラクター情報表示
     */
    @Override
    public void showCharacter(LoginCharacterDto appCharacterDto) {
        // The base class handles the character first; this override only adds the screen's own
        // views.
        super.showCharacter(appCharacterDto);

        // キャラ名
        ((TextView)findViewById(R.id.txt_character_name)).setText(appCharacterDto.character.name);

        // 顔画像
        String faceImageUrl = UrlProvider.getInstance().getCharacterFaceImage(this, appCharacterDto.character.portrait);
        ImageView characterImageView = (ImageView)findViewById(R.id.img_character);
        // The face image uses ic_face_none as its placeholder, and no load listener is given.
        ImageUtil.loadImage(this, characterImageView, faceImageUrl, R.drawable.ic_face_none, null);

        // コンテント表示
        LinearLayout contentView = (LinearLayout)findViewById(R.id.view_content);
        // The content stays hidden until a character has been delivered.
        contentView.setVisibility(View.VISIBLE);
    }

    // ===========================================================
    // Abstract Method Impl/Overrides
    // ===========================================================

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers a destroy after onCreate returned early without assigning the
        // animation.
        if (this.animationView != null) {
            // アニメーション止める
            this.animationView.destroy();
        }
    }

}
