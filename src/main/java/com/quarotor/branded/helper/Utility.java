/*
 * Two static checks: whether the device is in car UI mode, and whether this build has the
 * is_radiopup resource set.
 */
package com.quarotor.branded.helper;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;

public class Utility {
    public static boolean isCarUiMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Only the car mode type counts; normal, desk and television modes all return false.
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }

    // The Radiopup build sets is_radiopup to true.
    public static boolean isRadiopup() {
        return BrandedApplication.getContext().getResources().getBoolean(R.bool.is_radiopup);
    }
}
