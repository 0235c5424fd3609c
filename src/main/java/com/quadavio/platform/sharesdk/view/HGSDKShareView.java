/*
 * Builds a full-screen share overlay. It has a transparent upper area that closes the owning
 * fragment when tapped, and a bottom bar with a dark gradient. The bar holds a centred,
 * horizontally scrolling row of platform icons and a download icon fixed at the right. The
 * constructor derives a reference width from the screen, then _init sizes every part as a fraction
 * of it and fills the row from the platform name list. Each icon is built by one of the
 * getShareIcon overloads, whose click handler passes a fixed share id to the fragment and, for row
 * icons, the icon's position in the row.
 */
package com.quadavio.platform.sharesdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavio.platform.sharesdk.fragment.BaseFragment;
import com.quadavio.platform.sharesdk.util.AnimationManager;

import java.util.ArrayList;

public class HGSDKShareView extends LinearLayout {

  /**
   * Reference length for every size in the layout: the longer screen side, capped at about 1.77
   * times the shorter side.
   */
  private int defaultWidth;
  private final BaseFragment baseFragment;
  /**
   * Platform names, read once in _init; the constructor stores the given list without copying it.
   */
  private final ArrayList<String> platformStr;

  public HGSDKShareView(Context context,ArrayList<String> platformStr, BaseFragment baseFragment) {
    super(context);
    this.platformStr = platformStr;
    this.baseFragment = baseFragment;
    defaultWidth = Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
    int h = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
    // On screens wider than 1.77:1 the excess is removed so the layout keeps roughly that ratio.
    // For example, 2400x1080 gives a ratio of about 2.222, hh = (int)(0.4522 * 1080) = 488, and
    // defaultWidth becomes 1912. Screens at or under 1.77:1 keep the long side unchanged.
    if(defaultWidth * 1.0 / h > 1.77){
      int hh = (int)((defaultWidth * 1.0 / h - 1.77) * h);
      defaultWidth -= hh;
    }
    _init(context);
  }

  /**
   * Builds the whole view tree once, and must run after defaultWidth and baseFragment are set,
   * which the constructor does first.
   */
  private void _init(Context context) {
    setBackgroundColor(0);
    LayoutParams layoutParams = new LayoutParams(-1,-1);
    setLayoutParams(layoutParams);
    setOrientation(LinearLayout.VERTICAL);
    setGravity(Gravity.BOTTOM);
    //上层触摸取消
    RelativeLayout topView = new RelativeLayout(context);
    RelativeLayout.LayoutParams topViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    // Tapping anywhere in the upper area dismisses the overlay through the fragment.
    topView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        baseFragment.close();
      }
    });
    topView.setLayoutParams(topViewLayoutParams);
    addView(topView);
    //底层
    RelativeLayout bottomView = new RelativeLayout(context);
    bottomView.setAnimation(AnimationManager.getInstance().getAlphaAnimation(480));
    // The bar is a tenth of defaultWidth tall, e.g. 191 px when defaultWidth is 1912.
    LayoutParams bottomViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (defaultWidth * 0.1));
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP); //设置渐变抹镜方向
    gradientDrawable.setAlpha(204);
    // Black at the bottom fades to transparent at the top, drawn at 204 of 255 opacity.
    gradientDrawable.setColors(new int[]{Color.BLACK, Color.TRANSPARENT});
    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
    bottomView.setBackground(gradientDrawable);
    bottomView.setGravity(Gravity.END);
    bottomView.setLayoutParams(bottomViewLayoutParams);
    //滚动背景
    RelativeLayout scrollViewBack = new RelativeLayout(context);
    // The scroll area takes 80% of defaultWidth and is centred, which leaves room for the 10%-wide
    // download slot at the right edge.
    RelativeLayout.LayoutParams scrollViewBackLayoutParams = new RelativeLayout.LayoutParams((int)(defaultWidth * 0.8),LayoutParams.MATCH_PARENT);
    scrollViewBackLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    scrollViewBack.setLayoutParams(scrollViewBackLayoutParams);
    //滚动
    HorizontalScrollView sharePlatformView = new HorizontalScrollView(context);
    sharePlatformView.setHorizontalFadingEdgeEnabled(true);
    RelativeLayout.LayoutParams sharePlatformViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
    sharePlatformViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    sharePlatformView.setLayoutParams(sharePlatformViewLayoutParams);
    sharePlatformView.setHorizontalScrollBarEnabled(false);
    //平台
    LinearLayout sharePlatformViewLinear = new LinearLayout(context);
    // The row has a fixed width of 70% of defaultWidth and centres its icons within that width.
    LayoutParams sharePlatformViewLinearLayoutParams = new LayoutParams((int)(defaultWidth * 0.7),LayoutParams.MATCH_PARENT);
    sharePlatformViewLinear.setLayoutParams(sharePlatformViewLinearLayoutParams);
    sharePlatformViewLinear.setOrientation(LinearLayout.HORIZONTAL);
    GradientDrawable dividerDrawable = new GradientDrawable();
    dividerDrawable.setColor(Color.TRANSPARENT);
    // A transparent divider 3% of defaultWidth wide, shown only between icons, spaces them apart;
    // e.g. 57 px when defaultWidth is 1912.
    dividerDrawable.setSize((int)(defaultWidth * 0.03),LayoutParams.MATCH_PARENT);
    sharePlatformViewLinear.setDividerDrawable(dividerDrawable);
    sharePlatformViewLinear.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    sharePlatformViewLinear.setGravity(Gravity.CENTER);
    // Icons are squares 6% of defaultWidth on a side, e.g. 114 px. This one params object is
    // shared by every row icon, so changing it changes all of them.
    int imgSize = (int) (defaultWidth * 0.06);
    LayoutParams shareImgLayoutParams = new LayoutParams(imgSize,imgSize);
    shareImgLayoutParams.gravity = Gravity.CENTER;
    // Icons follow the list order. weChat and qq each add two icons, the other known names add
    // one, and unknown names add none. A repeated name adds its icons again. An empty list leaves
    // the row empty, but the download icon is still shown.
    for (String string : platformStr) {
      switch (string){
        case "weChat":{
          // Each row icon carries a fixed share id from 1 to 9 that the fragment receives on
          // click; id 0 is used by the download icon below.
          sharePlatformViewLinear.addView(getShareIcon(context,"hg_platform_shar_wechat_friend", 1, shareImgLayoutParams,sharePlatformViewLinear));
          sharePlatformViewLinear.addView(getShareIcon(context,"hg_platform_shar_wechat_zone", 2, shareImgLayoutParams,sharePlatformViewLinear));
        }break;
        case "qq":{
          sharePlatformViewLinear.addView(getShareIcon(context,"hg_platform_shar_qq_friend", 3, shareImgLayoutParams, sharePlatformViewLinear));
          sharePlatformViewLinear.addView(getShareIcon(context,"hg_platform_shar_qq_zone", 4, shareImgLayoutParams, sharePlatformViewLinear));
        }break;
        case "weibo":{
          sharePlatformViewLinear.addView(getShareIcon(context,"hg_platform_shar_weibo", 5, shareImgLayoutParams, sharePlatformViewLinear));
        }break;
        case "douyin":{
          sharePlatformViewLinear.addView(getShareIcon(context,"hg_platform_shar_douying", 6, shareImgLayoutParams, sharePlatformViewLinear));
        }break;
        case "taptap":{
          sharePlatformViewLinear.addView(getShareIcon(context,"hg_platform_shar_taptap", 7, shareImgLayoutParams, sharePlatformViewLinear));
        }break;
        case "bilibili":{
          sharePlatformViewLinear.addView(getShareIcon(context,"hg_platform_shar_bilibili", 8, shareImgLayoutParams, sharePlatformViewLinear));
        }break;
        case "skLand":{
          // This uses the overload with the row, so its click reports its position in the row.
          sharePlatformViewLinear.addView(getShareIcon(context,"hg_platform_shar_skland", 9, shareImgLayoutParams, sharePlatformViewLinear));
        }break;
      }
    }
    sharePlatformView.addView(sharePlatformViewLinear);
    //左侧渐变
    ImageView imageView = new ImageView(context);
    RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams((int)(defaultWidth*0.1),LayoutParams.MATCH_PARENT);
    imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    imageView.setLayoutParams(imageViewLayoutParams);
    GradientDrawable mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.BLACK, Color.TRANSPARENT});
    imageView.setBackground(mGradientDrawable);
    imageView.setAlpha(0.3f);
    scrollViewBack.addView(sharePlatformView);
    bottomView.addView(scrollViewBack);
    //保存图片
    RelativeLayout bottomRightView = new RelativeLayout(context);
    RelativeLayout.LayoutParams bottomRightViewLayoutParams = new RelativeLayout.LayoutParams((int) (defaultWidth * 0.1),LayoutParams.MATCH_PARENT);
    bottomRightViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    bottomRightView.setLayoutParams(bottomRightViewLayoutParams);
    RelativeLayout.LayoutParams savePhotoLayoutParams = new RelativeLayout.LayoutParams(imgSize,imgSize);
    savePhotoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    // The download icon uses the overload without a row, so its click passes -1 as the position.
    bottomRightView.addView(getShareIcon(context,"hg_platform_shar_download", 0, savePhotoLayoutParams));
    bottomView.addView(bottomRightView);
    // The row and the download slot slide in with the translate animation, while the whole bar was
    // given the alpha animation above.
    sharePlatformViewLinear.startAnimation(AnimationManager.getInstance().getTranslateAnimation(480));
    bottomRightView.startAnimation(AnimationManager.getInstance().getTranslateAnimation(480));
    addView(bottomView);
  }

  /**
   * The icon's image is the mipmap resource named iconName in the app's package. If no such
   * resource exists, getIdentifier returns 0 and the icon gets no background. A click calls
   * clickShare(shareId, -1).
   */
  private ImageView getShareIcon(Context context, String iconName , final int shareId,MarginLayoutParams layoutParams){
    ImageView shareImg = new ImageView(context);
    shareImg.setBackgroundResource(context.getResources().getIdentifier(iconName,"mipmap",context.getPackageName()));
    shareImg.setLayoutParams(layoutParams);
    shareImg.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        baseFragment.clickShare(shareId,-1);
      }
    });
    return shareImg;
  }

  /**
   * Works like the overload above, but the click looks up the icon's index among the row's
   * children at click time, and dividers are not children. For example, with ["qq", "weibo"] the
   * weibo icon is child 2, so its click sends clickShare(5, 2).
   */
  private ImageView getShareIcon(Context context, String iconName , final int shareId,MarginLayoutParams layoutParams, final LinearLayout linearLayout){
    ImageView shareImg = new ImageView(context);
    shareImg.setBackgroundResource(context.getResources().getIdentifier(iconName,"mipmap",context.getPackageName()));
    shareImg.setLayoutParams(layoutParams);
    shareImg.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        baseFragment.clickShare(shareId,linearLayout.indexOfChild(shareImg));
      }
    });
    return shareImg;
  }
}
