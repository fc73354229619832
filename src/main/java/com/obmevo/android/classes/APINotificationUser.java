package com.obmevo.android.classes;

/**
 * One entry of APIMe.notifications_settings. Nothing reads it, so it maps no fields.
 */
public class APINotificationUser {
}
