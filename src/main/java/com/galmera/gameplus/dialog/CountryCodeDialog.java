/*
 * Shows a picker of country and region dialling codes and hands the chosen code back through a
 * GetDataCallback. onCreate builds the list from a string-array resource, records the row where
 * each letter category first appears, and wires that index and a RegionAdapter into an
 * AlphabetListView scrolled to the current code. The current code is kept in a static field, so it
 * is shared by every instance and survives between openings. Closing reports an empty code, and
 * picking a row reports that row's code; both also cancel the dialog.
 */
package com.galmera.gameplus.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.galmera.gameplus.adapter.RegionAdapter;
import com.galmera.gameplus.callback.GetDataCallback;
import com.galmera.gameplus.customized.AlphabetListView;
import com.galmera.gameplus.customized.AlphabetView;
import com.galmera.gameplus.listener.NoFastClickListener;
import com.galmera.gameplus.login.model.CountryCodeModel;
import com.galmera.gameplus.utils.ResourceFinder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 国家和地区代码选择
 */
public class CountryCodeDialog extends BaseDialog {
    private GetDataCallback callabck = null;
    /**
     * Labels for the side index: the "热" entry comes before the A to Z letters. It is static and
     * public and is passed to AlphabetView.initList when the dialog is created.
     */
    public static String[] mAlphabetList = {"热", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * Starts at "+86" and is replaced by each selection. The next dialog uses it to highlight and
     * scroll to the previous choice.
     */
    private static String countryCode = "+86";
    private Context context;
    private ArrayList<CountryCodeModel> countryObjs = new ArrayList<>();

    public CountryCodeDialog(Context context, int themeResId, GetDataCallback callback) {
        super(context, themeResId);
        this.context = context;
        this.callabck = callback;
    }


    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        //点窗口外的时候不关闭
        this.setCanceledOnTouchOutside(false);
        setContentView(ResourceFinder.getLayoutId(context, "gl_dialog_country_code"));

        // Must run before the category index and the adapter are built below, because both read
        // countryObjs.
        initializeCountrycodeList(context);

        findViewById(ResourceFinder.getId(context, "iv_close")).setOnClickListener(new NoFastClickListener() {

            @Override
            public void onNoFastClick(View v) {

                cancel();
                if (callabck != null) {
                    // An empty third argument tells the caller that the dialog was closed without
                    // choosing a code.
                    callabck.callback(0, "", "");
                }
            }

        });

        // 记录每个分类首次出现的位置
        HashMap<String, Integer> alphabetIndex = new HashMap<>();
        CountryCodeModel last, current = null;
        // Records the first row of each category. For example, categories [热, 热, A, A, B] give
        // {热=0, A=2, B=4}.
        for (int i = 0, len = countryObjs.size(); i < len; i++) {
            current = countryObjs.get(i);
            int lastIndex = i - 1;
            if (lastIndex >= 0) {
                last = countryObjs.get(lastIndex);
            } else {
                last = null;
            }
            // Row 0 always opens a group. After that, a new group starts wherever the category
            // differs from the previous row, so the list must be grouped by category. A category
            // that reappears later would overwrite its index with the later row.
            if (current != null && last == null) {
                alphabetIndex.put(current.getCountrycodeCategoryCategory(), i);
            } else if (!last.getCountrycodeCategoryCategory().equals(current.getCountrycodeCategoryCategory())) {
                alphabetIndex.put(current.getCountrycodeCategoryCategory(), i);
            }
        }
        RegionAdapter regionAdapter = new RegionAdapter(context, countryObjs, countryCode);
        AlphabetListView listView = (AlphabetListView) findViewById(
                ResourceFinder.getId(context, "alphabet_listView_country_code"));
        listView.setAlphabetIndex(alphabetIndex);

        listView.setAdapter(regionAdapter);

        // Scrolls to the stored code. A code missing from the list falls back to row 0.
        listView.SetAlphabetListToPosition(getCodePositionFromList(countryCode));

        listView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                // The click position indexes countryObjs directly, which relies on the adapter
                // showing rows in the same order.
                CountryCodeModel item = countryObjs.get(position);

                onCountryCodeSelected(item);
            }
        });

        listView.listView.setDivider(null);//去掉分割线

        AlphabetView.initList(mAlphabetList);
        hideKeyboard();

        // The letter bar is hidden, even though its index was set above.
        listView.setAlphabetViewVisibility(View.GONE);

    }

    // 获取国家代码在列表中的位置
    private int getCodePositionFromList(String code) {
        // Linear scan that returns the first row whose code matches, or 0 when nothing matches.
        if (countryObjs != null) {
            for (int i = 0; i < countryObjs.size(); i++) {
                if (code.equals(countryObjs.get(i).getCode())) {
                    return i;
                }
            }
        }
        return 0;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.isActive();
        }
    }

    /**
     * Each resource entry is split on single spaces, and only entries with exactly three fields
     * become models. For example, "a b c" is kept, while "a b" or an entry with a doubled space is
     * skipped. The method returns true whatever was read.
     */
    private boolean initializeCountrycodeList(Context context) {
        String[] countryCodeArray = getArray("gl_youyun_region_codes", context);
        for (String string : countryCodeArray) {
            String[] data = string.split(" ");
            if (data.length == 3) {
                CountryCodeModel model = new CountryCodeModel(data[0], data[1], data[2]);
                countryObjs.add(model);
            }
        }
        return true;
    }


    /**
     * 根据数组名称获取string数组
     *
     * @param arrayName 数组名称
     * @param context   上下文
     */
    public String[] getArray(String arrayName, Context context) {
        if (context == null) {
            return null;
        } else {
            // Resolves the array id by name through ResourceFinder, then loads the string array
            // from the context's resources.
            return context.getResources().getStringArray(ResourceFinder.getArrayId(context, arrayName));
        }

    }

    ;

    protected void onCountryCodeSelected(CountryCodeModel item) {
        // Saved in the static field so that the next opening of the picker starts on this code.
        countryCode = item.getCode();
        this.cancel();
        if (callabck != null) {
            callabck.callback(0, "", countryCode);
        }

        System.out.println("JANEDOE   +++++++++++++   " + item.getCode());
    }

    @Override
    public String getPageName() {
        return "手机归属地";
    }
}
