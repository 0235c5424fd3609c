/*
 * Builds a full-size layout that consumes touches and centers a rounded dark square holding an
 * animated loading icon. The side of the square is 9.5% of the screen height in portrait and 9.5%
 * of the width otherwise, and the icon size and corner radius are scaled from that side.
 * Everything is built once in the constructor, and the view keeps no state afterwards.
 */
package com.quadavio.platform.hgsdk.view.loading;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;

@SuppressLint("ViewConstructor")
public class LoadingLayoutView extends RelativeLayout {

    public LoadingLayoutView(Context context) {
        super(context);
        _init(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void _init(Context context) {

        RelativeLayout rlParent = new RelativeLayout(context);
        // Returning true consumes every touch on the full-size parent, so taps made while loading
        // do not pass through to views beneath it.
        rlParent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        RelativeLayout.LayoutParams rlpParent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);


        //获取屏幕尺寸
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        //弹框的底页
        RelativeLayout rlIcon = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlpIcon = null;
        // Example: a 1080x2400 portrait screen gives (int)(2400*0.095) = 228 px per side. In
        // landscape the width is used instead.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            rlpIcon = new RelativeLayout.LayoutParams((int) (screenHeight*0.095),(int) (screenHeight*0.095));
        }else{
            rlpIcon = new RelativeLayout.LayoutParams((int) (screenWidth*0.095),(int) (screenWidth*0.095));
        }
        rlIcon.setLayoutParams(rlpIcon);
        // The rule is added after setLayoutParams, but it changes the same LayoutParams object the
        // view already holds, so it still applies.
        rlpIcon.addRule(CENTER_IN_PARENT);


        // The corner radius is 4% of the side, for example 228 * 0.04 = 9.12, which is cast to 9
        // px.
        GradientDrawable gdIcon = ViewHelper.getRoundDrawable((int) (rlIcon.getLayoutParams().width*0.04), HGResource.getColor(context,"color_282828"));
        rlIcon.setBackground(gdIcon);

        //动画加载框
        try {
            // If the resource is not an AnimationDrawable the cast throws and the catch logs it.
            // The dark square is still added, just without an icon.
            AnimationDrawable drawable_loading = (AnimationDrawable)HGResource.getDrawable(context,"hg_sdk_loading");
            ImageView ivIcon = new ImageView(context);
            // The icon is 62.5% of the square, for example 228 * 0.625 = 142.5, which is truncated
            // to 142 px.
            RelativeLayout.LayoutParams rlpIvIcon = new RelativeLayout.LayoutParams((int) (rlIcon.getLayoutParams().width*0.625),(int) (rlIcon.getLayoutParams().width*0.625));
            rlpIvIcon.addRule(CENTER_IN_PARENT);
            ivIcon.setImageDrawable(drawable_loading);
            ivIcon.setLayoutParams(rlpIvIcon);
            rlIcon.addView(ivIcon);
            // An AnimationDrawable does not animate until start() is called.
            drawable_loading.start();
        }catch (Exception e){
            e.printStackTrace();
        }

        rlParent.addView(rlIcon);

        //内部主要内容布局
        addView(rlParent, rlpParent);


    }
}
