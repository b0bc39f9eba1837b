/*
 * Persists the integer "Status" from each message into default shared preferences as three string
 * entries. It then runs the activity's error processing and sets up its views and services. Every
 * key and value passes through method a of an a_2 instance, with one of two fixed strings as the
 * second argument. That instance is built from MainActivity.cipherKey, the package name and a
 * string that includes the device's android_id.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.a.a.a.a_2;

class StateSaveHandler extends Handler
{
  final MainActivity activity;

  StateSaveHandler(MainActivity activity)
  {
    this.activity = activity;
  }

  public void handleMessage(Message message)
  {
    int status = message.getData().getInt("Status");
    // The android_id is read from Settings.Secure on every message and placed between two fixed
    // strings.
    String deviceId = "10614" + Settings.Secure.getString(this.activity.getContentResolver(), "android_id") + "www.examplesoft.example/";
    a_2 obfuscator = new a_2(MainActivity.cipherKey, this.activity.getPackageName(), deviceId);
    // Stores the status in obfuscated form under obfuscated preference keys
    String stateValue = obfuscator.a(String.valueOf(status), "11ECB31C6AEAC7CED2862F186E157DDEBCBC42F932639A3E3C8BD4F4F8072D0B");
    String stateKey = obfuscator.a("State", "11ECB31C6AEAC7CED2862F186E157DDEBCBC42F932639A3E3C8BD4F4F8072D0B");
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity.getBaseContext()).edit();
    editor.putString(stateKey, stateValue);
    // The "Statess" entry uses the longer fixed string for both its key and its value, unlike the
    // other two entries.
    String statessKey = obfuscator.a("Statess", "F730651D070EE34D317E8135BEE2C5F1E1AC19B0FC4FC2962CDD4496AD79275CC2752FBAB28F4A5551222ACE7CA4BEE3B60CC14EE59F5AC93335AB8574DC4F0CEF058D52CBF1375D2BF59AA150ECA58FEE3E529CA4BDD2EC7087AAB8D6D0BCFD5B71B96DDEEA6CCD50F7C83223CBEB5567DC1AC19FEA4B11DFA91A836D728819CC002CF99AA6CCEAA7A9D3EF5652505A7C8331B7A0010A0CA9631F9B308EC176E6C735750A9377E4565B2BE4EE20E7173B9E3465B8047515D2399E335994EFBF201F7A451CEAE104FB979393888AF0AD5803F48447FBAB8BCE10CAF773A010DA0325BCF51B3045524279A79B3380A93C9E9D53C37C65F44EF737F2E81A6E9B346DDBB9A720D9FB5FC5864D71CB40FDE36AF063EDF44023A020CB0D0CEE619651E128024303C82C26A4232061ED10B02EDE8A4892C9F86BF4A8F88EA99E8702F134F52A6EFF6720495F59BBB4C3DC97C9A6A8741C700E90F36F71CF9D596048C2AB55FDCE59E07C72C98C899210822B728BAF5C75BBD54A7EB336ABBBC9A328766FF393B9E9C36D549F1AB43096ED5F23");
    String statessValue = obfuscator.a(String.valueOf(status), "F730651D070EE34D317E8135BEE2C5F1E1AC19B0FC4FC2962CDD4496AD79275CC2752FBAB28F4A5551222ACE7CA4BEE3B60CC14EE59F5AC93335AB8574DC4F0CEF058D52CBF1375D2BF59AA150ECA58FEE3E529CA4BDD2EC7087AAB8D6D0BCFD5B71B96DDEEA6CCD50F7C83223CBEB5567DC1AC19FEA4B11DFA91A836D728819CC002CF99AA6CCEAA7A9D3EF5652505A7C8331B7A0010A0CA9631F9B308EC176E6C735750A9377E4565B2BE4EE20E7173B9E3465B8047515D2399E335994EFBF201F7A451CEAE104FB979393888AF0AD5803F48447FBAB8BCE10CAF773A010DA0325BCF51B3045524279A79B3380A93C9E9D53C37C65F44EF737F2E81A6E9B346DDBB9A720D9FB5FC5864D71CB40FDE36AF063EDF44023A020CB0D0CEE619651E128024303C82C26A4232061ED10B02EDE8A4892C9F86BF4A8F88EA99E8702F134F52A6EFF6720495F59BBB4C3DC97C9A6A8741C700E90F36F71CF9D596048C2AB55FDCE59E07C72C98C899210822B728BAF5C75BBD54A7EB336ABBBC9A328766FF393B9E9C36D549F1AB43096ED5F23");
    editor.putString(statessKey, statessValue);
    String statesssKey = obfuscator.a("Statesss", "11ECB31C6AEAC7CED2862F186E157DDEBCBC42F932639A3E3C8BD4F4F8072D0B");
    // The "Statesss" entry stores status + 1 rather than status; for example, status 3 is stored
    // as "4" before passing through a.
    String statesssValue = obfuscator.a(String.valueOf(status + 1), "11ECB31C6AEAC7CED2862F186E157DDEBCBC42F932639A3E3C8BD4F4F8072D0B");
    editor.putString(statesssKey, statesssValue);
    // commit writes all three entries synchronously before the error processing and setup calls
    // below run.
    editor.commit();
    // Error processing, view setup and service setup run in this order after each save.
    this.activity.processErrors(false, true);
    this.activity.initViews();
    this.activity.initServices();
  }
}
