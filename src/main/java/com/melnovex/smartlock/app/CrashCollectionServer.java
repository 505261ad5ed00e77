/*
 * Service that turns a throwable passed in its start intent into a crash report. It gathers device
 * memory, OS level, model, CPU ABIs and network state, posts them with the exception text and top
 * stack frame to CommonInterface.POST_CRASH_COLLECTION, and stops itself when the request answers
 * or fails. AppApplication's uncaught-exception handler sends that intent. onBind returns null, so
 * it works only as a started service.
 */
package com.melnovex.smartlock.app;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Debug;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fastlib.net.Request;
import com.fastlib.net.SimpleListener;
import com.fastlib.utils.NetUtils;
import com.melnovex.smartlock.common.bean.CommonInterface;
import com.melnovex.smartlock.common.bean.ThirdServerResponse;

/**
 * 负责捕捉崩溃提交服务器解析
 */

public class CrashCollectionServer extends Service{
    public static final String ARG_SER_THROWABLE="throwable";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart by the system brings no intent and so no crash to report.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // ARG_SER_THROWABLE carries the Throwable put by AppApplication's crash handler.
        Throwable throwable=(Throwable)intent.getSerializableExtra(ARG_SER_THROWABLE);
        ActivityManager manager= (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo deviceInfo= new ActivityManager.MemoryInfo();
        Debug.MemoryInfo programInfo=new Debug.MemoryInfo();

        Request request=new Request(CommonInterface.POST_CRASH_COLLECTION);
        Debug.getMemoryInfo(programInfo);
        // Fills deviceInfo so that totalMem and availMem below hold real values.
        manager.getMemoryInfo(deviceInfo);

        request.setHadRootAddress(true);
        request.put("crashLevel",1);
        request.put("appVersion",19);
        request.put("systemVersion", Build.VERSION.SDK_INT);
        request.put("phoneModel",Build.MODEL);
        // Bytes divided by 1024 twice give megabytes, e.g. 3221225472 bytes becomes 3072;
        // totalMemory is cast to int while useMemory stays a long.
        request.put("totalMemory",(int)(deviceInfo.totalMem/1024/1024));
        request.put("useMemory",(deviceInfo.totalMem-deviceInfo.availMem)/1024/1024);
        request.put("message",throwable.toString());
        // Uses the first stack frame, where the throwable was thrown; an empty trace sends a fixed
        // placeholder text instead.
        request.put("causePosition",(throwable.getStackTrace()==null||throwable.getStackTrace().length<=0)?"无法定位位置":throwable.getStackTrace()[0].toString());
        request.put("abi",getCpuFramework());
        // Three outcomes: "WIFI", a mobile-network label, or a not-connected label.
        request.put("netStatus",NetUtils.isConnected(this)?(NetUtils.isWifi(this)?"WIFI":"2G/3G/4G"):"未联网");
        request.put("projectName","com.example.smartlock");
        request.put("extra","is debug:false");

        // Both callbacks stop the service; stopSelf() with no start id stops it even if another
        // start command arrived meanwhile.
        request.setListener(new SimpleListener<ThirdServerResponse>() {
            @Override
            public void onResponseListener(Request request, ThirdServerResponse data) {
                System.out.println(data.status.message);
                stopSelf();
            }

            @Override
            public void onErrorListener(Request request, String errorMsg) {
                super.onErrorListener(request, errorMsg);
                stopSelf();
            }
        });
        request.start();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 获取CPU支持的一些框架 CPU0:armeabi-v7a cpu1:armeabi-v7a(64bit)
     */
    private String getCpuFramework()
    {
        // Before Lollipop only the two legacy ABI fields exist, and an empty CPU_ABI2 leaves
        // "cpu1:" with nothing after it. Later versions give one line per supported ABI, e.g.
        // {"arm64-v8a","armeabi-v7a"} yields "CPU0 arm64-v8a\nCPU1 armeabi-v7a". The trailing
        // newline is removed, and an empty list yields "".
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
            return "cpu0:"+Build.CPU_ABI+" cpu1:"+(TextUtils.isEmpty(Build.CPU_ABI2)?"":Build.CPU_ABI2);
        else{
            StringBuilder builder=new StringBuilder();
            if(Build.SUPPORTED_ABIS!=null&&Build.SUPPORTED_ABIS.length>0){
                int cpuIndex=0;
                for(String abi:Build.SUPPORTED_ABIS)
                    builder.append("CPU").append(cpuIndex++).append(" ").append(abi).append("\n");
                builder.deleteCharAt(builder.length()-1);
            }
            return builder.toString();
        }
    }
}
