package calrivo.hungkimminhcorp.ProgressBar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's spinning wheel (spin / stopSpinning / isSpinning), the material-style wheel of
 * materialish-progress.
 */
public class ProgressWheel extends com.pnikosis.materialishprogress.ProgressWheel {

    public ProgressWheel(Context context) {
        super(context);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
