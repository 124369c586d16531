/*
 * Java side of a native core reached through JNI. The static block loads the native library and
 * starts its logger. Each instance builds a recorder, WCIS control, NHID control and global GUI
 * control, passes their native handles to AndroidSdkCoreInit and keeps the returned handle in
 * _core. Most public methods are thin wrappers that forward their arguments, together with _core,
 * to a private native method of the same name. Package-private On methods push recorder audio and
 * recording state into the core. Private Raise methods relay core events to registered
 * ICoreEventsListener objects.
 */
package com.ixnotec.speechanywhere.internal.core;

import com.ixnotec.speechanywhere.internal.Logger;

import java.net.CookieStore;

public class AndroidSdkCore extends EventSource<ICoreEventsListener>
{

    /**
     * Field initializers run before the constructor body, so all four helper objects and their
     * native handles exist by the time the constructor passes them to AndroidSdkCoreInit. The
     * recorder, WCIS and NHID controls receive this instance.
     */
    private AndroidSdkRecorder _recorder = new AndroidSdkRecorder(this);
    private AndroidWcisControl _wcisControl = new AndroidWcisControl(this);
    private AndroidNhidControl _nhidControl = new AndroidNhidControl(this);
    private AndroidGlobalGuiControl _globalGuiControl = new AndroidGlobalGuiControl();
    /**
     * Native core handle, zero until AndroidSdkCoreInit returns. Every wrapper passes it to its
     * native method, so no wrapper should be called before construction finishes.
     */
    long _core;

    public AndroidSdkCore() {
        // The handle order here must match the native init signature: WCIS, global GUI, NHID,
        // recorder.
        _core = AndroidSdkCoreInit(_wcisControl.getNative(), _globalGuiControl.getNative(), _nhidControl.getNative(), _recorder.getNative());
    }

    public AndroidGlobalGuiControl getGlobalGuiControl()
    {
        return _globalGuiControl;
    }

    /**
     * Runs once when the class is initialised, before any instance exists. The library must be
     * loaded first, because InitLogger and every other native method resolve from it.
     */
    static
    {
        System.loadLibrary("com_ixnotec_speechanywhere_internal");
        InitLogger();
    }

    public AndroidSdkRecorder getRecorder()
    {
        return _recorder;
    }

    public AndroidWcisControl getWcisControl()
    {
        return _wcisControl;
    }

    public AndroidNhidControl getNhidControl()
    {
        return _nhidControl;
    }

    /**
     * Passes the identity, support-mode, version and device fields to the core in one call. The
     * parameter spelling is kept as it is.
     */
    public void SetStaticProperties(String userId, String accountToken, String partnerToken, String applicationName, boolean isSupportMode, String clientApplicaionVersion, String deviceId) {
        SetStaticProperties(_core, userId, accountToken, partnerToken, applicationName, isSupportMode,
                            clientApplicaionVersion, deviceId);
    }

    /**
     * The parameter name gives the timeout in minutes of inactivity; the value is passed
     * unchanged.
     */
    public void SetIdleTimeout(int minutesInactivity) {
        SetIdleTimeout(_core, minutesInactivity);
    }

    /**
     * Argument order differs from the native signature, which takes viewDefId before the core
     * handle. The native long result is returned unchanged.
     */
    public long RegisterVuiController(String viewDefId, long AndroidEmbeddedFieldWebView){
        return RegisterVuiController(viewDefId, _core, AndroidEmbeddedFieldWebView);
    }

    /**
     * Cookies travel as plain strings here, while ReuseServerSession passes a CookieStore object.
     */
    public void Open(String url, String tosUrl, String tosCookies, String html5Cookies) {
        Open(_core, url, tosUrl, tosCookies, html5Cookies);
    }

    public void Close() {
        Close(_core);
    }

    public void SetServerUrl(String url) {
        SetServerUrl(_core, url);
    }

    public String GetServerUrl() {
        return GetServerUrl(_core);
    }

    public String GetActiveServerUrl() {
        return GetActiveServerUrl(_core);
    }

    public String  GetServerUrlList() {
        return GetServerUrlList(_core);
    }

    /**
     * The Java enum object itself is handed to native code, not an ordinal.
     */
    public void StartRecording(RecordEventType eventType) {
        StartRecording(_core, eventType);
    }

    /**
     * Both timeouts are passed as given. No unit conversion or range check happens on the Java
     * side.
     */
    public void StartRecordingOneUtterance(RecordEventType eventType, int timeoutPost, int timeoutMax) {
        StartRecordingOneUtterance(_core, eventType, timeoutPost, timeoutMax);
    }

    public void StopRecording(RecordEventType eventType) {
        StopRecording(_core, eventType);
    }

    public boolean IsRecording() {
        return IsRecording(_core);
    }

    /**
     * Returns the native int result without interpreting it.
     */
    public int BridgeAction(String action, boolean confirm) {
        return BridgeAction(_core, action, confirm);
    }

    public boolean IsNHIDEnabled() {
        return IsNHIDEnabled(_core);
    }

    /**
     * The annotation string goes to the core and the extracted token comes back as returned by
     * native code.
     */
    public String ExtractNHIDToken(String annotation) {
        return ExtractNHIDToken(_core, annotation);
    }

    public void SetIsUnity(boolean isUnity) {
        SetIsUnity(_core, isUnity);
    }

    public void StoreKpiValue(String kpiKey, String kpiValue) {
        StoreKpiValue(_core, kpiKey, kpiValue);
    }

    public void SetGuiLanguage(String guiLanguage) {
        SetGuiLanguage(_core, guiLanguage);
    }

    public String GetGuiLanguage() {
        return GetGuiLanguage(_core);
    }

    public void SetCorrectionModeEnabled(boolean enabled) {
        SetCorrectionModeEnabled(_core, enabled);
    }

    public boolean IsCorrectionModeEnabled() {
        return IsCorrectionModeEnabled(_core);
    }

    public void SetCorrectionModeCapable(boolean capable) {
        SetCorrectionModeCapable(_core, capable);
    }

    public boolean IsCorrectionModeCapable() {
        return IsCorrectionModeCapable(_core);
    }

    public void SetNavigationEnabled(boolean enabled){
        SetNavigationEnabled(_core, enabled);
    }

    public boolean IsNavigationEnabled() {
        return IsNavigationEnabled(_core);
    }

    public void SetForwardErrors(boolean forward) {
        SetForwardErrors(_core, forward);
    }

    public boolean ShouldForwardErrors() {
        return ShouldForwardErrors(_core);
    }

    public void SetHomeUrl(String url) {
        SetHomeUrl(_core, url);
    }

    public String GetHomeUrl() {
        return GetHomeUrl(_core);
    }

    public void SetClientSideUndoEnabled(boolean enabled) {
        SetClientSideUndoEnabled(_core, enabled);
    }

    public boolean IsClientSideUndoEnabled() {
        return IsClientSideUndoEnabled(_core);
    }

    public void SetHelpHidden(boolean hidden) {
        SetHelpHidden(_core, hidden);
    }

    public boolean IsHelpHidden() {
        return IsHelpHidden(_core);
    }

    public void SetStepByStepCommandsEnabled(boolean enabled) {
        SetStepByStepCommandsEnabled(_core, enabled);
    }

    public boolean IsStepByStepCommandsEnabled() {
        return IsStepByStepCommandsEnabled(_core);
    }

    public void SetStandardCommandFilteringEnabled(boolean enabled) {
        SetStandardCommandFilteringEnabled(_core, enabled);
    }

    public boolean IsStandardCommandFilteringEnabled() {
        return IsStandardCommandFilteringEnabled(_core);
    }

    public void SetCustomCss(String customCss) {
        SetCustomCss(_core, customCss);
    }

    public void SetIntegrationType(String integrationType) {
        SetIntegrationType(_core, integrationType);
    }

    public String GetIntegrationType() {
        return GetIntegrationType(_core);
    }

    /**
     * The four logging wrappers share one pattern. The calling thread's id from
     * android.os.Process.myTid() is turned into a decimal string, and 0 is passed for the native
     * inCoreLoop_posted parameter. For example, thread 4321 is sent as "4321".
     */
    public void Error(String iCategory, String iFunction, String iMessage, String iParameters) {
        String tid = String.valueOf(android.os.Process.myTid());
        Error(_core, iCategory, iFunction, iMessage, iParameters, 0, tid);
    }

    public void Warning(String iCategory, String iFunction, String iMessage, String iParameters) {
        String tid = String.valueOf(android.os.Process.myTid());
        Warning(_core, iCategory, iFunction, iMessage, iParameters, 0, tid);
    }

    public void Info(String iCategory, String iFunction, String iMessage, String iParameters) {
        String tid = String.valueOf(android.os.Process.myTid());
        Info(_core, iCategory, iFunction, iMessage, iParameters, 0, tid);
    }

    public void Trace(String iCategory, String iFunction, String iMessage, String iParameters) {
        String tid = String.valueOf(android.os.Process.myTid());
        Trace(_core, iCategory, iFunction, iMessage, iParameters, 0, tid);
    }

    /**
     * The embedded field navigation calls below take no arguments besides the core handle.
     */
    public void selectNextEmbeddedField()
    {
        SelectNextEmbeddedField(_core);
    }

    public void selectPreviousEmbeddedField()
    {
        SelectPreviousEmbeddedField(_core);
    }

    public void selectFirstEmbeddedField()
    {
        SelectFirstEmbeddedField(_core);
    }

    public void selectLastEmbeddedField()
    {
        SelectLastEmbeddedField(_core);
    }

    public void acceptDefaults(){
        AcceptDefaults(_core);
    }

    public void fieldComplete() {
        FieldComplete(_core);
    }

    /**
     * Package-private, like the On methods below, so only classes in this package can drive views
     * and recorder state.
     */
    void ShowView(String viewDefId) {
        ShowView(_core, viewDefId);
    }

    void HideView(boolean gotoSpeechBar) {
        HideView(_core,gotoSpeechBar);
    }

    /**
     * Hands one buffer of 16-bit samples to the core; the array reference is passed straight to
     * the native call.
     */
    void OnRawAudioData(short[] data)
    {
        OnRawAudioData(_core, data);
    }

    /**
     * Recorder state changes are forwarded to the core with no Java-side bookkeeping.
     */
    void OnRecorderError()
    {
        OnRecorderError(_core);
    }

    void OnRecordingStarted()
    {
        OnRecordingStarted(_core);
    }

    void OnRecordingStopped()
    {
        OnRecordingStopped(_core);
    }

    /**
     * The Raise methods follow the same pattern as AndroidGlobalGuiControl: loop over
     * getListeners() and call one callback per listener, in listener order.
     */
    private void RaiseOnRecordingStarted()
    {
        for (ICoreEventsListener l : getListeners())
            l.OnRecordingStarted();
    }

    private void RaiseOnRecordingStopped(RecordEventType eventType)
    {
        for (ICoreEventsListener l : getListeners())
            l.OnRecordingStopped(eventType);
    }

    /**
     * Listeners receive audio data as a String through onAudioData, not as the short array taken
     * by OnRawAudioData.
     */
    private void RaiseOnDataReceived(String data)
    {
        for (ICoreEventsListener l : getListeners())
            l.onAudioData(data);
    }

    private void RaiseOnEos()
    {
        for (ICoreEventsListener l : getListeners())
            l.OnEos();
    }

    private void RaiseOnSettingsAvailable()
    {
        for (ICoreEventsListener l : getListeners())
            l.onSettingsAvailable();
    }

    /**
     * Unlike the GUI control's volume event, this one carries no speech flag, only progress and
     * quality.
     */
    private void RaiseOnVolume(int progress, AudioQuality quality)
    {
        for (ICoreEventsListener l : getListeners())
            l.OnVolume(progress, quality);
    }

    /**
     * The reason enum and the three description strings reach every listener unchanged.
     */
    private void RaiseOnError(ErrorReason reason,String iCategory, String iFunction, String iMessage)
    {
        for (ICoreEventsListener l : getListeners())
            l.OnError(reason, iCategory, iFunction, iMessage);
    }

    //native methods
    private native static void InitLogger();

    private native void SetStaticProperties(long core, String userId, String accountToken, String partnerToken, String applicationName, boolean isSupportMode, String clientApplicaionVersion, String deviceId);

    private native void SetIdleTimeout(long core, int minutesInactivity);

    /**
     * Returns the value stored in _core. It receives the four helper handles in the same order the
     * constructor passes them.
     */
    private native long AndroidSdkCoreInit(long wcisControlNative, long globalGuiControlNative, long nhidControlNative, long recorderNative);

    private native long RegisterVuiController(String viewDefId, long core, long AndroidEmbeddedFieldWebView);

    private native void Open(long core, String url, String tosUrl, String tosCookies, String html5Cookies);

    private native void Close(long core);

    private native void SetServerUrl(long core, String url);

    private native String GetServerUrl(long core);

    private native String GetActiveServerUrl(long core);

    private native String GetServerUrlList(long core);

    private native void StartRecording(long core, RecordEventType eventType);

    private native void StartRecordingOneUtterance(long core, RecordEventType eventType, int timeoutPost, int timeoutMax);

    private native void StopRecording(long core, RecordEventType eventType);

    private native boolean IsRecording(long core);

    private native int BridgeAction(long core, String action, boolean confirm);

    private native boolean IsNHIDEnabled(long core);

    private native String ExtractNHIDToken(long core, String annotation);

    private native void SetIsUnity(long core, boolean isUnity);

    private native void StoreKpiValue(long core, String kpiKey, String kpiValue);

    private native void SetGuiLanguage(long core, String guiLanguage);

    private native String GetGuiLanguage(long core);

    private native void SetCorrectionModeEnabled(long core, boolean enabled);

    private native boolean IsCorrectionModeEnabled(long core);

    private native void SetCorrectionModeCapable(long core, boolean capable);

    private native boolean IsCorrectionModeCapable(long core);

    private native void SetNavigationEnabled(long core, boolean enabled);

    private native boolean IsNavigationEnabled(long core);

    private native void SetForwardErrors(long core, boolean forward);

    private native boolean ShouldForwardErrors(long core);

    private native void SetHomeUrl(long core, String url);

    private native String GetHomeUrl(long core);

    private native void SetClientSideUndoEnabled(long core, boolean enabled);

    private native boolean IsClientSideUndoEnabled(long core);

    private native void SetHelpHidden(long core, boolean hidden);

    private native boolean IsHelpHidden(long core);

    private native void SetStepByStepCommandsEnabled(long core, boolean enabled);

    private native boolean IsStepByStepCommandsEnabled(long core);

    private native void SetStandardCommandFilteringEnabled(long core, boolean enabled);

    private native boolean IsStandardCommandFilteringEnabled(long core);

    private native void SetCustomCss(long core, String customCss);

    private native void SetIntegrationType(long core, String integrationType);

    private native String GetIntegrationType(long core);

    private native void Error(long core, String iCategory, String iFunction, String iMessage, String iParameters, int inCoreLoop_posted, String tidString);

    private native void Warning(long core, String iCategory, String iFunction, String iMessage, String iParameters, int inCoreLoop_posted, String tidString);

    private native void Info(long core, String iCategory, String iFunction, String iMessage, String iParameters, int inCoreLoop_posted, String tidString);

    private native void Trace(long core, String iCategory, String iFunction, String iMessage, String iParameters, int inCoreLoop_posted, String tidString);

    private native void SelectNextEmbeddedField(long core);

    private native void SelectPreviousEmbeddedField(long core);

    private native void SelectFirstEmbeddedField(long core);

    private native void SelectLastEmbeddedField(long core);

    private native void AcceptDefaults(long core);

    private native void FieldComplete(long core);

    private native void ShowView(long core, String viewDefId);

    private native void HideView(long core, boolean gotoSpeechBar);

    private native void OnRawAudioData(long core, short[] data);

    private native void OnRecorderError(long core);

    private native void OnRecordingStarted(long core);

    private native void OnRecordingStopped(long core);

    /**
     * Logs through the Java Logger first, then calls the native counterpart, which shows that both
     * the Java and native sides are reachable.
     */
    public void HelloWorld(){
        Logger.i("AndroidSDKCore", "Hello world!");
        HelloWorldNative();
    }

    private native void HelloWorldNative();

    public void SetIsSupportMode(boolean isSupportMode){
        SetIsSupportMode(_core, isSupportMode);
    }

    public boolean IsSupportMode(){
        return IsSupportMode(_core);
    }

    /**
     * The returned object is built by native code from the core's stored connection data.
     */
    public AndroidClientConnectionInfo GetClientConnectionInfo() {
        return GetClientConnectionInfo(_core);
    }

    /**
     * Returns a session info object built by native code. That object can later be passed back to
     * ReuseServerSession.
     */
    public AndroidOpenSessionInfo GetOpenSessionInfo(){
        return GetOpenSessionInfo(_core);
    }

    /**
     * cookieStore must not be null, because getCookies() is called on it before the native call.
     * The session info and the store object are both handed to native code.
     */
    public void ReuseServerSession(AndroidOpenSessionInfo openSessionInfo, CookieStore cookieStore) {
        // only the number of cookies is logged, their values are session secrets
        Logger.i("AndroidSDKCore", "ReuseServerSession, cookie count = " + cookieStore.getCookies().size());
        ReuseServerSession(_core, openSessionInfo, cookieStore);
    }

    public void ShowErrorMessage(ErrorReason reason) {
        // The Java enum is turned into the integer code the core expects before crossing into
        // native code.
        int errorReason = ErrorReason.getMappedValueForClientCoreError(reason);
        ShowErrorMessage(_core, errorReason);
    }

    private native void SetIsSupportMode(long core, boolean isSupportMode);

    /**
     * The parameter is named coreId, but the wrappers pass _core to it like the other natives.
     */
    private native boolean IsSupportMode(long coreId);

    private native AndroidClientConnectionInfo GetClientConnectionInfo(long coreId);

    private native AndroidOpenSessionInfo GetOpenSessionInfo(long coreId);

    private native void ShowErrorMessage(long core, int reason);

    /**
     * Public, unlike the other natives. The wrapper above adds logging of the cookie count before
     * calling it.
     */
    public native void ReuseServerSession(long core, AndroidOpenSessionInfo openSessionInfo, CookieStore cookieStore);

}
