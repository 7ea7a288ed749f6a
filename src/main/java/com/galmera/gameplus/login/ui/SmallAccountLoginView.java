/*
 * Lists the logged-in user's master account and its extra accounts and logs in with whichever one
 * is selected. show puts the page into the shared login dialog, wires the back, close and
 * enter-game buttons to LoginController, adds a header row and then asks the server for the
 * account list. The server reply fills smallAccountModel, preselects the master username and
 * attaches the adapter, and row taps then update smallAccount and the adapter's highlighted row.
 * Enter game does nothing while smallAccount is empty.
 */
package com.galmera.gameplus.login.ui;

import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galmera.gameplus.adapter.SmallAccountAdapter;
import com.galmera.gameplus.callback.HttpDefaultCallback;
import com.galmera.gameplus.impl.ServerApi;
import com.galmera.gameplus.impl.object.SmallAccountModel;
import com.galmera.gameplus.listener.NoFastClickListener;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.login.LoginUtil;
import com.galmera.gameplus.utils.ResourceFinder;

public class SmallAccountLoginView extends LoginView {
    /**
     * Username sent on enter game: empty until the server reply arrives, then the master username
     * or the tapped extra account's name.
     */
    private String smallAccount;
    private ListView listView;
    private SmallAccountAdapter adapter;
    /**
     * Server reply, read by the row click handler to map a tapped row to an account.
     */
    private SmallAccountModel smallAccountModel;

    @Override
    public void onClickAndroidBack() {
        LoginController.getInstance().doBack();
    }

    @Override
    public void show() {
        super.show();
        // Replaces the login dialog's content with this page; the view lookups below only work
        // after this call.
        loginDialog.showView(ResourceFinder.getLayoutId(ctx, "gl_view_small_account_login"));
        listView = loginDialog.findViewById(ResourceFinder.getId(
                ctx, "lv_small_account"));

        loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_enter_game")).setOnClickListener(
                new NoFastClickListener() {
                    @Override
                    public void onNoFastClick(View v) {
                        if (!TextUtils.isEmpty(smallAccount)) {
                            LoginController.getInstance().doSmallAccountLogin(SmallAccountLoginView.this,
                                    ctx, smallAccount);
                        }
                    }
                });

        loginDialog.findViewById(ResourceFinder.getId(ctx, "iv_back")).setOnClickListener(
                new NoFastClickListener() {
                    @Override
                    public void onNoFastClick(View v) {
                        LoginController.getInstance().doBack();
                    }
                });

        loginDialog.findViewById(ResourceFinder.getId(ctx, "iv_close")).setOnClickListener(
                new NoFastClickListener() {
                    @Override
                    public void onNoFastClick(View v) {
                        LoginController.getInstance().doClose();
                    }
                });

        View head = LayoutInflater.from(new ContextThemeWrapper(ctx,
                ResourceFinder.getStyleId(ctx, "gl_app_theme_light"))).inflate(
                ResourceFinder.getLayoutId(ctx, "gl_view_small_account_head"), listView, false);
        // The header takes list position 0, so account rows start at 1 and the click handler
        // shifts each position down by one.
        listView.addHeaderView(head);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns a list position into an adapter position: a header tap gives -1 and is
                // ignored, adapter position 0 is the master account and position n is extra
                // account n-1, so list position 3 becomes adapter position 2 and extendAccs index
                // 1.
                position = position - 1;
                if (position < 0) return;
                if (position == 0) {
                    smallAccount = smallAccountModel.getMasterAcc().getUsername();
                } else {
                    smallAccount = smallAccountModel.getExtendAccs().get(position - 1)
                            .getAccname();
                }
                // The adapter gets the shifted position, not the list position, so the highlight
                // lands on the row that was tapped.
                adapter.setSelectPosition(position);
                adapter.notifyDataSetChanged();
            }
        });

        // Fetches accounts for the current login user id; on code 0 the master username is
        // preselected so enter game works without a tap, and any other code shows an error and
        // leaves the list without an adapter.
        ServerApi.querySmallAccount(this, ctx, LoginController.getInstance().getLoginUserId(),
                new HttpDefaultCallback<SmallAccountModel>() {
                    @Override
                    public void callback(int code, String message, SmallAccountModel data) {
                        if (code == 0) {
                            smallAccountModel = data;
                            smallAccount = smallAccountModel.getMasterAcc().getUsername();
                            adapter = new SmallAccountAdapter(ctx, data);
                            listView.setAdapter(adapter);
                        } else {
                            LoginUtil.showError(ctx, code, message);
                        }
                    }
                });
    }

    @Override
    public String getPageName() {
        return "小号列表页面";
    }
}
