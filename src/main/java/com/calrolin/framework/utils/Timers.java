/*
 * Calls run periodically on the thread that created the object: a Timer fires a TimerTask, which
 * posts a message that the Handler turns into a run call.
 */
package com.calrolin.framework.utils;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public abstract class Timers {
	
	Timer timer = new Timer();
	/**
	 * The no-argument Handler binds to the creating thread's Looper, so the object must be built
	 * on a Looper thread such as the UI thread.
	 */
	Handler timerHandler = new Handler(){
		public void handleMessage(Message msg) {
			run();
		};
	};
	
	TimerTask task = new TimerTask(){

		@Override
		public void run() {
			timerHandler.obtainMessage().sendToTarget();
		}
	};
	
	public void schedule(long delay,long period){
		timer.schedule(task, delay, period);
	}
	public void cancel(){
		timer.cancel();
	}
	public abstract void run();
	
}
