/*
 * Shows short toasts through one shared Toast whose view is a centered white TextView. The first
 * call builds and shows it. Later calls replace the text when it differs, or reshow the same text
 * only if time has moved past the stored time.
 */
package com.talraren.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.talraren.mainpage.MainFragmentActivity;
import com.test.guide.R;

/**
 * One Toast and TextView, built from the application context of the first caller, are kept
 * statically and reused by every later call.
 */
public class ToastUtils {
    public static Toast toast = null;
    private static long oneTime = 0;
    private static long twoTime = 0;
    private static TextView tv = null;
    private static String oldMsg;

    public static void showToast(Context context, String s) {
        if (toast == null) {
            // The application context keeps the static Toast from holding the calling Activity.
            toast = new Toast(context.getApplicationContext());
            tv=new TextView(context.getApplicationContext());
            tv.setText(s);
            tv.setTextSize(MainFragmentActivity.SECOND_G_SIZE);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundResource(R.drawable.toastbg);
            toast.setView(tv);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
            oneTime = System.currentTimeMillis();
        } else {
            twoTime = System.currentTimeMillis();

            // The first call never sets oldMsg, so the second call takes the replacing branch even
            // with the same text.
            if (s.equals(oldMsg)) {
                if (twoTime - oneTime > 0) {

                    toast.show();
                }
            } else {
                oldMsg = s;
                tv.setText(s);
                toast.setView(tv);
                toast.show();
            }
        }
        // This runs after either branch, so on the first call it overwrites the stored time with
        // twoTime, which is still 0.
        oneTime = twoTime;

    }

}
