/*
 * One cache entry: name is the file name on disk, and the other three strings are passed from
 * addCache to the report listener.
 */
package cn.domob.core.cache;

/**
 * 一个缓存文件
 */
public class CacheInfo {

	public String groupId;
	public String resourceId;
	public String extraInfo;
	String name;

	CacheInfo(String name, String groupId, String resourceId, String extraInfo) {
		this.name = name;
		this.groupId = groupId;
		this.resourceId = resourceId;
		this.extraInfo = extraInfo;
	}
}
