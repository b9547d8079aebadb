/*
 * Checks that the feedback screen refuses a contact number that fails its check, leaving the
 * feedback table empty, then sends once the number is corrected, finishes, and stores content and
 * phone under userId 6, the user this login maps to.
 */
package com.lanrevia.xianblcsgl.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrevia.xianblcsgl.AppTest;
import com.lanrevia.xianblcsgl.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class FeedbackActivityTest extends AppTest {

    @Test
    public void feedbackIsSentOnlyWithAMobileNumber() throws Exception {
        loginAs("13800000005");
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(feedback, R.id.feedback_content, "路灯不亮");
        // Both numbers have eleven digits and differ only in the second one.
        type(feedback, R.id.feedback_phone, "12900001234");
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals("请输入正确的联系电话！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.table("feedback").isEmpty());

        type(feedback, R.id.feedback_phone, "13900001234");
        feedback.findViewById(R.id.feedback_submit).performClick();
        waitFor(() -> feedback.isFinishing());
        assertEquals("提交成功，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        Map<String, Object> row = server.find("feedback", "userId", "6");
        // Joining both columns lets one assertion check them together.
        assertEquals("路灯不亮|13900001234", row.get("content") + "|" + row.get("phone"));
    }
}
