package com.quanefen.sight.db;

import com.quanefen.sight.db.methods.ScheduleAlarmSettingMethods;
import com.quanefen.sight.db.methods.ScheduleMethods;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.ScheduleListDto;
import com.quanefen.sight.model.ScheduleAlarmSetting;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScheduleDaoTest extends AppDbTestBase {

    private static final long START = 1767225600000L; // 2026-01-01 00:00 UTC
    private static final long END = START + 3600000L;

    @Test
    public void schedulesAndAlarmSettingsAreStoredAndReadBack() {
        ScheduleListDto list = api("{'responseTime':1,'schedules':[{'sid':'s1','cid':'c1','title':'Raid','startTime':" + START
                + ",'endTime':" + END + ",'category':1,'comment':'bring food','rid':'r1','closed':false,'canceled':false,"
                + "'updatedAt':10,'modifiedAt':10,'deletedAt':0,'censoredAt':0,'titleCensoredAt':0,'commentCensoredAt':0,"
                + "'character':{'join':1,'role':'owner'},'joinStatus':{'yes':1,'no':0,'unanswered':2},'repetition':false}]}",
                ScheduleListDto.class);
        ScheduleMethods.saveSchedules(list.schedules);

        List<ScheduleListDto.Schedule> next = ScheduleMethods.readNextSchedules(START - 1, null, false);
        assertEquals(1, next.size());
        assertEquals("Raid", next.get(0).title);
        assertEquals(2, (int) next.get(0).joinStatus.unanswered);

        ScheduleDto detail = api("{'updatedAt':20,'schedule':{'sid':'s1','parentSid':'s1','cid':'c1','title':'Raid',"
                + "'startTime':" + START + ",'endTime':" + END + ",'category':1,'rid':'r1','comment':'bring food',"
                + "'closed':false,'canceled':false,'modifiedAt':20,'deletedAt':0,'censoredAt':0,'titleCensoredAt':0,"
                + "'commentCensoredAt':0,'pushStatus':true,'characters':[{'cid':'c1','join':1,'comment':'','role':'owner'}]},"
                + "'repetition':[{'parentSid':'s1','schedules':[{'sid':'s1','startTime':" + START + ",'endTime':" + END
                + ",'closed':false,'canceled':false,'joinInfo':{'join':1,'role':'owner','comment':''}}],"
                + "'rule':{'loop':1,'cycle':0,'week':[],'month':0,'timezone':'UTC'}}]}", ScheduleDto.class);
        assertTrue(ScheduleMethods.saveSchedule(detail));

        ScheduleDto.Schedule stored = ScheduleMethods.readDetailSchedule("s1");
        assertEquals("c1", stored.characters.get(0).cid);
        assertEquals("s1", stored.repeatInfo.parentSid);
        assertTrue(stored.pushStatus);
        // the list columns are kept when the detail is stored
        assertEquals(2, (int) ScheduleMethods.readListSchedule("s1").joinStatus.unanswered);

        // an alarm set again for the same schedule replaces the first
        assertTrue(ScheduleAlarmSettingMethods.saveScheduleAlarmSetting(new ScheduleAlarmSetting("s1", START - 600000L, 2)));
        assertTrue(ScheduleAlarmSettingMethods.saveScheduleAlarmSetting(new ScheduleAlarmSetting("s1", START - 900000L, 3)));
        assertEquals(3, ScheduleAlarmSettingMethods.readScheduleAlarmSetting("s1").alarmKey);
        assertEquals(1, ScheduleAlarmSettingMethods.readScheduleAlarmSettings(START - 1000000L, START).size());
    }

    @Test
    public void aScheduleWithoutCommentIsStoredWithItsBatch() {
        ScheduleListDto list = api("{'responseTime':1,'schedules':[{'sid':'n1','cid':'c1','title':'Hunt','startTime':1700000000000,"
                + "'endTime':1700003600000,'category':1,'comment':'maps','closed':false,'canceled':false,'updatedAt':10,"
                + "'modifiedAt':10,'deletedAt':0,'censoredAt':0,'titleCensoredAt':0,'commentCensoredAt':0,"
                + "'character':{'join':1,'role':'owner'},'joinStatus':{'yes':1,'no':0,'unanswered':0},'repetition':false},"
                + "{'sid':'n2','cid':'c1','title':'Map run','startTime':1700000000000,'endTime':1700003600000,'category':1,"
                + "'closed':false,'canceled':false,'updatedAt':10,'modifiedAt':10,'deletedAt':0,'censoredAt':0,"
                + "'titleCensoredAt':0,'commentCensoredAt':0,'character':{'join':1,'role':'owner'},"
                + "'joinStatus':{'yes':1,'no':0,'unanswered':0},'repetition':false}]}", ScheduleListDto.class);
        ScheduleMethods.saveSchedules(list.schedules);

        assertEquals("maps", ScheduleMethods.readListSchedule("n1").comment);
        assertEquals("Map run", ScheduleMethods.readListSchedule("n2").title);
    }
}
