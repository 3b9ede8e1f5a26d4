package io.getrelevant.contextengine.interfacelib;

public class SeerContextEngineServiceConstants {

    // Constants for return status.
    public static final int NoSuchElement = 1;
    public static final int OK = 0;
    public static final int AllResults = -1;

    public static final int IncomingCallType = 0x01; // call type enumerations
    public static final int OutgoingCallType = 0x02;
    public static final int MissedCallType = 0x04;

    // Wild card call type and it's constituents
    public static final int AnyCallType = IncomingCallType | MissedCallType | OutgoingCallType;

    public static final int ReceivedMessageType = 0x08; // message type enumerations
    public static final int SentMessageType = 0x10;

    public static final int AnyMessageType = ReceivedMessageType | SentMessageType;

    // Wild card time window
    public static final SeerTimeWindow AnyTimeWindow = new SeerTimeWindow(0,0,0,0);

    // Wildcard Point of Interest
    public static final SeerLocation AnyPOI = new SeerLocation(0,0);

    public static final int AppInteractionNotificationType = 0x01; // app interaction type enumerations
    public static final int AppInteractionLaunchType = 0x02;

    // Wildcard App Interaction Type and it's constituents
    public static final int AnyAppInteractionType = AppInteractionNotificationType |
            AppInteractionLaunchType;

    // Wildcard Contact Id
    public static final int AnyContactId = 0;

    // Charging state enumerations
    public static final int PluggedInChargingState = 0x01;// charging state enumerations
    public static final int OnBatteryChargingState = 0x02;

    // Wildcard charging state
    public static final int AnyChargingState = PluggedInChargingState | OnBatteryChargingState;


}
