/*
 * Combines two sources of account data: nickname and avatar are read from and written to the cloud
 * profile ACObject passed in, while phone, email and password live in a UserBaseInfo record kept
 * in the default FastDatabase. That record is held in a static field, loaded on the first
 * construction and shared by every User afterwards. The setters for those local fields save the
 * record straight back to the database, and changing the email also broadcasts an
 * EventUserDataChanged.
 */
package com.melnovex.smartlock.user;

import android.text.TextUtils;

import com.accloud.service.ACObject;
import com.fastlib.app.EventObserver;
import com.fastlib.db.FastDatabase;
import com.melnovex.smartlock.app.AppApplication;
import com.melnovex.smartlock.user.bean_model.EventUserDataChanged;
import com.melnovex.smartlock.user.bean_model.UserBaseInfo;

public class User implements Cloneable {
    public static final String FIELD_NAME="nick_name",FIELD_AVATAR="_avatar",FIELD_PASSWORD="password";
    ACObject mObj;
    /**
     * Static, so once it is loaded later constructors skip the database read, and a change made
     * through any User is seen by all of them.
     */
    private static UserBaseInfo mUserBaseInfo;

    public User(ACObject obj){
        mObj=obj;
        if(mUserBaseInfo==null)
            mUserBaseInfo=FastDatabase.getDefaultInstance(AppApplication.mInstance).getFirst(UserBaseInfo.class);
        if(mUserBaseInfo==null)
            mUserBaseInfo=new UserBaseInfo();                                                           //防空以及保存时保不必新增
    }

    public String getNickname() {
        return mObj.getString(FIELD_NAME);
    }
    public String getAvatar() {
        return mObj.getString(FIELD_AVATAR);
    }
    public String getEmail() {
        return mUserBaseInfo.email;
    }
    public String getPhone() {
        return mUserBaseInfo.phone;
    }
    public String getPassword(){return mUserBaseInfo.password;}

    public void setNickname(String nickname) {
        // Only the in-memory ACObject changes here; nothing in this method saves it or sends it
        // anywhere.
        mObj.add(FIELD_NAME,nickname);
    }

    public void setEmail(String email){
        mUserBaseInfo.email=email;
        FastDatabase.getDefaultInstance(AppApplication.mInstance).saveOrUpdate(mUserBaseInfo);
        EventObserver.getInstance().sendEvent(AppApplication.mInstance,new EventUserDataChanged());     //邮箱保存更新并通知
    }

    /**
     * All three fields are overwritten, including with null, and saved with one saveOrUpdate.
     * Unlike setEmail, no change event is sent.
     */
    public void setUserBaseInfo(String phone,String email,String password){
        mUserBaseInfo.phone=phone;
        mUserBaseInfo.email=email;
        mUserBaseInfo.password=password;
        FastDatabase.getDefaultInstance(AppApplication.mInstance).saveOrUpdate(mUserBaseInfo);
    }

    public String getNotNullLogin(){
        return !TextUtils.isEmpty(getPhone())?getPhone():getEmail();
    }

    public <T> T get(String tag){
        // Unchecked cast, so a wrong T only fails with a ClassCastException where the caller
        // assigns the result.
        return (T) mObj.get(tag);
    }

    public ACObject getACObject(){
        return mObj;
    }

    @Override
    public User clone(){
        try {
            return (User) super.clone();
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
            return null;
        }
    }
}
