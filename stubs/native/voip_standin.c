/*
 * Stands in for the native VoIP engine (libvoip_armv5te.so, loaded by ru.pelraro.voip2.LibLoader2),
 * which cannot be had here. It answers what VoipImpl2 and org.webrtc.videoengine ask and drives
 * one call at a time through VoipImpl2.SessionEvent, sending signalling out through
 * VoipImpl2.SendVoipMsg as a query fragment "peer=<id>&type=<invite|accept|decline>&data=<audio|video>".
 * ReadVoipMsg takes a fetched webrtcMsg event as JSON ({"aimId", "subtype", "data"}): INVITE
 * rings, ACCEPT answers the outgoing call, DECLINE or HANGUP closes the call from the remote side.
 * While outgoing video is on during a call it captures from the selected camera through
 * org.webrtc.videoengine.VideoCaptureDeviceInfoAndroid and VideoCapture, as the engine does, and
 * stops the capture when video goes off or the call ends.
 * Calls back synchronously on the calling thread. Functions that do nothing take only the first
 * two JNI arguments (extra arguments are ignored by the C calling conventions used here).
 *
 * Build: gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *            -o libvoip_armv5te.so voip_standin.c
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define IMPL(type, name) JNIEXPORT type JNICALL Java_ru_pelraro_voip2_VoipImpl2_##name
#define NOP(cls, name) JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jobject o) {}

enum { SE_OUT_STARTED = 0, SE_IN_INVITE = 2, SE_IN_ACCEPTED = 6, SE_CONNECTED = 21,
       SE_REMOTE_DECLINE = 128, SE_LOCAL_BUSY = 141, SE_LOCAL_HANGUP = 142 };
enum { MSG_INVITE = 1, MSG_ACCEPT = 2, MSG_DECLINE = 3 };
enum { IDLE, OUTGOING, INCOMING, CONNECTED };

static jobject engine;
static char account[256], peer[256];
static int state, video, capturing, front = 1;
static jboolean mute[3];

static void copy(JNIEnv *env, jstring s, char *dst) {
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    snprintf(dst, 256, "%s", c ? c : "");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

/* String value of "key" in a flat JSON object, or "" */
static void field(const char *json, const char *key, char *dst) {
    char k[40];
    const char *p;
    snprintf(k, sizeof k, "\"%s\":\"", key);
    dst[0] = 0;
    if ((p = strstr(json, k)) != NULL) {
        p += strlen(k);
        snprintf(dst, 256, "%.*s", (int) strcspn(p, "\""), p);
    }
}

static void call(JNIEnv *env, const char *name, const char *sig, ...) {
    va_list args;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, engine), name, sig);
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, engine, m, args);
    va_end(args);
}

static void event(JNIEnv *env, int code) {
    call(env, "SessionEvent", "(Ljava/lang/String;Ljava/lang/String;I)V",
         (*env)->NewStringUTF(env, account), (*env)->NewStringUTF(env, peer), code);
}

static void send_msg(JNIEnv *env, int code) {
    char body[600];
    static const char *types[] = {"", "invite", "accept", "decline"};
    int n = snprintf(body, sizeof body, "peer=%s&type=%s&data=%s", peer, types[code], video ? "video" : "audio");
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) body);
    call(env, "SendVoipMsg", "(Ljava/lang/String;I[BII)V", (*env)->NewStringUTF(env, account), code, a, n, 0);
}

#define CAPTURE "org/webrtc/videoengine/VideoCapture"
#define DEVICES "org/webrtc/videoengine/VideoCaptureDeviceInfoAndroid"
#define DEVICE "L" DEVICES "$AndroidVideoCaptureDevice;"

/* Capture runs while outgoing video is on in a call: from the camera facing as selected. A restart
 * (video turned on, a camera chosen) stops a running capture and starts anew from that camera: the
 * capture may also have stopped on its own with its preview surface, which the engine is not told. */
static void capture(JNIEnv *env, int restart) {
    jclass vc = (*env)->FindClass(env, CAPTURE), dc = (*env)->FindClass(env, DEVICES);
    jobject cap = (*env)->CallStaticObjectMethod(env, vc, (*env)->GetStaticMethodID(env, vc, "Get", "()L" CAPTURE ";"));
    jobject devices, device = NULL, name;
    int i, on = video && state != IDLE;
    if (capturing && (!on || restart)) {
        (*env)->CallIntMethod(env, cap, (*env)->GetMethodID(env, vc, "StopCapture", "()I"));
        capturing = 0;
    }
    if (on && !capturing) {
        devices = (*env)->CallStaticObjectMethod(env, dc, (*env)->GetStaticMethodID(env, dc, "CreateVideoCaptureDeviceInfoAndroid", "(I)L" DEVICES ";"), 0);
        for (i = 0; devices && !device && (name = (*env)->CallObjectMethod(env, devices, (*env)->GetMethodID(env, dc, "GetDeviceUniqueName", "(I)Ljava/lang/String;"), i)) != NULL; i++) {
            device = (*env)->CallObjectMethod(env, devices, (*env)->GetMethodID(env, dc, "prepareDevice", "(JLjava/lang/String;)" DEVICE), (jlong) 1, name);
            if ((*env)->GetBooleanField(env, device, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, device), "frontCamera", "Z")) != front) device = NULL;
        }
        capturing = device && (*env)->CallIntMethod(env, cap, (*env)->GetMethodID(env, vc, "StartCapture", "(" DEVICE "III)I"), device, 640, 480, 15) == 0;
    }
}

static void close_call(JNIEnv *env, int code) {
    if (state != IDLE) {
        state = IDLE;
        capture(env, 0);
        event(env, code);
    }
}

IMPL(jboolean, NativeCreate)(JNIEnv *env, jclass c, jobject self, jobject context) {
    jclass capture = (*env)->FindClass(env, "org/webrtc/videoengine/VideoCapture");
    (*env)->CallStaticVoidMethod(env, capture, (*env)->GetStaticMethodID(env, capture, "SetPlatformObjects", "(Landroid/content/Context;)V"), context);
    engine = (*env)->NewGlobalRef(env, self);
    return JNI_TRUE;
}

IMPL(void, NativeDestroy)(JNIEnv *env, jclass c) {
    if (engine) (*env)->DeleteGlobalRef(env, engine);
    engine = NULL;
    state = IDLE;
    capture(env, 0);
}

IMPL(jboolean, NativeInit)(JNIEnv *env, jclass c) { return JNI_TRUE; }
IMPL(jstring, NativeGetVoipVersion)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "stand-in 1.0"); }
IMPL(jstring, NativeGetCipherSAS)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, ""); }
IMPL(jstring, NativeShowIncomingConferenceParticipants)(JNIEnv *env, jobject o) { return (*env)->NewStringUTF(env, ""); }
IMPL(void, NativeEnableOutgoingVideo)(JNIEnv *env, jclass c, jboolean on) { video = on; capture(env, on); }
IMPL(jint, NativeGetDevicesNumber)(JNIEnv *env, jclass c, jint type) { return type == 2 ? 2 : 1; }
IMPL(jboolean, NativeGetDeviceMute)(JNIEnv *env, jclass c, jint type) { return type >= 0 && type < 3 && mute[type]; }
IMPL(void, NativeSetDeviceMute)(JNIEnv *env, jclass c, jint type, jboolean on) { if (type >= 0 && type < 3) mute[type] = on; }
IMPL(jfloat, NativeGetDeviceVolume)(JNIEnv *env, jclass c) { return 1.0f; }
IMPL(jobjectArray, NativeEnumerateMasks)(JNIEnv *env, jclass c) { return NULL; }
IMPL(jint, NativeGetMaskEngineVersion)(JNIEnv *env, jclass c) { return 1; }

/* Cameras: index 1 is the front one, as Voip.selectCamera expects */
IMPL(jobject, NativeGetDevice)(JNIEnv *env, jclass c, jint type, jint index) {
    jclass cls = (*env)->FindClass(env, "ru/pelraro/voip2/Voip2$DeviceInfo");
    jobject info = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    const char *uid = type != 2 ? "default" : index == 1 ? "camera_front" : "camera_back";
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, cls, "_devUid", "Ljava/lang/String;"), (*env)->NewStringUTF(env, uid));
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, cls, "_devName", "Ljava/lang/String;"), (*env)->NewStringUTF(env, uid));
    return info;
}

/* The camera capture takes, at once if it runs: "camera_front" or "camera_back" */
IMPL(void, NativeSetDevice)(JNIEnv *env, jclass c, jint type, jstring uid) {
    char id[256];
    copy(env, uid, id);
    if (type == 2) {
        front = strcmp(id, "camera_front") == 0;
        capture(env, 1);
    }
}

IMPL(void, NativeInitMaskEngine)(JNIEnv *env, jclass c, jstring path) {
    if (engine) call(env, "MaskEngineInitStatus", "(Z)V", path != NULL);
}

IMPL(void, NativeLoadMask)(JNIEnv *env, jclass c, jstring name) {
    if (engine) call(env, "MaskLoadStatus", "(Ljava/lang/String;Z)V", name, JNI_TRUE);
}

IMPL(void, NativeCallStart)(JNIEnv *env, jclass c, jstring from, jstring to) {
    copy(env, from, account);
    copy(env, to, peer);
    state = OUTGOING;
    send_msg(env, MSG_INVITE);
    event(env, SE_OUT_STARTED + (video ? 1 : 0));
    capture(env, 0);
}

IMPL(void, NativeCallAccept)(JNIEnv *env, jclass c) {
    if (state != INCOMING) return;
    send_msg(env, MSG_ACCEPT);
    state = CONNECTED;
    event(env, SE_IN_ACCEPTED + (video ? 1 : 0));
    event(env, SE_CONNECTED);
}

IMPL(void, NativeCallDecline)(JNIEnv *env, jclass c, jstring who, jboolean busy) {
    char id[256];
    copy(env, who, id);
    if (state == IDLE || strcmp(id, peer) != 0) return;
    send_msg(env, MSG_DECLINE);
    close_call(env, busy ? SE_LOCAL_BUSY : SE_LOCAL_HANGUP);
}

IMPL(void, NativeCallStop)(JNIEnv *env, jclass c) {
    if (state == IDLE) return;
    send_msg(env, MSG_DECLINE);
    close_call(env, SE_LOCAL_HANGUP);
}

IMPL(void, NativeReadVoipMsg)(JNIEnv *env, jclass c, jstring profile, jint id, jbyteArray data, jint size) {
    char q[1024], type[256], from[256], v[256];
    int n = data && size > 0 ? (size < 1023 ? size : 1023) : 0;
    if (n) (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) q);
    q[n] = 0;
    field(q, "subtype", type);
    field(q, "aimId", from);
    field(q, "data", v);
    if (strcmp(type, "INVITE") == 0 && state == IDLE) {
        copy(env, profile, account);
        snprintf(peer, sizeof peer, "%s", from);
        video = strcmp(v, "video") == 0;
        state = INCOMING;
        event(env, SE_IN_INVITE + video);
    } else if (strcmp(from, peer) != 0) {
        return;
    } else if (strcmp(type, "ACCEPT") == 0 && state == OUTGOING) {
        state = CONNECTED;
        event(env, SE_OUT_STARTED + 4 + (video ? 1 : 0));
        event(env, SE_CONNECTED);
    } else if (strcmp(type, "DECLINE") == 0 || strcmp(type, "HANGUP") == 0) {
        close_call(env, SE_REMOTE_DECLINE);
    }
}

NOP(ru_pelraro_voip2_VoipImpl2, NativeStartSignaling)
NOP(ru_pelraro_voip2_VoipImpl2, NativeEnableOutgoingAudio)
NOP(ru_pelraro_voip2_VoipImpl2, NativeEnableRtpDump)
NOP(ru_pelraro_voip2_VoipImpl2, NativeEnableMinimalBandwithMode)
NOP(ru_pelraro_voip2_VoipImpl2, NativeReadVoipAck)
NOP(ru_pelraro_voip2_VoipImpl2, NativeSetDeviceVolume)
NOP(ru_pelraro_voip2_VoipImpl2, NativeSetLoudspeakerMode)
NOP(ru_pelraro_voip2_VoipImpl2, NativeSetProxyPrms)
NOP(ru_pelraro_voip2_VoipImpl2, NativeSetSound)
NOP(ru_pelraro_voip2_VoipImpl2, NativeSetSoundFile)
NOP(ru_pelraro_voip2_VoipImpl2, NativeSetSystemSound)
NOP(ru_pelraro_voip2_VoipImpl2, NativeSetSystemSoundFile)
NOP(ru_pelraro_voip2_VoipImpl2, NativeMuteIncomingSoundNotifications)
NOP(ru_pelraro_voip2_VoipImpl2, NativeMuteAllIncomingSoundNotifications)
NOP(ru_pelraro_voip2_VoipImpl2, NativeSetVideoDeviceParams)
NOP(ru_pelraro_voip2_VoipImpl2, NativeWindowAdd)
NOP(ru_pelraro_voip2_VoipImpl2, NativeWindowRemove)
NOP(ru_pelraro_voip2_VoipImpl2, NativeWindowSetLayoutType)
NOP(ru_pelraro_voip2_VoipImpl2, NativeWindowSetBackground)
NOP(ru_pelraro_voip2_VoipImpl2, NativeWindowSetPrimary)
NOP(ru_pelraro_voip2_VoipImpl2, NativeWindowSwitchAspectMode)
NOP(ru_pelraro_voip2_VoipImpl2, NativeWindowChangeOrientation)
NOP(ru_pelraro_voip2_VoipImpl2, NativeWindowSetControlsStatus)
NOP(ru_pelraro_voip2_VoipImpl2, NativeWindowSetAvatarPosition)
NOP(ru_pelraro_voip2_VoipImpl2, NativeWindowSetAvatar)
NOP(ru_pelraro_voip2_VoipImpl2, NativeWindowSetTheme)
NOP(ru_pelraro_voip2_VoipImpl2, NativeSetUserDefinedRotation)
NOP(ru_pelraro_voip2_VoipImpl2, NativeUserRateLastCall)
NOP(ru_pelraro_voip2_VoipImpl2, NativeStartCallRecording)
NOP(ru_pelraro_voip2_VoipImpl2, NativeStopCallRecording)
NOP(ru_pelraro_voip2_VoipImpl2, NativeCaptureStillImage)
NOP(ru_pelraro_voip2_VoipImpl2, NativeCrash)
NOP(ru_pelraro_voip2_VoipImpl2, NativeSetCrashDumpFolder)
NOP(ru_pelraro_voip2_VoipImpl2, NativeEnableMsgQueue)

JNIEXPORT jboolean JNICALL Java_org_webrtc_videoengine_RenderView_nativeUseShaders(JNIEnv *env, jclass c) { return JNI_TRUE; }
NOP(org_webrtc_videoengine_RenderView, nativeOnDrawFrame)
NOP(org_webrtc_videoengine_RenderView, nativeOnAttachedToWindow)
NOP(org_webrtc_videoengine_RenderView, nativeOnDetachedFromWindow)
NOP(org_webrtc_videoengine_VideoCapture, OnVideoCapturePOIStateChanged)
NOP(org_webrtc_videoengine_VideoCapture, ProvideCameraFrame)
NOP(org_webrtc_videoengine_WindowEventsListener, nativeOnMouseDblClick)
NOP(org_webrtc_videoengine_WindowEventsListener, nativeOnMouseUp)
NOP(org_webrtc_videoengine_WindowEventsListener, nativeOnMouseDown)
NOP(org_webrtc_videoengine_WindowEventsListener, nativeOnMouseMoved)
NOP(org_webrtc_videoengine_WindowEventsListener, nativeOnMouseLongPress)
NOP(org_webrtc_videoengine_WindowEventsListener, nativeOnMouseClick)
NOP(org_webrtc_videoengine_WindowEventsListener, nativeOnMouseOnZoom)
NOP(ru_pelraro_voip2_OsMonitor, nativeOnNetworkChanged)
NOP(ru_pelraro_voip2_OsMonitor, nativeOnAudioPathChanged)
NOP(ru_pelraro_voip2_OsMonitor, nativeOnGsmCallStarted)
NOP(ru_pelraro_voip2_OsMonitor, nativeOnGoneToBackground)
NOP(ru_pelraro_voip2_OsMonitor, nativeOnProximityChanged)
NOP(ru_pelraro_voip2_OsMonitor, nativeOnMemoryWarning)
NOP(ru_pelraro_voip2_Player, nativeOnPlaybackComplete)
NOP(ru_pelraro_voip2_Player, nativeOnVibroComplete)
