/*
 * Maps cloud SDK errors to app reactions. The constructor loads error_code.json from assets into a
 * map from error-code string to message, and error() uses that map to show a toast or, for two
 * session codes, sends the user back to the login screen. The boolean result tells the caller
 * whether the error was consumed.
 */
package com.melnovex.smartlock.app;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.accloud.service.ACException;
import com.fastlib.db.SaveUtil;
import com.fastlib.utils.N;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnovex.smartlock.user.activity.LoginActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局消息统一处理
 */
public class AppGlobalCallback extends GlobalCallback{
    private Map<String,String> mErrorCodeDefine;

    public AppGlobalCallback(Context context)
    {
        try {
            String contentErrorCodeJson=new String(SaveUtil.loadAssetsFile(context.getAssets(),"error_code.json"));
            // The asset must be a flat JSON object with string keys and values; keys are decimal
            // codes such as "3014", matching Integer.toString in error().
            mErrorCodeDefine=new Gson().fromJson(contentErrorCodeJson,new TypeToken<HashMap<String,String>>(){}.getType());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean error(ACException e) {
        AppApplication app=AppApplication.mInstance;
        int code=e.getErrorCode();
        String errorMessage= mErrorCodeDefine.get(Integer.toString(code));
        // These codes finish every tracked activity and open LoginActivity as a new task, which
        // starting from the application context needs; the result is still false.
        if(code==3014||code==3015){
            //这两个错误码需要手动登出并回到登录页
            app.getActivityStack().clear();
            Intent intent=new Intent(app, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
            return false;
        }else if(!TextUtils.isEmpty(errorMessage))
        {
            N.showShort(AppApplication.mInstance,errorMessage);
            // Only codes with a non-empty mapped message count as consumed; unmapped codes fall
            // through to false.
            return true;
        }
        return false;
    }
}
