/*
 * Wraps the private "SafeCab_App_pref" SharedPreferences file that the activities, service and
 * receivers use as shared state. It holds the first-run and trip flags, profile fields, contact
 * names and numbers, the SOS count, window time and sent flag, and the last looked-up address.
 * Each setter opens a fresh editor and commits synchronously before returning, so a value one
 * component writes is visible to the next reader, even through another instance.
 */
package com.welverex.safecab.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class Store_pref {

	Context c;

	Gson gson = new Gson();

	SharedPreferences pref_master;

	SharedPreferences.Editor editor_pref_master;

	public Store_pref(Context con) {
		c = con;
		pref_master = c.getSharedPreferences("SafeCab_App_pref", Context.MODE_PRIVATE);

	}

	// open editor for writing preferences

	public void open_editor() {

		// Each call creates a new Editor, and every setter calls this before its put, so no edits
		// carry over between setters.
		editor_pref_master = pref_master.edit();

	}

	public void setIsFirsttime(Boolean firsttime) {

		open_editor();

		editor_pref_master.putBoolean("firsttime", firsttime);

		// commit writes to disk on the calling thread, and its boolean result is not checked.
		editor_pref_master.commit();

	}

	public Boolean getIsFirsttime() {
		// Defaults to true, so a fresh install or a cleared file counts as first run.
		Boolean b = pref_master.getBoolean("firsttime", true);
		return b;
	}

	public void setName(String name) {

		open_editor();

		// Every "null" substring is removed, not only a whole-value match: "null" becomes empty
		// and "Anull" becomes "A".
		editor_pref_master.putString("name", name.replace("null", ""));

		editor_pref_master.commit();

	}

	public String getName() {

		String name = pref_master.getString("name", "");

		return name;

	}

	public void setAuth(String auth) {

		open_editor();

		editor_pref_master.putString("auth", auth);

		editor_pref_master.commit();

	}

	public String getAuth() {

		String auth = pref_master.getString("auth", "");

		return auth;

	}

	public String getEmail() {

		String email = pref_master.getString("email", "");

		return email;

	}

	public void setEmail(String email) {

		open_editor();

		editor_pref_master.putString("email", email);

		editor_pref_master.commit();

	}

	public String getUserId() {

		String userid = pref_master.getString("userid", "");

		return userid;

	}

	public void setUserId(String userid) {

		open_editor();

		editor_pref_master.putString("userid", userid);

		editor_pref_master.commit();

	}

	public String getDob() {

		String dob = pref_master.getString("dob", "");

		return dob;

	}

	public void setDob(String dob) {

		open_editor();

		editor_pref_master.putString("dob", dob);

		editor_pref_master.commit();

	}

	public String getMobile() {

		String mobile = pref_master.getString("mobile", "");

		return mobile;

	}

	public void setMobile(String mobile) {

		open_editor();

		editor_pref_master.putString("mobile", mobile);

		editor_pref_master.commit();

	}

	public void setDistance(int Distance) {

		open_editor();

		editor_pref_master.putInt("Distance", Distance);

		editor_pref_master.commit();

	}

	public int getDistance() {

		// Defaults to 2 when no distance has been saved.
		int Distance = pref_master.getInt("Distance", 2);

		return Distance;

	}

	public void setBuddy1(String user_name) {

		open_editor();

		editor_pref_master.putString("Buddy1", user_name);

		editor_pref_master.commit();

	}

	public String getBuddy1() {

		String buddy1 = pref_master.getString("Buddy1", "");

		return buddy1;

	}

	public void setBuddy2(String user_name) {

		open_editor();

		editor_pref_master.putString("Buddy2", user_name);

		editor_pref_master.commit();

	}

	public String getBuddy2() {

		String buddy2 = pref_master.getString("Buddy2", "");

		return buddy2;

	}

	public void setBuddy1Num(String user_name) {

		open_editor();

		editor_pref_master.putString("Buddy1Num", user_name);

		editor_pref_master.commit();

	}

	public String getBuddy1Num() {

		String user_id = pref_master.getString("Buddy1Num", "");


		return user_id;

	}

	public void setBuddy2Num(String user_name) {

		open_editor();

		editor_pref_master.putString("Buddy2Num", user_name);

		editor_pref_master.commit();

	}

	public String getBuddy2Num() {

		String user_id = pref_master.getString("Buddy2Num", "");

		return user_id;

	}

	public void removeAll() {

		open_editor();

		// Clears every key at once, so afterwards each getter returns its default; getIsFirsttime,
		// for example, becomes true again.
		editor_pref_master.clear();

		editor_pref_master.commit();

	}
	
	public void set_Count(int count) {

		open_editor();

		editor_pref_master.putInt("_Count", count);

		editor_pref_master.commit();

	}

	public int get_Count() {

		// 0 is the "no open window" state in RemoteControlReceiver.
		int b = pref_master.getInt("_Count", 0);
		return b;

	}
	public void set_time(Long mTime) {

		open_editor();

		editor_pref_master.putLong("_time", mTime);

		editor_pref_master.commit();

	}
	public long get_time() {

		// Defaults to 5 when unset; RemoteControlReceiver reads it only after its count is
		// nonzero.
		long b = pref_master.getLong("_time", 5);
		return b;

	}
	public void set_Driver_cabinfo(String info) {

		open_editor();

		editor_pref_master.putString("info", info);

		editor_pref_master.commit();

	}
	
	public String get_Addressinfo() {

		// MyService and both receivers write this before composing a message, then read it back to
		// test its length and build the text.
		return pref_master.getString("Address_info", "");

	}
	public void set_Addressinfo(String info) {

		open_editor();

		editor_pref_master.putString("Address_info", info);

		editor_pref_master.commit();

	}
	
	public String get_Driver_cabinfo() {

		return pref_master.getString("info", "");

	}
	
	public void setIsTripStart(Boolean isStart) {

		open_editor();

		editor_pref_master.putBoolean("isstart", isStart);

		editor_pref_master.commit();

	}

	public Boolean getIsTripStart() {
		// Defaults to false, so SplashActivity shows the splash, and the service and receivers
		// stay idle until a trip is started.
		Boolean b = pref_master.getBoolean("isstart", false);
		return b;
	}
public void setIsSOSSended(Boolean isStart) {

		open_editor();

		editor_pref_master.putBoolean("sossended", isStart);

		editor_pref_master.commit();

	}

	public Boolean getIsSOSSended() {
		// Once true, RemoteControlReceiver sends no further SOS until the flag is set back to
		// false.
		Boolean b = pref_master.getBoolean("sossended", false);
		return b;
	}

}
