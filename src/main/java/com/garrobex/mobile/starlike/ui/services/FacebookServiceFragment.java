/*
 * Configures the shared web-based service row for Facebook by filling the inherited name, logo,
 * display-name and service-type fields in the constructor.
 */
package com.garrobex.mobile.starlike.ui.services;

import com.garrobex.mobile.starlike.Const;
import com.garrobex.mobile.starlike.R;

public class FacebookServiceFragment extends WebBasedServiceFragment {

    public FacebookServiceFragment() {

        mServiceName = "FACEBOOK";
        mLogoResource = R.drawable.service_facebook;
        mServiceDisplayNameResource = R.string.facebook_service_display_name;
        mServiceType = Const.Services.SERVICE_FACEBOOK;
    }
}
