/*
 * Stores and reads app values in the default shared preferences. The current User is kept as
 * Gson-serialized JSON under "user_data", and plain strings are kept by key. Every write uses
 * apply(), which returns before the disk write finishes, while later reads in the same process
 * already see the new value.
 */
package com.lorvatro.eatraf.utils

import android.content.Context
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.lorvatro.eatraf.model.User

class SharedPreferenceHelper {
    companion object {


    fun saveUserData(context: Context, userData: User) {
        val mPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        val prefsEditor = mPrefs.edit()
        val gson = Gson()
        val json = gson.toJson(userData)
        prefsEditor.putString("user_data", json)
        prefsEditor.apply()
    }

    fun getUserData(context: Context): User? {
        val mPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        val gson = Gson()
        val json = mPrefs.getString("user_data", null)
        // With no saved user, json is null and Gson returns null, which is how callers detect that
        // no user is stored.
        return gson.fromJson(json, User::class.java)
    }

    fun deleteUserData(context: Context) {
        val mPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        mPrefs.edit().remove("user_data").apply()
    }

    fun saveValue(context: Context, key: String, value: String) {
        val mPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        val prefsEditor = mPrefs.edit()
        prefsEditor.putString(key, value)
        prefsEditor.apply()
    }

    fun getSavedValue(context: Context,key: String): String {
        val mPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing key yields an empty string instead of null, so callers test isEmpty().
        return mPrefs.getString(key, "")!!
    }

    }
}
