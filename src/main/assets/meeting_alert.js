/* Relevant applet from the app store: tells me on the watch when a calendar event starts or ends. */
var preferences = {
    name: "MeetingAlert",
    mainFunction: "meetingAlertMain",
    description: "Tell me when my meetings start or end",
    type: "SERVICES",
    appType: "APP_STORE",
    logo: "app_logo_calendar",
    color: "GREEN",
    trigger: {
        Primary: { eventTypes: ["event.calendar.event.start", "event.calendar.event.end"], description: "A calendar event starts or ends" }
    },
    variables: {
        moments: { label: "Alert at", description: "When to alert me", variableType: "Event",
                   widgetType: "spinnermulti", value: "Start", customValues: ["Start", "End"] },
        note: { label: "Note", description: "Text added to the alert", variableType: "Action",
                widgetType: "text", value: "" },
        feedColor: { label: "Feed colour", description: "Colour of these alerts in the feed", variableType: "Action",
                     widgetType: "color_picker", value: -16711936, customValues: [] }
    }
};

function colorName(argb) {
    var r = (argb >> 16) & 255, g = (argb >> 8) & 255, b = argb & 255;
    if (r >= g && r >= b) { return "RED"; }
    return g >= b ? "GREEN" : "BLUE";
}

function meetingAlertMain(platform) {
    var moment, title, message;
    try {
        moment = String(trigger.event_type) === "event.calendar.event.start" ? "Start" : "End";
        if (String(moments).split(",").indexOf(moment) < 0) { return; }
        title = String(trigger.event_title);
        message = title + (moment === "Start" ? " starts" : " ends") + (note == null || String(note) === "" ? "" : ": " + String(note));
        PushToPebble(title, moment === "Start" ? "Starting" : "Ending", message, true);
        LogNotificationAppletData(trigger.notificationID, JSON.stringify({
            appletName: "MeetingAlert", appletType: "SERVICES", appletLogo: "app_logo_calendar",
            appletTriggered: true, color: colorName(feedColor), message: message, personName: null }));
    } catch (e) { }
}
