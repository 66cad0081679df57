/*
 * Robolectric tests that walk the booking flow screen by screen. Each started intent is passed to
 * open, which checks the target class and builds the screen, and the next screen comes from what
 * the current one started. One test begins with the phone's gotoBookCourse call and picks a set, a
 * lesson, a teacher (through the favourites and gender filters) and a time cell. The other enters
 * at the time screen through the web page's booking key and meets a slot already taken by a direct
 * request. Results are checked in dialogs and toasts, in the class list as seen by a separate
 * signed-in client, and in a reopened time grid that shows the slot as full.
 */
package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerel.landiclassplatform.activity.HomeActivity;
import com.vellerel.landiclassplatform.activity.TeacherChooseActivity;
import com.vellerel.landiclassplatform.activity.TeachingMaterialActivity;
import com.vellerel.landiclassplatform.activity.TeachingMaterialDetailActivity;
import com.vellerel.landiclassplatform.activity.TeachingMaterialPdfActivity;
import com.vellerel.landiclassplatform.activity.TeachingTimeChooseActivity;
import com.vellerel.landiclassplatform.adapter.TeacherTimeAdapter;
import com.vellerel.landiclassplatform.dialog.TeacherTimeConfirmDialog;
import com.vellerel.landiclassplatform.dialog.TeachingMaterialIntroduceDialog;
import com.vellerel.landiclassplatform.entity.MaterialPackageDetailEntity;
import com.vellerel.landiclassplatform.global.h5.handler.strategy.JumpBookClsStrategy;
import com.vellerel.landiclassplatform.http.ApisInterface;
import com.vellerel.landiclassplatform.utils.ConstantUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** Booking a 1v1 class: course set → material → teacher → time → submit, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    private Backend backend;

    @Before
    public void up() {
        backend = Backend.start();
        // Set in @Before, so every screen built in the test talks to this test's server.
        ApisInterface.ApiBaseUrlConfig.setURL(backend.baseUrl());
    }

    @After
    public void down() {
        backend.stop();
    }

    /** Builds the screen the app started, as the system would. */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once if the app started a different screen from the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity activity = AppStart.start(intent);
        // Settles so that the screen's first requests have been answered before the test reads it.
        PadLogin.settle();
        return type.cast(activity);
    }

    /** The cell of the time grid (time and "full" tag) at this time of day and day column (0 today). */
    private static android.view.ViewGroup cell(TeachingTimeChooseActivity screen, String time, int day) {
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        // The row index is the time's position in ConstantUtil.TIME_ARRAYS; a time not in that
        // array gives -1, and no holder is ever found for it.
        int row = Arrays.asList(ConstantUtil.TIME_ARRAYS).indexOf(time);
        // Scrolled first, because the recycler binds holders only for rows near the visible area.
        grid.scrollToPosition(row);
        PadLogin.settle();
        // Polled, because the holder for the row appears only after a layout pass.
        android.view.ViewGroup item = PadLogin.until(() -> {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(row);
            return holder == null ? null : (android.view.ViewGroup) holder.itemView;
        });
        // A row's children are the day columns, with 0 for today, so day 2 is the day after
        // tomorrow.
        return (android.view.ViewGroup) item.getChildAt(day);
    }

    /** What a request of Tom's own HTTP client (Dart's, or another device's), signed in on its own, gets. */
    private String requestAsTom(String path, String form) throws Exception {
        return Phone.dartRequest(backend.baseUrl(), PadLogin.TOM, PadLogin.TOM_PASSWORD, path, form);
    }

    @Test
    public void dartOpensBookingAndTheChosenSlotIsBookedAndGoneForTheNextBooking() throws Exception {
        Phone phone = Phone.start();
        phone.signIn(backend.baseUrl(), PadLogin.TOM, PadLogin.TOM_PASSWORD);
        // The first screen is started from the application context, so it is read from the
        // application rather than from an activity.
        phone.call("gotoBookCourse", null);
        TeachingMaterialActivity sets = open(TeachingMaterialActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        PadLogin.row(sets.findViewById(R.id.recycler_view), "Level 1").performClick();
        TeachingMaterialDetailActivity detail = open(TeachingMaterialDetailActivity.class, PadLogin.nextStarted(sets));
        detail.findViewById(R.id.tv_introduce).performClick();
        assertTrue(PadLogin.texts(PadLogin.shownDialog(TeachingMaterialIntroduceDialog.class).getWindow().getDecorView())
                .contains("First words for beginners: greetings and colours."));
        PadLogin.shownDialog(TeachingMaterialIntroduceDialog.class).dismiss();
        // The lesson row's detail link opens the PDF screen with course ware whose class_pdf is
        // the backend's static PDF.
        View lesson = PadLogin.row(detail.findViewById(R.id.recycler_view_material), "Unit 1 Hello");
        lesson.findViewById(R.id.tv_detail).performClick();
        Intent pdf = PadLogin.nextStarted(detail);
        assertEquals(TeachingMaterialPdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(backend.baseUrl() + "static/pdf/30001_main.pdf",
                ((MaterialPackageDetailEntity) pdf.getSerializableExtra(TeachingMaterialDetailActivity.INTENT_COURSE_WARE)).class_pdf);
        // Clicking the row itself goes on to the teacher choice.
        lesson.performClick();
        TeacherChooseActivity teachers = open(TeacherChooseActivity.class, PadLogin.nextStarted(detail));

        RecyclerView teacherList = teachers.findViewById(R.id.recycler_view);
        PadLogin.row(teacherList, "Teacher Ben");
        // My favourites only (Tom's is Ben), then all again.
        teachers.findViewById(R.id.tv_my_collection).performClick();
        PadLogin.settle();
        // With favourites on, only Ben remains; turning them off again brings Anna back.
        assertEquals(1, teacherList.getAdapter().getItemCount());
        PadLogin.row(teacherList, "Teacher Ben");
        teachers.findViewById(R.id.tv_my_collection).performClick();
        PadLogin.row(teacherList, "Teacher Anna");
        // The filter: female teachers only.
        teachers.findViewById(R.id.tv_filter).performClick();
        PadLogin.settle();
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RadioGroup gender = filter.findViewById(R.id.radio_group_teacher_gender);
        gender.check(gender.findViewWithTag("2").getId());
        filter.findViewById(R.id.tv_sure).performClick();
        PadLogin.settle();
        // After the filter, only Anna is left.
        assertEquals(1, teacherList.getAdapter().getItemCount());
        PadLogin.row(teacherList, "Teacher Anna").performClick();
        // Kept so the time screen can be opened a second time later.
        Intent time = PadLogin.nextStarted(teachers);
        TeachingTimeChooseActivity slots = open(TeachingTimeChooseActivity.class, time);

        // The first child of the cell is its time view, which selects the slot.
        cell(slots, "19:00", 2).getChildAt(0).performClick();
        slots.findViewById(R.id.tv_order_class).performClick();
        List<String> confirm = PadLogin.texts(PadLogin.shownDialog(TeacherTimeConfirmDialog.class).getWindow().getDecorView());
        assertTrue(confirm.toString(), confirm.containsAll(Arrays.asList("Teacher Anna", "Unit 1 Hello")));
        PadLogin.shownDialog(TeacherTimeConfirmDialog.class).findViewById(R.id.tv_yes).performClick();
        // A confirmed booking closes the time, teacher and set screens.
        PadLogin.until(() -> slots.isFinishing() && teachers.isFinishing() && sets.isFinishing());
        // Dart reloads its course list on the refresh event: the booked class is among the upcoming ones.
        assertEquals(1, phone.sent("kRefreshCourseList").size());
        // Checked through a separate client, so the result comes from the server and not from the
        // pad.
        assertTrue(requestAsTom("PcStudents/classList", "").contains("\"mid\":\"30001\""));

        // Reopened from the saved intent, the same cell now holds the time and the full tag.
        TeachingTimeChooseActivity again = open(TeachingTimeChooseActivity.class, time);
        assertEquals(Arrays.asList("19:00", "已满"), PadLogin.texts(cell(again, "19:00", 2)));
        phone.close();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void theWebPagesBookingKeyBooksItsTeacherAndMaterialAndATakenSlotIsRefused() throws Exception {
        HomeActivity home = PadLogin.logIn(backend, PadLogin.TOM, PadLogin.TOM_PASSWORD, true);
        // What WebActivity's jumpBookCls handler runs for the page's {"key": ...}.
        new JumpBookClsStrategy().handlerExecute(home, "{\"key\": \"cv-10002-anna-30002\"}", null);
        TeachingTimeChooseActivity slots = open(TeachingTimeChooseActivity.class, PadLogin.nextStarted(home));
        // The collect button's success toast is awaited before going on.
        slots.findViewById(R.id.tv_collect).performClick();
        PadLogin.until(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));

        // The slot chosen here is booked on another device before this one is sent: refused, with the reason.
        cell(slots, "09:30", 3).getChildAt(0).performClick();
        RecyclerView grid = slots.findViewById(R.id.recycler_view);
        // The second element of the selected value is the begin time of the chosen cell, which the
        // other client submits.
        String slot = ((TeacherTimeAdapter) grid.getAdapter()).getSelectedValue()[1];
        // The other client books the same slot first, and its submit must answer errorCode 200.
        assertTrue(requestAsTom("BookCls/submit", "tid=20001&mid=30001&courseset_id=1&begin_time=" + slot)
                .contains("\"errorCode\":200"));
        slots.findViewById(R.id.tv_order_class).performClick();
        PadLogin.shownDialog(TeacherTimeConfirmDialog.class).findViewById(R.id.tv_yes).performClick();
        // The pad's own submit is then refused with a toast, and the screen stays open for another
        // choice.
        PadLogin.until(() -> "该时间已被预约，请选择其他时间".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(slots.isFinishing());

        // The next day's 09:30 is free; the material from the key shows as Unit 2 Colours.
        cell(slots, "09:30", 4).getChildAt(0).performClick();
        slots.findViewById(R.id.tv_order_class).performClick();
        List<String> confirm = PadLogin.texts(PadLogin.shownDialog(TeacherTimeConfirmDialog.class).getWindow().getDecorView());
        assertTrue(confirm.toString(), confirm.containsAll(Arrays.asList("Teacher Anna", "Unit 2 Colours")));
        PadLogin.shownDialog(TeacherTimeConfirmDialog.class).findViewById(R.id.tv_yes).performClick();
        PadLogin.until(slots::isFinishing);

        // The booked class appears in the home's enter-class list together with its teacher.
        home.findViewById(R.id.iv_enter_class).performClick();
        PadLogin.settle();
        View booked = PadLogin.row(home.findViewById(R.id.recycler_view), "Unit 2 Colours");
        assertTrue(PadLogin.texts(booked).contains("Teacher Anna"));
    }
}
