/*
 * Adds one int, user_couser_id, to everything UsersObject holds; it defaults to 0 until set.
 */
package com.dradetro.user.object;

public class MyUsersObject extends UsersObject {
    private int user_couser_id;

    public int getUser_couser_id() {
        return user_couser_id;
    }

    public void setUser_couser_id(int user_couser_id) {
        this.user_couser_id = user_couser_id;
    }
}
