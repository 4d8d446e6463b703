// Stand-in for the push SDK's local message, which no registry here serves: it keeps what is set.
package com.tencent.android.tpush;

/**
 * Stores each setter's value in package-private fields, with no getters to read them back.
 */
public class XGLocalMessage {
    int type;
    String title;
    String content;
    String date;
    String hour;
    String min;
    int actionType;
    int notificationId;

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setAction_type(int actionType) {
        this.actionType = actionType;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }
}
