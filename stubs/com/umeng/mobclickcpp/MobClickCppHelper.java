// Stand-in for the analytics SDK's C++ bridge; the analytics service is not rebuilt here.
package com.umeng.mobclickcpp;

import android.content.Context;

public class MobClickCppHelper {
	public static void init(Context context) {
	}
}
