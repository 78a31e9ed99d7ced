/*
 * Shows a dialog the user cannot cancel, asking for ad permissions. It has three buttons and a
 * description whose privacy phrase is a link. Accept passes the full permission list to the
 * callback held in TgsADPermissionsManager, reject-first passes only ad_storage, and manage swaps
 * this dialog for TgsADPermissionsManageView. In portrait the dialog width is fitted to the screen
 * minus a margin.
 */
package com.renrovan.sdk.ad.permissions;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.safedk.android.utils.Logger;
import com.renrovan.sdk.android.R;

public class TgsADPermissionsView extends Dialog {

    /**
     * Lets the anonymous click listeners dismiss this dialog.
     */
    private TgsADPermissionsView instance;

    public TgsADPermissionsView(final Context context, int theme){
        super(context,theme);
        instance = this;
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        // Must come before adjustSize and the findViewById calls, which look up views in this
        // layout.
        this.setContentView(R.layout.tgs_ad_permissions_dialog);
        adjustSize(context);
        getWindow().setBackgroundDrawableResource(R.drawable.tgs_ad_permissions_view_bg);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount=0.1f;//设置背景透明度
        getWindow().setAttributes(lp);
        //按钮点击事件
        findViewById(R.id.buttonAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.dismiss();
                if(TgsADPermissionsManager.adPermissionsInterface != null){
                    // The granted permissions are passed as one comma-separated string.
                    TgsADPermissionsManager.adPermissionsInterface.adPermissionsCallback("ad_storage,analytics_storage,ad_user_data,ad_personalization_signals");
                }
            }
        });

        findViewById(R.id.buttonManage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.dismiss();
                // Only opens the manage dialog; this button invokes no callback itself.
                TgsADPermissionsManageView manageView = new TgsADPermissionsManageView(context,R.style.NoTitleDialogTheme);
                manageView.show();
            }
        });

        findViewById(R.id.buttonRejectFirst).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.dismiss();
                if(TgsADPermissionsManager.adPermissionsInterface != null){
                    TgsADPermissionsManager.adPermissionsInterface.adPermissionsCallback("ad_storage");
                }
            }
        });



        // The privacy phrase is inserted into the description, then found again by indexOf so the
        // link span covers exactly that text.
        String permissionText = String.format(context.getString(R.string.tgs_ad_permission_desc), context.getString(R.string.tgs_ad_permission_privacy));
        SpannableString spannableString = new SpannableString(permissionText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(TgsADPermissionsManager.euPrivacyPolicy);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                // The browser is started only when some activity can handle the link; otherwise
                // the click does nothing.
                if(intent.resolveActivity(context.getPackageManager()) != null){
                    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
                    context.startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the base link styling from super and changes only the color.
                ds.setColor(Color.parseColor("#0967EA"));
            }
        };
        // Relies on the description containing the phrase; indexOf finds its first occurrence.
        int startIndex = permissionText.indexOf(context.getString(R.string.tgs_ad_permission_privacy));
        spannableString.setSpan(clickableSpan,startIndex,startIndex + context.getString(R.string.tgs_ad_permission_privacy).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView textView = getWindow().findViewById(R.id.ad_permissions_des_text_view);
        textView.setText(spannableString);
        // Without LinkMovementMethod the span would not receive clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void adjustSize(Context cxt){
        // In landscape the layout width is left unchanged.
        if (cxt.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){//横屏
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int deviceWidth = dm.widthPixels;
        float scale = dm.density;
        LinearLayout layout = findViewById(R.id.ad_permissions_linearLayout);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)layout.getLayoutParams();
        // Leaves 15 dp on each side: a width of 1080 px at density 3 gives 1080 − 90 = 990 px. The
        // cast requires the layout's parent to be a FrameLayout.
        params.width = deviceWidth - (int)(15f * 2 * scale);
        layout.setLayoutParams(params);
    }
}
