package com.melnovex.smartlock.home.view;

import android.content.Context;
import android.content.Intent;

import com.fastlib.db.SaveUtil;
import com.melnovex.smartlock.user.activity.SwitchFingerValidateActivity;
import com.melnovex.smartlock.user.activity.SwitchPassValidateActivity;
import com.melnovex.smartlock.user.view.FingerPrintUtils;

/**
 * 描述：跳转加锁的操作方法
 */

public class LockUtil {
    private Context  context;
    FingerPrintUtils fingerPrintUtils;
    public LockUtil(Context context){
        this.context = context;
        fingerPrintUtils = new FingerPrintUtils(context);
    }
    public void nojump(){
        SaveUtil.saveToSp(context,"isTimeover","false");
    }
    public void jump(){
        if((""+SaveUtil.getFromSp(context,"isTimeover")).equals("true")){//已加锁
            if((""+SaveUtil.getFromSp(context,"switch_finger")).equals("true")){
                if((""+SaveUtil.getFromSp(context,"switch_pass")).equals("true")){//密码 + 指纹
                    Intent intent = new Intent(context,SwitchPassValidateActivity.class);
                    intent.putExtra("hasFingerValidate","true");
                    intent.putExtra("isFromOther","true");
                    context.startActivity(intent);
                }else {//只有指纹
                    if(fingerPrintUtils.isSupportFingerNoToast() == 1){
                        context.startActivity(new Intent(context,SwitchFingerValidateActivity.class).putExtra("isFromOther","true"));
                    }
                }
            }else if((""+SaveUtil.getFromSp(context,"switch_pass")).equals("true")){//只有密码
                Intent intent = new Intent(context,SwitchPassValidateActivity.class);
                intent.putExtra("hasFingerValidate","false");
                intent.putExtra("isFromOther","true");
                context.startActivity(intent);
            }
        }
    }
}
