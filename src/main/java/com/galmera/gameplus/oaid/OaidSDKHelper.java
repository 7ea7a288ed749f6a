/*
 * Obtains device advertising identifiers through the MdidSdk. getDeviceIds starts the SDK with
 * this object as its identifier listener, and the SDK reports back through OnSupport. OnSupport
 * formats the OAID, VAID and AAID into one text block and forwards it, along with the bare OAID,
 * to the AppIdsUpdater given at construction.
 */
package com.galmera.gameplus.oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class OaidSDKHelper implements IIdentifierListener
{
    /**
     * Receiver of the results; it may be null, in which case OnSupport still reads the ids but
     * reports nothing.
     */
    private AppIdsUpdater _listener;

    public OaidSDKHelper( AppIdsUpdater callback )
    {
        this._listener = callback;
    }

    public void getDeviceIds(Context cxt)
    {
        long timeCost = System.currentTimeMillis();

        // 方式1: 通过调用jar包方式调用sdk
        int nres = CallFromReflect( cxt );

        timeCost = System.currentTimeMillis() - timeCost;
        Log.d( getClass().getSimpleName(), "return value: " + String.valueOf( nres ) );

    }

    // 初始化MdidSdk，结果通过OnSupport回调
    private int CallFromReflect(Context cxt ) {
        // Passes this object as the listener, so OnSupport is where the SDK's answer arrives; the
        // returned int is only logged by getDeviceIds.
        return MdidSdkHelper.InitSdk( cxt, true, this );
    }


    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier)
    {

        Log.i("OaidSDKHelper","isSupport: " + isSupport + "_supplier: " + _supplier);
        // With no supplier there is no id to read, so neither listener method is called.
        if (_supplier == null)
        {
            return ;
        }
        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();
        StringBuilder builder = new StringBuilder();
        builder.append("support: ").append(isSupport ? "true" : "false").append("\n");
        builder.append("OAID: ").append(oaid).append("\n");
        builder.append("VAID: ").append(vaid).append("\n");
        builder.append("AAID: ").append(aaid).append("\n");

        String idstext =  builder.toString();

        if(_listener!=null)
        {
            // OnIdsAvalid gets the formatted multi-line text first, then onOaidCallback gets the
            // raw OAID, which may be null if the supplier has none.
            _listener.OnIdsAvalid(idstext);
            _listener.onOaidCallback(oaid);
        }
    }

    public interface AppIdsUpdater
    {
        void OnIdsAvalid( String ids);

        void onOaidCallback(String oaid);
    }
}
