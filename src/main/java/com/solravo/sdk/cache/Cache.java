package com.solravo.sdk.cache;

/**
 * Byte-array store keyed by string; FileCache keeps one file per key.
 */
public interface Cache {

	/**
	 * 插入一个缓存
	 * 
	 * @param key
	 * @param data
	 */
	public boolean put(final String key, byte[] data);

	/**
	 * 根据key取出对应的缓存数据，如果没有则返回空
	 * 
	 * @param key
	 * @return
	 */
	public byte[] get(final String key);

	/**
	 * 根据key删除对应的缓存
	 * 
	 * @param key
	 */
	public boolean remove(String key);

	/**
	 * 清空这个缓存中的全部数据
	 */
	public void purge();
}
