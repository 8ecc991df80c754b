/*
 * Counts ticks on a java.util.Timer thread and reports each one to a listener, stopping after a
 * target count or running until cancelled. schedule sets up a run, start is schedule with no
 * target, and cancel2 tears the timer down. schedule and each tick lock on the instance.
 */
package cn.obsavan.toolutils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时器
 */
public class CountdownTimer {
    public int count;
    public int targetCount;
    public CountdownListener listener;

    public Timer timer;
    public TimerTask timerTask;
    public interface CountdownListener{
        void count(int count);
        void finish();
    }

    public CountdownTimer() {
        new ArrayList<>();
    }
    public CountdownTimer(CountdownListener listener){
        new ArrayList<>();
        this.listener = listener;
    }

    /**
     * 开始计时
     * @param period
     */
    public void start(final int period){
        try {
            schedule(0,period);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 开始计时
     * @param targetCount 表示要计时的次数，0 表示无限循环
     * @param period 间隔时间 单位为毫秒
     */
    public synchronized void schedule(final int targetCount, final int period){
        try {
            this.targetCount = targetCount;
            count = 0;
            if (timer != null){
                timer.cancel();
            }
            if (timerTask != null){
                timerTask.cancel();
            }
            timer=null;
            timerTask=null;
            // The tick remembers the Timer it was made for; once a later schedule replaces timer,
            // an old tick cancels itself instead of counting.
            final Timer ownTimer = new Timer();
            timer = ownTimer;
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        synchronized (CountdownTimer.this) {
                            if (timer != ownTimer) {
                                this.cancel();
                                return;
                            }
                            // With no listener, the first tick stops the whole timer.
                            if(listener==null){
                                cancel2();
                            }else{
                                count++;
                                listener.count(count);
                                // With targetCount 3 and period 1000, ticks at 1, 2 and 3 seconds
                                // report counts 1, 2 and 3. The third tick also stops the timer
                                // and calls finish, on the timer thread. targetCount 0 never
                                // matches.
                                if(CountdownTimer.this.targetCount!=0 && CountdownTimer.this.targetCount<=count){
                                    cancel2();
                                    timer = null;
                                    this.cancel();
                                    if(listener!=null) listener.finish();
                                }
                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            };
            // The first tick comes one period after scheduling, not at once. A period of 0 or less
            // makes Timer throw; the catch below then cancels, so no timer is left running.
            timer.schedule(timerTask, period, period);
        } catch (Exception ignored) {
            cancel2();
        }

    }
    public void cancel2(){
        if (timer != null){
            timer.cancel();
            timerTask.cancel();
            timerTask=null;
            timer = null;
        }
    }

}
