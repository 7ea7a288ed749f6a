/*
 * A popup menu anchored at the end edge of a view and filled from the item_menu resource. Static
 * helpers copy an item's name, or its name and link, to the clipboard and then show a toast.
 */
package com.quanefen.sight.common.ui.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.quanefen.sight.R;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.util.ToastUtil;

public class ItemMenu extends PopupMenu {
    private MenuItem       menuItemSearch;

    public ItemMenu(Context context, View anchor){
        super(context, anchor, Gravity.END);
        initialize();
    }

    private void initialize(){
        getMenuInflater().inflate(R.menu.item_menu, getMenu());
        menuItemSearch = getMenu().findItem(R.id.item_search);
    }

    public void setup(){
    }

    public static void nameCopy(Context context, String ItemName){
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);

        // "Copied Text" is only the clip's label; the clipboard content is the item name.
        ClipData clip = ClipData.newPlainText("Copied Text", ItemName);
        clipboard.setPrimaryClip(clip);
        // The toast text is selected by the key string passed to ToastUtil.
        ToastUtil.defaultToast(context,"popup_message_item_copy_name",null,Toast.LENGTH_SHORT);
    }

    public static void infoUrlCopy(Context context, String ItemName,String eorzeadbItemId){
        // The link comes from UrlProvider for the given item id, and the clip holds the name and
        // the link on separate lines.
        String url = UrlProvider.getInstance().getItemNqLink(context,eorzeadbItemId);

        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText("Copied Text", ItemName + "\n" + url);
        clipboard.setPrimaryClip(clip);
        ToastUtil.defaultToast(context,"popup_message_item_copy_info",null,Toast.LENGTH_SHORT);
    }
}
