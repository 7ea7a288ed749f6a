/*
 * Shows the blacklisted characters in a list, with a help icon in the action bar. onCreate builds
 * the list and action bar, assigns the inherited taskManager, and has BlackListPresenter prepare.
 * The presenter delivers results through showBlackList, which fills the adapter and shows a
 * warning when the list is empty.
 */
package com.quanefen.sight.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quanefen.sight.R;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.contract.BlackListContract;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.presenter.BlackListPresenter;
import com.quanefen.sight.view.adapter.BlackListAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlackListActivity extends BaseActivity implements BlackListContract.View {

    private RecyclerView listView;
    private BlackListAdapter listAdapter;

    private BlackListContract.UserActions blackListPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup stops when the activity is already finishing after super.onCreate, so no presenter
        // work starts.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_black_list);

        setupViews();
        setActionBar();

        // The presenter receives this task manager, so it must be assigned before the presenter is
        // built.
        taskManager = new TaskManager();
        blackListPresenter = new BlackListPresenter(this, taskManager);
        blackListPresenter.prepare();
    }

    void setupViews() {
        listView = (RecyclerView) findViewById(R.id.recycler_black_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);

        listAdapter = new BlackListAdapter(this);
        listView.setAdapter(listAdapter);
    }

    private void setActionBar() {
        setActionBarTitle(R.string.a016_title);

        QUANEFENAppIcon questionBtn = (QUANEFENAppIcon) getLayoutInflater()
                .inflate(R.layout.actionbar_menu_icon, actionBar, false);
        questionBtn.setText(R.string.ICON_app_drawer_guide);
        questionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No stored dialog is passed; the title and message are set directly and only the
                // main button stays.
                SightDialogBuilder dialogBuilder = new SightDialogBuilder(BlackListActivity.this, null, null);
                dialogBuilder.setTitle(R.string.a016_popup_blacklist_title);
                dialogBuilder.setMainMessage(ResourceUtil.getString(BlackListActivity.this, "a016_popup_blacklist_text", null));
                dialogBuilder.hideSubButton();
                dialogBuilder.show();
            }
        });

        setActionBarTitleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scroll to start when the user clicks the title
                listView.scrollToPosition(0);
            }
        });

        setAction(questionBtn);
    }

    @Override
    public void showBlackList(List<AddressBookDto.Character> characters) {
        // The progress bar stays until the list lays out with the new items; the listener removes
        // itself so it runs once per call.
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                listView.removeOnLayoutChangeListener(this);
                hideProgressBar();
            }
        });

        listAdapter.setItemsAndRefresh(characters);
        if (!characters.isEmpty()) {
            hideWarning();
        } else {
            Map<String, List<String>> resourceMap = new HashMap<>();
            // For an empty list the warning's "ButtonAction" key gets a one-item list holding the
            // LANG_lodestone string.
            List<String> resources = Collections.singletonList(getString(R.string.LANG_lodestone));
            resourceMap.put("ButtonAction", resources);

            showWarning("Address_Black_Blank", resourceMap, null);
        }

    }
}
