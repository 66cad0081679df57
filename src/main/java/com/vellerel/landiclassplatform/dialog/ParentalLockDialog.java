/*
 * Shows a parental lock that displays three random numerals and opens the help desk dialog only
 * after the user types the matching digits on a keypad. onCreate builds the digit-to-numeral map,
 * then finds the views and draws the random challenge from that map, then builds the shake
 * animation on the head image. Each key press adds the numeral for the pressed digit to a list,
 * and slots one and two display it. On the third press the list is compared with the challenge: a
 * match opens HelpDeskDialog and closes this one, and a mismatch shakes the head image. The delete
 * key removes the last entry, and the close icon dismisses the dialog.
 */
package com.vellerel.landiclassplatform.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.utils.ActivityValidateUtil;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 家长锁弹窗
 */
public class ParentalLockDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "ParentalLockDialog";

    /**
     * The caller's context, checked and passed to HelpDeskDialog when the lock is passed.
     */
    private Context context;

    private TextView tvNumberOne, tvNumberTwo, tvNumberThree, tvNumberFour, tvNumberFive, tvNumberSix, tvNumberSeven, tvNumberEight, tvNumberNine;
    private TextView tvNumberZero, tvLockRandomOne, tvLockRandomTwo, tvLockRandomThree, tvLockOne, tvLockTwo, tvLockThree;
    private ImageView ivDelete, mIvLockClose;
    /**
     * Maps each digit 0 to 9 to its numeral. It supplies both the random challenge and the strings
     * added on input, so the two can be compared as text.
     */
    private ArrayMap<Integer, String> map;
    /**
     * Numerals entered so far, in order; it never holds more than three.
     */
    private List<String> numList;
    private ImageView ivShakeHead;
    /**
     * Shakes the head image sideways when the code is wrong.
     */
    private ObjectAnimator translationXAnimator;
    private Animation shakeAnim;

    public ParentalLockDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_parental_lock);
        // Clearing the dim flag keeps the screen behind the dialog at full brightness.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The map must be filled before initView draws the challenge from it, and initView must
        // find the head image before loadAnimation targets it.
        initNumberMap();
        initView();
        loadAnimation();
    }

    /**
     * 加载动画
     */
    private void loadAnimation() {
        // The keyframes swing 20 px each way twice, then 10 px and 5 px, and end at 0 so the image
        // comes back to where it started.
        translationXAnimator = ObjectAnimator.ofFloat(ivShakeHead,
                "translationX", -20f,
                20f, -20f, 20f,
                -10f, 10f,
                -5f, 5f,
                0f);
    }

    private void initNumberMap() {
        // A new empty input list is made here, together with the map.
        map = new ArrayMap<>();
        numList = new ArrayList<>();
        map.put(0, "零");
        map.put(1, "壹");
        map.put(2, "贰");
        map.put(3, "叁");
        map.put(4, "肆");
        map.put(5, "伍");
        map.put(6, "陆");
        map.put(7, "柒");
        map.put(8, "捌");
        map.put(9, "玖");
    }

    /**
     * Sizes the window to 80% of the screen width and 80% of its height.
     */
    private void setDialogWidth() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        float width = metrics.widthPixels * 0.8f;
        float height = metrics.heightPixels * 0.8f;
        lp.width = (int) width;
        lp.height = (int) height;
        getWindow().setAttributes(lp);
    }

    private void initView() {
        tvNumberOne = findViewById(R.id.tv_number_one);
        tvNumberTwo = findViewById(R.id.tv_number_two);
        tvNumberThree = findViewById(R.id.tv_number_three);
        tvNumberFour = findViewById(R.id.tv_number_four);
        tvNumberFive = findViewById(R.id.tv_number_five);
        tvNumberSix = findViewById(R.id.tv_number_six);
        tvNumberSeven = findViewById(R.id.tv_number_seven);
        tvNumberEight = findViewById(R.id.tv_number_eight);
        tvNumberNine = findViewById(R.id.tv_number_nine);
        tvNumberZero = findViewById(R.id.tv_number_zero);

        // Every digit key shares this dialog as its listener, and onClick reads the digit from the
        // key's text.
        tvNumberOne.setOnClickListener(this);
        tvNumberTwo.setOnClickListener(this);
        tvNumberThree.setOnClickListener(this);
        tvNumberFour.setOnClickListener(this);
        tvNumberFive.setOnClickListener(this);
        tvNumberSix.setOnClickListener(this);
        tvNumberSeven.setOnClickListener(this);
        tvNumberEight.setOnClickListener(this);
        tvNumberNine.setOnClickListener(this);
        tvNumberZero.setOnClickListener(this);

        tvLockRandomOne = findViewById(R.id.tv_lock_random_one);
        tvLockRandomTwo = findViewById(R.id.tv_lock_random_two);
        tvLockRandomThree = findViewById(R.id.tv_lock_random_three);
        tvLockOne = findViewById(R.id.tv_lock_one);
        tvLockTwo = findViewById(R.id.tv_lock_two);
        tvLockThree = findViewById(R.id.tv_lock_three);
        ivDelete = findViewById(R.id.iv_delete);
        ivDelete.setOnClickListener(this);
        mIvLockClose = findViewById(R.id.iv_lock_close);
        mIvLockClose.setOnClickListener(this);

        ivShakeHead = findViewById(R.id.iv_head_shake);
        // Drawn after the map is filled, because setDefaultThreeNumber reads the map's size and
        // values.
        setDefaultThreeNumber();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The delete and close icons are matched by id first; any other click on a TextView counts
        // as a digit key.
        if (id == R.id.iv_delete) {
            deleteText();
        } else if (id == R.id.iv_lock_close) {
            dismiss();
        } else if (view instanceof TextView) {
            // The key's trimmed text is turned into an int by NumberUtil.toInt, and checkInput
            // looks that value up in the map.
            String num = ((TextView) view).getText().toString().trim();
            LogUtil.i(TAG, "ParentalLockDialog onClick\tnum:" + num);
            checkInput(NumberUtil.toInt(num));
        }
    }

    /**
     * 检查输入
     */
    private void checkInput(int value) {
        LogUtil.i(TAG, "ParentalLockDialog checkInput\tvalue:" + value);
        // Once three numerals are in, more key presses are ignored until delete removes one.
        if (numList.size() == 3) {
            LogUtil.i(TAG, "ParentalLockDialog Method checkInput num list is 3");
            return;
        }
        // The list stores the numeral for the digit, not the digit itself, so it can be compared
        // with the challenge text.
        numList.add(map.get(value));
        int listSize = numList.size();
        if (listSize == 3) {
            // The third slot shows the digit as text, and the check runs at once.
            tvLockThree.setText(String.valueOf(value));
            boolean checkRlt = checkNumber();
            LogUtil.i(TAG, "ParentalLockDialog checkInput\tcheckRlt:" + checkRlt);
            // A match opens the next dialog and then closes this one; a mismatch only shakes the
            // head image and keeps all three entries, so the user must delete before trying again.
            if (checkRlt) {
                nextStep();// 切换到下个页面
                dismiss();
            } else {
                //输入密码错误
                translationXAnimator.start();
            }
        }else{
            // For one or two entries the new size gives the slot to fill, e.g. the second press
            // fills slot two.
            setNumber(listSize, String.valueOf(value));
        }
    }

    /**
     * 清空输入的锁定数字
     */
    private void clearInputLockNum() {
        // Empties the list and all three display slots together, keeping them in step.
        numList.clear();
        tvLockOne.setText("");
        tvLockTwo.setText("");
        tvLockThree.setText("");
    }

    /**
     * 下一步
     */
    private void nextStep() {
        // HelpDeskDialog is shown only when ActivityValidateUtil accepts the context; otherwise
        // this step does nothing.
        if (ActivityValidateUtil.isValideta(context)) {
            Dialog mHandleDialog = new HelpDeskDialog(context);
            mHandleDialog.setCanceledOnTouchOutside(false);
            mHandleDialog.show();
        }
    }

    /**
     * 设置数字
     */
    private void setNumber(int listSize, String value) {
        LogUtil.i(TAG, "ParentalLockDialog setNumber\tlistSize:" + listSize);
        // Size 3 never reaches this method because checkInput handles it, so the other branch only
        // logs.
        if (listSize == 1) {
            tvLockOne.setText(String.valueOf(value));
        } else if (listSize == 2) {
            tvLockTwo.setText(value);
        } else {
            LogUtil.e(TAG, "ParentalLockDialog Method setNumber lise size wrong listSize:" + listSize);
        }
    }

    /**
     * 检查输入的数字是否是正确的
     */
    private boolean checkNumber() {
        // Needs exactly three entries in the list. The numerals must match the three challenge
        // views in order; for example, a challenge drawn as 3, 0, 7 needs the presses 3, 0, 7.
        String randomOne = tvLockRandomOne.getText().toString().trim();
        String randomTwo = tvLockRandomTwo.getText().toString().trim();
        String randomThree = tvLockRandomThree.getText().toString().trim();
        LogUtil.i(TAG, "ParentalLockDialog checkNumber\trandomOne:" + randomOne + "\trandomTwo:" + randomTwo + "\trandomThree:" + randomThree);
        String valueOne = numList.get(0);
        String valueTwo = numList.get(1);
        String valueThree = numList.get(2);
        LogUtil.i(TAG, "ParentalLockDialog checkNumber\tvalueOne:" + valueOne + "\tvalueTwo:" + valueTwo + "\tvalueThree:" + valueThree);
        // TextUtils.equals treats two nulls as equal and a null and a non-null string as unequal,
        // instead of throwing.
        if (TextUtils.equals(randomOne, valueOne)) {
            if (TextUtils.equals(randomTwo, valueTwo)) {
                if (TextUtils.equals(randomThree, valueThree)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setDefaultThreeNumber() {
        // The map holds ten entries, so each nextInt gives an index from 0 to 9, and digits may
        // repeat.
        int size = map.size();
        int randomNumOne = new Random().nextInt(size);
        int randomNumTwo = new Random().nextInt(size);
        int randomNumThree = new Random().nextInt(size);
        LogUtil.i(TAG, "ParentalLockDialog setDefaultThreeNumber\trandomNumOne:" + randomNumOne + "\trandomNumTwo:" + randomNumTwo + "\trandomNumThree:" + randomNumThree);
        // Each challenge view shows the numeral for its random digit, the same strings checkInput
        // later adds to the list.
        tvLockRandomOne.setText(map.get(randomNumOne));
        tvLockRandomTwo.setText(map.get(randomNumTwo));
        tvLockRandomThree.setText(map.get(randomNumThree));
    }

    private void deleteText() {
        LogUtil.i(TAG, "ParentalLockDialog Method deleteText");
        // Removes the last entry and clears its slot; with an empty list it only logs.
        if (numList == null) {
            LogUtil.e(TAG, "ParentalLockDialog Method deleteText numList is null");
            return;
        }
        int size = numList.size();
        if (size == 0) {
            LogUtil.w(TAG, "ParentalLockDialog Method deleteText num list is zero");
            return;
        }
        LogUtil.i(TAG, "ParentalLockDialog deleteText\tsize:" + size);
        // The list size tells which slot holds the last entry, so that slot is cleared and the
        // last index is removed.
        if (size == 3) {
            tvLockThree.setText("");
            numList.remove(2);
        } else if (size == 2) {
            tvLockTwo.setText("");
            numList.remove(1);
        } else if (size == 1) {
            tvLockOne.setText("");
            numList.remove(0);
        }
    }
}
