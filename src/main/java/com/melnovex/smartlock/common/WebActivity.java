/*
 * Shows a web page under a title bar, built on AbsWebViewActivity. start() passes the URL under
 * the "URL" extra. onCreate sets up the layout, title bar and WebView and hands the view ids to
 * init. webTitle replaces the bar title with the page title unless ARG_BOOL_FIX_TITLE was set.
 * Each resume runs LockUtil's jump.
 */
package com.melnovex.smartlock.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;

import com.fastlib.base.AbsWebViewActivity;
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.home.view.LockUtil;

import java.io.UnsupportedEncodingException;

public class WebActivity extends AbsWebViewActivity {
    public static final String ARG_BOOL_FIX_TITLE="fixTitle";
    TitleBar mTitleBar;
    boolean isFixTitle;

    public static void start(Context context,String webURL)
    {
        Intent intent=new Intent(context,WebActivity.class);
        intent.putExtra("URL",webURL);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web);
        isFixTitle=getIntent().getBooleanExtra(ARG_BOOL_FIX_TITLE,false);

        mTitleBar= findViewById(R.id.titleBar);
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The first title comes from the "title" extra; start() does not set it, so the title
        // stays empty until webTitle supplies one.
        mTitleBar.getTitle().setText(getIntent().getStringExtra("title"));

        WebView webView=findViewById(R.id.web);
        // Fits the page to the screen: the wide viewport honours the page's viewport meta tag, and
        // overview mode zooms out to the content width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        try {
            // init gets the ids of the WebView and the progress view; an
            // UnsupportedEncodingException from it is only printed.
            init(R.id.web, R.id.progress);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from another screen, not only the first
        // display.
        startValid();
    }

    public void startValid()
    {
        new LockUtil(this).jump();
    }

    @Override
    public void webTitle(String title) {
        if(!isFixTitle)
            mTitleBar.getTitle().setText(title);
    }
}
