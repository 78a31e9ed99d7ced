/*
 * Runs GameActivity under Robolectric and clicks through the sample channel's dialogs by button
 * text, first the login dialog's success button and then the pay dialog's. It then drives the
 * Activity to destruction and prints the SDK's call-history check.
 */
package com.renrovan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrovan.framework.channel.sample.utils.HistoryUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: Robolectric hosts the example game, creating SdkApplication from the
 * manifest, and a player presses the sample channel's dialog buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExampleGame {

    @Test
    public void play() {
        // setup() takes the Activity through create, start and resume, so onCreate and its Init
        // call run here.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        press("登录成功");
        press("支付成功");
        System.out.println("[game] finished: " + game.get().isFinishing());
        // Pause, stop and destroy also reach TgsSdk before the history check.
        game.pause().stop().destroy();
        System.out.println("[sdk self-check] " + HistoryUtils.checkCallHistory(game.get()));
    }

    private static void press(String text) {
        // Running the main looper's queued tasks first lets a dialog shown by a posted task exist
        // before getLatestDialog looks.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If no view shows the text, find returns null and the click below throws, which fails the
        // test.
        View button = find(dialog.getWindow().getDecorView(), text);
        System.out.println("[player] presses \"" + text + "\" on \"" + dialog.getClass().getSimpleName() + "\"");
        button.performClick();
        // Idling again runs whatever the click's callbacks posted before the next press or check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // contentEquals compares the TextView's CharSequence, which need not be a String,
        // character by character.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
