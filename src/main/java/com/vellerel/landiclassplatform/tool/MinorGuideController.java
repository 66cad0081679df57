/*
 * Runs a numbered onboarding overlay on the home screen, made of PadGuideView bubbles keyed by
 * step number inside a MaskFrameLayout. The constructor sizes and places each bubble from the
 * device height and registers itself as each bubble's controller. start() shows bubble 1, and each
 * bubble's click comes back through onOperaClick, which moves to the next step and asks
 * HomeActivity to update the mask. Step 5 ends the minor guide; step 6, opened by startClassGuide,
 * ends the class guide. Each records completion in UserProfileManger and tells the listener.
 */
package com.vellerel.landiclassplatform.tool;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellerel.landiclassplatform.activity.HomeActivity;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.MaskFrameLayout;
import com.vellerel.landiclassplatform.widgets.PadGuideView;

import java.util.Map;

public class MinorGuideController implements GuideController {

  private final static String TAG = "MinorGuideController";
  private PadGuideView viewGuideFour, viewGuideFive, viewGuideOne,
      viewGuideTwo, viewGuideThree, viewGuideSix;
  /**
   * Keys are step numbers; onOperaClick expects key number + 1 to exist for every step below 5.
   */
  private Map<Integer, PadGuideView> map;
  private final Resources resources;
  private Context context;
  private MaskFrameLayout frameLayout;
  private boolean isShowGuide;
  private HomeActivity homeActivity;
  private OnHomeClassGuideCloseListener onHomeClassGuideCloseListener;


  /**
   * map and homeActivity must be non-null here, because resetLayout reads both.
   */
  public MinorGuideController(Map<Integer, PadGuideView> map,
                              MaskFrameLayout frameLayout, HomeActivity homeActivity) {
    this.map = map;
    this.frameLayout = frameLayout;
    context = frameLayout.getContext();
    this.homeActivity = homeActivity;
    resources = context.getResources();
    resetLayout();
  }

  /**
   * Hides every bubble and the overlay without recording completion or calling the listener.
   */
  public void close() {
    isShowGuide = false;
    if (map != null) {
      for (Map.Entry<Integer, PadGuideView> item : map.entrySet()) {
        item.getValue().setVisibility(View.GONE);
      }
    }
    if (frameLayout != null)
      frameLayout.setVisibility(View.GONE);
  }

  /**
   * Hides all bubbles, then shows only key 1; the overlay's own visibility is not changed here.
   */
  public void start() {
    isShowGuide = true;
    if (map == null) {
      LogUtil.e(TAG, "className:MinorGuideController methodName:start\t");
      return;
    }
    for (Map.Entry<Integer, PadGuideView> item : map.entrySet()) {
      PadGuideView view = item.getValue();
      Integer key = item.getKey();
      view.setVisibility(View.GONE);
      if (key == 1) {
        view.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Uses design width 640, or 768 on 4:3 screens. Worked example: a 1200 px high non-4:3 device
   * gives height3 = 382.5, each bubble is 1018 x 382, and margin3Right = 160/204 * 382.5 = 300.
   */
  private void resetLayout() {

    double width = 640.0;
    double rate1 = 160.0;
    double rate3 = 180.0;
    double rate4 = 40.0;
    if (homeActivity.isRatioFourToThree) {
      width = 768.0;
      rate1 = 142.0;
      rate3 = 210.0;
      rate4 = 30.0;
    }
    DeviceUtil.getDeviceWidth();
    int height1=DeviceUtil.getDeviceHeight();
    // guide height scaled from a 204 unit design height to the device height
    double height3=204.0/width*height1;
    // Every size and margin below is a fixed multiple of height3, so the layout scales with screen
    // height only.
    double layoutWidth1=2.661764705882353*height3;
    double layoutHeight1=height3;

    double margin1Right=(0.9607843137254902)*height3;
    double margin1Bottom=0.20588235294117646*height3;

    double margin2Left=0.0392156862745098*height3;
    double margin2Bottom=0.024509803921568627*height3;

    double margin3Right=(rate1/204)*height3;
    double margin3Bottom=(12.0/204)*height3;

    double margin4Top=0.06372549019607843*height3;
    double margin4Right=0.08823529411764706*height3;

    double margin5Right=(rate4/204)*height3;
    double margin5Bottom=(rate3/204)*height3;

    ConstraintLayout.LayoutParams layoutParams;
    for (Map.Entry<Integer, PadGuideView> item : map.entrySet()) {
      PadGuideView view = item.getValue();
      Integer key = item.getKey();
      view.setNumber(key);
      view.setController(this);
      ViewGroup.LayoutParams params1 = view.getLayoutParams();
      // Views without ConstraintLayout params keep their layout and are not stored in the
      // viewGuide fields.
      if (params1 instanceof ConstraintLayout.LayoutParams) {
        layoutParams = (ConstraintLayout.LayoutParams) params1;
        layoutParams.width = (int) layoutWidth1;
        layoutParams.height = (int) layoutHeight1;
        // Step 1 gets only the shared size, no margins.
        if (key == 1) {
          viewGuideOne = view;
        } else if (key == 2) {
          viewGuideTwo = view;
          layoutParams.bottomMargin = (int) margin2Bottom;
          layoutParams.leftMargin = (int) margin2Left;
        } else if (key == 3) {
          viewGuideThree = view;
          layoutParams.bottomMargin = (int) margin3Bottom;
          layoutParams.rightMargin = (int) margin3Right;
        } else if (key == 4) {
          viewGuideFour = view;
          layoutParams.bottomMargin = (int) margin1Bottom;
          layoutParams.rightMargin = (int) margin1Right;
        } else if (key == 5) {
          viewGuideFive = view;
          layoutParams.rightMargin = (int) margin4Right;
          layoutParams.topMargin = (int) margin4Top;
        } else if (key == 6) {
          viewGuideSix = view;
          layoutParams.rightMargin = (int) margin5Right;
          layoutParams.bottomMargin = (int) margin5Bottom;
        } else {
          LogUtil.e(TAG, "className:MinorGuideController methodName:onGlobalLayout\tkey:" + key);
        }
        view.setLayoutParams(layoutParams);
      }
    }
  }

  @Override
  public void onOperaClick(int number) {
    LogUtil.i(TAG, "className:MinorGuideController methodName:onOperaClick\tnumber:" + number);
    if (number == 6) {
      frameLayout.setVisibility(View.GONE);
      viewGuideSix.setVisibility(View.GONE);
      UserProfileManger.getInstance().setIsClassGuideOver(true);
      isShowGuide = false;
      if (onHomeClassGuideCloseListener != null) {
        onHomeClassGuideCloseListener.onClassGuideClose();
      }
    } else if (number == 5) {
      isShowGuide = false;
      frameLayout.setVisibility(View.GONE);
      viewGuideFive.setVisibility(View.GONE);
      UserProfileManger.getInstance().setIsMinorGuideOver(true);
      if (onHomeClassGuideCloseListener != null) {
        onHomeClassGuideCloseListener.onMinorGuideClose();
      }
    } else {
      PadGuideView oldView = map.get(number);
      PadGuideView newView = map.get(number + 1);
      oldView.setVisibility(View.GONE);
      newView.setVisibility(View.VISIBLE);
      homeActivity.showMask(number);
    }
  }


  /**
   * Enters the class guide directly at step 6 with the overlay and mask shown, bypassing steps 1
   * to 5.
   */
  public void startClassGuide() {
    isShowGuide = true;
    frameLayout.setVisibility(View.VISIBLE);
    viewGuideSix.setVisibility(View.VISIBLE);
    homeActivity.showMask(6);
  }

  public boolean isShow() {
    return isShowGuide;
  }

  public void setOnHomeClassGuideCloseListener(
      OnHomeClassGuideCloseListener onHomeClassGuideCloseListener) {
    this.onHomeClassGuideCloseListener = onHomeClassGuideCloseListener;
  }

  public interface OnHomeClassGuideCloseListener {
    void onClassGuideClose();

    void onMinorGuideClose();
  }

}
