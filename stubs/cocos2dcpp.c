/* Stand-in for the game's C++ side (libcocos2dcpp); the game is not rebuilt here.
 * It holds only the natives that fallstarSky declares, and prints each call. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_yg_fallstar_fallstarSky_IOJavatoC(JNIEnv *env, jclass cls, jint money, jint type)
{
	printf("IOJavatoC(%d, %d)\n", (int) money, (int) type);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_yg_fallstar_fallstarSky_IOJavatoCOpenGift(JNIEnv *env, jclass cls)
{
	printf("IOJavatoCOpenGift()\n");
	fflush(stdout);
}
