/*
 * Builds one Retrofit instance per client object and exposes one generated proxy for each API
 * service interface. The constructor stores the context, builds the OkHttp stack and Retrofit, and
 * then creates the service proxies; the getters only hand those proxies back. The base URL comes
 * from the config property, or from the saved region JSON when one is present. The inherited
 * interceptors then re-resolve the scheme and host on every request.
 */
package com.quanefen.sight.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.quanefen.sight.common.StethoHelper;
import com.quanefen.sight.common.util.ConfigUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.dto.MessageAdapterFactory;
import com.quanefen.sight.dto.MessageListDto;
import com.quanefen.sight.dto.RegionConfigSubBeanDto;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit2連携ＡＰＩ情報
 */
public class Retrofit2Client extends Retrofit2ClientBase {
    private LoginService loginService;
    private PaymentService paymentService;
    private AddressBookService addressBookService;
    private ChatRoomService chatRoomService;
    private ScheduleService scheduleService;
    private ItemService itemService;
    private MarketService marketService;
    private ReportService reportService;
    private NotificationService notificationService;
    private SettingService settingService;
    private Retrofit retrofit;
    protected Context context;

    //API呼び出し前処理
    public Retrofit2Client(Context context) {
        // Must be set before createRetrofit runs, because createRetrofit reads the application
        // flags through it.
        this.context = context;
        // Order matters: setupServices calls retrofit.create, so the Retrofit field must exist
        // first.
        this.createRetrofit();
        this.setupServices();

    }

    //Retrofit生成
    private void createRetrofit(){

        //API接続先を切り替えるインターセプター生成
        Interceptor apiDomeinSet = this.apiDomeinSet();
        //API接続レスポンス編集インターセプター生成
        Interceptor responseDataEdit = this.responseDataEdit();

        // Routes OkHttp's log lines to Logcat under the tag API.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.d("API", message);
            }
        });
        // Full request and response bodies are logged only when the app is built debuggable;
        // otherwise this interceptor logs nothing.
        loggingInterceptor.setLevel((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);


        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Application interceptors run in the order they are added. The host rewrite runs first,
        // so the logger sees the rewritten URL. On the way back the logger sees the response
        // before responseDataEdit does, so a 202 body is logged as received, not as the empty
        // object.
        builder.addInterceptor(apiDomeinSet);
        builder.addInterceptor(responseDataEdit);
        builder.addInterceptor(loggingInterceptor);


        OkHttpClient okHttpClient ;
        // The helper gets the builder before build(), so anything it adds becomes part of the
        // client.
        StethoHelper.configureInterceptor(builder);
        okHttpClient = builder.build();

        //Gson編集
        Gson gson = new GsonBuilder()
                 .registerTypeAdapter(MessageListDto.Message.class, new MessageAdapterFactory())
                 .create();
        // Plain Gson is used only to read the saved region JSON; just the customised instance
        // above is handed to the converter.
        Gson gson2 = new Gson();

        // Default endpoint, used when no region has been saved.
        String baseUrl = ConfigUtil.getProperty("api.base.url");


        String localR = SettingUtil.decodeAndLoadString("select_region");
        // An empty saved string means no region is selected. Otherwise the fixed path is appended
        // to the region's regionurl, so a regionurl of X yields X + "/sight-v060/sight/".
        // apiDomeinSet repeats the same rule, so both must change together.
        if (!localR.isEmpty())   {
            baseUrl = gson2.fromJson(localR,RegionConfigSubBeanDto.class).regionurl + "/sight-v060/sight/";
        } else {
            Log.w(Retrofit2Client.class.getSimpleName() , "LocalRegionJson is EMPTY!!!");
        }

        //Retrofit生成
        retrofit = new Retrofit.Builder()
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpClient)
            .build();

    }

    //各サービス呼び出し処理を生成
    private void setupServices(){
        // Every proxy shares the one OkHttpClient, so every call passes through the same
        // interceptors.
        loginService = retrofit.create(LoginService.class);
        paymentService = retrofit.create(PaymentService.class);
        addressBookService = retrofit.create(AddressBookService.class);
        chatRoomService = retrofit.create(ChatRoomService.class);
        scheduleService = retrofit.create(ScheduleService.class);
        itemService = retrofit.create(ItemService.class);
        marketService = retrofit.create(MarketService.class);
        reportService = retrofit.create(ReportService.class);
        notificationService = retrofit.create(NotificationService.class);
        settingService = retrofit.create(SettingService.class);
    }

    // エミュレータ判定
    private boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
            || Build.FINGERPRINT.startsWith("unknown")
            || Build.MODEL.contains("google_sdk")
            || Build.MODEL.contains("Emulator")
            || Build.MODEL.contains("Android SDK built for x86")
            || Build.MANUFACTURER.contains("Genymotion")
            || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
            || "google_sdk".equals(Build.PRODUCT);
    }

    //ログインサービスの呼び出しは、「.getLoginService()で行います」
    public LoginService getLoginService() {
        // Returns the proxy made in the constructor; each call returns the same instance.
        return loginService;
    }

    //支払いサービスの呼び出しは、「.getPaymentService()で行います」
    public PaymentService getPaymentService() {
        return paymentService;
    }

    //アドレスブックサービスの呼び出しは、「.getAddressBookService()で行います」
    public AddressBookService getAddressBookService() {
        return addressBookService;
    }

    //チャットルームサービスの呼び出しは、「.getChatRoomService()で行います」
    public ChatRoomService getChatRoomService() {
        return chatRoomService;
    }

    //スケジュールサービスの呼び出しは、「.getScheduleService()で行います」
    public ScheduleService getScheduleService() {
        return scheduleService;
    }

    //アイテムサービスの呼び出しは、「.getItemService()で行います」
    public ItemService getItemService() {
        return itemService;
    }

    //マーケットサービスの呼び出しは、「.getMarketService()で行います」
    public MarketService getMarketService() {
        return marketService;
    }

    //レポートサービスの呼び出しは、「.getReportService()で行います」
    public ReportService getReportService() {
        return reportService;
    }

    //通知サービスの呼び出しは、「.getNotificationService()で行います」
    public NotificationService getNotificationService() {
        return notificationService;
    }

    //設定サービスの呼び出しは、「.getSettingService()で行います」
    public SettingService getSettingService() {
        return settingService;
    }
}
