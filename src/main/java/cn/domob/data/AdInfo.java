/*
 * Describes a clicked ad, built from a click url's query parameters and the wall items; the APK
 * path is set only afterwards, through setApkPath.
 */
package cn.domob.data;

import android.net.Uri;

import java.util.List;

/**
 * 被点击的广告
 */
public class AdInfo {

	private String id;
	private String tr;
	private String packageName;
	private String message;
	private String apkPath;

	/**
	 * id and tr from the url, package and message from the item with that id (else the url's pkg)
	 */
	public static AdInfo fromUrl(String url, List<WallResponse.WallItem> items) {
		Uri uri = Uri.parse(url);
		AdInfo info = new AdInfo();
		info.id = uri.getQueryParameter("id");
		info.tr = uri.getQueryParameter("tr");
		info.packageName = uri.getQueryParameter("pkg");
		// A matching item overrides the url's pkg and supplies the message; if several items share
		// the id, the last one wins.
		if (items != null) {
			for (WallResponse.WallItem item : items) {
				if (item.getId().equals(info.id)) {
					info.packageName = item.getPackageName();
					info.message = item.getMessage();
				}
			}
		}
		return info;
	}

	public String getId() {
		return id;
	}

	public String getTr() {
		return tr;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getMessage() {
		return message;
	}

	public String getApkPath() {
		return apkPath;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	@Override
	public String toString() {
		return "AdInfo[id=" + id + ", tr=" + tr + ", pkg=" + packageName + ", apk=" + apkPath + "]";
	}
}
