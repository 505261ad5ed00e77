// Stands in for the unserved com.fastlib library: base fragment that binds views and events, then calls alreadyPrepared().
package com.fastlib.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fastlib.annotation.ContentView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FastFragment extends Fragment {
    protected ExecutorService mThreadPool = Executors.newCachedThreadPool();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getClass().getAnnotation(ContentView.class).value(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FastActivity.bind(this, view, FastFragment.class, null);
        alreadyPrepared();
    }

    protected abstract void alreadyPrepared();

    @Override
    public void onDestroyView() {
        EventObserver.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mThreadPool.shutdownNow();
        super.onDestroy();
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(getContext(), cls));
    }
}
