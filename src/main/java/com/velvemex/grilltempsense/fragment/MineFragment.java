/*
 * Builds the "mine" page: after the base class inflates the layout, the entries and version labels
 * are looked up, the three entries are wired to this fragment's click handler, and the labels are
 * filled. A click is matched by view identity and opens one activity per entry.
 */
package com.velvemex.grilltempsense.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velvemex.grilltempsense.R;
import com.velvemex.grilltempsense.activity.AboutUsActivity;
import com.velvemex.grilltempsense.activity.AlarmActivity;
import com.velvemex.grilltempsense.activity.UserAgreementActivity;
import com.velvemex.grilltempsense.util.PhoneUtil;

/**
 * Des:
 * 我的页面
 */
public class MineFragment extends BaseFragment {

    private View vAboutUs;
    private View vUseHelp;
    private View vUserAgreement;

    private TextView tvAppVer;
    private TextView tvFirmwareVer;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void findView(View v) {
        vAboutUs = v.findViewById(R.id.tv_about_us);
        vUseHelp = v.findViewById(R.id.tv_use_help);
        vUserAgreement = v.findViewById(R.id.tv_user_agreement);

        tvAppVer = v.findViewById(R.id.tv_app_ver);
        tvFirmwareVer = v.findViewById(R.id.tv_firmware_ver);
    }

    @Override
    protected void initUI() {
        // App version comes from PhoneUtil and is prefixed with "V".
        tvAppVer.setText("V" + PhoneUtil.getAppVersionName(mActivity));
        // Firmware version is fixed text, not read from a device.
        tvFirmwareVer.setText("V1.0");
    }

    @Override
    protected void initListener() {
        // All three entries share this fragment as listener, so onClick tells them apart by
        // reference.
        vAboutUs.setOnClickListener(this);
        vUseHelp.setOnClickListener(this);
        vUserAgreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Compared by reference against the stored views; a click from any other view does
        // nothing.
        if(v == vAboutUs) {
            startActivity(new Intent(mActivity, AboutUsActivity.class));
        }
        else if(v == vUseHelp) {
            startActivity(new Intent(mActivity, AlarmActivity.class));
        }
        else if(v == vUserAgreement) {
            startActivity(new Intent(mActivity, UserAgreementActivity.class));
        }
    }
}
