/*
 * Contract ranking phone numbers rather than contacts by calls, messages or all interactions,
 * within a location and time window, with numResults as the requested count.
 */
package io.getrelevant.contextengine.interfacelib;

public interface PhoneNumbersQueryInterface {
    PhoneNumbersByNumberOfCallsQueryResult GetTopPhoneNumbersByNumberOfCalls(int callType, SeerLocation seerLocation, SeerTimeWindow seerTimeWindow, int numResults);
    PhoneNumbersByNumberOfInteractionsQueryResult GetTopPhoneNumbersByNumberOfInteractions (SeerLocation seerLocation, SeerTimeWindow seerTimeWindow, int numResults);
    PhoneNumbersByNumberOfMessagesQueryResult GetTopPhoneNumbersByNumberOfMessages(int messageType, SeerLocation seerLocation, SeerTimeWindow seerTimeWindow, int numResults);
}
