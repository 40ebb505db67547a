package com.oblalor.android.jujiabibei.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.fragment.SLSelectCategoryFragment;

/**
 * Category choice: starts with SLSelectCategoryFragment (unless "fragment_class" names another),
 * which pushes the sub-category fragment with addFragmentToStack; Back pops it again.
 */
public class SLSelectCategoryActivity extends SLFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getStringExtra("fragment_class") == null) {
            getIntent().putExtra("fragment_class", SLSelectCategoryFragment.class.getName());
        }
        super.onCreate(savedInstanceState);
    }

    public void addFragmentToStack(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }
}
