/*
 * Application subclass that wires up app-wide services and holds the login state for the session.
 * onCreate stores the instance for getInstance, registers activity tracking, builds one
 * Retrofit2Client and takes each API service from it, and installs a Picasso singleton backed by a
 * disk-cached OkHttp client. Login fields are filled by initialize from the stored character, and
 * role changes are written back to that stored copy. The token and premium role are read lazily,
 * from settings and from DataStorage.
 */
package com.quanefen.sight;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.quanefen.sight.api.AddressBookService;
import com.quanefen.sight.api.ChatRoomService;
import com.quanefen.sight.api.ItemService;
import com.quanefen.sight.api.LoginService;
import com.quanefen.sight.api.MarketService;
import com.quanefen.sight.api.NotificationService;
import com.quanefen.sight.api.PaymentService;
import com.quanefen.sight.api.ReportService;
import com.quanefen.sight.api.Retrofit2Client;
import com.quanefen.sight.api.ScheduleService;
import com.quanefen.sight.api.SettingService;
import com.quanefen.sight.common.StethoHelper;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.dto.LoginCharacterDto;
import com.velrizo.sdk.GHomeApplication;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Locale;

public class SightApplication extends GHomeApplication {
    public boolean isActive = false;
    private static SightApplication app;
    /**
     * Returns null until onCreate has run and set the static field.
     */
    public static SightApplication getInstance() {
        return app;
    }

    private Retrofit2Client retrofit2Client;
    private AddressBookService addressBookService;
    private ChatRoomService chatRoomService;
    private LoginService loginService;
    private PaymentService paymentService;
    private ScheduleService scheduleService;
    private ItemService itemService;
    private MarketService marketService;
    private ReportService reportService;
    private NotificationService notificationService;
    private SettingService settingService;

    private SightActivityLifeCycleCallbacks activityLifeCycleCallbacks;

    private Locale deviceLocale;
    private String appToken;  // app token
    /**
     * These fields are filled by initialize from the saved character and stay null until it runs.
     */
    private LoginCharacterDto.Character myCharacter = null;  // my character
    private String myCharacterId = null;  // my character id
    private LoginCharacterDto.Domain domain = null; // my domain
    private Integer premiumRole = null;// premium role
    private Integer role = null; // login user's role
    private String userId;
    private String sessionId;
    private String ticket;
    private boolean serverControlPlayerLogin;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after the base class has been created, so getInstance works for everything
        // started later in this method.
        SightApplication.app = this;

        // The locale is captured once at creation, so later changes to the system default are not
        // reflected here.
        deviceLocale = Locale.getDefault();

        // activity lifecycle listener
        activityLifeCycleCallbacks = new SightActivityLifeCycleCallbacks();
        // Registering these callbacks is what lets getCurrentActivity report the foreground
        // activity.
        registerActivityLifecycleCallbacks(activityLifeCycleCallbacks);

        // init retrofit2 client
        retrofit2Client = new Retrofit2Client(getApplicationContext());
        // Each service is created once here, so every getter below returns the same instance for
        // the whole process.
        loginService = retrofit2Client.getLoginService();
        paymentService = retrofit2Client.getPaymentService();
        addressBookService = retrofit2Client.getAddressBookService();
        chatRoomService = retrofit2Client.getChatRoomService();
        scheduleService = retrofit2Client.getScheduleService();
        itemService = retrofit2Client.getItemService();
        marketService = retrofit2Client.getMarketService();
        reportService = retrofit2Client.getReportService();
        notificationService = retrofit2Client.getNotificationService();
        settingService = retrofit2Client.getSettingService();

        Picasso.Builder builder = new Picasso.Builder(this);
        // Images are cached in the app's private "images" directory, with a size limit of
        // Integer.MAX_VALUE bytes.
        File cacheDir = this.getDir("images", Context.MODE_PRIVATE);
        OkHttpClient okHttpClient = new OkHttpClient();
        Cache cache = new Cache(cacheDir, Integer.MAX_VALUE);
        okHttpClient.setCache(cache);
        builder.downloader(new OkHttpDownloader(okHttpClient));
        // The listener body is empty, so image load failures are ignored.
        builder.listener(new Picasso.Listener() {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
            }
        });
        // Picasso allows the singleton to be set only once, before its first use, so this has to
        // run before any image loads.
        Picasso.setSingletonInstance(builder.build());

        // init stetho
        StethoHelper.init(this);
    }

    public Locale getDeviceLocale() {
        return deviceLocale;
    }

    /**
     * Decodes the stored token on first call. If nothing is stored and the result is null, the
     * read is repeated on each call.
     */
    public String getAppToken() {
        if (appToken == null)
            appToken = SettingUtil.decodeAndLoadString("app_token");
        return appToken;
    }

    /**
     * Saves the encoded value before updating the in-memory copy, so the next launch reads the
     * same token.
     */
    public void setAppToken(String appToken) {
        SettingUtil.encodeAndSaveString("app_token", appToken);
        this.appToken = appToken;
    }

    public String getAppLanguage() {
        return SettingUtil.getLanguage();
    }

    /**
     * Does nothing when no character is saved, leaving earlier values in place. The character id
     * is only set when a character exists.
     */
    public void initialize() {
        LoginCharacterDto loginCharacterDto = SettingUtil.getAppCharacter();
        if (loginCharacterDto != null) {
            this.myCharacter = loginCharacterDto.character;
            if (loginCharacterDto.character != null)
                this.myCharacterId = loginCharacterDto.character.cid;
            this.domain = loginCharacterDto.domains;
            this.role = loginCharacterDto.role;
        }
    }

    public LoginCharacterDto.Domain getDomain() {
        return domain;
    }

    /**
     * Looks up the premium role value once and caches it, since an Integer is never reset to null.
     * It returns false while role is null, and a missing define gives -1.
     */
    public boolean isPremium() {
        if (premiumRole == null)
            premiumRole = DataStorage.getInstance().getAppDefineInteger("LOGIN_ROLE_OK_PREMIUM");
        return premiumRole.equals(role);
    }

    public Integer getRole() {
        return role;
    }

    /**
     * The null check comes first, so the comparison never unboxes a null role. The saved character
     * is only updated when the role really changes, so the next initialize loads the new role.
     */
    public void setRole(int role) {
        if (this.role == null || role != this.role) {
            this.role = role;
            LoginCharacterDto appCharacter = SettingUtil.getAppCharacter();
            if (appCharacter != null) {
                appCharacter.role = role;
                SettingUtil.saveObject("app_character", appCharacter);
            }
        }
    }

    public String getUserId_2() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public boolean getServerControlPlayerLogin() {
        return serverControlPlayerLogin;
    }

    public void setServerControlPlayerLogin(boolean serverControlPlayerLogin) {
        this.serverControlPlayerLogin = serverControlPlayerLogin;
    }

    public LoginCharacterDto.Character getMyCharacter() {
        return myCharacter;
    }

    public String getMyCharacterId() {
        return myCharacterId;
    }

    /**
     * Delegates to the callbacks registered in onCreate, so it must not be called before onCreate
     * has run.
     */
    public Activity getCurrentActivity() {
        return activityLifeCycleCallbacks.getCurrentActivity();
    }

    // get login service
    public LoginService getLoginService() {
        return loginService;
    }

    // get payment service
    public PaymentService getPaymentService() {
        return paymentService;
    }

    // get address book service
    public AddressBookService getAddressBookService() {
        return addressBookService;
    }

    // get chat room service
    public ChatRoomService getChatRoomService() {
        return chatRoomService;
    }

    // get schedule service
    public ScheduleService getScheduleService() {
        return scheduleService;
    }

    // get item service
    public ItemService getItemService() {
        return itemService;
    }

    // get market service
    public MarketService getMarketService() {
        return marketService;
    }

    // get report service
    public ReportService getReportService() {
        return reportService;
    }

    // get notification service
    public NotificationService getNotificationService() {
        return notificationService;
    }

    // get setting service
    public SettingService getSettingService() {
        return settingService;
    }
}
