/*
 * Decides whether a newer agreement version should replace the stored one, downloads and installs
 * that version, and displays the agreement in a WebView. The SharedPreferences key
 * "agreement_version" and the two agreement files in app storage are the state these methods
 * share: updateAgreement writes them, isAgreementNeedUpdate reads the version and invokeWebView
 * reads the file.
 */
package com.galmera.gameplus.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.galmera.gameplus.callback.HttpCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.utils.FileUtil;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.galmera.gameplus.utils.Util;
import com.galmera.gameplus.utils.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class AgreementUtil {

    private static final String TAG="AgreementUtil";

    /**
     * Compares dotted versions numerically, part by part, so "1.2.10" against a stored "1.2.9"
     * gives true at the third part because 10 > 9. Parts that are not integers make
     * Integer.valueOf throw NumberFormatException.
     */
    public static boolean  isAgreementNeedUpdate(Activity act,String newVersionString){

        boolean bret=false;

        String curVersion=SharedPreferencesUtil.getSharedPreferencesValue(act,"agreement_version","");

        // No stored version counts as outdated, so the first call always asks for an update.
        if(curVersion.length()==0){
            return true;
        }

        String regex="\\.";
        String[] ay1=newVersionString.split(regex);
        int len1=ay1.length;
        String[] ay2=curVersion.split(regex);
        int len2=ay2.length;

        int mincnt=len1<len2?len1:len2;

        // compare version components until the first difference
        for(int i=0;i<mincnt;i++){
            if(Integer.valueOf(ay1[i]).intValue()==Integer.valueOf(ay2[i]).intValue()){
                continue;
            }else if(Integer.valueOf(ay1[i])>Integer.valueOf(ay2[i])){
                bret=true;
                break;
            }else{
                return false;
            }
        }

        // All shared parts were equal, so a longer new version wins: "1.2.1" against "1.2" gives
        // true, while equal lengths give false.
        if(!bret&&len1>len2){
            bret=true;
        }

        return bret;
    }

    /**
     * Only code 0 replaces the file and records the version; any other code leaves both unchanged,
     * so the update check keeps reporting true.
     */
    public static void updateAgreement(final Activity act,final String newVersion){

        ServerApi.updateAgreement(act,act,Config.agreement_newest_filename,new HttpCallback() {
            @Override
            public void callback(int code, String msg, Map<?, ?> map) {

                Log.debug(TAG,"updateAgreement callback code = "+code);

                if(code==0){
                    // The old file is deleted before the rename; the version is stored only after
                    // the newest file has become the current one.
                    FileUtil.deleteFile(act.getFileStreamPath(Config.agreement_filename));
                    FileUtil.renameFile(act.getFileStreamPath(Config.agreement_newest_filename),act.getFileStreamPath(Config.agreement_filename));
                    SharedPreferencesUtil.setSharedPreferences(act,"agreement_version",newVersion);
                }
            }
        });

    }

    public static void invokeWebView(final Activity myact,WebView wv){


        File dataFile=myact.getFileStreamPath(Config.agreement_filename);

        String path=dataFile.getAbsolutePath();


        String urlString=null;

        // The base URL is the cached file's own path, so relative links resolve beside it; on an
        // IOException nothing is loaded.
        if(Util.isExistDataCache(myact,Config.agreement_filename)){
            try {
                wv.loadDataWithBaseURL("file:///"+path, FileUtil.readFileAsString(path, "UTF-8"), "text/html","UTF-8",null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            urlString="file:///android_asset/agreement.html";
            wv.loadUrl(urlString);
        }

        // Downloads are opened in an app-market activity first, then retried as a plain view
        // intent when no market activity exists.
        wv.setDownloadListener(new DownloadListener(){
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_APP_MARKET);
                intent.setData(Uri.parse(url));
                try {
                    myact.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent.removeCategory(Intent.CATEGORY_APP_MARKET);
                    myact.startActivity(intent);
                }
            }
        });
    }


}
