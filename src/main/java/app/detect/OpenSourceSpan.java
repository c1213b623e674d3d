/*
 * Clickable text span on the about screen that opens the open-source license screen and then
 * disables the activity's openSourceText view. It draws its text without an underline. Both
 * callbacks use Kotlin runtime null checks, so a null argument or an unset openSourceText ends in
 * a thrown exception instead of a normal return.
 */
package app.detect;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.huawei.healthdetector.AboutActivity;
import com.huawei.healthdetector.OpenSourceLicenseActivity;

import kotlin.jvm.internal.Intrinsics;

public final class OpenSourceSpan extends ClickableSpan {
    public final AboutActivity activity;

    public OpenSourceSpan(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        if (widget != null) {
            Intent intent = new Intent(this.activity, OpenSourceLicenseActivity.class);
            this.activity.startActivity(intent);
            TextView textView = this.activity.openSourceText;
            if (textView != null) {
                textView.setEnabled(false);
            } else {
                // Intrinsics throws here, so the throw null after it is never reached; the same
                // holds for the other Intrinsics calls in this class.
                Intrinsics.throwUninitializedPropertyAccessException("openSourceText");
                throw null;
            }
        } else {
            Intrinsics.checkNotNullParameter(widget, "widget");
            throw null;
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (ds != null) {
            super.updateDrawState(ds);
            // The call to super sets the link color and underline first, and this call then turns
            // only the underline back off.
            ds.setUnderlineText(false);
            return;
        }
        Intrinsics.checkNotNullParameter(ds, "ds");
        throw null;
    }
}
