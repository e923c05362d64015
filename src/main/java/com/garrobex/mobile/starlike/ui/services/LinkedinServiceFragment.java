/*
 * Configures the shared web-based service row for LinkedIn by filling the inherited name, logo,
 * display-name and service-type fields in the constructor.
 */
package com.garrobex.mobile.starlike.ui.services;

import com.garrobex.mobile.starlike.Const;
import com.garrobex.mobile.starlike.R;

public class LinkedinServiceFragment extends WebBasedServiceFragment {

    public LinkedinServiceFragment() {

        mServiceName = "LINKEDIN";
        mLogoResource = R.drawable.service_linkedin;
        mServiceDisplayNameResource = R.string.linkedin_service_display_name;
        mServiceType = Const.Services.SERVICE_LINKEDIN;

    }
}
