/*
 * Shows one character's detail screen. The character id comes from the launching intent, and a
 * CharacterPresenter built with the application's AddressBookService is asked to load it. The
 * presenter answers through showCharacter or handleError. showCharacter fills the title, portrait,
 * name and world, the Lodestone link and the skill grid, and clears any earlier warning.
 * handleError hides the details and shows a warning whose tap reloads the same id.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.AddressBookService;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.AspectRatioImageView;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.RoundedCornersRelativeLayout;
import com.quanefen.sight.common.ui.app.Warning;
import com.quanefen.sight.contract.CharacterContract;
import com.quanefen.sight.dto.CharacterDto;
import com.quanefen.sight.presenter.CharacterPresenter;
import com.quanefen.sight.view.adapter.CharacterSkillListAdapter;
import com.quanefen.sight.view.util.ImageUtil;
import com.quanefen.sight.view.util.MessageUtil;

/**
 * <p>
 * キャラクタ詳細画面
 * </p>
 */
public class CharacterActivity extends BaseActivity implements CharacterContract.View {

    /**
     * Created in onCreate and reused by the retry listener in handleError, so a retry always goes
     * through the same presenter.
     */
    private CharacterContract.UserActions characterPresenter;

    /** キャラクタCID */
    private String cid;

    /** キャラクタ情報 */
    private CharacterDto.Character character;

    /** 表示 */
    private Warning warning;
    /**
     * Shown by showCharacter and hidden by handleError; it is also the target of the blur applied
     * over the portrait frame.
     */
    private LinearLayout detailsView;
    private GridView gridView;

    /** キャラクタjob一覧アダプター */
    private CharacterSkillListAdapter characterSkillListAdapter;

    /**
     * setupViews runs before the presenter is created, because the presenter callbacks use the
     * warning, the details view and the skill adapter that setupViews assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class already finished the activity during super.onCreate, returning here
        // skips the layout and the load.
        if (isFinishing()) {
            return;
        }
        // A missing extra leaves cid null; it is passed as-is to loadCharacter here and again on
        // each retry.
        this.cid = getIntent().getStringExtra("CID");

        setFullScreen();
        // The action bar is shown so the title set by setActionBarTitle in showCharacter is
        // visible.
        getSupportActionBar().show();
        setContentView(R.layout.activity_character);
        setupViews();

        // キャラクター情報取得・表示
        AddressBookService addressBookService = ((SightApplication) getApplication()).getAddressBookService();
        this.characterPresenter = new CharacterPresenter(this, addressBookService);
        this.characterPresenter.loadCharacter(this.cid);
    }

    // ===========================================================
    // Methods
    // ===========================================================

    private void setupViews() {

        // Views
        this.detailsView = (LinearLayout)findViewById(R.id.view_details);
        this.warning = (Warning)findViewById(R.id.warning);
        this.gridView = (GridView)findViewById(R.id.grid_skills);
        // The adapter is given the grid it is attached to as well as the activity.
        this.characterSkillListAdapter = new CharacterSkillListAdapter(this, this.gridView);
        this.gridView.setAdapter(this.characterSkillListAdapter);

        // 閉じるボタン
        QUANEFENAppIcon closeButton = (QUANEFENAppIcon)findViewById(R.id.btn_close);
        // Closing finishes and then overrides the transition, so the screen slides down while the
        // previous one holds.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.hold, R.anim.slide_to_bottom);
            }
        });
    }

    /**
     * Callback when character data fetched by presenter. Shows the character details.
     *
     * @param character Fetched character
     */
    @Override
    public void showCharacter(CharacterDto.Character character) {
        // Kept so getCharacter can return it after this callback.
        this.character = character;

        // Title
        setActionBarTitle(character.name);

        // Views
        final AspectRatioImageView characterImageView = (AspectRatioImageView) findViewById(R.id.img_character);
        final RelativeLayout characterFrameView = (RelativeLayout) findViewById(R.id.img_character_frame);
        // The details become visible before the image arrives, so text and skills show while the
        // portrait is loading.
        detailsView.setVisibility(View.VISIBLE);

        // Image
        String imageUrl = UrlProvider.getInstance().getCharacterBodyImage(this, character.portrait);
        // On success, the blur of the frame behind the details (radius 25f, factor 0.20) runs 250
        // ms later, and only then is the loading view hidden; the pic_portrait_none drawable is
        // the placeholder.
        ImageUtil.loadImage(this, characterImageView, imageUrl, R.drawable.pic_portrait_none, new ImageUtil.OnImageLoadListener() {

            @Override
            public void onSuccess() {
                detailsView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtil.blurView(CharacterActivity.this, characterFrameView, detailsView,
                                25f, 0.20);
                        hideLoadingView();
                    }
                }, 250);
            }

            @Override
            public void onError() {
                // On failure the loading view is hidden at once, without blurring.
                hideLoadingView();
            }
        });


        // Basic info (name & world)
        String serverName = MessageUtil.getServerDisplayName(character.world);
        // The raw world value is turned into a display name before it is shown.
        setCharacterBasicInfo(character.name, serverName);

        // キャラクターへのリンク
        setLodestoneCharacter(character.lodestonecid);

        // Character details
        characterSkillListAdapter.setSkillsAndRefresh(character);
        // Clears a warning left by an earlier handleError, so a successful retry removes the error
        // message.
        warning.setVisibility(View.GONE);
    }

    /**
     * Sets basic character info
     *
     * @param characterName Character name
     * @param worldName Character world name
     */
    private void setCharacterBasicInfo(String characterName, String worldName) {
        TextView characterNameTextView = (TextView) findViewById(R.id.txt_character_name);
        characterNameTextView.setText(characterName);

        TextView worldTextView = (TextView) findViewById(R.id.txt_world_name);
        worldTextView.setText(worldName);
    }

    /**
     * キャラクターへのリンクを設定する
     */
    private void setLodestoneCharacter(final String lodestoneCid) {

        // Exactly one of two layout buttons is chosen. The disabled one is used for a null or
        // empty id and gets no listener. The enabled one opens the link. Whichever is chosen is
        // then made visible.
        RoundedCornersRelativeLayout lodestoneButton;

        // Lodestone間のキャラの紐付け チェック
        if (lodestoneCid == null || lodestoneCid.equals("")) {
            // 紐付けされていない
            lodestoneButton = (RoundedCornersRelativeLayout) findViewById(R.id.view_lodestone_link_disabled);

        } else {
            // 紐付けされている
            lodestoneButton = (RoundedCornersRelativeLayout) findViewById(R.id.view_lodestone_link_enabled);
            lodestoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The URL is built at click time from the captured lodestoneCid.
                    String url = UrlProvider.getInstance().getLodeStoneCharacterLink(CharacterActivity.this, lodestoneCid);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            });
        }
        lodestoneButton.setVisibility(View.VISIBLE);
    }

    /**
     * Error when fetching character data.
     */
    @Override
    public void handleError() {
        // The retry listener reloads with the same cid. The details are hidden and the loading
        // view dropped so that only the warning remains.
        showWarning("Address_CharacterData_Error", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                characterPresenter.loadCharacter(cid);
            }
        });
        this.detailsView.setVisibility(View.GONE);
        this.hideLoadingView();
    }

    /**
     * Returns character
     *
     * @return Character
     */
    @Override
    public CharacterDto.Character getCharacter() {
        // Null until showCharacter has run at least once.
        return this.character;
    }

}
