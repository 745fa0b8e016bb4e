package com.facebook;

/** Stand-in for the Facebook SDK's LoggingBehavior (Facebook SDK can't be used here). */
public enum LoggingBehavior {
    APP_EVENTS,
    GRAPH_API_DEBUG_INFO,
    GRAPH_API_DEBUG_WARNING
}
