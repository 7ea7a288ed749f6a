/*
 * Lists the signed-in user's characters grouped by account in an always-expanded list.
 * CharacterSelectionPresenter.prepare loads them and calls back showCharacters or
 * onCharacterListEmpty. showCharacters pads the account lists with null entries and expands every
 * group. Tapping a character opens CharacterConfirmationActivity with the Lodestone URL template.
 * The back key is ignored. Logout either starts the login screen or finishes. Every finish returns
 * RESULT_CANCELED.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.LoginService;
import com.quanefen.sight.common.ui.app.LoadingIcon;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.contract.CharacterSelectionContract;
import com.quanefen.sight.dto.LoginCharactersDto;
import com.quanefen.sight.presenter.CharacterSelectionPresenter;
import com.quanefen.sight.view.adapter.CharacterListAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * キャラクリスト参照画面
 */
public class CharacterSelectionActivity extends BaseActivity implements CharacterSelectionContract.View,
        CharacterListAdapter.OnClickListener {

    // ===========================================================
    // Fields
    // ===========================================================

    /** Presenter */
    private CharacterSelectionContract.UserActions characterSelectionPresenter;

    /** Lodestone URL テンプレート */
    private String lodestoneUrlTemplate;

    /** キャラクターリスト */
    private CharacterListAdapter characterListAdapter;

    /** ローディングアイコン */
    private LoadingIcon loadingIcon;

    /** 他のアカウント選択案内 */
    private TextView chooseOtherAccountTextView;

    /** キャラクタ一覧 */
    private ExpandableListView characterListView;

    /** コンテント */
    private NestedScrollView contentView;

    /** ログアウト時にログイン画面を起動するか */
    private boolean startLoginActivity;

    /** 選択ビュー */
    private LinearLayout selectionView;

    /**
     * The inherited isCancelable and handleNotifications flags are switched off before the layout
     * is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.defaultTheme();
        super.onCreate(savedInstanceBundle);

        if (isFinishing()) {
            return;
        }
        setFullScreen();

        // 基本設定
        this.isCancelable = false;
        this.handleNotifications = false;

        // Intent
        this.startLoginActivity = getIntent().getBooleanExtra("START_LOGIN_ACTIVITY", false);

        // Views
        setContentView(R.layout.activity_character_selection);
        // Views are bound before prepare, because the callbacks use the list, loading icon and
        // content fields.
        setupViews();

        // 表示処理
        LoginService loginService = ((SightApplication) getApplication()).getLoginService();
        this.characterSelectionPresenter = new CharacterSelectionPresenter(this, loginService);
        // The presenter answers through showCharacters or onCharacterListEmpty.
        this.characterSelectionPresenter.prepare();
    }

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * Views
     */
    void setupViews() {

        // タイトル
        ((TextView) findViewById(R.id.txt_title)).setText(
                ResourceUtil.getString(this, "l013_title", null));

        // キャラクター表示リスト
        this.characterListView = (ExpandableListView) findViewById(R.id.expandable_character_list);
        // The adapter takes this activity both as context and as the listener that receives
        // onCharacterClick.
        this.characterListAdapter = new CharacterListAdapter(this, this);
        this.characterListView.setAdapter(this.characterListAdapter);

        // ローディング
        this.loadingIcon = (LoadingIcon) findViewById(R.id.icon_loading);

        this.contentView = (NestedScrollView) findViewById(R.id.view_content);

        // 選択ビュー
        this.selectionView = (LinearLayout) findViewById(R.id.view_selection);

        // 他のアカウントからキャラクターを選択する
        this.chooseOtherAccountTextView = (TextView) findViewById(R.id.txt_choose_other_account);

        // ログアウトボタン
        Button logoutButton = (Button) findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With START_LOGIN_ACTIVITY set, LoginActivity starts with LOGGED_OUT=true and
                // this screen stays open. Otherwise finish returns RESULT_CANCELED.
                if (startLoginActivity) {
                    // ログイン画面へ (ログアウト済み)
                    Intent intent = new Intent(CharacterSelectionActivity.this, LoginActivity.class);
                    intent.putExtra("LOGGED_OUT", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                } else {
                    // 前画面へ
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        });
    }

    @Override
    public void showCharacters(LoginCharactersDto loginCharactersDto) {

        // The template is only replaced when apiParameters is present; otherwise it keeps its
        // previous value, which starts as null.
        if (loginCharactersDto.apiParameters != null) {
            this.lodestoneUrlTemplate = loginCharactersDto.apiParameters.lodestoneUrlTemplate;
        }

        // 要素数の合計が4未満の時にプレースホルダーを追加する
        int characterSize = 0;
        // The account lists are changed in place. The running total counts each account before its
        // empty-list null is added. For accounts of 0 and 5 characters, the first gets one null
        // and the total stays 5, so no padding. For accounts of 1 and 2, the last one gets one
        // null and grows to 3 entries.
        for (int i = 0; i < loginCharactersDto.accounts.size(); i++) {
            LoginCharactersDto.Account account = loginCharactersDto.accounts.get(i);
            characterSize += account.characters.size();

            // Padding applies only on the last account, filling up to four entries in total. A
            // single empty account gets 4 nulls and so skips the empty check below.
            if ( i + 1 == loginCharactersDto.accounts.size() && characterSize < 4 ) {
                // 最後のアカウントで要素が4未満の場合
                for (int j = 0; j < 4 - characterSize; j++) {
                    account.characters.add(null);
                }
            }

            if ( account.characters.size() == 0 ) {
                // 一致するキャラクターが居ない場合
                account.characters.add(null);
            }
        }

        // This tests the number of accounts, not the number of characters, so padded placeholders
        // never count here.
        boolean hasAccounts = !loginCharactersDto.accounts.isEmpty();
        if (!hasAccounts) {
            // アカウントがない場合
            this.selectionView.setVisibility(View.GONE);
            this.chooseOtherAccountTextView.setVisibility(View.GONE);

            Map<String, List<String>> replacingStrings = new HashMap<>(1);
            replacingStrings.put("ButtonAction", Collections.singletonList(getString(R.string.LANG_lodestone)));
            showWarning("Boot_CharacterList_Account_Blank", replacingStrings, null);

        } else {
            this.selectionView.setVisibility(View.VISIBLE);
            this.chooseOtherAccountTextView.setVisibility(View.GONE);
            // The adapter receives the padded lists, null entries included.
            this.characterListAdapter.setAccountsAndRefresh(loginCharactersDto.accounts);

            // リストを全展開する
            for (int i = 0; i < this.characterListAdapter.getGroupCount(); i++) {
                // Every group is expanded, using the group count the adapter reports after
                // setAccountsAndRefresh.
                this.characterListView.expandGroup(i);
            }

            // アカウントをタップしてもリストを折りたたまない
            this.characterListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning true consumes the group click, so ExpandableListView never
                    // collapses a group.
                    return true;
                }
            });

            // Clears a warning from an earlier empty result.
            hideWarning();
        }

        // ローディング非表示
        this.loadingIcon.setVisibility(View.GONE);

        // コンテント表示
        this.contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCharacterClick(LoginCharactersDto.Character character) {

        // キャラクターの確認画面へ
        Intent intent = new Intent(this, CharacterConfirmationActivity.class);
        // The keys must match what CharacterConfirmationActivity reads. The template may be null,
        // and that screen then hides its Lodestone link.
        intent.putExtra("LODESTONE_URL_TEMPLATE", this.lodestoneUrlTemplate);
        intent.putExtra("CHARACTER", character);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
    }

    /**
     * Called when accounts exist but no character matches. It uses a different warning key from
     * the no-account case in showCharacters.
     */
    @Override
    public void onCharacterListEmpty() {

        // 一致するキャラクターがいない場合
        this.selectionView.setVisibility(View.GONE);
        this.chooseOtherAccountTextView.setVisibility(View.GONE);

        Map<String, List<String>> replacingStrings1 = new HashMap<>(1);
        replacingStrings1.put("ButtonAction", Collections.singletonList(getString(R.string.LANG_lodestone)));
        showWarning("Boot_CharacterList_Blank", replacingStrings1, null);

        // ローディング非表示
        this.loadingIcon.setVisibility(View.GONE);

        // コンテント表示
        this.contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACKキーは何もしない
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Returning false without calling super keeps the default back handling in
            // Activity.onKeyDown from starting.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {

        // 結果を返して終了
        setResult(RESULT_CANCELED, new Intent());
        // The result is set before super.finish so that every path out of this screen, logout
        // included, reports RESULT_CANCELED with an empty intent.
        super.finish();
    }

}
