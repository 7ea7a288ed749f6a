package com.quanefen.sight.common.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.dto.AddressBookDto;

import java.util.Collections;
import java.util.List;

/**
 * トースト表示共通クラス
 */
public class ToastUtil {

    /**
     * トーストを表示
     *
     * @param context  コンテキスト
     * @param text     表示文字列
     * @param duration Toast.LENGTH_SHORT / Toast.LENGTH_LONG
     */
    public static void defaultToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * 文字列リソースのトーストを表示
     *
     * @param context   コンテキスト
     * @param name      文字列リソース名
     * @param paramList 埋め込むパラメータ
     * @param duration  Toast.LENGTH_SHORT / Toast.LENGTH_LONG
     */
    public static void defaultToast(Context context, String name, List<String> paramList, int duration) {
        defaultToast(context, ResourceUtil.getString(context, name, paramList), duration);
    }

    /**
     * お気に入り追加・解除のトースト文言
     *
     * @param context     コンテキスト
     * @param cid         キャラクターID
     * @param isFavorited 追加したか
     * @return トースト文言
     */
    public static String favoriteToastText(Context context, String cid, boolean isFavorited) {
        AddressBookDto.Character character = AddressBookMethods.readCharacter(cid);
        String name = character != null ? character.name : "";
        return ResourceUtil.getString(context,
                isFavorited ? "popup_message_favorite_add" : "popup_message_favorite_remove",
                Collections.singletonList(name));
    }

    /**
     * 指定Viewの位置にレイアウトのトーストを表示
     *
     * @param context    コンテキスト
     * @param anchor     表示位置のView
     * @param layoutId   トーストのレイアウト
     * @param textViewId 文字列を表示するTextView
     * @param text       表示文字列
     * @param xOffset    Viewからの横位置
     * @param yOffset    Viewからの縦位置
     * @param duration   表示時間（ミリ秒）
     */
    public static void popup(Context context, View anchor, int layoutId, int textViewId, String text,
                             int xOffset, int yOffset, int duration) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        ((TextView) view.findViewById(textViewId)).setText(text);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(Gravity.TOP | Gravity.START,
                location[0] + xOffset, location[1] + anchor.getHeight() + yOffset);
        toast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
