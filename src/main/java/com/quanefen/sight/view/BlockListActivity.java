/*
 * Lists blocked characters and lets the user unblock them one at a time from a character dialog,
 * or several at once in an edit mode with checkboxes. A ViewSwitcher in the action bar holds two
 * controls: performAction enters edit mode and cancelAction leaves it, each switch also changing
 * the title, checkbox visibility and footer. selectedCharacters is one list shared with the
 * adapter and handed to releaseCharacters by the footer button, while updateFooter reads its size.
 * setupViews must run before setActionBar, which looks up the switcher's children. The presenter
 * delivers lists through showBlockList, which resets the screen to view mode.
 */
package com.quanefen.sight.view;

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
import com.quanefen.sight.contract.BlockListContract;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.presenter.BlockListPresenter;
import com.quanefen.sight.view.adapter.BlockListAdapter;
import com.quanefen.sight.view.util.CharacterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockListActivity extends BaseActivity implements BlockListContract.View, BlockListAdapter.OnBlockListClickListener {

    private RecyclerView blockListView;
    private Footer footer;
    private BlockListAdapter blockListAdapter;
    /**
     * Inflated without a parent in setupViews and placed in the action bar by setAction; it shows
     * performAction in view mode and cancelAction in edit mode.
     */
    private ViewSwitcher actionView;
    private QUANEFENAppIcon footerIcon;
    private TextView footerText;
    private Button footerButton;
    private TextView performAction;
    private QUANEFENAppIcon cancelAction;

    private CharacterUtil characterUtil;

    /**
     * This same instance is given to the adapter and to releaseCharacters, so it is never
     * replaced, only cleared.
     */
    private List<AddressBookDto.Character> selectedCharacters = new ArrayList<>();

    private BlockListContract.UserActions blockListPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup stops when the activity is already finishing after super.onCreate, so no views,
        // presenter or dialog helper are created.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_block_list);

        setupViews();
        setActionBar();

        taskManager = new TaskManager();
        blockListPresenter = new BlockListPresenter(this, taskManager);
        blockListPresenter.prepare();

        characterUtil = new CharacterUtil(this, new CharacterUtil.EventListener() {
            @Override
            public void onDialogButtonClick(AddressBookDto.Character character) {
                // Unblock button click
                blockListPresenter.releaseCharacter(character);
            }

            @Override
            public void onChatButtonClick(AddressBookDto.Character character) {
                // No-op
            }

            @Override
            public void onFavoritedDialogButtonClick(AddressBookDto.Character character) {
                // No-op
            }

        });
    }

    private void setupViews() {
        blockListView = (RecyclerView) findViewById(R.id.recycler_block_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        blockListView.setLayoutManager(layoutManager);

        blockListAdapter = new BlockListAdapter(this, selectedCharacters, this);
        blockListView.setAdapter(blockListAdapter);

        actionView = (ViewSwitcher) getLayoutInflater().inflate(R.layout.action_block_list, null);

        footer = (Footer) findViewById(R.id.footer);
        footerButton = (Button) footer.findViewById(R.id.footer_btn);
        footerButton.setText(R.string.a011_button_unblock_mode);
        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the shared selection list; updateFooter enables this button only while
                // the list holds at least one entry.
                blockListPresenter.releaseCharacters(selectedCharacters);
            }
        });

        footerIcon = (QUANEFENAppIcon) footer.findViewById(R.id.footer_icon);
        footerIcon.setText(R.string.ICON_app_symbol_check_square);

        footerText = (TextView) footer.findViewById(R.id.footer_txt);
    }

    @Override
    public void showBlockList(List<AddressBookDto.Character> characters) {
        // Reset selection and view
        selectedCharacters.clear();
        // Disable checkbox
        setActionBarTitle(R.string.a011_title);
        blockListAdapter.showCheckbox(false);
        // The switcher has two children, so the next view is the hidden one; if it is not
        // cancelAction, then cancelAction is on screen (edit mode) and showPrevious brings back
        // performAction.
        if (actionView.getNextView() != cancelAction)
            actionView.showPrevious();
        // Refreshed after clearing the selection so a later return to edit mode starts with an
        // empty, disabled footer.
        updateFooter();
        footer.hide();

        // Same one-shot pattern: the progress bar hides after the first layout with the new items,
        // then the listener removes itself.
        blockListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                hideProgressBar();
                blockListView.removeOnLayoutChangeListener(this);
            }
        });

        blockListAdapter.setItemsAndRefresh(characters);

        if (characters.isEmpty()) {
            // No block list
            Map<String, List<String>> resourceMap = new HashMap<>();
            List<String> resources = Collections.singletonList(getString(R.string.LANG_lodestone));
            resourceMap.put("ButtonAction", resources);

            showWarning("Address_Block_Blank", resourceMap, null);
        } else {
            hideWarning();
        }
    }

    @Override
    public void onViewModeCharacterClick(AddressBookDto.Character character) {
        characterUtil.showCharacterPopup(character);
    }

    @Override
    public void onViewModeCharacterLongClick(AddressBookDto.Character character) {
        characterUtil.showCharacterDialog(character);
    }

    @Override
    public void onEditModeCharacterClick() {
        // Edit-mode tap callbacks only refresh the footer; the count is read from the shared
        // selection list.
        updateFooter();
    }

    @Override
    public void onEditModeCharacterLongClick() {
        updateFooter();
    }

    private void setActionBar() {
        setActionBarTitle(R.string.a011_title);

        performAction = (TextView) actionView.findViewById(R.id.btn_perform_action);
        cancelAction = (QUANEFENAppIcon) actionView.findViewById(R.id.btn_cancel_action);

        performAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActionBarTitle(R.string.a012_title);
                blockListAdapter.showCheckbox(true);
                footer.show();
                updateFooter();
                // Title, checkboxes and footer change first, then the switcher moves from
                // performAction to cancelAction; the cancel listener reverses each step.
                actionView.showNext();
            }
        });

        cancelAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActionBarTitle(R.string.a011_title);
                blockListAdapter.showCheckbox(false);
                footer.hide();
                updateFooter();
                actionView.showPrevious();
            }
        });

        setActionBarTitleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scroll to start when the user clicks the title
                blockListView.scrollToPosition(0);
            }
        });

        setAction(actionView);
    }

    private void updateFooter() {
        // Example: three selected shows the icon, the text "3" and an enabled button at full
        // opacity; none hides the icon, clears the text and disables the button at half opacity.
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
