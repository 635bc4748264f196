// Stand-in for the Cocos2d-x engine's game view; the engine is not rebuilt here.
// There is no GL thread: queued events run on the UI thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView sInstance;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		sInstance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return sInstance;
	}

	/**
	 * GLSurfaceView runs queued events on its render thread; this stub posts them to the main
	 * looper.
	 */
	@Override
	public void queueEvent(Runnable event) {
		new Handler(Looper.getMainLooper()).post(event);
	}
}
