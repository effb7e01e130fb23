package com.seltetec.common.db;

import android.net.Uri;

import java.util.List;

/**
 * CRUD contract keyed by an int ID; T is chosen by the caller at each call site.
 */
public interface IDBHelper {
	/**
	 * 插入数据
	 * 
	 * @param entity
	 */
	<T> Uri insert(T entity);

	/**
	 * 删除数据
	 * 
	 * @param ID
	 */
	boolean delete(int ID);

	/*
	 * 删除所有
	 */
	boolean deleteAll();

	/**
	 * 修改数据
	 * 
	 * @param ID
	 * @param entity
	 */
	<T> boolean update(int ID, T entity);

	/**
	 * 查询单个
	 * 
	 * @param id
	 */
	<T> T query(int id);

	/**
	 * 查询所有
	 */
	<T> List<T> queryAll();
}
