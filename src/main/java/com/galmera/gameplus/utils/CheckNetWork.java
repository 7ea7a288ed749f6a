/*
 * Reports connectivity in two ways: an instance check for any connected network, and a static
 * lookup that sorts the active network into none, mobile or Wi-Fi using the TYPE_ constants'
 * values.
 */
package com.galmera.gameplus.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetWork {
	public static final int TYPE_NET_WORK_DISABLED = 0;
	public static final int TYPE_MOBILE = 1;
	public static final int TYPE_WIFI = 2;

	/**
	 * 检测网络设备是否可用
	 */
	public boolean isNetworkAvailable(Activity mCtx){

		//获取手机所有连接管理对象
		ConnectivityManager manager = (ConnectivityManager)mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(manager == null){
			return false;
		}
		NetworkInfo[] networkInfo = manager.getAllNetworkInfo();
		if(networkInfo == null){
			return false;
		}
		// One network in the CONNECTED state is enough; an empty array falls through to false.
		for (int i=0;i<networkInfo.length;i++){

			if(networkInfo[i].getState() == NetworkInfo.State.CONNECTED){
				return true;
			}
		}

		return  false;
	}

	/**
	 * 获取当前网络类型
	 * @return 0 网络不可用， 1 为移动数据网络， 2 为Wifi网络
	 */
	public static int getNetworkType(){
		// 异常设为移动数据
		try{
			// Needs EnvUtil's context to have been set; if it is null, the exception is caught and
			// 1 (mobile) is returned.
			ConnectivityManager manager = (ConnectivityManager)EnvUtil.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if(manager == null){
				//网络不可用
				return 0;
			}
			NetworkInfo info = manager.getActiveNetworkInfo();
			if(info == null || !info.isAvailable()){
				//网络不可用
				return 0;
			}
			// Every available non-Wi-Fi type, not only cellular, is reported as 1.
			if(info.getType() ==ConnectivityManager.TYPE_WIFI){
				//wifi网络
				return 2;
			}else{
				//移动数据网络
				return 1;
			}
		}catch (Exception e){
			return CheckNetWork.TYPE_MOBILE;
		}
	}
	
}
