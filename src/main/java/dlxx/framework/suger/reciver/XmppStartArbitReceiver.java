/*
 * Arbitrates which package should start the XMPP service. Each received broadcast that carries a
 * non-empty package extra is appended to a static list, which is then re-sorted in natural string
 * order. getTopPackageName reports the first entry, or this app's own package when nothing has
 * been recorded. The list is shared by all instances and lasts until clearPackageList empties it.
 */
package dlxx.framework.suger.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * XmppStartArbitReceiver
 * @notes 仲裁XMPP服务自启动
 */

public class XmppStartArbitReceiver extends BroadcastReceiver {

    private static final String TAG = XmppStartArbitReceiver.class.getName();

    private Object  syncObj = new Object();

    private static ArrayList<String>    mPackageList = new ArrayList<String>();

    public XmppStartArbitReceiver(){

    }

    /**
     * Example: after broadcasts for "b.pkg" and then "a.pkg" this returns "a.pkg". The order is
     * case-sensitive, so "Z.pkg" would come before "a.pkg".
     */
    public static String getTopPackageName() {
        String retPackage = null;
        if(mPackageList.size() == 0) {
            retPackage = FusionField.mAppContext.getPackageName();
        }else{
            String myPackage = FusionField.mAppContext.getPackageName();
            Log.e(TAG, "getTopPackageName() myPackage=" + myPackage);
            Log.e(TAG, "getTopPackageName() mPackageList.get(0)=" + mPackageList.get(0));
            retPackage = mPackageList.get(0);
        }
        return retPackage;
    }

    /**
     * Duplicates are kept, and sorting after each add keeps the smallest name at index 0.
     */
    private void addPackage(String strPackage){
        Logger.e(TAG, "addPackage() strPackage=" + strPackage);
        mPackageList.add(strPackage);
        Comparator<String>  comp = new SortComparator();
        Collections.sort(mPackageList, comp);
        Logger.e(TAG, "addPackage() first Package=" + mPackageList.get(0));
    }

    public static void clearPackageList(){
        mPackageList.clear();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        synchronized (syncObj) {

            // A missing or empty extra is ignored and the list is left unchanged.
            String strPackage = intent.getStringExtra("package");
            if(!TextUtils.isEmpty(strPackage)) {
                addPackage(strPackage);
            }
        }
    }

    public class SortComparator implements Comparator<String>{
        public int compare(String strArg0, String strArg1){
            return strArg0.compareTo(strArg1);
        }
    }
}
