/*
 * Builds the shared upper half of the report form, which summarises the item being reported and
 * remembers its original text. onCreate reads the target from intent extras: a chat room, chat
 * message, list schedule, detail schedule or schedule member. It also loads the report categories
 * and the two schedule report type values from DataStorage. A subclass calls setupViews after
 * setContentView; it binds the shared views, then fills them for the first non-null target in that
 * order. Each filler sets the content text, a face or icon image and which rows stay visible, and
 * text targets also store originalText for the subclass to send.
 */
package com.quanefen.sight.view;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.ChatRoomListDto;
import com.quanefen.sight.dto.MessageListDto;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.ScheduleListDto;
import com.quanefen.sight.dto.app.DefineInteger;
import com.quanefen.sight.dto.app.ReportCategory;
import com.quanefen.sight.dto.app.ScheduleCategory;
import com.quanefen.sight.dto.app.SightMessengerIcon;
import com.quanefen.sight.dto.app.SightStamp;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

/**
 * Subclasses read the protected fields after onCreate and setupViews have run; the private views
 * and chatMessageTypes are only used by the fillers below.
 */
public abstract class ReportBaseActivity extends BaseActivity {

    // 対象
    protected String id;

    // チャットルーム
    protected ChatRoomListDto.ChatRoom chatRoom;

    // チャットメッセージ
    protected MessageListDto.Message chatMessage;

    // スケジュール（一覧）
    protected ScheduleListDto.Schedule listSchedule;

    // スケジュール（詳細）
    protected ScheduleDto.Schedule detailSchedule;

    // スケジュールメンバー
    protected ScheduleDto.ScheduleMember scheduleMember;

    // 通報カテゴリ
    protected List<ReportCategory> reportCategories;

    // スケジュール通報種別（タイトル）
    protected int reportTypeScheduleTitle;

    // スケジュール通報種別（詳細本文）
    protected int reportTypeScheduleDetail;

    // 元本文
    protected String originalText;

    /**
     * Filled only in the chat message branch of setReportType, just before setChatMessageReport
     * reads it, and null for every other target.
     */
    private List<DefineInteger> chatMessageTypes;

    /**
     * These stay null until setupViews binds them, so every filler must run after that binding,
     * which setReportType's position at the end of setupViews ensures.
     */
    private ImageView imageMessage;
    private ImageView imageChatRoom;
    private ImageView imageSchedule;
    private TextView characterTextView;
    private QUANEFENAppIcon quoteIcon;
    private TextView contentTextView;
    private ImageView contentImageView;
    private TextView detailTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the activity is already finishing, no extras or stored data are read; subclasses
        // repeat the same check after calling super.
        if (isFinishing()) return;

        // Absent extras give null, so normally one target is set; if several are set, only the
        // first in the order checked by setReportType is shown.
        id = getIntent().getStringExtra("ID");
        chatRoom = (ChatRoomListDto.ChatRoom) getIntent().getSerializableExtra("CHAT_ROOM");
        chatMessage = (MessageListDto.Message) getIntent().getSerializableExtra("CHAT_MESSAGE");
        listSchedule = (ScheduleListDto.Schedule) getIntent().getSerializableExtra("LIST_SCHEDULE");
        detailSchedule = (ScheduleDto.Schedule) getIntent().getSerializableExtra("DETAIL_SCHEDULE");
        scheduleMember = (ScheduleDto.ScheduleMember) getIntent().getSerializableExtra("SCHEDULE_MEMBER");

        // The two schedule type values are compared with the TYPE extra in the confirm screen to
        // choose between title and detail text.
        reportCategories = DataStorage.getInstance().getReportCategories();
        reportTypeScheduleTitle = DataStorage.getInstance().getAppDefineInteger("REPORT_SCHEDULE_TYPE_TITLE");
        reportTypeScheduleDetail = DataStorage.getInstance().getAppDefineInteger("REPORT_SCHEDULE_TYPE_DETAIL");
    }

    /**
     * Must run after the subclass has called setContentView, since findViewById looks views up in
     * the current layout and would otherwise return null.
     */
    protected void setupViews() {

        imageMessage = findViewById(R.id.img_message);
        imageChatRoom = findViewById(R.id.img_chat_room);
        imageSchedule = findViewById(R.id.img_schedule);
        characterTextView = findViewById(R.id.txt_character);
        quoteIcon = findViewById(R.id.icon_quote);
        contentTextView = findViewById(R.id.txt_content);
        contentImageView = findViewById(R.id.img_content);
        detailTextView = findViewById(R.id.txt_detail);

        // 種別
        setReportType();
    }

    /**
     * 通報種別
     */
    private void setReportType() {

        // If no target extra was given, the label keeps its layout text and no filler runs, so
        // originalText stays null.
        TextView targetTextView = findViewById(R.id.txt_target);

        if (chatRoom != null) {
            targetTextView.setText(R.string.report_form_target_chat);
            setChatRoomReport();
        }
        else if (chatMessage != null) {
            targetTextView.setText(R.string.report_form_target_chat_message);
            chatMessageTypes = DataStorage.getInstance().getAppDefineIntegers("CHAT_LOG_TYPE_SYSTEM", "CHAT_LOG_TYPE_STAMP", "CHAT_LOG_TYPE_TEXT", "CHAT_LOG_TYPE_QUOTE");
            setChatMessageReport();
        }
        else if (listSchedule != null) {
            targetTextView.setText(R.string.report_form_target_schedule);
            setScheduleReport(listSchedule);
        }
        else if (detailSchedule != null) {
            targetTextView.setText(R.string.report_form_target_schedule);
            setScheduleReport(detailSchedule);
        }
        else if (scheduleMember != null) {
            targetTextView.setText(R.string.report_form_target_schedule_message);
            setScheduleCommentReport();
        }
    }

    /**
     * チャットルーム
     */
    private void setChatRoomReport() {

        // Only "tell" and "party" are handled; any other type sets no content or image, but the
        // character and detail rows are still hidden below.
        switch (chatRoom.type) {

            // 個チャ
            case "tell":

                // For a one-to-one chat the shown person is the first participant whose cid
                // differs from the logged-in character id; with participants [me, X] that is X,
                // and with no such participant find returns null.
                final ChatRoomDto.ChatRoomParticipant participant =
                        IterableUtils.find(
                                chatRoom.character,
                                new Predicate<ChatRoomDto.ChatRoomParticipant>() {
                                    @Override
                                    public boolean evaluate(ChatRoomDto.ChatRoomParticipant object) {
                                        return !object.cid.equals(((SightApplication)getApplicationContext()).getMyCharacterId());
                                    }
                                }
                        );

                // When the participant is missing or not in the address book, only the placeholder
                // face is set, and both the content text and originalText are left unset.
                AddressBookDto.Character character = (participant != null) ? AddressBookMethods.readCharacter(participant.cid) : null;

                if (character != null) {

                    ImageUtil.loadImage(
                            this,
                            imageChatRoom,
                            UrlProvider.getInstance().getCharacterFaceImage(this, character.portrait),
                            R.drawable.ic_face_none,
                            null
                    );

                    contentTextView.setText(character.name);
                    originalText = character.name;
                }
                else {
                    imageChatRoom.setImageResource(R.drawable.ic_face_none);
                }

                break;

            // グループチャ
            case "party":

                contentTextView.setText(chatRoom.name);
                originalText = chatRoom.name;

                // A group room without an icon keeps the image view's layout default.
                if (chatRoom.icon != null) {

                    // アイコンがキャラクター
                    if (chatRoom.icon.cid != null && !chatRoom.icon.cid.isEmpty()) {

                        AddressBookDto.Character faceCharacter = AddressBookMethods.readCharacter(chatRoom.icon.cid);

                        if (faceCharacter != null) {

                            ImageUtil.loadImage(
                                    this,
                                    imageChatRoom,
                                    UrlProvider.getInstance().getCharacterFaceImage(this, faceCharacter.portrait),
                                    R.drawable.ic_face_none,
                                    null
                            );
                        }
                        else {
                            imageChatRoom.setImageResource(R.drawable.ic_face_none);
                        }
                    }

                    // アイコンがアイコン選択
                    else {

                        SightMessengerIcon messengerIcon =
                                IterableUtils.find(
                                        DataStorage.getInstance().getMessengerIcons(),
                                        new Predicate<SightMessengerIcon>() {
                                            @Override
                                            public boolean evaluate(SightMessengerIcon object) {
                                                return object.key.equals(chatRoom.icon.no);
                                            }
                                        }
                                );

                        // The matched icon's image name is resolved to a resource id through
                        // ResourceUtil.getAttribute; when no key matches, the placeholder face is
                        // used instead.
                        int icon = (messengerIcon != null) ? ResourceUtil.getAttribute(this, messengerIcon.image) : R.drawable.ic_face_none;
                        imageChatRoom.setImageResource(icon);
                    }
                }
                break;
        }

        // Room reports show no sender name or detail line, whichever room type was handled.
        characterTextView.setVisibility(View.GONE);
        detailTextView.setVisibility(View.GONE);
    }

    /**
     * チャットメッセージ
     */
    private void setChatMessageReport() {

        // Maps the numeric message type to one of the four define names loaded in setReportType.
        // An unmatched type returns at once. CHAT_LOG_TYPE_SYSTEM does match but has no case
        // below, so the views keep their layout defaults and originalText stays null.
        DefineInteger defineInteger =
                IterableUtils.find(
                        chatMessageTypes,
                        new Predicate<DefineInteger>() {
                            @Override
                            public boolean evaluate(DefineInteger object) {
                                return object.value == chatMessage.type;
                            }
                        }
                );

        if (defineInteger == null) return;

        switch (defineInteger.name) {

            // テキスト
            case "CHAT_LOG_TYPE_TEXT":

                // The shape of chatMessage.data depends on the type; text messages carry the user
                // payload with text and sender cid.
                MessageListDto.MessageDataUser dataUser = (MessageListDto.MessageDataUser) chatMessage.data;

                contentTextView.setText(dataUser.text);
                originalText = dataUser.text;
                AddressBookDto.Character character = AddressBookMethods.readCharacter(dataUser.cid);

                if (character != null) {

                    ImageUtil.loadImage(
                            this,
                            imageMessage,
                            UrlProvider.getInstance().getCharacterFaceImage(this, character.portrait),
                            R.drawable.ic_face_none,
                            null
                    );

                    characterTextView.setText(character.name);
                }

                detailTextView.setVisibility(View.GONE);
                break;

            // スタンプ
            case "CHAT_LOG_TYPE_STAMP":

                // The stamp is found by comparing the message subType with each stamp key; when
                // none matches, the "ChatStampNullImage" attribute name is resolved instead.
                SightStamp stamp =
                        IterableUtils.find(
                                DataStorage.getInstance().getChatStamps(),
                                new Predicate<SightStamp>() {
                                    @Override
                                    public boolean evaluate(SightStamp object) {
                                        return object.key == chatMessage.subType;
                                    }
                                }
                        );

                int stampDrawable = ResourceUtil.getAttribute(this, stamp != null ? stamp.image : "ChatStampNullImage");
                contentImageView.setImageDrawable(ContextCompat.getDrawable(this, stampDrawable));
                contentImageView.setVisibility(View.VISIBLE);

                // A stamp has no text, so originalText is not set and the text row is hidden while
                // the image row is shown.
                MessageListDto.MessageDataStamp dataStamp = (MessageListDto.MessageDataStamp) chatMessage.data;
                AddressBookDto.Character stampCharacter = AddressBookMethods.readCharacter(dataStamp.cid);

                if (stampCharacter != null) {

                    ImageUtil.loadImage(
                            this,
                            imageMessage,
                            UrlProvider.getInstance().getCharacterFaceImage(this, stampCharacter.portrait),
                            R.drawable.ic_face_none,
                            null
                    );

                    characterTextView.setText(stampCharacter.name);
                }

                detailTextView.setVisibility(View.GONE);
                contentTextView.setVisibility(View.GONE);
                break;

            // 引用
            case "CHAT_LOG_TYPE_QUOTE":

                // For a quote, cid is the sender shown with face and name, and quoteCid is the
                // quoted author.
                quoteIcon.setVisibility(View.VISIBLE);
                MessageListDto.MessageDataQuote dataQuote = (MessageListDto.MessageDataQuote) chatMessage.data;

                contentTextView.setText(dataQuote.text);
                originalText = dataQuote.text;
                AddressBookDto.Character quoteCharacter = AddressBookMethods.readCharacter(dataQuote.cid);

                if (quoteCharacter != null) {

                    ImageUtil.loadImage(
                            this,
                            imageMessage,
                            UrlProvider.getInstance().getCharacterFaceImage(this, quoteCharacter.portrait),
                            R.drawable.ic_face_none,
                            null
                    );

                    characterTextView.setText(quoteCharacter.name);
                }

                // The author line is formatted from the "report_form_target_chat_message_author"
                // string with the author name as its only argument; if the author is unknown, the
                // detail row keeps its layout text and stays visible.
                AddressBookDto.Character quoteAuthorCharacter = AddressBookMethods.readCharacter(dataQuote.quoteCid);

                if (quoteAuthorCharacter != null) {

                    detailTextView.setText(ResourceUtil.getString(this, "report_form_target_chat_message_author", Collections.singletonList(quoteAuthorCharacter.name)));
                }
                break;
        }
    }

    /**
     * スケジュール（一覧）
     */
    private void setScheduleReport(final ScheduleListDto.Schedule schedule) {

        // Same steps as the detail overload, only for the list DTO type. The category image
        // changes only when a category key equals the schedule's category.
        ScheduleCategory category =
                IterableUtils.find(
                        DataStorage.getInstance().getScheduleCategories(),
                        new Predicate<ScheduleCategory>() {
                            @Override
                            public boolean evaluate(ScheduleCategory object) {
                                return object.key == schedule.category;
                            }
                        }
                );

        if (category != null) {
            imageSchedule.setImageResource(ResourceUtil.getAttribute(this, category.image));
        }

        contentTextView.setText(schedule.title);

        // The detail line names the schedule's owner cid through the leader format string.
        // originalText is not set here, because the confirm screen picks title or comment from the
        // report type.
        AddressBookDto.Character scheduleCharacter = AddressBookMethods.readCharacter(schedule.cid);

        if (scheduleCharacter != null) {

            detailTextView.setText(ResourceUtil.getString(this, "report_form_target_schedule_leader", Collections.singletonList(scheduleCharacter.name)));
        }

        characterTextView.setVisibility(View.GONE);
    }

    /**
     * スケジュール（詳細）
     */
    private void setScheduleReport(final ScheduleDto.Schedule schedule) {

        // Mirrors the list overload for the detail DTO, with the same category match and the same
        // fallback of leaving the image unchanged.
        ScheduleCategory category =
                IterableUtils.find(
                        DataStorage.getInstance().getScheduleCategories(),
                        new Predicate<ScheduleCategory>() {
                            @Override
                            public boolean evaluate(ScheduleCategory object) {
                                return object.key == schedule.category;
                            }
                        }
                );

        if (category != null) {
            imageSchedule.setImageResource(ResourceUtil.getAttribute(this, category.image));
        }

        contentTextView.setText(schedule.title);

        AddressBookDto.Character scheduleCharacter = AddressBookMethods.readCharacter(schedule.cid);

        if (scheduleCharacter != null) {

            detailTextView.setText(ResourceUtil.getString(this, "report_form_target_schedule_leader", Collections.singletonList(scheduleCharacter.name)));
        }

        characterTextView.setVisibility(View.GONE);
    }

    /**
     * スケジュールコメント
     */
    private void setScheduleCommentReport() {

        // A schedule comment is shown like a chat message: the comment text plus the commenter's
        // name and face, with no detail line.
        contentTextView.setText(scheduleMember.comment);
        originalText = scheduleMember.comment;
        AddressBookDto.Character participantCharacter = AddressBookMethods.readCharacter(scheduleMember.cid);

        if (participantCharacter != null) {

            characterTextView.setText(participantCharacter.name);

            ImageUtil.loadImage(
                    this,
                    imageMessage,
                    UrlProvider.getInstance().getCharacterFaceImage(this, participantCharacter.portrait),
                    R.drawable.ic_face_none,
                    null
            );
        }

        detailTextView.setVisibility(View.GONE);
    }
}
