/* Relevant applet: tells me on the watch when one of the chosen people calls. */
var preferences = {
    name: "CallAlert",
    mainFunction: "callAlertMain",
    description: "Alert me when one of these people calls",
    type: "PEOPLE",
    appType: "UNDEFINED",
    logo: "app_logo_call",
    color: "RED",
    trigger: {
        Primary: { eventTypes: ["notification.phone.call"], description: "Incoming phone call" }
    },
    variables: {
        people: { label: "People", description: "Whose calls should alert me", variableType: "Event",
                  widgetType: "people_picker", value: [], customValues: [], showInShortList: true },
        vibrate: { label: "Vibrate watch", description: "Vibrate the watch as well", variableType: "Action",
                   widgetType: "onoff", value: true },
        headline: { label: "Headline", description: "What the watch says above the name", variableType: "Action",
                    widgetType: "spinner", value: "Incoming call", customValues: ["Incoming call", "Pick up!"] },
        places: { label: "Only at", description: "Alert only at these places (none: everywhere)", variableType: "Event",
                  widgetType: "location_picker", value: [], customValues: [] }
    }
};

function digits(number) {
    return String(number).replace(/[^0-9]/g, "");
}

function atChosenPlace() {
    var i;
    if (places === null) { return true; }
    if (trigger.location == null) { return false; }
    for (i = 0; i < places.length; i++) {
        if (String(places[i]) === String(trigger.location)) { return true; }
    }
    return false;
}

function callAlertMain(platform) {
    var i, who;
    try {
        if (people === null || !atChosenPlace()) { return; }
        for (i = 0; i < people.length; i++) {
            who = JSON.parse(String(people[i]));
            if (digits(who.number) === digits(trigger.number)) {
                PushToPebble(String(headline), who.name, who.name + " is calling", vibrate);
                LogNotificationAppletData(trigger.notificationID, JSON.stringify({
                    appletName: "CallAlert", appletType: "PEOPLE", appletLogo: "app_logo_call",
                    appletTriggered: true, color: String(color), message: who.name + " is calling",
                    personName: who.name, uri: who.uri }));
                return;
            }
        }
    } catch (e) { }
}
