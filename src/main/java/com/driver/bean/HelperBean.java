/*
 * Keeps process-wide static flags recording whether certain screens are active and whether two of
 * them are stopped, read and written through plain static accessors. It also supplies a helper
 * that strips link underlines from a Spannable by swapping each URLSpan for a subclass.
 */
package com.driver.bean;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;

public class HelperBean {
    /**
     * All seven flags start false and change only through their setters; nothing resets them
     * except an explicit call.
     */
    private static boolean inCancelActivity = false;
    private static boolean inMyProfileActivity = false;
    private static boolean inAppInfoActivity = false;
    private static boolean inTripInfoActivity = false;
    private static boolean inChangePasswordActivity = false;
    private static boolean isMyProfileStop = false;
    private static boolean isChangePasswordStop = false;

    public static void setInCancelActivity(boolean value) {
        inCancelActivity = value;
    }

    public static boolean isInCancelActivity() {
        return inCancelActivity;
    }

    public static void setInMyProfileActivity(boolean value) {
        inMyProfileActivity = value;
    }

    public static boolean isInMyProfileActivity() {
        return inMyProfileActivity;
    }

    public static void setInTripInfoActivity(boolean value) {
        inTripInfoActivity = value;
    }

    public static boolean isInTripInfoActivity() {
        return inTripInfoActivity;
    }

    public static void setInChangePasswordActivity(boolean value) {
        inChangePasswordActivity = value;
    }

    public static boolean isInChangePasswordActivity() {
        return inChangePasswordActivity;
    }

    public static void setMyProfileStop(boolean value) {
        isMyProfileStop = value;
    }

    public static boolean isMyProfileStop() {
        return isMyProfileStop;
    }

    public static void setChangePasswordStop(boolean value) {
        isChangePasswordStop = value;
    }

    public static boolean isChangePasswordStop() {
        return isChangePasswordStop;
    }

    public static void setInAppInfoActivity(boolean value) {
        inAppInfoActivity = value;
    }

    public static boolean isInAppInfoActivity() {
        return inAppInfoActivity;
    }

    /**
     * method to hide the underlines of the links in the given text by replacing
     * each {@link URLSpan} with a {@link URLSpanNoUnderline} over the same range.
     *
     * @param p_Text spannable text to remove underlines
     * @see HelperBean.URLSpanNoUnderline
     */
    public static void removeUnderlines(Spannable p_Text) {
	    // Collects the spans into an array first, so removing and adding spans inside the loop
	    // does not disturb the iteration.
	    URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);

	    for (URLSpan span : spans) {
		    // Positions are read before removeSpan, since a removed span no longer has a start or
		    // end in the text.
		    int start = p_Text.getSpanStart(span);
		    int end = p_Text.getSpanEnd(span);

		    p_Text.removeSpan(span);

		    span = new URLSpanNoUnderline(span.getURL());

		    // The old span's flags are not read, so the replacement goes in with flags 0 over the
		    // same range and keeps the old URL.
		    p_Text.setSpan(span, start, end, 0);
	    }
    }

    /**
     * {@link URLSpan} that draws its link without an underline.
     */
    public static class URLSpanNoUnderline extends URLSpan {
	    public URLSpanNoUnderline(String p_Url) {
		    super(p_Url);
	    }

	    @Override
	    public void updateDrawState(TextPaint p_DrawState) {
		    // The superclass call sets the link colour and turns underlining on, so the underline
		    // must be switched off after it; reversing the order would restore the underline.
		    super.updateDrawState(p_DrawState);

		    p_DrawState.setUnderlineText(false);
	    }
    }

}
