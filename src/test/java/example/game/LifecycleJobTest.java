/*
 * Checks that a permission request made through MPermissionUtils waits until the game activity
 * passes on onRequestPermissionsResult, and that the listener then gets one answer. A second case
 * shows that a permission already held is answered at once, without asking Android again.
 */
package example.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.ralvenor.sdk.utils.Permission.MPermissionUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Job 34; the forwarded lifecycle and activity results are checked by FloatingBallJobTest and LoginJobTest. */
public class LifecycleJobTest extends SdkTestBase {

    @Test
    public void aPermissionAnswerReachesThePendingListenerThroughTheGameActivity() {
        ExampleGameActivity activity = startGame();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        List<String> answers = new ArrayList<>();
        MPermissionUtils.OnPermissionListener listener = new MPermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                answers.add("granted");
            }

            @Override
            public void onPermissionDenied() {
                answers.add("denied");
            }
        };
        MPermissionUtils.requestPermissionsResult(activity, 1, storage, listener);
        // The request has reached the system with code 1, and the listener has not been answered
        // yet.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(List.of(), answers);
        activity.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        // The later GRANTED result for the same code adds nothing, so the pending listener is
        // answered once only, by the first result.
        activity.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("denied"), answers);

        shadowOf(activity.getApplication()).grantPermissions(storage); // granted already: answered at once
        MPermissionUtils.requestPermissionsResult(activity, 2, storage, listener);
        assertEquals(List.of("denied", "granted"), answers);
        // The last request code is still 1, so the second call answered from the held permission
        // and started no new system request.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
