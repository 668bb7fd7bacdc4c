/*
 * Wraps one private SharedPreferences file, picked by name at construction, and reads or writes
 * single values whose type is selected by a one-letter code: "s" for String, "i" for int, "b" for
 * boolean. Any other code reads null and writes nothing.
 */
package com.privorix.mzj.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Function SharedPreferences数据读取\存储
 */
public class SpDataWR {
    private SharedPreferences sp;

    public SpDataWR(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }


    /**
     * Here defobject is the default, cast to the type that def picks; a type mismatch throws
     * ClassCastException, and a null default for "i" or "b" throws NullPointerException on
     * unboxing.
     */
    public Object getObject(String name, Object defobject, String def) {
        Object temp = null;
        switch (def) {
            case "s":
                temp = sp.getString(name, (String) defobject);
                break;
            case "i":
                temp = sp.getInt(name, (Integer) defobject);
                break;
            case "b":
                temp = sp.getBoolean(name, (Boolean) defobject);
                break;
            default:
                break;
        }
        return temp;
    }

    /**
     * Here defobject is the value to store; apply() makes the change visible to this
     * SharedPreferences at once but writes to disk in the background.
     */
    public void putObject(String name, Object defobject, String def) {
        SharedPreferences.Editor editor = sp.edit();
        switch (def) {
            case "s":
                editor.putString(name, (String) defobject);
                editor.apply();
                break;
            case "i":
                editor.putInt(name, (Integer) defobject);
                editor.apply();
                break;
            case "b":
                editor.putBoolean(name, (Boolean) defobject);
                editor.apply();
                break;
            // An unknown code still applies an empty edit, so nothing is stored.
            default:
                editor.apply();
                break;
        }
    }
    /**
     * Removes every key in this preferences file.
     */
    public void clear(){
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }
}
