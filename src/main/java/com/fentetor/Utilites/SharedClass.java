/*
 * Stores and reads string values in the app-private "mydata" SharedPreferences file. commit writes
 * synchronously, so a value saved with addData can be read back right away with getData.
 */
package com.fentetor.Utilites;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedClass {
    Context context;
    public SharedClass(Context context) {
        this.context=context;
    }

    public void addData(String name,String value)
    {
        SharedPreferences sp=context.getSharedPreferences("mydata",context.MODE_PRIVATE);
        SharedPreferences.Editor Ed=sp.edit();
        Ed.putString(name,value);
        Ed.commit();
    }
    public String getData(String name,String Default)
    {
        SharedPreferences sp=context.getSharedPreferences("mydata",context.MODE_PRIVATE);
        String value=sp.getString(name,Default);
        return value;
    }
}
