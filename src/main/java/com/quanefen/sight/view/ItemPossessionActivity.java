/*
 * Shows how many of one item the player holds, split by storage location, and runs the game-login
 * flow that a refresh may need first. onCreate reads the item and browse flag from the intent and
 * builds the presenter. The presenter then calls back into the view methods here to fill the list,
 * raise login and logout dialogs, and report errors. Five boolean flags are shared between the
 * dialog buttons and those callbacks. isProcessingInBackground and inTransition decide whether
 * clicks and errors are acted on or ignored.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.ui.app.SimpleItemDetails;
import com.quanefen.sight.contract.ItemPossessionContract;
import com.quanefen.sight.db.methods.RetainerMethods;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.ItemPossessionDto;
import com.quanefen.sight.dto.LoginCharacterDto;
import com.quanefen.sight.dto.RetainerListDto;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.presenter.ItemPossessionPresenter;
import com.quanefen.sight.view.adapter.ItemPossessionAdapter;
import com.quanefen.sight.view.util.ErrorUtil;
import com.quanefen.sight.view.util.ImageUtil;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemPossessionActivity extends BaseActivity implements ItemPossessionContract.View, ItemPossessionAdapter.OnClickListener {
    protected SimpleItemDetails simpleItemDetails;

    private ItemListDto.FullItem item;
    private RecyclerView itemPossessionListView;
    private ItemPossessionAdapter itemPossessionAdapter;
    private String myCharacterId;
    private ItemPossessionContract.UserActions itemPossessionPresenter;
    private boolean isItemsReady = false;
    private boolean isBrowseMode = false;
    private boolean isProcessingInBackground = false;
    private boolean isLoggedIn = false;
    private boolean inTransition = false;

    private SightDialogBuilder dialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller must put a FullItem under "FULL_ITEM", because setupViews dereferences
        // item.itemDetails without a null check.
        item = (ItemListDto.FullItem) getIntent().getSerializableExtra("FULL_ITEM");
        isBrowseMode = getIntent().getBooleanExtra("BROWSE_MODE", false);
        myCharacterId = ((SightApplication) getApplication()).getMyCharacterId();

        // The layout must be set before setupViews, since setupViews looks up views by id.
        // setupViews must also run before firstShowItemPossession, because it creates the
        // presenter.
        setContentView(R.layout.activity_item_possession);
        setupViews();
        setActionBar();
        itemPossessionPresenter.firstShowItemPossession();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any dialog still open when the user returns to this screen, so a stale login or
        // confirm dialog is not left on top.
        if (dialogBuilder != null) {
            dialogBuilder.dismiss();
        }
    }

    private void setupViews() {
        // 取得 View
        simpleItemDetails = (SimpleItemDetails) findViewById(R.id.simple_item_details);
        // 建立 Presenter
        itemPossessionPresenter = new ItemPossessionPresenter(this, this);
        // Gives the presenter the item key, the logged-in character id and the browse flag before
        // any load is requested.
        itemPossessionPresenter.setItemPossessionData(item.itemDetails.key, myCharacterId, isBrowseMode);
        // 設定 View 的值(由上一個 activity 傳入)
        simpleItemDetails.setItemPossession(item);

        // 設定 contents list
        itemPossessionListView = (RecyclerView) findViewById(R.id.item_possession_list);
        // Lists the storage locations as a vertical list, one row per location.
        itemPossessionListView.setLayoutManager(new LinearLayoutManager(this));
        itemPossessionAdapter = new ItemPossessionAdapter(this, this);
        itemPossessionListView.setAdapter(itemPossessionAdapter);
    }

    private void setActionBar() {
        displayCloseButton(true);
        setActionBarTitle(R.string.i013_title);
    }


    @Override
    protected void onCloseBtnClick() {
        // The slide-to-bottom animation runs after finish, so the screen leaves downward while the
        // previous one holds still.
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_to_bottom);
    }

    // click event
    @Override
    public void storageSearchRefresh(String cid) {
        // Row clicks are ignored entirely while a login keeps running in the background after the
        // user dismissed its dialog.
        if (!isProcessingInBackground) {
            if (cid == null){
                return ;
            } else if (cid.equals(myCharacterId)) {
                if (isBrowseMode) {
                    showDiableBrowseModeDialog();
                } else {
                    itemPossessionPresenter.loadItems();
                }
            } else {
                if (isBrowseMode){
                    showDiableBrowseModeDialog(cid);
                } else {
                    itemPossessionPresenter.loadRetainerItems(cid);
                }
            }
        }
    }

    @Override
    public void showItemPossessionList(List<ItemPossessionDto.ItemDetail> itemPossessionList) {
        // A null list leaves the adapter and the totals unchanged.
        if (itemPossessionList != null) {
            // 將取得的 data 設定給 adapter, 並 refresh view
            itemPossessionAdapter.setItemsAndRefresh(itemPossessionList);

            int nqCount = 0;
            int hqCount = 0;
            int masterCount = 0;
            // The loop variable shadows the item field only inside the loop. The hq and
            // masterpiece checks below read the field. Example: rows with stackNq 3 and 5 give an
            // NQ total of 8.
            for (ItemPossessionDto.ItemDetail item : itemPossessionList) {
                nqCount += item.stackNq;
                hqCount += item.stackHq;
                masterCount += item.stackMasterpiece;
            }

            // Formats with the default locale's grouping, so 1234 appears as "1,234" in an English
            // locale.
            NumberFormat nf = NumberFormat.getNumberInstance();
            TextView totalNq = (TextView) findViewById(R.id.total_nq);
            TextView totalHq = (TextView) findViewById(R.id.total_hq);
            TextView totalMasterpiece = (TextView) findViewById(R.id.total_masterpiece);

            // 設定 nq 數量
            totalNq.setText(nf.format(nqCount));

            // 設定 hq 數量
            if (item.itemDetails.hq == 0) {
                // A dash replaces the HQ total when the item's hq flag is 0, meaning the item has
                // no HQ version.
                totalHq.setText("-");
            } else {
                totalHq.setText(nf.format(hqCount));
            }

            // 設定 masterpiece 數量
            if (item.itemDetails.masterpiece != 1) {
                // The masterpiece total is shown only when the flag is exactly 1. Any other value
                // shows a dash.
                totalMasterpiece.setText("-");
            } else {
                totalMasterpiece.setText(nf.format(masterCount));
            }
        }
    }

    private void showDiableBrowseModeDialog(String cid) {
        // Stops a second tap from stacking another confirm dialog over one already showing.
        if (dialogBuilder != null && dialogBuilder.isShowing()) {
            return;
        }

        RetainerListDto.Retainer retainer = RetainerMethods.readRetainer(cid);
        SightDialog diableBrowseModeDialog = DataStorage.getInstance().getDialogByTag("Item_Search_Confirm_Retainer");
        Map<String, List<String>> replaceTexts = new HashMap<>();
        // The retainer's name fills the "MessageMain" slot of the dialog text.
        replaceTexts.put("MessageMain", Collections.singletonList(retainer.retainerName));

        dialogBuilder = new SightDialogBuilder(this, diableBrowseModeDialog, replaceTexts);
        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBuilder.dismiss();
                // Tapping OK starts the game login instead of loading the retainer directly. The
                // load follows once the presenter reports the login.
                performGameLogin();//點擊OK為登入遊戲
            }
        });
        dialogBuilder.show();
    }

    // 顯示解除探索模式的確認 dialog
    private void showDiableBrowseModeDialog() {
        // 避免重複點選
        if (dialogBuilder != null && dialogBuilder.isShowing()) {
            return;
        }

        // 取得角色資訊
        LoginCharacterDto.Character character = ((SightApplication) getApplication()).getMyCharacter();
        // Same as the retainer version, but the message names the player's own character.
        SightDialog diableBrowseModeDialog = DataStorage.getInstance().getDialogByTag("Item_Search_Confirm_Connect");
        Map<String, List<String>> replaceTexts = new HashMap<>();
        replaceTexts.put("MessageMain", Collections.singletonList(character.name));

        dialogBuilder = new SightDialogBuilder(this, diableBrowseModeDialog, replaceTexts);
        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBuilder.dismiss();
                performGameLogin();//點擊OK為登入遊戲
            }
        });
        dialogBuilder.show();
    }

    private void performGameLogin(){
        // Re-entry is blocked while a login transition is already under way.
        if(!inTransition){ //判斷是否跳場中
            // If a login is already running in the background and items are not ready yet, its
            // dialog is shown again without starting a new check.
            if(isLoggedIn && isProcessingInBackground && !isItemsReady){ //是否是在背景跑的狀態
                inTransition = true;
                showGameLoginDialog(isLoggedIn);
            } else{
                // Otherwise the flags are cleared first, so isLoggedIn is false and the plain
                // loading dialog with no button action is shown. The presenter then checks the
                // login status.
                resetFlags();
                inTransition = true;
                showGameLoginDialog(isLoggedIn);
                itemPossessionPresenter.checkLoginStatus();
            }
        }
    }

    @Override
    public void showCurrentWorldChangedErrorDialog() {
        // Dismissing first keeps any earlier dialog from staying underneath the error.
        if (dialogBuilder != null) {
            dialogBuilder.dismiss();
        }
        SightDialog currentWorldChangedErrorDialog = DataStorage.getInstance()
                .getDialogByTag("Market_Buy_Ng_World_Different");

        dialogBuilder = new SightDialogBuilder(this, currentWorldChangedErrorDialog, null);
        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ItemPossessionActivity.this, HomeActivity.class);
                // CLEAR_TOP returns to an existing HomeActivity and removes the screens above it,
                // including this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        dialogBuilder.show();
    }

    @Override
    public void showGameLoginDialog(Boolean isLoggedIn){
        // Clearing isProcessingInBackground here means background mode restarts only when the user
        // presses the button wired below.
        this.isLoggedIn = isLoggedIn;
        this.isProcessingInBackground = false;
        SightDialog gameLoginDialog;
        // A logged-in state with items not yet ready picks the "Backend" variant, whose button
        // lets the user carry on while loading continues.
        gameLoginDialog = ((isLoggedIn && !isItemsReady)) ?
                DataStorage.getInstance().getDialogByTag("Game_LoginKick_Loading_Backend")
                : DataStorage.getInstance().getDialogByTag("Game_LoginKick_Loading");

        dialogBuilder = new SightDialogBuilder(this, gameLoginDialog, null);
        LinearLayout container = dialogBuilder.getTopCustomContainer();
        // Inflated with the dialog's top container as parent for layout parameters but not
        // attached. addCustomViewsToTop attaches it later.
        LinearLayout gameLoginImage = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog211, container, false);

        // 取得角色圖片
        ImageUtil.loadImage(this,
                (ImageView) gameLoginImage.findViewById(R.id.img_character),
                UrlProvider.getInstance().getCharacterFaceImage(this, ((SightApplication) getApplicationContext()).getMyCharacter().portrait),
                R.drawable.ic_face_none, null);

        if(isLoggedIn){
            dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pressing the button ends the transition and marks the work as background.
                    // Row clicks are then ignored, and later errors skip the error dialog.
                    inTransition = false;
                    isProcessingInBackground = true;
                }
            });
        }
        dialogBuilder.addCustomViewsToTop(gameLoginImage);
        dialogBuilder.show();
    }

    @Override
    public void showConfirmGameLogoutDialog(){
        SightDialog confirmGameLogoutDialog = DataStorage.getInstance().getDialogByTag("Game_LoginKick_Confirm");

        dialogBuilder = new SightDialogBuilder(this, confirmGameLogoutDialog, null);

        LinearLayout container = dialogBuilder.getTopCustomContainer();

        RelativeLayout confirmLogoutImage = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog212, container, false);
        // 取得角色圖片
        ImageUtil.loadImage(this,
                (ImageView) confirmLogoutImage.findViewById(R.id.img_character),
                UrlProvider.getInstance().getCharacterFaceImage(this, SightApplication.getInstance().getMyCharacter().portrait),
                R.drawable.ic_face_none, null);

        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the logged-in loading dialog, which replaces the confirm dialog in
                // dialogBuilder. It then turns browse mode off both here and in the presenter
                // before asking the presenter to log out and load.
                showGameLoginDialog(true);//點擊OK則為登出遊戲
                isBrowseMode = false;
                itemPossessionPresenter.setItemPossessionMode(false);
                itemPossessionPresenter.gameLogoutloadItems();
                isProcessingInBackground = false;
            }
        });
        dialogBuilder.addCustomViewsToTop(confirmLogoutImage);
        dialogBuilder.show();
    }

    @Override
    public void hideGameLoginDialog() {
        // Called when the login finishes, so every flag returns to its idle state and new
        // refreshes and logins are accepted again.
        resetFlags();
        inTransition = false;
        if (dialogBuilder != null) {
            dialogBuilder.dismiss();
        }
    }

    @Override
    public void setGameLoginOut() {
        // Only the activity's copy of the flag changes here. The presenter's mode is set
        // separately through setItemPossessionMode.
        isBrowseMode = false;
    }

    @Override
    public void setProcessingOut() {
        resetFlags();
    }

    private void resetFlags() {
        isItemsReady = false;
        isProcessingInBackground = false;
        isLoggedIn = false;
    }

    @Override
    public void handleItemsError(Throwable throwable, ErrorUtil.OnErrorListener errorListener){
        // During background processing, the user gets no error dialog. The flags are still reset
        // so a later tap can start over.
        if (!isProcessingInBackground){
            if (dialogBuilder != null) {
                dialogBuilder.dismiss();
            }
            showErrorDialog(throwable, errorListener);
        }
        resetFlags();
        inTransition = false;
    }
}
