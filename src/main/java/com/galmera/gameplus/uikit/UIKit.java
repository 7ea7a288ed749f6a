/*
 * Restyles an EditText hint with a text style's size, color and alpha. While the field is empty,
 * its view alpha is set to the style's alpha, and once text is typed the field's own alpha comes
 * back.
 */
package com.galmera.gameplus.uikit;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.EditText;

import com.galmera.gameplus.utils.MySpannableString;
import com.galmera.gameplus.utils.StringUtils;
import com.galmera.gameplus.utils.StyleUtil;
import com.galmera.gameplus.utils.log.Log;

public class UIKit {
   private static final String TAG = "UIKit";

   /**
    * Public entry point; the style is resolved against the dialog's context.
    */
   public static void initHint(Dialog dialog, EditText _et, int textStyleId) {
      initHint(dialog.getContext(), _et, textStyleId);
   }

   private static void initHint(Context context, final EditText _et, int textStyleId) {
      if(_et != null) {
         CharSequence hint = _et.getHint();
         if(hint != null) {
            String hintText = hint.toString();
            MySpannableString spannable = new MySpannableString(hintText);
            TypedValue typeValue = StyleUtil.getTypeValue(context, textStyleId);
            int textSize = StyleUtil.getTextSize(context, typeValue);
            int textColor = StyleUtil.getTextColor(context, typeValue);
            final float textAlpha = StyleUtil.getTextAlpha(context, typeValue);
            // Folds the style alpha into the color's top byte: alpha 0.5 gives (int)127.5 = 127 =
            // 0x7F, which is shifted to 0x7F000000; the mask keeps only that byte, the RGB of
            // 0xFF333333 is kept as 0x333333, and the result is 0x7F333333.
            int alpha = (int)(textAlpha * 255.0F);
            alpha = alpha << 24;
            alpha &= -16777216;
            textColor &= 16777215;
            textColor |= alpha;
            Log.debug("UIKit", "color = " + Integer.toHexString(textColor));
            spannable.setTextStyle(textColor, textSize, new String[]{hintText});
            _et.setHint(spannable);
            // Read before setAlpha, so the watcher can go back to the field's original alpha once
            // text appears.
            final float hintAlpha = _et.getAlpha();
            _et.setAlpha(textAlpha);
            _et.addTextChangedListener(new TextWatcher() {
               public void beforeTextChanged(CharSequence s, int start, int count, int after) {
               }

               public void onTextChanged(CharSequence s, int start, int before, int count) {
               }

               public void afterTextChanged(Editable s) {
                  if(StringUtils.isNull(_et.getText().toString())) {
                     _et.setAlpha(textAlpha);
                  } else {
                     _et.setAlpha(hintAlpha);
                  }

               }
            });
         }
      }
   }
}
