package io.getrelevant.contextengine;

/**
 * Browser history context: SeerContextEngineTask keeps a field of this type, which nothing sets yet.
 */
public class BrowserHistoryContextPlugin {
}
