/*
 * Confirmation step of the report form. On top of the base target extras it reads the report type,
 * category and reason, and shows them under the target summary. The send button calls the
 * presenter method that matches the target. When the presenter calls onReportSubmit, a dialog is
 * shown whose button closes this screen with FINISH_PREV_ACTIVITY set to true. Every finish, the
 * edit button's included, returns that flag, so the previous form can tell whether to close as
 * well.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ReportService;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.contract.ReportConfirmContract;
import com.quanefen.sight.dto.app.ReportCategory;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.presenter.ReportConfirmPresenter;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

/**
 * 通報フォーム画面（登録確認画面）
 */
public class ReportConfirmActivity extends ReportBaseActivity implements ReportConfirmContract.View {

    // プレゼンター
    private ReportConfirmContract.UserActions reportConfirmPresenter;

    // 種別
    private int type;

    // カテゴリ
    private int category;

    // 理由
    private String reason;

    // 前画面も閉じるかどうか
    private boolean finishPrevActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops here when the base onCreate found the activity already finishing.
        if (isFinishing()) return;

        // Missing extras give 0 for type and category and null for reason.
        type = getIntent().getIntExtra("TYPE", 0);
        category = getIntent().getIntExtra("CATEGORY", 0);
        reason = getIntent().getStringExtra("REASON");

        // The layout must be set before setupViews, because the base binding uses findViewById on
        // it.
        setContentView(R.layout.activity_report_confirm);

        // タイトル
        setActionBarTitle(R.string.report_confirm_title);

        // UI
        setupViews();

        // プレゼンター
        ReportService reportService = ((SightApplication)getApplicationContext()).getReportService();
        // The presenter gets this activity as its view so that it can call onReportSubmit after a
        // successful send.
        reportConfirmPresenter = new ReportConfirmPresenter(this, reportService, getString(R.string.LANG_report));
    }

    /**
     * ビューの準備
     */
    @Override
    protected void setupViews() {

        super.setupViews();

        LinearLayout typeLayout = findViewById(R.id.view_type);

        // The type row appears only for schedule targets. A type equal to neither schedule value
        // leaves the type text unset and originalText null.
        if (listSchedule != null || detailSchedule != null) {

            TextView typeTextView = findViewById(R.id.txt_type);

            if (type == reportTypeScheduleTitle) {
                typeTextView.setText(getString(R.string.report_schedule_type_title));
                originalText = listSchedule != null ? listSchedule.title : detailSchedule.title;
            }
            else if (type == reportTypeScheduleDetail) {
                typeTextView.setText(getString(R.string.report_schedule_type_detail));
                originalText = listSchedule != null ? listSchedule.comment : detailSchedule.comment;
            }
        }
        else {
            typeLayout.setVisibility(View.GONE);
        }

        TextView categoryTextView = findViewById(R.id.txt_category);

        // The category label is the string named by the matching category's tag; an unknown key
        // leaves the layout text in place.
        ReportCategory categoryObject =
                IterableUtils.find(
                        reportCategories,
                        new Predicate<ReportCategory>() {
                            @Override
                            public boolean evaluate(ReportCategory object) {
                                return category == object.key;
                            }
                        }
                );

        if (categoryObject != null) {

            categoryTextView.setText(ResourceUtil.getString(this, categoryObject.tag, null));
        }

        TextView reasonTextView = findViewById(R.id.txt_reason);
        reasonTextView.setText(reason);

        Button editButton = findViewById(R.id.btn_edit);
        editButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Going back to edit leaves finishPrevActivity false, so the input form
                        // stays open.
                        finish();
                        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
                    }
                }
        );

        Button sendButton = findViewById(R.id.btn_send);
        sendButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Uses the same target order as the base class. A chat message is reported
                        // by its seqNum rather than by originalText.
                        if (chatRoom != null) {
                            reportConfirmPresenter.reportChatRoom(id, category, reason, originalText);
                        }
                        else if (chatMessage != null) {
                            reportConfirmPresenter.reportChatMessage(id, chatMessage.seqNum, category, reason);
                        }
                        else if (listSchedule != null) {
                            reportConfirmPresenter.reportSchedule(id, type, category, reason, originalText);
                        }
                        else if (detailSchedule != null) {
                            reportConfirmPresenter.reportSchedule(id, type, category, reason, originalText);
                        }
                        else if (scheduleMember != null) {
                            reportConfirmPresenter.reportScheduleComment(id, scheduleMember.cid, category, reason, originalText);
                        }
                    }
                }
        );
    }

    // プレゼンターコールバック
    @Override
    public void onReportSubmit() {

        SightDialog dialog = DataStorage.getInstance().getDialogByTag("Report_Submit_Ok");

        SightDialogBuilder builder = new SightDialogBuilder(this, dialog, null);
        builder.setMainButtonClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The flag must be set before finish(), because the overridden finish
                        // copies it into the result intent.
                        finishPrevActivity = true;
                        finish();
                        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
                    }
                }
        );
        builder.show();
    }

    // 終了
    @Override
    public void finish() {
        // The result code is always RESULT_CANCELED; the extra alone tells the caller whether the
        // report was sent.
        Intent intent = new Intent();
        intent.putExtra("FINISH_PREV_ACTIVITY", finishPrevActivity);
        setResult(RESULT_CANCELED, intent);

        super.finish();
    }
}
