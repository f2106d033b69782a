/*
 * Stand-in for libsetGPIO.obm / libsetGPIO64.obm, the OuBaMa (7S) board's GPIO library that
 * com.jalnevel.mylibrary.ScanPrint7s.init copies from the assets folder scan/ and loads with
 * System.load before it opens the scan head (ScanConnect.init). No Java class here declares a
 * native method of it (the scan head stand-in, Open, powers nothing), so it only has to load:
 * the build compiles it with gcc into target/assets/scan/ under both names, and aapt packages it.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
