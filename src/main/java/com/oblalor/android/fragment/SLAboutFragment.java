/*
 * About screen: inflates its layout, sets up the action bar with a back action and title, shows
 * the logout button only when SLDataCore has a user, and asks for confirmation through the shared
 * message dialog before logging out. Logout clears the user state, sets RESULT_OK on the activity
 * and finishes it. A long press on the channel image shows a toast with App settings and the
 * service base URL.
 */
package com.oblalor.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.oblalor.android.App;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.common.ServiceProtocolBasic;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.utils.GUtil;
import com.oblalor.android.widget.SLActionBar;

public class SLAboutFragment extends AbsBaseFragment {

    Button btn_logout;
    ImageView img_test_channel;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sl_about, container, false);
        DLog.d("", "onCreateView");
        mSlActionBar = (SLActionBar) view.findViewById(R.id.sl_actionbar);
        // Image id 0 is passed with mBackListener, so taps reach onBackClick below.
        mSlActionBar.setBackImage(0, mBackListener);
        mSlActionBar.setTitle("关于");

        btn_logout = (Button) view.findViewById(R.id.btn_logout);
        img_test_channel = (ImageView) view.findViewById(R.id.img_test_channel);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Checked once per activity creation, so a login or logout elsewhere shows only after the
        // view is created again.
        if (SLDataCore.getSLUser() != null) {
            btn_logout.setVisibility(View.VISIBLE);
        } else {
            btn_logout.setVisibility(View.GONE);
        }
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears only while the fragment is resumed; its sure button calls
                // logout.
                showMessageDialog("注销", "确定注销?", "注销", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logout();
                    }
                });
            }
        });
        
        img_test_channel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Any exception while building the toast text is caught, so a long press cannot
                // end in an uncaught error here.
                try {
                    GUtil.showToast("AGENCY_ID:" + App.getAgencyID() + " IS_TEST:" + App.IS_TEST + " IS_WEB6:" + App.IS_WEB6 + " CUSTOMER_ID:" + App.CUSTOMER_ID
                            + " IMEI:" + App.IMEI + "\n url:" + ServiceProtocolBasic.NEW_BASE_URL,
                            Toast.LENGTH_LONG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    private void logout() {
        SLDataCore.logout();
        // Set before finish so the caller receives RESULT_OK.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
    
    @Override
    protected void onBackClick(View v){
        // Only the left title button finishes the activity; other views passed here are ignored.
        if (v.getId() == R.id.btn_title_left) {
            getActivity().finish();
        }
    }
}
