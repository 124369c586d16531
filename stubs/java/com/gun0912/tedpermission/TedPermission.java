// Stand-in for com.gun0912.tedpermission.TedPermission (the 2.x with(context) API): asks the user for runtime
// permissions not yet granted and reports the outcome. When some stay denied it shows the denied message, with a
// button to the app's settings if asked for, before reporting them. The request runs through a fragment without a
// view added to the FragmentActivity; from any other context the missing permissions are reported denied.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TedPermission {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PermissionListener listener;
        private String[] permissions = new String[0];
        private CharSequence deniedMessage;
        private boolean gotoSettingButton;
        private CharSequence gotoSettingButtonText = "Settings";

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setDeniedMessage(CharSequence deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setGotoSettingButton(boolean show) {
            this.gotoSettingButton = show;
            return this;
        }

        public Builder setGotoSettingButtonText(CharSequence text) {
            this.gotoSettingButtonText = text;
            return this;
        }

        public void check() {
            List<String> missing = notGranted(context, permissions);
            if (missing.isEmpty()) {
                if (listener != null) listener.onPermissionGranted();
            } else if (context instanceof FragmentActivity) {
                RequestFragment fragment = new RequestFragment();
                fragment.builder = this;
                fragment.missing = missing;
                ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                        .add(fragment, RequestFragment.class.getName()).commitAllowingStateLoss();
            } else if (listener != null) {
                // From a context that is not a FragmentActivity, this stub reports the missing
                // permissions as denied without asking. The library asks from its own activity, so
                // any context works there.
                listener.onPermissionDenied(missing);
            }
        }

        void onResult(Context context, List<String> denied) {
            if (denied.isEmpty()) {
                if (listener != null) listener.onPermissionGranted();
                return;
            }
            if (deniedMessage == null) {
                if (listener != null) listener.onPermissionDenied(denied);
                return;
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                    .setMessage(deniedMessage)
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.cancel, (d, w) -> {
                        if (listener != null) listener.onPermissionDenied(denied);
                    });
            if (gotoSettingButton) {
                // This stub reports the denial as soon as the settings screen opens, while the
                // library checks the permissions again when the user comes back from settings.
                dialog.setPositiveButton(gotoSettingButtonText, (d, w) -> {
                    context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null)));
                    if (listener != null) listener.onPermissionDenied(denied);
                });
            }
            dialog.show();
        }
    }

    static List<String> notGranted(Context context, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /** Asks for the missing permissions once, hands the result to the builder and removes itself. */
    public static class RequestFragment extends Fragment {
        Builder builder;
        List<String> missing;
        private ActivityResultLauncher<String[]> launcher;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            launcher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    this::onResult);
            if (builder == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                launcher.launch(missing.toArray(new String[0]));
            }
        }

        private void onResult(Map<String, Boolean> results) {
            List<String> denied = new ArrayList<>();
            for (String permission : missing) {
                if (!Boolean.TRUE.equals(results.get(permission))) denied.add(permission);
            }
            Context context = requireActivity();
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            builder.onResult(context, denied);
        }
    }
}
