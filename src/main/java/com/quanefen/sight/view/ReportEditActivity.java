/*
 * Drives a report form in which the user picks a report type (only when a schedule is attached),
 * picks a violation category, and types a reason whose length counter changes colour at the limit.
 * onCreate loads the length limit before setupViews, because the counter and input both read it.
 * The choices are held in fields that the Next button checks. It then passes them, with the report
 * context inherited from the base class, to ReportConfirmActivity for a result. The close button
 * and the back key both go through discardReport.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.ui.app.TextInput;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.app.ReportCategory;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.view.util.ImageUtil;

public class ReportEditActivity extends ReportBaseActivity {


	/**
	 * 0 means nothing has been chosen; the Next button checks both fields against 0.
	 */
	private int selectedType = 0;
	private int selectedCategory = 0;

	/**
	 * Read once in onCreate from the app definition REPORT_TEXTFIELD_LIMIT, and used for the
	 * input's max length and for the counter text.
	 */
	private int inputReasonMaxLength;

	private LinearLayout countView;
	private TextView countTextView;
	private TextInput inputReason;

	/**
	 * Position recorded on ACTION_DOWN and compared on ACTION_UP to tell a tap from a drag.
	 */
	private float touchX, touchY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The base onCreate may already have finished the activity, so stop before inflating the
		// layout.
		if (isFinishing()) return;

		// Must run before setupViews, which builds the counter text and input limit from this
		// value.
		inputReasonMaxLength = DataStorage.getInstance().getAppDefineInteger("REPORT_TEXTFIELD_LIMIT");

		// 画面生成
		setContentView(R.layout.activity_report_edit);

		// アクションバーにタイトル表示
		setActionBarTitle(R.string.report_form_title);

		// 画面項目設定
		setupViews();

		// アクションバーに閉じるボタン設定
		displayCloseButton(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a cancelled result carrying FINISH_PREV_ACTIVITY closes this screen too; any other
		// result leaves the form open for further editing.
		if (resultCode == RESULT_CANCELED) {
			if (data != null) {
				if (data.getBooleanExtra("FINISH_PREV_ACTIVITY", false)) {
					finish();
					overridePendingTransition(R.anim.hold, R.anim.slide_to_bottom);
				}
			}
		}
	}

	@Override
	protected void setupViews() {

		super.setupViews();

		countView = (LinearLayout)findViewById(R.id.view_count);

		countTextView = (TextView)findViewById(R.id.txt_count);
		// Initial counter, e.g. "0 / 200" when the limit is 200.
		countTextView.setText("0 / " + inputReasonMaxLength);

		inputReason = (TextInput)findViewById(R.id.input_reason);
		inputReason.setMaxLength(inputReasonMaxLength);

		// 報告種別
		setTypeSelector();

		// 違反カテゴリー
		setCategorySelector();

		// 報告理由
		inputReason.setOnTextChangedListener(new TextInput.OnTextChangedListener() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void onTextChanged(String s) {

				// Reaching the limit switches both the background tint and the text colour to the
				// alert styles; with a limit of 200, 199 characters stays in the normal style and
				// 200 turns alert.
				ImageUtil.setBackgroundTint(ReportEditActivity.this, countView, ResourceUtil.getAttribute(ReportEditActivity.this,
						s.length() >= inputReasonMaxLength ? "InputCountBgAlertColor" : "InputCountBgEnableColor"));

				countTextView.setTextColor(ResourceUtil.getColor(ReportEditActivity.this,
						s.length() >= inputReasonMaxLength ? "InputCountTxtAlertColor" : "InputCountTxtEnableColor"));

				countTextView.setText(s.length() + " / " + inputReasonMaxLength);

			}

		});

		// 説明
		TextView descTextView = (TextView)findViewById(R.id.txt_guide);
		descTextView.setText(ResourceUtil.getString(ReportEditActivity.this, "report_form_description_text", null));

		// ボタン
		setButtons();
	}

	private void setTypeSelector() {

		// セレクター
		RelativeLayout typeView = (RelativeLayout)findViewById(R.id.view_type);
		// セパレータ
		View separatorView = (View)findViewById(R.id.view_separator);

		// With no schedule there is no type to choose, so the selector is hidden and selectedType
		// stays 0; the Next check only requires a type when a schedule exists.
		if (listSchedule == null && detailSchedule == null) {

			typeView.setVisibility(View.GONE);
			separatorView.setVisibility(View.GONE);

		} else {

			// アイコン
			final QUANEFENAppIcon typeUnselectedIcon = (QUANEFENAppIcon)findViewById(R.id.icon_type_unselected);
			final QUANEFENAppIcon typeSelectedIcon = (QUANEFENAppIcon)findViewById(R.id.icon_type_selected);
			// テキスト
			final TextView typeTextView = (TextView)findViewById(R.id.txt_type);

			// An empty schedule comment leaves only the title to report, so the type is fixed and
			// shown as selected, and no menu is attached.
			if ((listSchedule != null && listSchedule.comment.isEmpty())
					|| (detailSchedule != null && detailSchedule.comment.isEmpty())) {

				// スケジュールタイトルのみ

				selectedType = reportTypeScheduleTitle;
				typeTextView.setText(R.string.report_schedule_type_title);
				typeUnselectedIcon.setVisibility(View.GONE);
				typeSelectedIcon.setVisibility(View.VISIBLE);

			} else {

				// スケジュールタイトル・詳細二択

				final PopupMenu reportTypeMenu = new PopupMenu(this, typeView, Gravity.END);
				// Item ids are the type constants, so the click handler can store getItemId
				// directly as selectedType; the order values 1 and 2 put the title first.
				reportTypeMenu.getMenu().add(0, reportTypeScheduleTitle, 1, getString(R.string.report_schedule_type_title));
				reportTypeMenu.getMenu().add(0, reportTypeScheduleDetail, 2, getString(R.string.report_schedule_type_detail));

				reportTypeMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						selectedType = item.getItemId();
						typeTextView.setText(item.getTitle());
						typeUnselectedIcon.setVisibility(View.GONE);
						typeSelectedIcon.setVisibility(View.VISIBLE);
						return true;
					}
				});

				typeView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						reportTypeMenu.show();
					}
				});

			}

		}

	}

	private void setCategorySelector() {

		// セレクター
		RelativeLayout categoryView = (RelativeLayout)findViewById(R.id.view_category);
		// アイコン
		final QUANEFENAppIcon categoryUnselectedIcon = (QUANEFENAppIcon)findViewById(R.id.icon_category_unselected);
		final QUANEFENAppIcon categorySelectedIcon = (QUANEFENAppIcon)findViewById(R.id.icon_category_selected);
		// テキスト
		final TextView categoryTextView = (TextView)findViewById(R.id.txt_category);

		// カテゴリー
		final PopupMenu reportCategoryMenu = new PopupMenu(this, categoryView, Gravity.END);

		// One menu item per category: the key becomes the item id, the order sets its position,
		// and the label is the string resource named by the tag.
		for (ReportCategory category : reportCategories) {

			// メニュー追加
			reportCategoryMenu.getMenu().add(0, category.key, category.order, ResourceUtil.getString(this, category.tag, null));

		}

		reportCategoryMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The item id is the category key set when the menu was built.
				selectedCategory = item.getItemId();
				categoryTextView.setText(item.getTitle());
				categoryUnselectedIcon.setVisibility(View.GONE);
				categorySelectedIcon.setVisibility(View.VISIBLE);
				return true;
			}
		});

		categoryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportCategoryMenu.show();
			}
		});

	}

	private void setButtons() {

		// キャンセル
		Button cancelButton = (Button)findViewById(R.id.btn_cancel);
		// Unlike discardReport, this always asks for confirmation, even when no reason has been
		// typed.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// ダイアログ
				SightDialog dialog = DataStorage.getInstance().getDialogByTag("App_Common_EditClear_Cofnrim");
				// ダイアログ表示
				SightDialogBuilder dialogBuilder = new SightDialogBuilder(ReportEditActivity.this, dialog, null);
				dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.hold, R.anim.slide_to_bottom);
					}
				});
				dialogBuilder.show();

			}
		});

		// 次へ
		Button nextButton = (Button)findViewById(R.id.btn_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Blocks moving on when no category is chosen, or when a schedule is present but
				// no type is chosen; the required-field dialog is shown instead.
				if (selectedCategory == 0 || ((listSchedule != null || detailSchedule != null) && selectedType == 0)) {

					// どれか未選択の場合

					// ダイアログ項目セット
					SightDialog dialog = DataStorage.getInstance().getDialogByTag("Report_Submit_Ng_Require_Empty");
					// ダイアログ表示
					SightDialogBuilder dialogBuilder = new SightDialogBuilder(ReportEditActivity.this, dialog, null);
					dialogBuilder.show();

					return;

				}

				Intent intent = new Intent(ReportEditActivity.this, ReportConfirmActivity.class);

				// The inherited context is passed through unchanged, so the confirm screen reports
				// on the same target.
				intent.putExtra("ID", id);
				intent.putExtra("CHAT_ROOM", chatRoom);
				intent.putExtra("CHAT_MESSAGE", chatMessage);
				intent.putExtra("LIST_SCHEDULE", listSchedule);
				intent.putExtra("DETAIL_SCHEDULE", detailSchedule);
				intent.putExtra("SCHEDULE_MEMBER", scheduleMember);

				intent.putExtra("TYPE", selectedType);
				intent.putExtra("CATEGORY", selectedCategory);
				intent.putExtra("REASON", inputReason.getText());

				// Started for a result so onActivityResult can close this form when the confirm
				// screen asks for it.
				startActivityForResult(intent, 0);

				overridePendingTransition(R.anim.slide_from_right, R.anim.hold);

			}
		});

		// サポート案内

		RelativeLayout supportBtn = (RelativeLayout)findViewById(R.id.btn_support);
		supportBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String url = UrlProvider.getInstance().getSupportLink(ReportEditActivity.this);
				// Opens the support link in whatever app handles ACTION_VIEW for that URI.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);

			}
		});

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Overriding dispatch sees every touch in the window before child views handle it.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 開始位置を保持
				touchX = event.getX();
				touchY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				// 終了位置と移動距離で判断
				float moveX = Math.abs(event.getX() - touchX);
				float moveY = Math.abs(event.getY() - touchY);
				// Less than 10 pixels of movement on both axes counts as a tap; only then does the
				// reason input get the up event to check. Every event is still passed on at the
				// end.
				if (moveX < 10 && moveY < 10) {
					// タッチ判定
					inputReason.verifyTouch(event);
				}
				break;
			default:
				break;
		}

		return super.dispatchTouchEvent(event);
	}

	private void discardReport() {

		// A null or empty reason closes at once; typed text needs confirmation before it is thrown
		// away.
		if (inputReason.getText() != null && !inputReason.getText().isEmpty()) {

			// ダイアログ
			SightDialog dialog = DataStorage.getInstance().getDialogByTag("App_Common_EditClear_Cofnrim");
			// ダイアログ表示
			SightDialogBuilder dialogBuilder = new SightDialogBuilder(ReportEditActivity.this, dialog, null);
			dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.hold, R.anim.slide_to_bottom);
				}
			});
			dialogBuilder.show();

		} else {

			finish();
			overridePendingTransition(R.anim.hold, R.anim.slide_to_bottom);

		}

	}

	@Override
	protected void onCloseBtnClick() {
		discardReport();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				discardReport();
				break;
		}

		// Back returns false without calling super, so the default back handling does not finish
		// the activity and discardReport decides instead; other keys go to super as usual.
		return keyCode != KeyEvent.KEYCODE_BACK && super.onKeyDown(keyCode, event);

	}

}
