// Stand-in for the BGAQRCode scanner (cn.bingoogolapple.qrcode, not served): the scan frame drawn over the preview.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.view.View;

public class ScanBoxView extends View {

    private boolean onlyDecodeScanBoxArea;

    public ScanBoxView(Context context) {
        super(context);
    }

    public void setOnlyDecodeScanBoxArea(boolean onlyDecodeScanBoxArea) {
        this.onlyDecodeScanBoxArea = onlyDecodeScanBoxArea;
    }
}
