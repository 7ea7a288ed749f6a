/*
 * UserActions sends one of four kinds of report: on a schedule comment, a schedule, a chat room or
 * a chat message. Each report carries an int category and a reason, and View is told through
 * onReportSubmit.
 */
package com.quanefen.sight.contract;

public interface ReportConfirmContract {
    interface View extends BaseContract.View {
        void onReportSubmit();
    }

    interface UserActions extends BaseContract.UserActions {
        void reportScheduleComment(String sid, String cid, int category,
                                   String reason, String originalText);

        void reportSchedule(String sid, int type, int category,
                            String reason, String originalText);

        void reportChatRoom(String rid, int category, String reason, String originalText);

        void reportChatMessage(String rid, int seqNum, int category, String reason);
    }
}
