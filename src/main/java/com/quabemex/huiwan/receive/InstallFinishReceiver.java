/*
 * Reacts to package add and remove broadcasts. On an add it first deletes the saved package file
 * if the delete preference is on. In both cases it reads every PackagenameId row and, through
 * MainActivity.upMaidian1, reports the app id of each row whose package name matches, using code
 * 1110005 for an add and 1110008 for a removal.
 */
package com.quabemex.huiwan.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.quabemex.huiwan.bean.PackagenameId;
import com.quabemex.huiwan.ui.MainActivity;
import com.quabemex.huiwan.util.PreferenceUtils;

import java.io.File;
import java.util.List;

public class InstallFinishReceiver extends BroadcastReceiver{
	
	private DbUtils db;

	@Override
	public void onReceive(Context context, Intent intent) {
		db = DbUtils.create(context);
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
			if(PreferenceUtils.getDelete(context)){
				DeleteFile(context,intent.getData().getSchemeSpecificPart());
			}
            // The data string has the form package:<name>, and the prefix package: is eight
            // characters long, so package:com.a.b gives com.a.b.
            String pName = intent.getDataString().substring(8);
        	List<PackagenameId> loadAppInfos = null;
			try {
				loadAppInfos = db.findAll(Selector.from(PackagenameId.class));
			} catch (DbException e) {
				e.printStackTrace();
			}
			if(loadAppInfos != null) {
				for (PackagenameId load : loadAppInfos) {
					// Each matching row is reported, so a package stored twice is reported twice.
					if (pName.equals(load.getPackagename())) {
						MainActivity.upMaidian1("1110005","","",load.getAppid());
					}
				}
			}
		}else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
            String pName = intent.getDataString().substring(8);
        	List<PackagenameId> loadAppInfos = null;
			try {
				loadAppInfos = db.findAll(Selector.from(PackagenameId.class));
			} catch (DbException e) {
				e.printStackTrace();
			}
			if(loadAppInfos != null) {
				for (PackagenameId load : loadAppInfos) {
					if (pName.equals(load.getPackagename())) {
						MainActivity.upMaidian1("1110008","","",load.getAppid());
					}
				}
			}
		}
	}
	
	private void DeleteFile(Context context, String packageName){
		String oldPath = PreferenceUtils.getInstallPkgInfo(packageName);
		File file = new File(oldPath);
		if (file.exists()) {
			file.delete();
		}
	}

}
