/*
 * Paint subclass whose constructors can also set a PorterDuff transfer mode. It changes how alpha
 * is applied and ignores text locales.
 */
package paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import com.airbnb.lottie.utils.MiscUtils;

public class AlphaPaint extends Paint {

    public AlphaPaint(){
        super();
    }


    public AlphaPaint(int flags) {
        super(flags);
    }

    public AlphaPaint(PorterDuff.Mode mode) {
        super();
        setXfermode(new PorterDuffXfermode(mode));
    }

    public AlphaPaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        setXfermode(new PorterDuffXfermode(mode));
    }

    @Override
    public void setAlpha(int a) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Before Android R, alpha is written straight into the top byte of the color. Example:
            // 300 is clamped to 255, so 0x0000FF becomes 0xFF0000FF and the RGB part is unchanged.
            a = (a = MiscUtils.clamp(a, 0, 255)) << 24 | getColor() & 0xffffff;
            setColor(a);
        } else {
            // From Android R on, the clamped value goes to Paint's own setAlpha.
            super.setAlpha(MiscUtils.clamp(a, 0, 255));
        }
    }

    @Override
    public void setTextLocales(LocaleList locales) {
        // Locales are intentionally ignored.
        return;
    }

}
