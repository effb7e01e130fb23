/*
 * Stand-in for libvobilesync (the vendor's native audio DNA and AAC library, which cannot be had).
 * It keeps the JNI methods of com.seltetec.vobilesyncapi.utilities.avprocessor.Adna and Faac:
 * - a "DNA" file is the energy envelope of 8 kHz s16le mono PCM: one little-endian double (mean
 *   absolute amplitude) per frame of 256 samples (32 ms), no header, so any 8-byte aligned piece
 *   of a DNA stream is DNA too;
 * - addTrack reads a DNA file into a table under the hint index (a live track is appended to);
 * - match slides the sample envelope over every track and returns MATCH_INFO{dnaId = index,
 *   skew = seconds of the sample start in the track, score = correlation} for the best
 *   normalized correlation of at least 0.8, else null. The threshold arguments are not used;
 * - Faac.encode returns the PCM unchanged (no AAC encoder).
 * Built by the Maven build (pom.xml) into target/native/libvobilesync.so.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define VERSION 2.0
#define FRAME 256
#define RATE 8000.0
#define MIN_SCORE 0.8
#define MAX_TABLES 64

typedef struct { int index; double *env; int len; } Track;
typedef struct { Track *tracks; int count; } Table;

static Table tables[MAX_TABLES]; /* tables[0]: stable; tables[1..]: recycled, oldest first */
static int recycledCount = 0;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static double *readEnvelope(const char *path, int *len) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    fseek(f, 0, SEEK_SET);
    *len = (int) (size / sizeof(double));
    double *env = malloc((*len + 1) * sizeof(double));
    if (fread(env, sizeof(double), *len, f) != (size_t) *len) *len = 0;
    fclose(f);
    return env;
}

static void clearTable(Table *t) {
    for (int i = 0; i < t->count; i++) free(t->tracks[i].env);
    free(t->tracks);
    t->tracks = NULL;
    t->count = 0;
}

JNIEXPORT jdouble JNICALL Java_com_seltetec_vobilesyncapi_utilities_avprocessor_Adna_version(JNIEnv *env, jclass cls) {
    return VERSION;
}

JNIEXPORT jint JNICALL Java_com_seltetec_vobilesyncapi_utilities_avprocessor_Adna_dnagen(JNIEnv *env, jclass cls,
        jbyteArray pcm, jstring tmpPath, jstring dnaPath, jstring pcmPath) {
    jsize bytes = (*env)->GetArrayLength(env, pcm);
    jbyte *data = (*env)->GetByteArrayElements(env, pcm, NULL);
    const char *tmp = (*env)->GetStringUTFChars(env, tmpPath, NULL);
    const char *dna = (*env)->GetStringUTFChars(env, dnaPath, NULL);
    const char *raw = (*env)->GetStringUTFChars(env, pcmPath, NULL);
    int status = -1;
    FILE *p = fopen(raw, "wb");
    if (p) {
        fwrite(data, 1, bytes, p);
        fclose(p);
    }
    FILE *f = fopen(tmp, "wb");
    if (f) {
        int samples = bytes / 2;
        for (int start = 0; start + FRAME <= samples; start += FRAME) {
            double sum = 0;
            for (int i = start; i < start + FRAME; i++) {
                short s = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
                sum += abs(s);
            }
            sum /= FRAME;
            fwrite(&sum, sizeof(double), 1, f);
        }
        fclose(f);
        status = rename(tmp, dna) == 0 ? 0 : -1;
    }
    (*env)->ReleaseStringUTFChars(env, pcmPath, raw);
    (*env)->ReleaseStringUTFChars(env, dnaPath, dna);
    (*env)->ReleaseStringUTFChars(env, tmpPath, tmp);
    (*env)->ReleaseByteArrayElements(env, pcm, data, JNI_ABORT);
    return status;
}

JNIEXPORT void JNICALL Java_com_seltetec_vobilesyncapi_utilities_avprocessor_Adna_createRecycledTableList(JNIEnv *env, jclass cls, jint numPools) {
    pthread_mutex_lock(&lock);
    for (int i = 1; i <= recycledCount; i++) clearTable(&tables[i]);
    recycledCount = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_seltetec_vobilesyncapi_utilities_avprocessor_Adna_addTable(JNIEnv *env, jclass cls, jint mode) {
    pthread_mutex_lock(&lock);
    if (mode == 1 && recycledCount < MAX_TABLES - 1) recycledCount++;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_seltetec_vobilesyncapi_utilities_avprocessor_Adna_recycleTable(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    if (recycledCount > 1) {
        clearTable(&tables[1]);
        memmove(&tables[1], &tables[2], (recycledCount - 1) * sizeof(Table));
        memset(&tables[recycledCount], 0, sizeof(Table));
        recycledCount--;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_seltetec_vobilesyncapi_utilities_avprocessor_Adna_destroyTableList(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i <= recycledCount; i++) clearTable(&tables[i]);
    recycledCount = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_seltetec_vobilesyncapi_utilities_avprocessor_Adna_addTrack(JNIEnv *env, jclass cls,
        jstring fileName, jint index, jboolean reload, jint start, jint mode) {
    const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
    int len = 0;
    double *envelope = readEnvelope(path, &len);
    (*env)->ReleaseStringUTFChars(env, fileName, path);
    if (!envelope) return -1;
    pthread_mutex_lock(&lock);
    if (mode == 1 && recycledCount == 0) recycledCount = 1;
    Table *t = &tables[mode == 1 ? recycledCount : 0];
    Track *track = NULL;
    for (int i = 0; i < t->count; i++) if (t->tracks[i].index == index) track = &t->tracks[i];
    if (track && mode == 1) {
        track->env = realloc(track->env, (track->len + len + 1) * sizeof(double));
        memcpy(track->env + track->len, envelope, len * sizeof(double));
        track->len += len;
        free(envelope);
    } else if (track) {
        free(track->env);
        track->env = envelope;
        track->len = len;
    } else {
        t->tracks = realloc(t->tracks, (t->count + 1) * sizeof(Track));
        t->tracks[t->count++] = (Track) {index, envelope, len};
    }
    pthread_mutex_unlock(&lock);
    return index + 1;
}

static double correlate(const double *a, const double *b, int n) {
    double ma = 0, mb = 0, sab = 0, saa = 0, sbb = 0;
    for (int i = 0; i < n; i++) { ma += a[i]; mb += b[i]; }
    ma /= n;
    mb /= n;
    for (int i = 0; i < n; i++) {
        sab += (a[i] - ma) * (b[i] - mb);
        saa += (a[i] - ma) * (a[i] - ma);
        sbb += (b[i] - mb) * (b[i] - mb);
    }
    return saa > 0 && sbb > 0 ? sab / sqrt(saa * sbb) : 0;
}

JNIEXPORT jobject JNICALL Java_com_seltetec_vobilesyncapi_utilities_avprocessor_Adna_match(JNIEnv *env, jclass cls,
        jstring dnaFile, jint absThresh, jint incThresh, jint relThresh, jint weaThresh, jint maxSample) {
    const char *path = (*env)->GetStringUTFChars(env, dnaFile, NULL);
    int len = 0;
    double *sample = readEnvelope(path, &len);
    (*env)->ReleaseStringUTFChars(env, dnaFile, path);
    if (!sample) return NULL;
    double best = MIN_SCORE;
    int bestIndex = -1, bestOffset = 0;
    pthread_mutex_lock(&lock);
    for (int t = 0; t <= recycledCount; t++) {
        for (int k = 0; k < tables[t].count; k++) {
            Track *track = &tables[t].tracks[k];
            for (int offset = 0; len > 1 && offset + len <= track->len; offset++) {
                double score = correlate(sample, track->env + offset, len);
                if (score > best) {
                    best = score;
                    bestIndex = track->index;
                    bestOffset = offset;
                }
            }
        }
    }
    pthread_mutex_unlock(&lock);
    free(sample);
    if (bestIndex < 0) return NULL;
    jclass infoClass = (*env)->FindClass(env, "com/seltetec/vobilesyncapi/utilities/avprocessor/MATCH_INFO");
    jobject info = (*env)->NewObject(env, infoClass, (*env)->GetMethodID(env, infoClass, "<init>", "()V"));
    (*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, infoClass, "setDnaID", "(I)V"), bestIndex);
    (*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, infoClass, "setSkew", "(D)V"), bestOffset * FRAME / RATE);
    (*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, infoClass, "setScore", "(F)V"), (jfloat) best);
    char id[16];
    snprintf(id, sizeof id, "%d", bestIndex);
    (*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, infoClass, "setDnaStrID", "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, id));
    return info;
}

JNIEXPORT jbyteArray JNICALL Java_com_seltetec_vobilesyncapi_utilities_avprocessor_Faac_encode(JNIEnv *env, jclass cls,
        jbyteArray pcm, jint rate, jint channels) {
    jsize bytes = (*env)->GetArrayLength(env, pcm);
    jbyteArray out = (*env)->NewByteArray(env, bytes);
    jbyte *data = (*env)->GetByteArrayElements(env, pcm, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, bytes, data);
    (*env)->ReleaseByteArrayElements(env, pcm, data, JNI_ABORT);
    return out;
}
