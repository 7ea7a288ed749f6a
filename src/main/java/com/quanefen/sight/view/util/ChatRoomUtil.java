/*
 * Formats chat room list details: a relative label for when a room was updated, and the name and
 * icon of a one-to-one partner or a group icon entry. The instance methods look characters up by
 * cid in the list given to the constructor, so that list must hold the characters to be shown. A
 * character that is not found falls back to the ic_face_none image.
 */
package com.quanefen.sight.view.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.ChatRoomListDto;
import com.quanefen.sight.dto.app.SightMessengerIcon;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public class ChatRoomUtil {

    private final Context context;
    /**
     * Searched by cid in every instance method; the reference is stored as passed, so later
     * changes by the caller are seen.
     */
    private final List<AddressBookDto.Character> characters;

    /**
     * Constructor
     *
     * @param context    Context.
     * @param characters Character list.
     */
    public ChatRoomUtil(Context context, List<AddressBookDto.Character> characters) {
        this.context = context;
        this.characters = characters;
    }

    /**
     * Get updated date.
     *
     * @param context    Context.
     * @param dateMillis Updated date in milliseconds.
     * @return Updated date.
     */
    public static String getUpdatedDate(Context context, long dateMillis) {
        // Get current year and day
        Calendar calendar = Calendar.getInstance();
        // Today's year and day are read before the same Calendar is moved to the message time.
        int currentYear = calendar.get(Calendar.YEAR);
        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        // Get message update date
        calendar.setTimeInMillis(dateMillis);
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        // Get string pattern
        String pattern;
        // An earlier year is checked first, so a message from the last days of the previous year
        // seen early in January gets the before-this-year format, not this-week. Within the same
        // year, a day-of-year gap below 7 picks the week format: today day 100 and message day 95
        // give 5.
        if (year < currentYear) {
            // Year different
            pattern = "format_message_update_before_this_year";
        } else if (day == currentDay) {
            // Day same
            pattern = "format_message_update_today";
        } else if (currentDay - day < 7) {
            // Dates within previous week
            pattern = "format_message_update_this_week";
        } else {
            // Date other than the above (before this week)
            pattern = "format_message_update_before_this_week";
        }
        // Return message update date
        return ResourceUtil.getString(context, pattern, null,
                Collections.singletonList(Long.valueOf(dateMillis)));
    }

    /**
     * Get talk partner of chat room.
     *
     * @param chatRoom Chat room.
     * @return Talk partner.
     */
    public AddressBookDto.Character getTalkPartner(final ChatRoomListDto.ChatRoom chatRoom) {
        AddressBookDto.Character talkPartner = null;
        // Unlike the static version in CharacterUtil, nothing is null-checked: chatRoom, its type
        // and its participant list must be non-null. Only "tell" rooms yield a partner, and the
        // last non-self participant's lookup decides the result.
        if (chatRoom.type.equals("tell")) {
            for (final ChatRoomDto.ChatRoomParticipant participant : chatRoom.character) {
                if (!participant.cid.equals(SightApplication
                        .getInstance().getMyCharacterId())) {
                    // Set talk partner
                    talkPartner = IterableUtils.find(characters, new Predicate<AddressBookDto.Character>() {
                        @Override
                        public boolean evaluate(AddressBookDto.Character object) {
                            return object.cid.equals(participant.cid);
                        }
                    });
                }
            }
        }
        return talkPartner;
    }

    /**
     * Set talk room name and icon.
     *
     * @param txtName  Talk room name.
     * @param imgIcon  Talk room icon.
     * @param chatRoom Chat room.
     */
    public void setTalkRoomNameAndIcon(TextView txtName, ImageView imgIcon, ChatRoomListDto.ChatRoom chatRoom) {
        AddressBookDto.Character talkPartner = getTalkPartner(chatRoom);
        // With no partner only the icon is reset; the name view keeps whatever text it had.
        if (talkPartner != null) {
            // Icon
            ImageUtil.loadImage(context, imgIcon, UrlProvider.getInstance()
                    .getCharacterFaceImage(context, talkPartner.portrait), R.drawable.ic_face_none, null);
            // Name
            txtName.setText(talkPartner.name);
        } else {
            imgIcon.setImageResource(R.drawable.ic_face_none);
        }
    }

    /**
     * Set talk room name and icon.
     *
     * @param txtName       Talk room name.
     * @param imgIcon       Talk room icon.
     * @param talkPartnerId Talk partner CID.
     */
    public void setTalkRoomNameAndIcon(TextView txtName, ImageView imgIcon, final String talkPartnerId) {
        // Same lookup as getTalkPartner but by a given cid, so no room type is checked.
        AddressBookDto.Character talkPartner = IterableUtils.find(characters, new Predicate<AddressBookDto.Character>() {
            @Override
            public boolean evaluate(AddressBookDto.Character object) {
                return object.cid.equals(talkPartnerId);
            }
        });
        if (talkPartner != null) {
            // Icon
            ImageUtil.loadImage(context, imgIcon, UrlProvider.getInstance()
                    .getCharacterFaceImage(context, talkPartner.portrait), R.drawable.ic_face_none, null);
            // Name
            txtName.setText(talkPartner.name);
        } else {
            imgIcon.setImageResource(R.drawable.ic_face_none);
        }
    }

    public void setChatGroupIcon(ImageView imgIcon, final ChatRoomDto.ChatRoomIcon icon) {
        // An empty cid marks a built-in messenger icon, matched by key against icon.no, whose
        // image field names a theme attribute resolved to a drawable. Any other cid shows that
        // character's face, loaded resized under TAG_CHARACTER.
        if (icon.cid.isEmpty()) {
            SightMessengerIcon messengerIcon = IterableUtils.find(
                    DataStorage.getInstance().getMessengerIcons(),
                    new Predicate<SightMessengerIcon>() {
                        @Override
                        public boolean evaluate(SightMessengerIcon object) {
                            return object.key.equals(icon.no);
                        }
                    });
            int defaultImage = R.drawable.ic_face_none;
            // An unknown icon number falls back to the default face image.
            if (messengerIcon != null) {
                imgIcon.setImageResource(
                        ResourceUtil.getAttribute(context, messengerIcon.image));
            } else {
                imgIcon.setImageResource(defaultImage);
            }
        } else {
            AddressBookDto.Character character = IterableUtils.find(characters, new Predicate<AddressBookDto.Character>() {
                @Override
                public boolean evaluate(AddressBookDto.Character object) {
                    return object.cid.equals(icon.cid);
                }
            });
            if (character != null) {
                ImageUtil.loadResizedImage(context, imgIcon, UrlProvider.getInstance()
                                .getCharacterFaceImage(context, character.portrait),
                        ImageUtil.TAG_CHARACTER, R.drawable.ic_face_none, null);
            } else {
                imgIcon.setImageResource(R.drawable.ic_face_none);
            }
        }
    }
}
