/*
 * Base for the fragments MainActivity holds: onCreateView inflates the layout of getContentViewId
 * and calls initData before returning it.
 */
package com.welvitor.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitor.ui.main.MainActivity;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen part of MainActivity. Requests go through mActivity.queryData, whose fields and
 * answers MainActivity hands on to every fragment it holds.
 */
public abstract class BaseFragment extends Fragment {
    protected MainActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching this fragment to any other activity throws ClassCastException here.
        mActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentViewId(), container, false);
        // initData runs before onCreateView returns, so getView() is still null there.
        initData(savedInstanceState);
        return view;
    }

    protected abstract int getContentViewId();

    protected abstract void initData(Bundle savedInstanceState);

    /**
     * Called in MainActivity's holding order; an exception thrown here stops the fragments after
     * this one from being updated.
     */
    public abstract void updateUI(JSONObject json, Call call) throws Exception;

    /**
     * Runs on the shared params object after visitType and token are put, so a key it puts can
     * replace theirs.
     */
    public abstract void addParamObject(JSONObject json) throws JSONException;
}
