/*
 * Confirmation screen for a character picked from the selection list. The character and an
 * optional Lodestone URL template arrive as intent extras. The screen shows the body image, name,
 * world, a confirmation sentence and an optional Lodestone link. Confirm hands the character's cid
 * to a CharacterConfirmationPresenter. If settings already hold a different character, an
 * overwrite dialog must be accepted first. The presenter moves on by calling
 * startDataDownloadActivity. Close and cancel simply finish with a slide-down.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.LoginService;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.util.DateUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.CharacterConfirmationContract;
import com.quanefen.sight.dto.LoginCharacterDto;
import com.quanefen.sight.dto.LoginCharactersDto;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.presenter.CharacterConfirmationPresenter;
import com.quanefen.sight.view.util.ImageUtil;
import com.quanefen.sight.view.util.MessageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * キャラデータ参照登録確認画面
 */
public class CharacterConfirmationActivity
        extends BaseActivity
        implements CharacterConfirmationContract.View {

    /** Presenter */
    private CharacterConfirmationContract.UserActions characterConfirmationPresenter;

    /** Lodestone URL テンプレート */
    private String lodestoneUrlTemplate;

    /** リクエストキャラクター */
    private LoginCharactersDto.Character character;

    /**
     * The theme is applied before super.onCreate, and the extras are read before setupViews
     * because setupViews dereferences character right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.defaultTheme();
        super.onCreate(savedInstanceBundle);
        if (isFinishing()) {
            return;
        }

        // 基本設定
        setFullScreen();

        // Intentデータ
        this.lodestoneUrlTemplate = getIntent().getStringExtra("LODESTONE_URL_TEMPLATE");
        // Filled by CharacterSelectionActivity.onCharacterClick under the same key and read back
        // as a Serializable.
        this.character = (LoginCharactersDto.Character)getIntent().getSerializableExtra("CHARACTER");

        // Layout
        setContentView(R.layout.activity_character_confirmation);

        // View
        setupViews();

        // 表示処理
        final LoginService loginService = ((SightApplication)getApplicationContext()).getLoginService();
        // Nothing is loaded here; the presenter is only driven later by the confirm button,
        // through either the direct path or the dialog path.
        this.characterConfirmationPresenter = new CharacterConfirmationPresenter(this, this, loginService);
    }

    /**
     * Views
     */
    private void setupViews() {

        // These are final locals so the image callbacks below can reach them.
        final RelativeLayout loadingView = (RelativeLayout)findViewById(R.id.view_loading);
        final ImageView characterImageView = (ImageView)findViewById(R.id.img_character);
        final RelativeLayout characterFrameView = (RelativeLayout)findViewById(R.id.img_character_frame);

        // Image
        String loadUrl = String.format(
                "%s?%d", character.bodyUrl, DateUtil.getStartOfHourTime(Calendar.getInstance().getTimeInMillis())); // 画像がキャッシュされてしまわないためのURL末尾パラメータをつける
        // The URL carries a query value from DateUtil.getStartOfHourTime of the current time, so
        // it only changes when that value changes. No placeholder drawable is passed.
        ImageUtil.loadImage(this, characterImageView, loadUrl, null, new ImageUtil.OnImageLoadListener() {
            @Override
            public void onSuccess() {
                // The info view is looked up inside the callback. After a 250 ms delay the frame
                // is blurred behind it (radius 25f, factor 0.30), and then the loading view is
                // hidden.
                final RelativeLayout infoView = (RelativeLayout) findViewById(R.id.view_info);
                infoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtil.blurView(CharacterConfirmationActivity.this, characterFrameView, infoView,
                                25f, 0.30);
                        loadingView.setVisibility(View.GONE);
                    }
                }, 250);
            }
            @Override
            public void onError() {
                // A failed load only removes the loading view; there is no blur.
                loadingView.setVisibility(View.GONE);
            }
        });

        // Basic info (name & world)
        ((TextView)findViewById(R.id.txt_character_name)).setText(character.name);
        ((TextView)findViewById(R.id.txt_world_name)).setText(MessageUtil.getServerDisplayName(character.world));

        // Confirmation text
        TextView selectedDataTextView = (TextView)findViewById(R.id.txt_confirm_character);
        // The keys "name" and "world" fill matching placeholders of the
        // dialog_text_character_binding string through ResourceUtil.getMappedString.
        Map<String, String> valueMap = new HashMap<>(2);
        valueMap.put("name", character.name);
        valueMap.put("world", MessageUtil.getServerDisplayName(character.world));
        String selectedDataText = ResourceUtil.getMappedString(this, "dialog_text_character_binding", valueMap);
        selectedDataTextView.setText(selectedDataText);

        // Warning color
        ImageUtil.setBackgroundTint(this, (LinearLayout)findViewById(R.id.view_warning), ResourceUtil.getAttribute(this, "LaunchMessageBgCautionColor"));

        // Character detail view
        setCharacterDetail();

        // The close icon and the cancel button behave the same: finish, then slide down.
        QUANEFENAppIcon closeButton = (QUANEFENAppIcon)findViewById(R.id.icon_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.hold, R.anim.slide_to_bottom);
            }
        });

        // Cancel button
        Button cancelButton = (Button)findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.hold, R.anim.slide_to_bottom);
            }
        });

        // Confirm button
        Button confirmButton = (Button)findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ログイン済みかつ選択キャラが異なる場合は上書き警告を表示
                LoginCharacterDto currentAppCharacter = SettingUtil.getAppCharacter();
                // Confirmation is direct when no character is stored or the stored cid equals the
                // selected one. For example, stored "A" and selected "A" confirms at once, while
                // stored "A" and selected "B" falls through to the overwrite dialog.
                if (currentAppCharacter == null ||
                        currentAppCharacter.character.cid.equals(character.cid)) {
                    characterConfirmationPresenter.confirmCharacter(character.cid);
                    return;
                }

                // 以前に選択されたキャラクターとは異なるキャラクターが選択されたことを警告
                SightDialog sightDialog =
                        DataStorage.getInstance().getDialogByTag("Boot_CharacterList_Overwrite");
                // The dialog content comes from the tag Boot_CharacterList_Overwrite. Only its
                // main button is wired to confirm; nothing else here triggers confirmCharacter.
                SightDialogBuilder sightDialogBuilder = new SightDialogBuilder(CharacterConfirmationActivity.this, sightDialog, null);
                sightDialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        characterConfirmationPresenter.confirmCharacter(character.cid);
                    }
                });
                sightDialogBuilder.show();
            }
        });
    }

    /**
     * Called by the presenter. FIRST=true makes CharacterDataAcquisitionActivity show its
     * first-time guide text. This screen is not finished here.
     */
    @Override
    public void startDataDownloadActivity() {
        Intent intent = new Intent(this, CharacterDataAcquisitionActivity.class);
        intent.putExtra("FIRST", true);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * キャラクターへのリンクを設定する
     */
    private void setCharacterDetail() {

        // The link view stays hidden unless both a URL template and a non-empty lodestonecid are
        // present.
        LinearLayout button = (LinearLayout)findViewById(R.id.view_character_detail);

        if (this.lodestoneUrlTemplate == null || character.lodestonecid == null || character.lodestonecid.isEmpty()) {
            button.setVisibility(View.GONE);
            return;
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lodestone = getString(R.string.LANG_lodestone);

                // The template is filled with a list holding the localized Lodestone string and
                // then the character's Lodestone id, in that order.
                String url = ResourceUtil.getString(
                        CharacterConfirmationActivity.this,
                        lodestoneUrlTemplate,
                        new ArrayList<>(
                                Arrays.asList(lodestone, character.lodestonecid)
                        )
                );

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        button.setVisibility(View.VISIBLE);
    }

}
