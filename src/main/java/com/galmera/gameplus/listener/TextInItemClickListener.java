/*
 * Callback that receives the tag string of the clicked text.
 */
package com.galmera.gameplus.listener;

public interface TextInItemClickListener {
    void onTextClick(String tag);
}
