/*
 * Counts ticks on a java.util.Timer thread and delivers them through a Handler, so the listener
 * runs on the thread whose Looper the constructor picked up. Each tick increments elapsed and
 * posts message 0 carrying that value. The handler then either reports the count or, once the
 * target is reached, calls finish and stops.
 */
package cn.obsavan.toolutils;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时器
 */
public class HandlerTimer {
    public Handler handler;
    /**
     * Marked volatile because the timer thread writes it and the handler thread reads it.
     */
    public volatile int elapsed;
    public int targetCount;
    public Timer timer;
    public TimerListener listener;

    public interface TimerListener{
        void count(int count);
        void finish();
    }

    public HandlerTimer() {
        new ArrayList<>();
        // new Handler(Callback) binds to the calling thread's Looper and throws if that thread has
        // none, so the object must be constructed on a Looper thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    // With targetCount 3, ticks 1 and 2 call count and tick 3 calls only finish.
                    // count receives the current elapsed, which can be past arg1 when ticks have
                    // queued up.
                    if (targetCount != 0 && targetCount <= msg.arg1) {
                        if (listener != null) listener.finish();
                        stop();
                    }else{
                        if(listener!=null){
                            listener.count(elapsed);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * 开始
     * @param targetCount 目标次数，0 表示不限
     * @param interval 间隔时间(毫秒)
     */
    public synchronized void start(final int targetCount,final int interval){
        // Cancels any running timer and drops its queued ticks before the count is reset.
        stop();
        this.targetCount = targetCount;
        elapsed = 0;
        if (timer == null) timer = new Timer();
        final Timer current = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (HandlerTimer.this) {
                    // A tick from a timer that a later start replaced does nothing.
                    if (timer != current) return;
                    try {
                        elapsed++;
                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = elapsed;
                        if(handler==null) {
                            if (timer!=null){
                                timer.cancel();
                            }
                        }else{
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, interval, interval);
    }

    /**
     * 停止计时
     */
    public synchronized void stop(){
        if (timer!=null){
            timer.cancel();
            timer=null;
        }
        if (handler!=null) handler.removeMessages(0);
    }



}
