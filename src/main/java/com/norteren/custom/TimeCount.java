/*
 * Counts down on a button, showing the remaining whole seconds as two digits on each tick, then
 * restores the button label and makes it clickable again when time runs out.
 */
package com.norteren.custom;

import android.os.CountDownTimer;
import android.widget.Button;

public class TimeCount extends CountDownTimer {
    
    private Button btn;
    
    public TimeCount(long millisInFuture, long countDownInterval,Button btn) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
    }

    @Override
    public void onFinish() {//计时完毕时触发
        btn.setText("获取验证码");
        btn.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished){//计时过程显示
        // Example: 7400 ms left gives 7, padded to "07 s"; 15000 ms gives "15 s".
        String ss = ""+millisUntilFinished / 1000;
        if(ss.length()==1)
            ss="0"+ss;
        btn.setText(ss+" s");
    }
}
