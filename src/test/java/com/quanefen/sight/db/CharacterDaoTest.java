package com.quanefen.sight.db;

import com.google.gson.reflect.TypeToken;
import com.quanefen.sight.db.methods.CharacterMethods;
import com.quanefen.sight.db.methods.CharacterWorldMethods;
import com.quanefen.sight.db.methods.NewsNotificationMethod;
import com.quanefen.sight.db.methods.NewsNotificationSettingMethod;
import com.quanefen.sight.db.methods.NotificationBadgeMethods;
import com.quanefen.sight.db.methods.RegionConfigSubBeanMethods;
import com.quanefen.sight.db.methods.UpdateMethods;
import com.quanefen.sight.dto.CharacterDto;
import com.quanefen.sight.dto.CharacterWorldDto;
import com.quanefen.sight.dto.NewsNotificationDto;
import com.quanefen.sight.dto.NewsNotificationSettingDto;
import com.quanefen.sight.dto.NotificationBadgeDto;
import com.quanefen.sight.dto.RegionConfigSubBeanDto;
import com.quanefen.sight.dto.external.LodestoneNews;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CharacterDaoTest extends AppDbTestBase {

    @Test
    public void characterWorldRegionBadgesNewsAndUpdatesAreStoredAndReadBack() {
        CharacterDto dto = api("{'updatedAt':1,'character':{'cid':'c1','lodestonecid':'L1','name':'Alpha','world':'W1',"
                + "'portrait':'p1','skills':[{'code':'PLD','level':50}],'gc':{'gcid':1,'gcRank':3},"
                + "'fc':{'name':'Free','abbr':'FR','crest':{'base':'b','frame':'f','symbol':'s'}},'classJob':'PLD',"
                + "'jobStone':['PLD']}}", CharacterDto.class);
        assertTrue(CharacterMethods.saveCharacter(dto.character));
        CharacterDto.Character alpha = CharacterMethods.readCharacter("c1");
        assertEquals(50, (int) alpha.skills.get(0).level);
        assertEquals("FR", alpha.fc.abbr);
        assertEquals("L1", alpha.lodestonecid);
        CharacterMethods.saveCharacters(Collections.singletonList(dto.character));
        assertEquals("Alpha", CharacterMethods.readCharacter("c1").name);

        CharacterWorldDto world = api("{'loginStatusCode':319207,'currentWorld':'W2','world':'W1','getBagFlag':true}",
                CharacterWorldDto.class);
        assertTrue(CharacterWorldMethods.saveCharacterWorld(world));
        assertTrue(CharacterWorldMethods.updateLoginStatusCode(CharacterWorldDto.LOGIN_STATUS_LOGOUT));
        CharacterWorldDto storedWorld = CharacterWorldMethods.readCharacterWorld();
        assertEquals(CharacterWorldDto.LOGIN_STATUS_LOGOUT, storedWorld.loginStatusCode);
        assertEquals("W2", storedWorld.currentWorld);

        List<RegionConfigSubBeanDto> regions = api("[{'name':'CN','regionid':'1','regionurl':'https://a.example','state':1}]",
                new TypeToken<List<RegionConfigSubBeanDto>>() {}.getType());
        RegionConfigSubBeanMethods.saveRegionConfigSubBean(regions);
        RegionConfigSubBeanMethods.saveRegionConfigSubBean(regions);
        assertEquals("https://a.example", RegionConfigSubBeanMethods.readRegionConfigSubBean().get(0).regionurl);
        assertEquals(1, RegionConfigSubBeanMethods.readRegionConfigSubBean().size());

        // badges: the api's counts and ids, then one read on the phone
        NotificationBadgeDto.BadgeList badges = api("{'idList':['r1','r2'],'chat':2,'schedule':1}",
                NotificationBadgeDto.BadgeList.class);
        assertTrue(NotificationBadgeMethods.saveBadgeCount(badges));
        assertTrue(NotificationBadgeMethods.saveBadgeIds(NotificationBadgeDto.TYPE_CHAT, badges.idList));
        assertTrue(NotificationBadgeMethods.isExistId(NotificationBadgeDto.TYPE_CHAT, "r1"));
        assertTrue(NotificationBadgeMethods.removeBadgeId(NotificationBadgeDto.TYPE_CHAT, "r1"));
        assertTrue(NotificationBadgeMethods.decreaseCount(NotificationBadgeDto.TYPE_CHAT, 1));
        NotificationBadgeDto.BadgeCount count = NotificationBadgeMethods.readBadgesCount();
        assertEquals(1, (int) count.chat);
        assertEquals(1, (int) count.schedule);
        assertEquals(Collections.singletonList("r2"), NotificationBadgeMethods.readBadgeIds(NotificationBadgeDto.TYPE_CHAT));

        // a pushed news item is new until its dialog was shown
        assertTrue(NewsNotificationMethod.saveNewsNotification(new NewsNotificationDto("topics", "https://n.example/1", "News", 100L, 0L)));
        assertEquals(1, NewsNotificationMethod.readNewArrivalNewsNotifications().size());
        assertTrue(NewsNotificationMethod.updateTimeOnDialogDisplay("https://n.example/1", 200L));
        assertTrue(NewsNotificationMethod.readNewArrivalNewsNotifications().isEmpty());
        assertEquals("News", NewsNotificationMethod.readNewsNotification("https://n.example/1").title);
        assertTrue(NewsNotificationSettingMethod.saveNewsNotificationSetting(new NewsNotificationSettingDto("en", Arrays.asList(1, 3))));
        assertEquals(Arrays.asList(1, 3), NewsNotificationSettingMethod.readNewsNotificationSetting().categories);

        assertTrue(UpdateMethods.saveUpdatedAt("address-book", 123L));
        assertEquals(123L, UpdateMethods.readUpdatedAt("address-book"));
        assertTrue(UpdateMethods.queryLodestoneNews(10L, 20L));
        assertTrue(UpdateMethods.viewLodestoneNews(30L));
        LodestoneNews.Info news = UpdateMethods.readLodestoneNews();
        assertEquals(10L, news.queriedAt);
        assertEquals(20L, news.updatedAt);
        assertEquals(30L, news.viewedAt);
    }
}
