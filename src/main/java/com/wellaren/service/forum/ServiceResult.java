package com.wellaren.service.forum;

/** The forum's answer to a request: whether it succeeded, its message and its data. */
public class ServiceResult<T> {
	public boolean success;
	public String message;
	public T data;
}
