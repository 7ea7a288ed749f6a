/*
 * Asks the user for a birth year and month before purchases, shows billing limits, and hands a
 * confirmed date to the presenter. onCreate builds the views, then creates an
 * AgeVerificationPresenter with the application's PaymentService and asks it to load limits. The
 * presenter answers through setBillingLimits and, after registration, through
 * startCurrencyShopActivity. The limits list is kept in a field so the confirm dialog can show the
 * same entries. The register button is enabled only while both inputs hold text, and confirmAge
 * validates them before any dialog opens. Every finish reports RESULT_CANCELED with an
 * UPDATE_PREV_ACTIVITY flag, which onActivityResult copies from a cancelled child screen so it
 * travels back up.
 */
package com.quanefen.sight.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.PaymentService;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.ui.app.TextInput;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.contract.AgeVerificationContract;
import com.quanefen.sight.dto.BirthDateDto;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.model.BillingLimitsModel;
import com.quanefen.sight.presenter.AgeVerificationPresenter;
import com.quanefen.sight.view.adapter.BillingLimitsAdapter;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgeVerificationActivity extends BaseActivity implements AgeVerificationContract.View {

    private TextInput inputYear;
    private TextInput inputMonth;

    /**
     * Starts empty so a confirm dialog opened before limits arrive shows an empty list instead of
     * failing on null.
     */
    private List<BillingLimitsModel.BillingLimits> billingLimits = new ArrayList<>();

    /**
     * Sent back to the caller in finish(); it is set only from a cancelled child result in
     * onActivityResult.
     */
    private boolean updatePrevActivity = false;

    /**
     * Position of the last ACTION_DOWN, compared with the ACTION_UP position in dispatchTouchEvent
     * to tell a tap from a drag.
     */
    private float touchX;
    private float touchY;

    private AgeVerificationContract.UserActions ageVerificationPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the activity is already finishing once super.onCreate returns, nothing else is set
        // up, so no layout, presenter or load request is created.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_age_verification);

        setupViews();

        setActionBarTitle(R.string.pa121_title);

        PaymentService paymentService = ((SightApplication) getApplicationContext()).getPaymentService();
        // Built after setupViews so the views exist before the presenter's first request;
        // loadBillingLimits is the last step.
        ageVerificationPresenter = new AgeVerificationPresenter(this,paymentService);

        ageVerificationPresenter.loadBillingLimits();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a cancelled result is handled; any other result code leaves this screen open. A
        // null intent counts as false. Because finish() is overridden, the flag read here is
        // passed on to this screen's own caller.
        if(resultCode == Activity.RESULT_CANCELED){
            updatePrevActivity = data != null && data.getBooleanExtra("UPDATE_PREV_ACTIVITY", false);
            this.finish();
        }
    }

    private void setupViews() {

        TextView textGuide = (TextView) findViewById(R.id.txt_guide);
        textGuide.setText(ResourceUtil.getString(this, "pa121_body", null));

        Button buttonRegister = (Button) findViewById(R.id.btn_register);
        ImageUtil.setBackgroundTint(this, buttonRegister, R.color.colorAccent);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAge();
            }
        });
        // Default disabled
        buttonRegister.setEnabled(false);
        // Half opacity marks the disabled state; the text listeners below switch between 0.5 and 1
        // together with enabled.
        buttonRegister.setAlpha(0.5f);


        inputYear = (TextInput) findViewById(R.id.txt_input_year);
        inputYear.setSelectAllOnFocus(true);
        inputYear.setHint(R.string.pa121_placeholder_year);
        inputYear.setOnTextChangedListener(new TextInput.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // The button turns on only when both fields are non-empty; the month listener
                // mirrors this check, so clearing either field disables it again.
                if(!text.isEmpty() && !inputMonth.getText().isEmpty()) {
                    buttonRegister.setEnabled(true);
                    buttonRegister.setAlpha(1f);
                }else{
                    buttonRegister.setEnabled(false);
                    buttonRegister.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        inputMonth = (TextInput) findViewById(R.id.txt_input_month);
        inputMonth.setSelectAllOnFocus(true);
        inputMonth.setHint(R.string.pa121_placeholder_month);
        inputMonth.setOnTextChangedListener(new TextInput.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if(!text.isEmpty() && !inputYear.getText().isEmpty()) {
                    buttonRegister.setEnabled(true);
                    buttonRegister.setAlpha(1f);
                }else{
                    buttonRegister.setEnabled(false);
                    buttonRegister.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button buttonReturn = (Button) findViewById(R.id.btn_return);
        buttonReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs first so the slide-down animation replaces the default exit
                // transition of this activity.
                finish();
                overridePendingTransition(R.anim.hold,R.anim.slide_to_bottom);
            }
        });

        /** Custom ActionBar: Close button **/
        displayCloseButton(true);
    }

    @Override
    public void setBillingLimits(List<BillingLimitsModel.BillingLimits> billingLimits) {
        // Kept for showConfirmDialog, which builds its own adapter from this same list.
        this.billingLimits = billingLimits;

        RecyclerView listView = (RecyclerView) findViewById(R.id.recycler_billing_limits);
        // A fresh layout manager and adapter are attached on each call, replacing any from an
        // earlier call.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);

        BillingLimitsAdapter adapter = new BillingLimitsAdapter(this);
        listView.setAdapter(adapter);
        adapter.setItemsAndRefresh(billingLimits);
    }

    private void confirmAge(){
        String birthYear = inputYear.getText();
        String birthMonth = inputMonth.getText();

        try {
            // Empty or non-numeric text throws NumberFormatException, caught below and shown as
            // the invalid dialog, the same as an out-of-range value.
            int year = Integer.parseInt(birthYear);
            int month = Integer.parseInt(birthMonth);
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);

            // Accepted years run from 1900 to the year before the current one, so 1899 or the
            // current year is rejected; months must be 1 to 12, so "13" fails and "1" passes. Days
            // are not checked.
            if (year < 1900 || year >= currentYear || month < 1 || month > 12) {
                showInvalidDialog();
                return;
            }
            showConfirmDialog(year, month);
        } catch (NumberFormatException e) {
            showInvalidDialog();
        }
    }

    private void showConfirmDialog(final int birthYear, final int birthMonth) {
        SightDialog dialog = DataStorage.getInstance().getDialogByTag("Payment_AgeCheck_Confirm");
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialog, null);

        LinearLayout parent = dialogBuilder.getBottomCustomContainer();
        // Inflated with the container as parent only for layout params; attaching is left to
        // addCustomViewsToBottom.
        LinearLayout age = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog231, parent, false);
        TextView ageText = (TextView) age.findViewById(R.id.txt_age);
        Map<String, String> map = new HashMap<>();
        map.put("year", String.valueOf(birthYear));
        map.put("month", String.valueOf(birthMonth));
        // The year and month values fill the "year" and "month" keys of the pa122_birth_year_month
        // text.
        ageText.setText(ResourceUtil.getMappedString(this, "pa122_birth_year_month", map));

        RecyclerView listView = (RecyclerView) getLayoutInflater().inflate(R.layout.dialog232, parent, false);
        ImageUtil.setBackgroundTint(this, listView, ResourceUtil.getAttribute(this, "DialogParts232BgBaseColor"));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);

        BillingLimitsAdapter adapter = new BillingLimitsAdapter(this);
        listView.setAdapter(adapter);
        adapter.setItemsAndRefresh(billingLimits);

        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration happens only from this main button; the presenter's answer arrives
                // through startCurrencyShopActivity with a birth date.
                ageVerificationPresenter.registerBirthDate(birthYear, birthMonth);
            }
        });

        dialogBuilder.addCustomViewsToBottom(age, listView);
        dialogBuilder.show();
    }

    private void showInvalidDialog() {
        SightDialog dialog = DataStorage.getInstance().getDialogByTag("Payment_AgeCheck_Invalid");
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialog, null);

        dialogBuilder.show();
    }

    @Override
    public void startCurrencyShopActivity(BirthDateDto.BirthDate birthDate) {
        Intent intent = new Intent(this, CurrencyShopActivity.class);
        intent.putExtra("BIRTH_DATE", birthDate);
        // Request code 0; the child's result comes back to onActivityResult, which acts only on
        // RESULT_CANCELED.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_from_bottom,R.anim.hold);
    }

    @Override
    public void onCloseBtnClick() {
        this.finish();
        overridePendingTransition(R.anim.hold,R.anim.slide_to_bottom);
    }

    @Override
    public void finish() {
        // The close and return buttons and the cancelled-child path all close through here, so the
        // caller gets RESULT_CANCELED plus the current updatePrevActivity flag.
        Intent intent = new Intent();
        intent.putExtra("UPDATE_PREV_ACTIVITY",updatePrevActivity);
        setResult(Activity.RESULT_CANCELED,intent);
        super.finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = ev.getX();
            touchY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float dist1 = Math.abs(ev.getX() - touchX);
            float dist2 = Math.abs(ev.getY() - touchY);
            // A touch that moves less than 10 pixels on both axes between down and up counts as a
            // tap, e.g. down at (100,200) and up at (105,207); both inputs then get the up event
            // to check.
            if (dist1 < 10 && dist2 < 10) {
                // This is a click event
                inputYear.verifyTouch(ev);
                inputMonth.verifyTouch(ev);
            }
        }
        // The event always continues to normal dispatch, so the views still receive it whether or
        // not it was a tap.
        return super.dispatchTouchEvent(ev);
    }
}
