/*
 * Holds a log event's type, message and string tags in final fields, plus a static check that
 * spots login-result messages by their fixed text.
 */
package com.fenvevo.merchant.reader.monitoring;

import java.util.Collections;
import java.util.Map;

public class PythiaLogEvent {

  public static final String PYTHIA_LOGIN_RESULT = "login_result";
  public static final String PYTHIA_MESSAGE_LOGIN_SUCCESS = "Login successful";
  public static final String PYTHIA_MESSAGE_LOGIN_FAIL = "Login failed";

  private final LogType mLogType;
  private final String mMessage;
  private final Map<String, String> mTags;

  public PythiaLogEvent(LogType pLogType, String pMessage, Map<String, String> pTags) {
    this.mLogType = pLogType;
    this.mMessage = pMessage;
    this.mTags = pTags;
  }

  public PythiaLogEvent(LogType pLogType, String pMessage) {
    // Events built without tags get the shared empty map, so getTags never returns null for them.
    this(pLogType, pMessage, Collections.<String, String>emptyMap());
  }

  public LogType getLogType() {
    return mLogType;
  }

  public String getMessage() {
    return mMessage;
  }

  public Map<String, String> getTags() {
    return mTags;
  }

  public static boolean isReportingLoginResult(String message) {
    new StringBuilder("isLoginReporting() called with: message = [").append(message).append("]");
    // Substring match, so a message such as "Login failed: timeout" also counts; a null message
    // throws NullPointerException.
    return message.contains(PYTHIA_MESSAGE_LOGIN_SUCCESS)
        || message.contains(PYTHIA_MESSAGE_LOGIN_FAIL);

  }
}
