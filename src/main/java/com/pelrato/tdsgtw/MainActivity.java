/*
 * Passes app, Facebook and ad identifiers from string resources to the parent activity's setup
 * methods before it initialises.
 */
package com.pelrato.tdsgtw;

import android.os.Bundle;

import com.evdetix.morefun.MoreFunActivity;

public class MainActivity extends MoreFunActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //初始化SDK参数
        InitSDKParams(getString(R.string.app_id),
                getString(R.string.app_key),
                getString(R.string.facebook_app_id),
                getString(R.string.facebook_ad_id),
                getString(R.string.ad_app_id),
                getString(R.string.ad_unit_id)
        );
        //添加广告参数
        InitAdParams(getString(R.string.facebook_ad_id2),
                getString(R.string.ad_unit_id2),
                getString(R.string.facebook_ad_id3),
                getString(R.string.ad_unit_id3)
        );
        // Called last so that every parameter is already set when the parent's onCreate runs.
        super.onCreate(savedInstanceState);
    }
}
