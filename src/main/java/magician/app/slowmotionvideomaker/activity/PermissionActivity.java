/*
 * Subclasses must call setView before checkPermission, because the denial path passes that view to
 * Snackbar.make. When both storage permissions are already held, checkPermission calls
 * permissionGranted at once. Otherwise it requests both and leaves the outcome to
 * onRequestPermissionsResult, where one denied result is enough to count as denial.
 */
package magician.app.slowmotionvideomaker.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import magician.app.slowmotionvideomaker.R;

/**
 * Base for screens that read the device's media: asks for storage permission, then calls
 * permissionGranted; on denial it calls hideViews and shows a notice on the view given to setView.
 */
public abstract class PermissionActivity extends BaseActivity {
    /**
     * Only results carrying this request code are handled below; any other code returns straight
     * away.
     */
    private static final int REQUEST_STORAGE = 3000;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private View view;

    protected abstract void permissionGranted();

    protected abstract void hideViews();

    protected void setView(View view) {
        this.view = view;
    }

    protected void checkPermission() {
        // One missing permission is enough to request the whole array again, including any
        // permission already granted.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_STORAGE);
                return;
            }
        }
        permissionGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_STORAGE) {
            return;
        }
        // An empty grantResults array skips the loop and reaches permissionGranted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                hideViews();
                Snackbar.make(view, R.string.permission_denied, Snackbar.LENGTH_LONG).show();
                return;
            }
        }
        permissionGranted();
    }
}
