package com.quanefen.sight.contract;

public interface ReportConfirmContract {
    interface View extends BaseContract.View {
        void onReportSubmit();
    }

    interface UserActions extends BaseContract.UserActions {
        void reportScheduleComment(String targetId, String reportId, int reportTypeId,
                                   String reportReason, String reportOtherReason);

        void reportSchedule(String scheduleId, int reportId, int otherReasonTypeId,
                            String reportReason, String reportOtherReason);

        void reportChatRoom(String chatRoomId, int reportId, String reportReason, String reportOtherReason);

        void reportChatMessage(String messageId, int reportId, int otherReasonTypeId, String reportReason);
    }
}
