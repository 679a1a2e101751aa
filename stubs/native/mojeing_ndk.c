/* Stand-in for the app's native library MojeING_NDK (loaded by NDKUtils): both methods answer an
 * empty string. It holds none of the real library's values. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_pl_brarerix_mojeing_utils_NDKUtils_getKeystoreAliasPass(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_pl_brarerix_mojeing_utils_NDKUtils_getDBPass(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "");
}
