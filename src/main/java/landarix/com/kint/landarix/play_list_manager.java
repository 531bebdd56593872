/*
 * Static helpers that read and write typed values in one private SharedPreferences file named
 * "kintframework", reopened by name on each call so callers only pass a Context. Each setter opens
 * an editor, writes one key and commits synchronously, so the value is stored when it returns.
 * Getters called without a default fall back to an empty string, zero or false.
 */
package landarix.com.kint.landarix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class play_list_manager {
    public static boolean HasKey(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(
                "kintframework", Activity.MODE_PRIVATE);
        return pref.contains(key);
    }

    /**
     * commit() blocks the calling thread until the write is stored; its success flag is discarded,
     * so a failed write is not reported to the caller.
     */
    public static void SetInt(Context context,String key,int value){
        SharedPreferences pref = context.getSharedPreferences(
                "kintframework", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void SetSaveBoolean(Context context,String key,boolean value){
        SharedPreferences pref = context.getSharedPreferences(
                "kintframework", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void SetString(Context context,String key,String value){
        SharedPreferences pref = context.getSharedPreferences(
                "kintframework", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A missing key yields "", so a stored empty string and an absent key look the same; HasKey
     * tells them apart.
     */
    public static String GetString(Context context,String key){
        return GetString(context,key,"");
    }

    /**
     * A key stored with another type, e.g. written by SetInt, makes getString throw
     * ClassCastException instead of returning the default.
     */
    public static String GetString(Context context,String key,String defaultString){
        SharedPreferences pref = context.getSharedPreferences(
                "kintframework", Activity.MODE_PRIVATE);
        return pref.getString(key, defaultString);
    }

    public static int GetInt(Context context,String key){
        return GetInt(context,key,0);
    }

    public static int GetInt(Context context,String key,int defaultInt){
        SharedPreferences pref = context.getSharedPreferences(
                "kintframework", Activity.MODE_PRIVATE);
        return pref.getInt(key, defaultInt);
    }

    public static boolean GetBoolean(Context context,String key){
        return GetBoolean(context,key,false);
    }

    public static boolean GetBoolean(Context context,String key,boolean defaultBoolean){
        SharedPreferences pref = context.getSharedPreferences(
                "kintframework", Activity.MODE_PRIVATE);
        return pref.getBoolean(key, defaultBoolean);
    }

    /**
     * Commits an editor with no pending changes; every setter already commits its own write.
     */
    public static void Save(Context context){
        SharedPreferences pref = context.getSharedPreferences(
                "kintframework", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.commit();
    }
}
