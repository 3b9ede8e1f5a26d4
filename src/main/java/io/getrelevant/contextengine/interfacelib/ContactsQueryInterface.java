/*
 * Contract ranking contacts by calls, messages or all interactions, each filtered by location and
 * time window with maxResults as the requested count; the call and message queries also take a
 * type code.
 */
package io.getrelevant.contextengine.interfacelib;

public interface ContactsQueryInterface {
    ContactsByNumberOfCallsQueryResult GetTopContactsByNumberOfCalls(int callType, SeerLocation location, SeerTimeWindow timeWindow, int maxResults);
    ContactsByNumberOfInteractionsQueryResult GetTopContactsByNumberOfInteractions(SeerLocation location, SeerTimeWindow timeWindow, int maxResults);
    ContactsByNumberOfMessagesQueryResult GetTopContactsByNumberOfMessages(int messageType, SeerLocation location, SeerTimeWindow timeWindow, int maxResults);
}
