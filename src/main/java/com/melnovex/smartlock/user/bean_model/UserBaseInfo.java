/*
 * Holds one user's phone, email and password as a database record.
 */
package com.melnovex.smartlock.user.bean_model;

import com.fastlib.annotation.Database;

public class UserBaseInfo
{
    @Database(keyPrimary = true)
    private final int id = 1;
    public String phone;
    public String email;
    public String password;
}
