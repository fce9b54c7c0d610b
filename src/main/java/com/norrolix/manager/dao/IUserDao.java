package com.norrolix.manager.dao;

import com.norrolix.manager.model.User;

import java.util.List;

/**
 * The users of the current session's database.
 */
public interface IUserDao {

	/** All users, by name. */
	List<User> getUsers();
}
