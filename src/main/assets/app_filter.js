/* Relevant applet template: RelevantAppDataStore.getAppletIDForForAndroidAppFilter makes one applet from it
   for each app put on the shortlist, named AndroidAppFilter.<package> and triggered by notification.<package>. */
var preferences = {
    name: "AndroidAppFilter",
    mainFunction: "appFilterMain",
    description: "Pass this app's notifications to my watch",
    type: "APPFILTER",
    appType: "UNDEFINED",
    logo: "app_logo_app_filter",
    color: "BLUE",
    trigger: {
        Primary: { eventTypes: [], description: "A notification from the app" }
    },
    variables: {
        vibrate: { label: "Vibrate watch", description: "Vibrate the watch as well", variableType: "Action",
                   widgetType: "onoff", value: true },
        keywords: { label: "Only with", description: "Pass only notifications containing this text (blank: all)",
                    variableType: "Event", widgetType: "text", value: "" },
        seen: { label: "Mark as seen", description: "Remembers when I last looked at this app's alerts",
                variableType: "Action", widgetType: "button", value: "" },
        passed: { label: "Passed", description: "How many notifications were passed on", variableType: "Custom",
                  widgetType: "custom", customType: "Integer", value: "0" }
    }
};

function appFilterMain(platform) {
    var title, text, words;
    try {
        title = trigger.title == null ? "" : String(trigger.title);
        text = trigger.text == null ? "" : String(trigger.text);
        words = keywords == null ? "" : String(keywords).toLowerCase();
        if (words !== "" && (title + " " + text).toLowerCase().indexOf(words) < 0) { return; }
        PushToPebble(title, String(trigger["package"]), text, vibrate);
        LogNotificationAppletData(trigger.notificationID, JSON.stringify({
            appletName: "AndroidAppFilter." + String(trigger["package"]), appletType: "APPFILTER",
            appletLogo: "app_logo_app_filter", appletTriggered: true, color: String(color),
            message: title + ": " + text, personName: null }));
        UpdateCustomVariable(trigger.applet_id, "passed", String(Number(passed) + 1));
    } catch (e) { }
}
