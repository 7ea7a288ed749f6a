package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quanefen.sight.R;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.Footer;
import com.quanefen.sight.contract.FavoriteListContract;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.presenter.FavoriteListPresenter;
import com.quanefen.sight.view.adapter.FavoriteListAdapter;
import com.quanefen.sight.view.util.CharacterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteListActivity extends BaseActivity implements FavoriteListContract.View, FavoriteListAdapter.OnFavoriteListClickListener {

    private RecyclerView favoriteListView;
    private Footer footer;
    private FavoriteListAdapter favoriteListAdapter;
    private ViewSwitcher actionView;
    private QUANEFENAppIcon footerIcon;
    private TextView footerText;
    private Button footerButton;
    private TextView performAction;
    private QUANEFENAppIcon cancelAction;

    private CharacterUtil characterUtil;

    private List<AddressBookDto.Character> selectedCharacters = new ArrayList<>();

    private FavoriteListContract.UserActions favoriteListPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_favorite_list);

        setupViews();
        setActionBar();

        taskManager = new TaskManager();
        favoriteListPresenter = new FavoriteListPresenter(this, taskManager);
        favoriteListPresenter.prepare();

        characterUtil = new CharacterUtil(this, new CharacterUtil.EventListener() {
            @Override
            public void onDialogButtonClick(AddressBookDto.Character character) {
                // No-op
            }

            @Override
            public void onChatButtonClick(AddressBookDto.Character character) {
                favoriteListPresenter.createTalkRoom(character);
            }

            @Override
            public void onFavoritedDialogButtonClick(AddressBookDto.Character character) {
                favoriteListPresenter.setFavoriteStatus(Collections.singletonList(character), !character.isFavorited);
            }
        });
    }

    private void setupViews() {
        favoriteListView = (RecyclerView) findViewById(R.id.recycler_favorite_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        favoriteListView.setLayoutManager(layoutManager);

        favoriteListAdapter = new FavoriteListAdapter(this, selectedCharacters, this);
        favoriteListView.setAdapter(favoriteListAdapter);

        actionView = (ViewSwitcher) getLayoutInflater().inflate(R.layout.action_favorite_list, null);

        footer = (Footer) findViewById(R.id.footer);
        footerButton = (Button) footer.findViewById(R.id.footer_btn);
        footerButton.setText(R.string.a013_button_unfavorite_mode);
        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoriteListPresenter.setFavoriteStatus(new ArrayList<>(selectedCharacters), false);
            }
        });

        footerIcon = (QUANEFENAppIcon) footer.findViewById(R.id.footer_icon);
        footerIcon.setText(R.string.ICON_app_symbol_check_square);

        footerText = (TextView) footer.findViewById(R.id.footer_txt);
    }

    @Override
    public void showFavoriteList(List<AddressBookDto.Character> characters) {
        // Reset selection and view
        selectedCharacters.clear();
        // Disable checkbox
        setActionBarTitle(R.string.a013_title);
        favoriteListAdapter.showCheckbox(false);
        if (actionView.getNextView() != cancelAction)
            actionView.showPrevious();
        updateFooter();
        footer.hide();

        favoriteListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                hideProgressBar();
                favoriteListView.removeOnLayoutChangeListener(this);
            }
        });

        favoriteListAdapter.setItemsAndRefresh(characters);

        if (characters.isEmpty()) {
            // No favorite list
            showWarning("Address_Favorite_Blank", null);
        } else {
            hideWarning();
        }
    }

    @Override
    public void startTalkRoomActivity(String chatRoomId) {
        Intent intent = new Intent(this, TalkRoomActivity.class);
        intent.putExtra("RID", chatRoomId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    @Override
    public void onViewModeCharacterClick(AddressBookDto.Character character) {
        characterUtil.showCharacterPopup(character);
    }

    @Override
    public void onViewModeCharacterLongClick(AddressBookDto.Character character) {
        characterUtil.showCharacterDialogFavorited(character);
    }

    @Override
    public void onEditModeCharacterClick() {
        updateFooter();
    }

    @Override
    public void onEditModeCharacterLongClick() {
        updateFooter();
    }

    private void setActionBar() {
        setActionBarTitle(R.string.a013_title);

        performAction = (TextView) actionView.findViewById(R.id.btn_perform_action);
        cancelAction = (QUANEFENAppIcon) actionView.findViewById(R.id.btn_cancel_action);

        performAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActionBarTitle(R.string.a014_title);
                favoriteListAdapter.showCheckbox(true);
                footer.show();
                updateFooter();
                actionView.showNext();
            }
        });

        cancelAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActionBarTitle(R.string.a013_title);
                favoriteListAdapter.showCheckbox(false);
                footer.hide();
                updateFooter();
                actionView.showPrevious();
            }
        });

        setActionBarTitleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scroll to start when the user clicks the title
                favoriteListView.scrollToPosition(0);
            }
        });

        setAction(actionView);
    }

    private void updateFooter() {
        if (selectedCharacters != null && !selectedCharacters.isEmpty()) {
            footerIcon.setVisibility(View.VISIBLE);
            footerText.setText(String.valueOf(selectedCharacters.size()));
            footerButton.setEnabled(true);
            footerButton.setAlpha(1f);
        } else {
            footerIcon.setVisibility(View.GONE);
            footerText.setText("");
            footerButton.setEnabled(false);
            footerButton.setAlpha(0.5f);
        }
    }
}
