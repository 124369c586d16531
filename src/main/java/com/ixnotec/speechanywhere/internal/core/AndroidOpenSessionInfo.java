/*
 * Mutable holder for the state of an opened server session: session id, service URL, server
 * version, two request ids, an event id, log and playback levels, and eight capability flags. An
 * instance is either built from a session id with defaults and then filled through setters, or
 * overwritten in bulk by updateParamValuesFromJson. AndroidSdkCore gets instances back from its
 * native core and hands them to the native ReuseServerSession.
 */
package com.ixnotec.speechanywhere.internal.core;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidOpenSessionInfo
{
    private String _sessionId, _serviceURL, _serverVersion;

    private int _requestId0, _requestId1, _eventId, _playBackCapabilityLevel, _logLevel;

    private boolean _multiVuiFormCapable, _embeddedFieldsCapable,
            _truncateAudioCapable, _documentContinuationCapable,
            _refreshAutotextsCapable, _refreshSbsCommandsCapable,
            _realtimeKpiEnabled, _speechBarMenuContentCapable;

    public AndroidOpenSessionInfo(String sessionId)
    {
        // A null id becomes a fixed marker string, so getSessionId is non-null right after
        // construction. Service URL and server version stay null until they are set or loaded from
        // JSON.
        _sessionId =  (sessionId == null) ? "INVALID_SESSION_ID" : sessionId;

        // Defaults used before any JSON load: playback level 1 and log level 4.
        // updateParamValuesFromJson overwrites both.
        _playBackCapabilityLevel = 1;
        _logLevel = 4;
    }

    /**
     * Every key is required. The org.json getString, getInt and getBoolean calls throw
     * JSONException when a key is missing or cannot be converted. Fields assigned before the
     * failing key keep their new values, so a failed call leaves the object partly updated.
     */
    public void updateParamValuesFromJson(JSONObject jsonObj) throws JSONException {
        _sessionId = jsonObj.getString("sessionId");
        // JSON key and field name differ in case: "serviceUrl" fills _serviceURL.
        _serviceURL = jsonObj.getString("serviceUrl");
        _serverVersion = jsonObj.getString("serverVersion");

        // Both request ids are read from the same "requestId" key, so after this call they hold
        // equal values. Only their setters can make them differ.
        _requestId0 = jsonObj.getInt("requestId");
        _requestId1 = jsonObj.getInt("requestId");
        _eventId = jsonObj.getInt("eventId");
        // The "playbackCapability" key is the only way, besides the constructor default, to change
        // the playback level, because that field has no setter.
        _playBackCapabilityLevel = jsonObj.getInt("playbackCapability");

        // Log level comes from the JSON, replacing the constructor default of 4.
        _logLevel = jsonObj.getInt("logLevel");
        _multiVuiFormCapable = jsonObj.getBoolean("multiVuiFormCapable");
        _embeddedFieldsCapable = jsonObj.getBoolean("embeddedFieldsCapable");
        _truncateAudioCapable = jsonObj.getBoolean("truncateAudioCapable");
        _documentContinuationCapable = jsonObj.getBoolean("documentContinuationCapable");
        // The JSON key and field are spelled "Autotexts", while the public accessors use
        // "AutoTexts".
        _refreshAutotextsCapable = jsonObj.getBoolean("refreshAutotextsCapable");
        _refreshSbsCommandsCapable = jsonObj.getBoolean("refreshSbsCommandsCapable");
        _realtimeKpiEnabled = jsonObj.getBoolean("realtimeKpiEnabled");
        _speechBarMenuContentCapable = jsonObj.getBoolean("speechBarMenuContentCapable");
    }

    public String getSessionId()
    {
        return _sessionId;
    }

    public void setSessionId(String sessionId) {
        this._sessionId = sessionId;
    }

    public String getServiceURL()
    {
        return _serviceURL;
    }

    public void setServiceURL(String serverUrl) {
        this._serviceURL = serverUrl;
    }

    public String getServerVersion() {
        return _serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this._serverVersion = serverVersion;
    }

    public int getRequestId0()
    {
        return _requestId0;
    }

    public void setRequestId0(int requestId0) {
        this._requestId0 = requestId0;
    }

    public int getRequestId1()
    {
        return _requestId1;
    }

    public void setRequestId1(int requestId1) {
        this._requestId1 = requestId1;
    }

    public int getEventId()
    {
        return _eventId;
    }

    public void setEventId(int eventId) {
        this._eventId = eventId;
    }

    public int getLogLevel()
    {
        return _logLevel;
    }

    public void setLogLevel(int logLevel) {
        this._logLevel = logLevel;
    }

    /**
     * Read-only from outside: no setter exists, so the value is either the default 1 or the last
     * value loaded from JSON.
     */
    public int getPlayBackCapabilityLevel()
    {
        return _playBackCapabilityLevel;
    }

    //------------------------------------------------------------------

    public boolean getMultiVuiFormCapable() {
        return _multiVuiFormCapable;
    }

    public void setMultiVuiFormCapable(boolean multiVuiFormCapable)
    {
        _multiVuiFormCapable = multiVuiFormCapable;
    }

    //------------------------------------------------------------------

    public boolean getEmbeddedFieldsCapable() {
        return _embeddedFieldsCapable;
    }

    public void setEmbeddedFieldsCapable(boolean embeddedFieldsCapable)
    {
        _embeddedFieldsCapable = embeddedFieldsCapable;
    }

    //------------------------------------------------------------------

    public boolean getTruncateAudioCapable() {
        return _truncateAudioCapable;
    }

    public void setTruncateAudioCapable(boolean truncateAudioCapable)
    {
        _truncateAudioCapable = truncateAudioCapable;
    }

    //------------------------------------------------------------------

    public boolean getDocumentContinuationCapable() {
        return _documentContinuationCapable;
    }

    public void setDocumentContinuationCapable(boolean documentContinuationCapable)
    {
        _documentContinuationCapable = documentContinuationCapable;
    }

    //------------------------------------------------------------------

    public boolean getRefreshAutoTextsCapable() {
        // Returns the flag filled from the "refreshAutotextsCapable" key, despite the different
        // capitalisation in the method name.
        return _refreshAutotextsCapable;
    }

    public void setRefreshAutoTextsCapable(boolean refreshAutoTextsCapable)
    {
        _refreshAutotextsCapable = refreshAutoTextsCapable;
    }

    //------------------------------------------------------------------


    public boolean getRefreshSbsCommandsCapable() {
        return _refreshSbsCommandsCapable;
    }

    public void setRefreshSbsCommandsCapable(boolean refreshSbsCommandsCapable)
    {
        _refreshSbsCommandsCapable = refreshSbsCommandsCapable;
    }

    //------------------------------------------------------------------

    public boolean getRealtimeKpiEnabled() {
        return _realtimeKpiEnabled;
    }

    public void setRealtimeKpiEnabled(boolean realtimeKpiEnabled)
    {
        _realtimeKpiEnabled = realtimeKpiEnabled;
    }

    //------------------------------------------------------------------

    public boolean getSpeechBarMenuContentCapable() {
        return _speechBarMenuContentCapable;
    }

    public void setSpeechBarMenuContentCapable(boolean speechBarMenuContentCapable)
    {
        _speechBarMenuContentCapable = speechBarMenuContentCapable;
    }

}
