// Stand-in for androidx.core's ActivityCompat (only checkSelfPermission, which the real one inherits from ContextCompat).
package androidx.core.app;

import android.content.Context;
import android.os.Process;

public class ActivityCompat {
    protected ActivityCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) throw new NullPointerException("permission must be non-null");
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
