package ru.quavinia.android.model.user;

/**
 * The data of a user/info answer.
 */
public class UserObject extends Uinfo {
}
