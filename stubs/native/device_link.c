/*
 * Stand-in for the sonar device's native library (libDeeperAndroid): the natives of
 * DeeperDataDispatcher, DeeperProperties, DataCompressionNative, SmartPainter and of the
 * com.lanreren.sdk.DataHandler stand-in. It speaks the framing that the stand-in device
 * (stubs/standin/SonarDevice.java) speaks:
 *
 *   frame = 0xA5, type, length (u16 little endian), payload
 *
 * phone -> device (TCP): 0x01 heartbeat [needResponse], 0x10 frequency, 0x11 imaging,
 *   0x12 scanning, 0x13 LED, 0x14 GPS, 0x15 start scanning [u8 each],
 *   0x20 firmware begin [length u32, crc u16, version u16], 0x21 firmware data [offset u32, bytes],
 *   0x22 firmware end.
 * device -> phone: 0x81 status (TCP) [model, battery %, battery fault, temperature i16 (0.1 C),
 *   charging, out of water, capabilities, firmware version u16 ("A.B" as B*256+A), then firmware,
 *   hardware and MCU id strings, each a length byte and bytes]; 0x82 refused; 0x83 busy (the device
 *   serves another phone); 0x84 firmware acknowledged [next offset u32]; 0x85 firmware result [ok];
 *   0x90 sonar (UDP) [sequence u32, bin size f32 metres, count u16, echo samples u8...];
 *   0x91 location (UDP) [latitude f64, longitude f64, fix u8].
 * Multi-byte values are little endian. The bottom is the first echo reaching half of the
 * strongest one below the transducer's ring-down.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <time.h>
#include <string.h>

#define SYNC 0xA5
#define UNSET (-128)

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* what the device reported */
static struct {
    int known, model, battery, fault, charging, out_of_water, caps, fw_packed;
    float temperature;
    char firmware[64], hardware[64], mcu[64];
} st;

/* the current link */
static jobject dispatcher;              /* global reference, set while a link is open */
static int connected, frequency = 1, imaging, scanning = 1, led, gps;
static int latest_fw[3];                /* PRO, Start, CHIRP as "A.B" -> B*256+A */
static int fw_state;                    /* 0 none, 1 charger asked, 2 streaming, 3 done or declined */
static uint32_t fw_length, fw_sent;
static unsigned char stream[4096];
static int stream_len;
static uint32_t last_seq, pings, lost;
static double window_start;
static int gps_status = -1;

/* analyzer and compression */
static float ringdown_m = 0.3f;
static int table[16];
static int table_len;

static void default_table(void) {
    if (table_len == 0) {
        for (int i = 0; i < 16; i++) table[i] = i * 17;
        table_len = 16;
    }
}

static uint32_t u32(const unsigned char *p) {
    return p[0] | (p[1] << 8) | (p[2] << 16) | ((uint32_t) p[3] << 24);
}

static int find_bottom(const unsigned char *s, int n, float bin) {
    int start = (int) ceilf(ringdown_m / bin), peak = 0;
    for (int i = start; i < n; i++) if (s[i] > peak) peak = s[i];
    if (peak < 40) return -1;
    for (int i = start; i < n; i++) if (s[i] * 2 >= peak) return i;
    return -1;
}

/* ---- output: frames go into the dispatcher's ByteContainer ---- */

static void emit(JNIEnv *env, jobject disp, int type, const unsigned char *payload, int len) {
    if (disp == NULL) return;
    jclass dc = (*env)->GetObjectClass(env, disp);
    jmethodID get = (*env)->GetMethodID(env, dc, "getOutputContainer",
            "(I)Lcom/lanreren/deeper/communication/ByteContainer;");
    jobject box = (*env)->CallObjectMethod(env, disp, get, len + 4);
    if (box == NULL) return;
    jclass bc = (*env)->GetObjectClass(env, box);
    jbyteArray buf = (jbyteArray) (*env)->CallObjectMethod(env, box,
            (*env)->GetMethodID(env, bc, "dataBuffer", "()[B"));
    jint at = (*env)->CallIntMethod(env, box, (*env)->GetMethodID(env, bc, "dataLength", "()I"));
    jbyte head[4] = {(jbyte) SYNC, (jbyte) type, (jbyte) (len & 0xFF), (jbyte) (len >> 8)};
    (*env)->SetByteArrayRegion(env, buf, at, 4, head);
    if (len > 0) (*env)->SetByteArrayRegion(env, buf, at + 4, len, (const jbyte *) payload);
    (*env)->CallVoidMethod(env, box, (*env)->GetMethodID(env, bc, "increaseLength", "(I)V"), len + 4);
}

static void command(JNIEnv *env, int type, int value) {
    unsigned char v = (unsigned char) value;
    if (connected) emit(env, dispatcher, type, &v, 1);
}

static void hold(JNIEnv *env, jobject self) {
    if (dispatcher == NULL) dispatcher = (*env)->NewGlobalRef(env, self);
}

static void call_bytes(JNIEnv *env, jobject self, const char *method, const char *text) {
    jbyteArray b = (*env)->NewByteArray(env, (jsize) strlen(text));
    (*env)->SetByteArrayRegion(env, b, 0, (jsize) strlen(text), (const jbyte *) text);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), method, "([B)V");
    (*env)->CallVoidMethod(env, self, m, b);
}

/* ---- firmware update ---- */

static int latest_for_model(int model) {
    if (model == 1 || model == 2) return latest_fw[0];
    if (model == 3) return latest_fw[1];
    if (model >= 4 && model <= 7) return latest_fw[2];
    return 0;
}

static int newer(int a, int b) { /* packed B*256+A: compare A, then B */
    int am = a & 0xFF, bm = b & 0xFF;
    return am != bm ? am > bm : (a >> 8) > (b >> 8);
}

static void send_chunk(JNIEnv *env, jobject self) {
    jmethodID access = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "accessResource", "(I)[B");
    jbyteArray chunk = (jbyteArray) (*env)->CallObjectMethod(env, self, access, 0);
    if (chunk == NULL) {
        emit(env, self, 0x22, NULL, 0);
        return;
    }
    int n = (*env)->GetArrayLength(env, chunk);
    unsigned char p[4 + 256];
    p[0] = fw_sent; p[1] = fw_sent >> 8; p[2] = fw_sent >> 16; p[3] = fw_sent >> 24;
    (*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *) p + 4);
    emit(env, self, 0x21, p, n + 4);
    fw_sent += n;
    jmethodID progress = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "broadcast", "(F)V");
    (*env)->CallVoidMethod(env, self, progress, (jfloat) fw_sent / (jfloat) fw_length);
}

static void check_update(JNIEnv *env, jobject self) {
    int latest = latest_for_model(st.model);
    if (fw_state >= 2 || latest == 0 || !newer(latest, st.fw_packed) || (fw_state == 1 && !st.charging)) return;
    jclass dc = (*env)->GetObjectClass(env, self);
    jintArray info = (jintArray) (*env)->CallObjectMethod(env, self,
            (*env)->GetMethodID(env, dc, "getLatestFirmwareInfo", "()[I"));
    jint v[3] = {0, 0, 0};
    if (info != NULL) (*env)->GetIntArrayRegion(env, info, 0, 3, v);
    if (v[0] <= 0 || !newer(v[2], st.fw_packed)) return;
    if (!st.charging) {
        if (fw_state == 0) {
            jint asked = (*env)->CallIntMethod(env, self, (*env)->GetMethodID(env, dc, "requestCharger", "()I"));
            fw_state = asked ? 1 : 3;
        }
        return;
    }
    unsigned char p[8] = {v[0], v[0] >> 8, v[0] >> 16, v[0] >> 24, v[1], v[1] >> 8, v[2], v[2] >> 8};
    fw_length = (uint32_t) v[0];
    fw_sent = 0;
    fw_state = 2;
    emit(env, self, 0x20, p, 8);
}

/* ---- received frames ---- */

static int status_frame(JNIEnv *env, jobject self, const unsigned char *p, int len) {
    if (len < 10) return 0;
    int changed;
    pthread_mutex_lock(&lock);
    int old[7] = {st.known, st.model, st.battery, st.charging, st.out_of_water, st.fw_packed, (int) (st.temperature * 10)};
    st.model = p[0]; st.battery = p[1]; st.fault = p[2];
    st.temperature = (int16_t) (p[3] | (p[4] << 8)) / 10.0f;
    st.charging = p[5]; st.out_of_water = p[6]; st.caps = p[7];
    st.fw_packed = p[8] | (p[9] << 8);
    char *dst[3] = {st.firmware, st.hardware, st.mcu};
    for (int i = 0, at = 10; i < 3; i++) {
        int n = at < len ? p[at] : 0;
        if (at + 1 + n > len || n > 63) n = 0;
        memcpy(dst[i], p + at + 1, n);
        dst[i][n] = 0;
        at += 1 + n;
    }
    st.known = 1;
    changed = old[0] != 1 || old[1] != st.model || old[2] != st.battery || old[3] != st.charging
            || old[4] != st.out_of_water || old[5] != st.fw_packed || old[6] != (int) (st.temperature * 10);
    pthread_mutex_unlock(&lock);

    if (!connected) {
        connected = 1;
        static const char *report[8] = {"reportFirmware", "reportFirmwarePro", "reportFirmwareProPlus", NULL,
                "reportFirmwareChirp", "reportFirmwareChirp", "reportFirmwareChirp", "reportFirmwareChirp"};
        if (st.model < 8 && report[st.model] != NULL) call_bytes(env, self, report[st.model], st.firmware);
        command(env, 0x10, frequency);
        command(env, 0x11, imaging);
        command(env, 0x13, led);
        command(env, 0x14, gps);
        command(env, 0x12, scanning);
    }
    check_update(env, self);
    return changed ? 1 : 0;
}

static float f32(const unsigned char *p) {
    uint32_t v = u32(p);
    float f;
    memcpy(&f, &v, 4);
    return f;
}

static void sonar_frame(JNIEnv *env, jobject self, const unsigned char *p, int len) {
    if (len < 10) return;
    uint32_t seq = u32(p);
    float bin = f32(p + 4);
    int n = p[8] | (p[9] << 8);
    if (n > len - 10 || bin <= 0) return;
    if (pings > 0 && seq > last_seq + 1) lost += seq - last_seq - 1;
    last_seq = seq;
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    double t = now.tv_sec + now.tv_nsec / 1e9;
    if (pings++ % 100 == 0) {
        if (pings > 1) {
            jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "reportStatistics", "(FFF)V");
            (*env)->CallVoidMethod(env, self, m, (jfloat) pings, (jfloat) (100 / (t - window_start)),
                    (jfloat) lost / (jfloat) (pings + lost));
        }
        window_start = t;
    }
    const unsigned char *s = p + 10;
    int bottom = find_bottom(s, n, bin);
    float depth = bottom < 0 ? NAN : bottom * bin;
    int peak = 0;
    for (int i = 0; i < n; i++) if (s[i] > peak) peak = s[i];

    default_table();
    unsigned char packed[2 + 1024];
    int m = 2 + (n + 1) / 2;
    packed[0] = n & 0xFF; packed[1] = n >> 8;
    memset(packed + 2, 0, m - 2);
    for (int i = 0; i < n; i++) {
        int best = 0;
        for (int k = 1; k < table_len; k++)
            if (abs(table[k] - s[i]) < abs(table[best] - s[i])) best = k;
        packed[2 + i / 2] |= (unsigned char) (best << ((i & 1) * 4));
    }

    jbyteArray image = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, image, 0, n, (const jbyte *) s);
    jbyteArray compressed = (*env)->NewByteArray(env, m);
    (*env)->SetByteArrayRegion(env, compressed, 0, m, (const jbyte *) packed);
    jfloatArray fish = (*env)->NewFloatArray(env, 0);
    jbyteArray sizes = (*env)->NewByteArray(env, 0);
    jlong palette = ((jlong) 0xFF102848 << 32) | 0xFFFFB000; /* weak echo colour, strong echo colour */
    jmethodID report = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "reportReceivedData",
            "(FF[F[B[BJBF[BIZ)V");
    /* in the order of SonarDataListener.onSonarData: depth, gain, fish depths, fish sizes,
       image, colour matrix, frequency, weed height, compressed image, algorithm, multichannel */
    (*env)->CallVoidMethod(env, self, report, (jfloat) depth, (jfloat) (peak / 255.0f), fish, sizes,
            image, palette, (jbyte) frequency, (jfloat) 0, compressed, (jint) 3, JNI_FALSE);
}

static void location_frame(JNIEnv *env, jobject self, const unsigned char *p, int len) {
    if (len < 17) return;
    double lat, lon;
    memcpy(&lat, p, 8);
    memcpy(&lon, p + 8, 8);
    jclass dc = (*env)->GetObjectClass(env, self);
    if (p[16] != gps_status) {
        gps_status = p[16];
        (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, dc, "reportGpsStatus", "(I)V"), gps_status);
    }
    if (gps_status == 1)
        (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, dc, "reportLocation", "(DD)V"), lat, lon);
}

static int frame(JNIEnv *env, jobject self, int type, const unsigned char *p, int len) {
    jclass dc = (*env)->GetObjectClass(env, self);
    switch (type) {
        case 0x81: return status_frame(env, self, p, len);
        case 0x82: return 3;
        case 0x83: return 2;
        case 0x84:
            if (fw_state == 2) send_chunk(env, self);
            return 0;
        case 0x85:
            fw_state = 3;
            if (len > 0 && p[0]) {
                call_bytes(env, self, "reportRestart", st.firmware);
                (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, dc, "broadcast", "(F)V"), (jfloat) 5);
            }
            return 0;
        case 0x90: sonar_frame(env, self, p, len); return 0;
        case 0x91: location_frame(env, self, p, len); return 0;
    }
    return 0;
}

/* ---- DeeperDataDispatcher ---- */

JNIEXPORT jint JNICALL Java_com_lanreren_deeper_communication_DeeperDataDispatcher_handleReceivedBytes(
        JNIEnv *env, jobject self, jboolean incoming, jbyteArray buffer, jint size, jobject listener) {
    hold(env, self);
    unsigned char datagram[2048];
    unsigned char *p;
    int *len, dlen = 0;
    if (incoming) { /* a UDP datagram holds whole frames */
        if (size > (int) sizeof datagram) size = sizeof datagram;
        (*env)->GetByteArrayRegion(env, buffer, 0, size, (jbyte *) datagram);
        p = datagram; dlen = size; len = &dlen;
    } else {
        if (size > (int) sizeof stream - stream_len) stream_len = 0;
        (*env)->GetByteArrayRegion(env, buffer, 0, size, (jbyte *) stream + stream_len);
        stream_len += size;
        p = stream; len = &stream_len;
    }
    int result = 0, at = 0;
    while (*len - at >= 4) {
        if (p[at] != SYNC) { at++; continue; }
        int n = p[at + 2] | (p[at + 3] << 8);
        if (*len - at - 4 < n) break;
        int r = frame(env, self, p[at + 1], p + at + 4, n);
        if (r > result) result = r;
        at += 4 + n;
    }
    memmove(p, p + at, *len - at);
    *len -= at;
    return result;
}

JNIEXPORT void JNICALL Java_com_lanreren_deeper_communication_DeeperDataDispatcher_setFrequency(
        JNIEnv *env, jobject self, jint dispatch) {
    hold(env, self);
    frequency = dispatch;
    command(env, 0x10, frequency);
}

JNIEXPORT void JNICALL Java_com_lanreren_deeper_communication_DeeperDataDispatcher_setFirmwareVersions(
        JNIEnv *env, jobject self, jint pro, jint start, jint chirp) {
    latest_fw[0] = pro; latest_fw[1] = start; latest_fw[2] = chirp;
}

JNIEXPORT void JNICALL Java_com_lanreren_deeper_communication_DeeperDataDispatcher_heartbeat(
        JNIEnv *env, jobject self, jboolean needResponse) {
    hold(env, self);
    unsigned char v = needResponse ? 1 : 0;
    emit(env, self, 0x01, &v, 1);
}

JNIEXPORT void JNICALL Java_com_lanreren_deeper_communication_DeeperDataDispatcher_close(JNIEnv *env, jobject self) {
    if (dispatcher != NULL) (*env)->DeleteGlobalRef(env, dispatcher);
    dispatcher = NULL;
    connected = 0;
    stream_len = 0;
    fw_state = 0;
    pings = lost = last_seq = 0;
    gps_status = -1;
    pthread_mutex_lock(&lock);
    memset(&st, 0, sizeof st);
    pthread_mutex_unlock(&lock);
}

/* ---- DeeperProperties ---- */

#define PROPS(name) Java_com_lanreren_deeper_communication_DeeperProperties_##name

static jbyteArray utf8(JNIEnv *env, const char *text) {
    pthread_mutex_lock(&lock);
    char copy[64];
    strcpy(copy, st.known ? text : "");
    pthread_mutex_unlock(&lock);
    jbyteArray b = (*env)->NewByteArray(env, (jsize) strlen(copy));
    (*env)->SetByteArrayRegion(env, b, 0, (jsize) strlen(copy), (const jbyte *) copy);
    return b;
}

JNIEXPORT jbyteArray JNICALL PROPS(firmwareVersionUtf8)(JNIEnv *env, jclass c) { return utf8(env, st.firmware); }
JNIEXPORT jbyteArray JNICALL PROPS(hardwareVersionUtf8)(JNIEnv *env, jclass c) { return utf8(env, st.hardware); }
JNIEXPORT jbyteArray JNICALL PROPS(mcuIdUtf8)(JNIEnv *env, jclass c) { return utf8(env, st.mcu); }
JNIEXPORT jint JNICALL PROPS(retrieveBatteryLevel)(JNIEnv *env, jclass c) { return st.known ? st.battery : UNSET; }
JNIEXPORT jint JNICALL PROPS(retrieveBatteryFaultState)(JNIEnv *env, jclass c) { return st.fault; }
JNIEXPORT jfloat JNICALL PROPS(retrieveTemperature)(JNIEnv *env, jclass c) { return st.known ? st.temperature : UNSET; }
JNIEXPORT jint JNICALL PROPS(retrieveDeeperModel)(JNIEnv *env, jclass c) { return st.known ? st.model : -1; }
JNIEXPORT jboolean JNICALL PROPS(isFlashingLEDSupported)(JNIEnv *env, jclass c) { return (st.caps & 1) != 0; }
JNIEXPORT jboolean JNICALL PROPS(isDetailedImagingSupported)(JNIEnv *env, jclass c) { return (st.caps & 2) != 0; }
JNIEXPORT jboolean JNICALL PROPS(isAutoConnectSupported)(JNIEnv *env, jclass c) { return (st.caps & 4) != 0; }
JNIEXPORT jboolean JNICALL PROPS(isIceHoleImagingSupported)(JNIEnv *env, jclass c) { return (st.caps & 8) != 0; }
JNIEXPORT jboolean JNICALL PROPS(hasLocationReceiver)(JNIEnv *env, jclass c) { return (st.caps & 16) != 0; }
JNIEXPORT jboolean JNICALL PROPS(isCharging)(JNIEnv *env, jclass c) { return st.charging != 0; }
JNIEXPORT jboolean JNICALL PROPS(isOutOfWater)(JNIEnv *env, jclass c) { return st.out_of_water != 0; }

JNIEXPORT void JNICALL PROPS(applyLED)(JNIEnv *env, jclass c, jint v) { led = v; command(env, 0x13, v); }
JNIEXPORT void JNICALL PROPS(applyFrequency)(JNIEnv *env, jclass c, jint v) { frequency = v; command(env, 0x10, v); }
JNIEXPORT void JNICALL PROPS(applyScannerState)(JNIEnv *env, jclass c, jint v) { scanning = v; command(env, 0x12, v); }
JNIEXPORT void JNICALL PROPS(applyImaging)(JNIEnv *env, jclass c, jint v) { imaging = v; command(env, 0x11, v); }
JNIEXPORT void JNICALL PROPS(applyGps)(JNIEnv *env, jclass c, jboolean v) { gps = v; command(env, 0x14, v); }
JNIEXPORT void JNICALL PROPS(startScanning)(JNIEnv *env, jclass c, jboolean v) { command(env, 0x15, v); }

/* ---- compression table, analyzer, painter ---- */

JNIEXPORT jintArray JNICALL Java_com_lanreren_deeper_communication_DataCompressionNative_getCompressionData(
        JNIEnv *env, jobject self) {
    default_table();
    jintArray a = (*env)->NewIntArray(env, table_len);
    (*env)->SetIntArrayRegion(env, a, 0, table_len, table);
    return a;
}

JNIEXPORT void JNICALL Java_com_lanreren_sdk_DataHandler_setCompressionData(JNIEnv *env, jclass c, jintArray data, jint len) {
    table_len = len < 16 ? len : 16;
    (*env)->GetIntArrayRegion(env, data, 0, table_len, table);
}

JNIEXPORT jbyteArray JNICALL Java_com_lanreren_sdk_DataHandler_uncompress(JNIEnv *env, jclass c, jbyteArray data, jint algorithm) {
    default_table();
    int m = (*env)->GetArrayLength(env, data);
    unsigned char in[2 + 1024];
    if (m < 2 || m > (int) sizeof in) return (*env)->NewByteArray(env, 0);
    (*env)->GetByteArrayRegion(env, data, 0, m, (jbyte *) in);
    int n = in[0] | (in[1] << 8);
    if (n > 2 * (m - 2)) n = 2 * (m - 2);
    unsigned char out[2048];
    for (int i = 0; i < n; i++) out[i] = (unsigned char) table[((in[2 + i / 2] >> ((i & 1) * 4)) & 15) % table_len];
    jbyteArray r = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, r, 0, n, (const jbyte *) out);
    return r;
}

JNIEXPORT void JNICALL Java_com_lanreren_sdk_DataHandler_initAnalyzer(JNIEnv *env, jclass c, jboolean lowFrequency) {
    ringdown_m = lowFrequency ? 0.5f : 0.3f;
}

/* samples scaled to 0..255 into image (optionally smoothed); returns the bottom depth or NaN */
JNIEXPORT jfloat JNICALL Java_com_lanreren_sdk_DataHandler_analyze(JNIEnv *env, jclass c, jintArray samples,
        jint maxValue, jfloat bin, jboolean filter, jbyteArray image) {
    int n = (*env)->GetArrayLength(env, samples);
    if (n > 4096) n = 4096;
    jint raw[4096];
    unsigned char s[4096];
    (*env)->GetIntArrayRegion(env, samples, 0, n, raw);
    for (int i = 0; i < n; i++) {
        long v = filter && i > 0 && i < n - 1 ? (raw[i - 1] + 2L * raw[i] + raw[i + 1]) / 4 : raw[i];
        v = v * 255 / (maxValue > 0 ? maxValue : 255);
        s[i] = (unsigned char) (v < 0 ? 0 : v > 255 ? 255 : v);
    }
    (*env)->SetByteArrayRegion(env, image, 0, n, (const jbyte *) s);
    int bottom = find_bottom(s, n, bin);
    return bottom < 0 ? NAN : bottom * bin;
}

/* colours the echo samples onto pixels: colorMatrix holds the weak echo colour in its high half and
   the strong one in its low half; a colour scheme other than 0 paints in grey */
JNIEXPORT void JNICALL Java_com_lanreren_deeper_presentation_SmartPainter_getPixelsData(JNIEnv *env, jclass c,
        jlong colorMatrix, jint model, jbyteArray rawData, jintArray pixels, jint pixelsSize, jfloat gain, jbyte scheme) {
    int n = (*env)->GetArrayLength(env, rawData), w = (*env)->GetArrayLength(env, pixels);
    if (n == 0 || w == 0) return;
    if (n > 4096) n = 4096;
    unsigned char s[4096];
    jint out[4096];
    (*env)->GetByteArrayRegion(env, rawData, 0, n, (jbyte *) s);
    int span = pixelsSize > 0 ? pixelsSize : n;
    uint32_t weak = (uint32_t) ((uint64_t) colorMatrix >> 32), strong = (uint32_t) colorMatrix;
    if (scheme != 0) { weak = 0xFF202020; strong = 0xFFFFFFFF; }
    for (int i = 0; i < w && i < 4096; i++) {
        int j = (int) ((long) i * span / w);
        float v = j < n ? s[j] / 255.0f * (1 + gain) : 0;
        if (v > 1) v = 1;
        if (v < 0.08f) { out[i] = 0; continue; }
        uint32_t px = 0xFF000000;
        for (int sh = 0; sh < 24; sh += 8) {
            float a = (weak >> sh) & 0xFF, b = (strong >> sh) & 0xFF;
            px |= (uint32_t) (a + (b - a) * v) << sh;
        }
        out[i] = (jint) px;
    }
    (*env)->SetIntArrayRegion(env, pixels, 0, w < 4096 ? w : 4096, out);
}
