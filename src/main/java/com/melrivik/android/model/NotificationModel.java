/*
 * Empty class implementing the Cloudant sync Notification interface, adding no fields or methods.
 */
package com.melrivik.android.model;

import com.cloudant.sync.event.notifications.Notification;

public class NotificationModel implements Notification {}
