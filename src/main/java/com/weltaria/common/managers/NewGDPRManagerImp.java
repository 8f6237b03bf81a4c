/*
 * Decides whether GDPR consent applies and shows the consent dialog. showGDPRInLauncher uses
 * locationInEeaOrUnknown to skip the dialog outside the EEA, and it replays an answer already
 * stored. Otherwise both the launcher and in-game paths end in showGDPRInApp, which stores 1 or 0
 * under CONSENT_KEY and then calls the delegate.
 */
package com.weltaria.common.managers;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorlatra.common.dbtprivacy.ui.LayoutDialog;
import com.lorlatra.common.dbtprivacy.ui.d.GdprDialog;
import com.weltaria.common.R;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.LocationUtils;
import com.weltaria.common.utils.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The GDPR manager, for both NewGDPRManager and GDPRManager. A domestic build (setting AppLocation
 * 0) is not in the EEA; a foreign one goes by the device's country (SIM, network, then the system
 * locale), and counts as unknown where none is known. The answer is kept in the preferences.
 */
public class NewGDPRManagerImp implements NewGDPRManager {

    private static final String TAG = "DBT-GDPRManager";
    private static final String CONSENT_KEY = "dbt_gdpr_consent";
    /**
     * The 27 EU members plus Iceland, Liechtenstein and Norway, as upper-case ISO 3166 country
     * codes.
     */
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "IS", "LI", "NO");

    @Override
    public boolean locationInEeaOrUnknown() {
        if (LocationUtils.isLocalConfigInChina()) {
            return false;
        }
        String country = getCountry(UserAppHelper.curApp());
        DBTLogger.LogD(TAG, "country:" + country);
        // Upper-casing with a fixed locale lets "de" match "DE" whatever the device language is;
        // an empty country counts as unknown and returns true.
        return TextUtils.isEmpty(country) || EEA.contains(country.toUpperCase(Locale.ENGLISH));
    }

    private String getCountry(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // tm can be null on a device without telephony, and then only the locale is consulted.
        String country = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country) && tm != null) {
            country = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = ctx.getResources().getConfiguration().locale.getCountry();
        }
        return country;
    }

    @Override
    public void showGDPRInLauncher(Activity act, NewGDPRDelegate delegate) {
        if (!locationInEeaOrUnknown()) {
            // Outside the EEA, consent counts as given without a dialog and without storing an
            // answer.
            delegate.onComplete(1, 0, "not in EEA");
            return;
        }
        // -1 means no answer yet; a stored 0 or 1 is replayed with request code 0.
        int consent = SharedPreferencesUtil.getInstance().getInt(act, CONSENT_KEY, -1);
        if (consent != -1) {
            delegate.onComplete(consent, 0, "");
            return;
        }
        showGDPRInApp(act, 0, "", delegate);
    }

    @Override
    public void showGDPRInApp(final Activity act, final int requestCode, final String msg, final NewGDPRDelegate delegate) {
        new GdprDialog(act, new LayoutDialog.ActionCallback() {
            @Override
            public boolean itemClick(int what, int index) {
                // index 0 is the accept button, 1 the decline text.
                int consent = index == 0 ? 1 : 0;
                // The answer is stored first, so a later showGDPRInLauncher replays it instead of
                // asking again.
                SharedPreferencesUtil.getInstance().setInt(act, CONSENT_KEY, consent);
                if (delegate != null) {
                    delegate.onComplete(consent, requestCode, msg);
                }
                return true;
            }

            @Override
            public void viewDismiss() {
            }
        }, act.getString(R.string.gdpr_content)).show();
    }
}
