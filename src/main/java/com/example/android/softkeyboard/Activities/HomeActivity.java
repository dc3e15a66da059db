package com.example.android.softkeyboard.Activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import np.dcc.protect.EntryPoint;

public class HomeActivity extends AppCompatActivity {

    private ViewPager viewPager;
    InputMethodManager inputMethodManager;

    private native void f0(int lastSelectedTab);

    final native void g0(String Tag);

    public native void c0();

    public native void d0(int tabNo);

    public native void e0();

    @Override
    protected native void onCreate(final Bundle savedInstanceState);

    @Override
    protected native void onPause();

    @Override
    protected native void onDestroy();

    @Override
    protected native void onResume();

    @Override
    public native boolean onCreateOptionsMenu(final Menu menu);

    @Override
    public native boolean onOptionsItemSelected(MenuItem item);

    static {
        EntryPoint.stub(20);
    }
}
